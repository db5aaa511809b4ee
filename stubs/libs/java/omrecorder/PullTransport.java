/*
 * OmRecorder's PullTransport has one start(OutputStream) that both prepares the AudioRecord and
 * pulls from it; here that work is split into open() and pull(), and Wav calls open() on the
 * caller's thread before pull() runs on the recording thread.
 */
package omrecorder;

import android.media.AudioRecord;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for OmRecorder's PullTransport: pulls bytes from an AudioRecord into a stream until
 * stopped.
 */
public interface PullTransport {

    PullableSource source();

    /** Makes and starts the AudioRecord; throws IllegalStateException if it can't. */
    void open();

    /**
     * Copies sound into out until stop() is called or AudioRecord.read reports an error, then
     * stops and releases the AudioRecord. Blocks; runs on the recording thread.
     */
    void pull(OutputStream out) throws IOException;

    /** Makes pull() return after its current read. */
    void stop();

    /** Pulls from the given source. */
    class Default implements PullTransport {

        private final PullableSource source;
        private volatile boolean pulling;
        private AudioRecord record;

        public Default(PullableSource source) {
            this.source = source;
        }

        @Override
        public PullableSource source() {
            return source;
        }

        @Override
        public synchronized void open() {
            record = source.startedAudioRecord();
            pulling = true;
        }

        @Override
        public void pull(OutputStream out) throws IOException {
            AudioRecord rec;
            synchronized (this) {
                rec = record;
                record = null;
            }
            if (rec == null) {
                throw new IllegalStateException("open() first");
            }
            AudioRecordConfig config = source.config();
            long bytesPerSecond = (long) config.frequency() * Wav.channels(config)
                    * Wav.bitsPerSample(config) / 8;
            byte[] buffer = new byte[source.bufferSize()];
            long total = 0;
            long start = System.nanoTime();
            try {
                while (pulling) {
                    // A real AudioRecord blocks until the sound is there. One that answers at
                    // once (as under Robolectric), or gives 0 bytes, must not make us run ahead
                    // of real time or spin: wait until the bytes so far could have been recorded.
                    long aheadMs = total * 1000 / Math.max(1, bytesPerSecond)
                            - (System.nanoTime() - start) / 1000000;
                    if (aheadMs > 0) {
                        pause(Math.min(aheadMs, 20));
                        continue;
                    }
                    int n = rec.read(buffer, 0, buffer.length);
                    if (n < 0) {
                        break; // an AudioRecord.ERROR_* code: nothing more will come
                    }
                    if (n == 0) {
                        pause(5);
                        continue;
                    }
                    out.write(buffer, 0, n);
                    total += n;
                }
            } finally {
                pulling = false;
                try {
                    rec.stop();
                } catch (IllegalStateException ignored) {
                    // already stopped
                }
                rec.release();
            }
        }

        private void pause(long ms) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                pulling = false;
            }
        }

        @Override
        public void stop() {
            pulling = false;
        }
    }
}
