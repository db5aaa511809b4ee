package omrecorder;

import java.io.File;

/** Stand-in for OmRecorder's entry point: makes recorders. */
public final class OmRecorder {

    private OmRecorder() {
    }

    /** A recorder that writes a 16-bit (or 8-bit) PCM WAV file from the transport's source. */
    public static Recorder wav(PullTransport transport, File file) {
        return new Wav(transport, file);
    }
}
