package omrecorder;

import java.io.IOException;

/** Stand-in for OmRecorder's Recorder: starts and stops one recording. */
public interface Recorder {

    /** Starts recording on a thread of its own. */
    void startRecording();

    /** Stops recording, waits for the recording thread and finishes the file. */
    void stopRecording() throws IOException;
}
