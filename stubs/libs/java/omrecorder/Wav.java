/*
 * startRecording must come before stopRecording, and both are synchronized on the recorder. The
 * recording thread shares only the stream, the transport and the volatile failure with the caller.
 * stopRecording rethrows that failure only after the header is written, so a failed recording
 * still leaves a file with a complete header.
 */
package omrecorder;

import android.media.AudioFormat;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Part of the OmRecorder stand-in: the WAV recorder. The file gets a 44-byte placeholder, then
 * the PCM bytes from a recording thread; stopRecording stops the transport, joins the thread and
 * writes the real header (RIFF and data sizes) at the front.
 */
final class Wav implements Recorder {

    private final PullTransport transport;
    private final File file;
    private Thread thread;
    private OutputStream out;
    private volatile IOException failure; // from the recording thread

    Wav(PullTransport transport, File file) {
        this.transport = transport;
        this.file = file;
    }

    static int channels(AudioRecordConfig config) {
        return Math.max(1, Integer.bitCount(config.channelPositionMask()));
    }

    static int bitsPerSample(AudioRecordConfig config) {
        return config.audioEncoding() == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
    }

    @Override
    public synchronized void startRecording() {
        if (thread != null) {
            throw new IllegalStateException("already recording");
        }
        failure = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            out.write(new byte[44]);
        } catch (IOException e) {
            closeQuietly();
            throw new IllegalStateException("can't write " + file, e);
        }
        try {
            transport.open();
        } catch (RuntimeException e) {
            closeQuietly();
            throw e;
        }
        final OutputStream stream = out;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    transport.pull(stream);
                } catch (IOException e) {
                    failure = e;
                } catch (RuntimeException e) {
                    failure = new IOException("recording failed", e);
                }
            }
        }, "OmRecorder-wav");
        thread.start();
    }

    @Override
    public synchronized void stopRecording() throws IOException {
        if (thread == null) {
            return; // not recording
        }
        transport.stop();
        boolean interrupted = false;
        while (thread.isAlive()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        thread = null;
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        OutputStream stream = out;
        out = null;
        stream.close();
        writeHeader();
        if (failure != null) {
            throw failure;
        }
    }

    private void writeHeader() throws IOException {
        AudioRecordConfig config = transport.source().config();
        int channels = channels(config);
        int bits = bitsPerSample(config);
        int rate = config.frequency();
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        try {
            long dataSize = Math.min(raf.length() - 44, 0x7FFFFFFFL - 36);
            byte[] h = new byte[44];
            tag(h, 0, "RIFF");
            le32(h, 4, (int) (36 + dataSize));
            tag(h, 8, "WAVE");
            tag(h, 12, "fmt ");
            le32(h, 16, 16);
            le16(h, 20, 1); // PCM
            le16(h, 22, channels);
            le32(h, 24, rate);
            le32(h, 28, rate * channels * bits / 8);
            le16(h, 32, channels * bits / 8);
            le16(h, 34, bits);
            tag(h, 36, "data");
            le32(h, 40, (int) dataSize);
            raf.seek(0);
            raf.write(h);
        } finally {
            raf.close();
        }
    }

    private void closeQuietly() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
                // nothing more to do
            }
            out = null;
        }
    }

    private static void tag(byte[] b, int at, String tag) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) tag.charAt(i);
        }
    }

    private static void le16(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }

    private static void le32(byte[] b, int at, int v) {
        le16(b, at, v);
        le16(b, at + 2, v >> 16);
    }
}
