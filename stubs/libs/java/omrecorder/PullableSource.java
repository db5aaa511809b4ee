package omrecorder;

import android.media.AudioRecord;

/** Stand-in for OmRecorder's PullableSource: makes the AudioRecord that sound is pulled from. */
public interface PullableSource {

    AudioRecordConfig config();

    /** Bytes to ask AudioRecord.read for at a time. */
    int bufferSize();

    /** A new AudioRecord for config(), already recording. The caller stops and releases it. */
    AudioRecord startedAudioRecord();

    /** Makes AudioRecords for the config given. */
    class Default implements PullableSource {

        private final AudioRecordConfig config;
        private final int bufferSize;

        public Default(AudioRecordConfig config) {
            this.config = config;
            int min = AudioRecord.getMinBufferSize(config.frequency(),
                    config.channelPositionMask(), config.audioEncoding());
            // 0.1 s of sound when the device can't tell (negative: an error code)
            int tenth = config.frequency() / 10 * Wav.channels(config) * Wav.bitsPerSample(config) / 8;
            this.bufferSize = Math.max(min, Math.max(tenth, 1024));
        }

        @Override
        public AudioRecordConfig config() {
            return config;
        }

        @Override
        public int bufferSize() {
            return bufferSize;
        }

        @Override
        public AudioRecord startedAudioRecord() {
            AudioRecord record = new AudioRecord(config.audioSource(), config.frequency(),
                    config.channelPositionMask(), config.audioEncoding(), bufferSize * 2);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                throw new IllegalStateException("AudioRecord could not be initialized");
            }
            record.startRecording();
            return record;
        }
    }
}
