/*
 * Unlike OmRecorder's AudioRecordConfig, this one has no bitsPerSample(); Wav.bitsPerSample works
 * it out from audioEncoding() instead, 8 for ENCODING_PCM_8BIT and 16 for anything else.
 */
package omrecorder;

/** Stand-in for OmRecorder's AudioRecordConfig: the settings for android.media.AudioRecord. */
public interface AudioRecordConfig {

    /** A MediaRecorder.AudioSource value. */
    int audioSource();

    /** An AudioFormat.ENCODING_PCM_* value. */
    int audioEncoding();

    /** An AudioFormat.CHANNEL_IN_* mask. */
    int channelPositionMask();

    /** Sample rate in Hz. */
    int frequency();

    /** The config as given to the constructor. */
    class Default implements AudioRecordConfig {

        private final int audioSource;
        private final int audioEncoding;
        private final int channelPositionMask;
        private final int frequency;

        public Default(int audioSource, int audioEncoding, int channelPositionMask, int frequency) {
            this.audioSource = audioSource;
            this.audioEncoding = audioEncoding;
            this.channelPositionMask = channelPositionMask;
            this.frequency = frequency;
        }

        @Override
        public int audioSource() {
            return audioSource;
        }

        @Override
        public int audioEncoding() {
            return audioEncoding;
        }

        @Override
        public int channelPositionMask() {
            return channelPositionMask;
        }

        @Override
        public int frequency() {
            return frequency;
        }
    }
}
