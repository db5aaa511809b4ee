package net.surina.soundtouch;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the SoundTouch library's Java wrapper (a native library in the original): a pure
 * Java pitch/tempo changer for 16-bit PCM WAV files.
 *
 * <p>Method: the sound is time-stretched by pitchRatio / tempo with WSOLA (Hann windows, 50%
 * overlap, each new window placed where it best matches the natural continuation of the previous
 * one), then resampled by linear interpolation by pitchRatio. So the pitch moves by the given
 * semitones and the length becomes (input frames / tempo); with tempo 1 the output has exactly as
 * many frames as the input. Sample rate and channel count are kept.
 */
public final class SoundTouch {

    private static volatile String lastError = "";

    private float tempo = 1f;
    private float pitchSemiTones = 0f;

    public SoundTouch() {
    }

    /** Speed factor: 1 keeps the speed, 2 plays twice as fast (half the length). */
    public void setTempo(float tempo) {
        this.tempo = tempo;
    }

    /** Pitch change in semitones: +12 is an octave up, -12 an octave down. */
    public void setPitchSemiTones(float pitch) {
        this.pitchSemiTones = pitch;
    }

    /** Why the last failed processFile call failed; empty after a successful one. */
    public static String getErrorString() {
        return lastError;
    }

    /**
     * Reads the 16-bit PCM WAV inFile, changes pitch/tempo and writes outFile as a 16-bit PCM WAV
     * with a 44-byte header. Returns 0 on success, -1 on failure (see getErrorString()).
     */
    public int processFile(String inFile, String outFile) {
        try {
            if (!(tempo > 0f) || Float.isInfinite(tempo)) {
                throw new IOException("Tempo must be a positive number, got " + tempo);
            }
            Wav in = readWav(inFile);
            double pitchRatio = Math.pow(2.0, pitchSemiTones / 12.0);
            float[] out = process(in.samples, in.channels, in.sampleRate, pitchRatio, tempo);
            writeWav(outFile, out, in.channels, in.sampleRate);
            lastError = "";
            return 0;
        } catch (IOException e) {
            lastError = e.getMessage();
            return -1;
        } catch (RuntimeException e) {
            lastError = "Processing failed: " + e;
            return -1;
        } catch (OutOfMemoryError e) {
            lastError = "Out of memory while processing " + inFile;
            return -1;
        }
    }

    // ---------------------------------------------------------------- processing

    /** Interleaved samples in, interleaved samples out. */
    private static float[] process(float[] in, int channels, int sampleRate, double pitchRatio,
            double tempo) {
        int frames = in.length / channels;
        int outFrames = (int) Math.round(frames / tempo);
        if (frames == 0 || outFrames == 0) {
            return new float[0];
        }
        double stretch = pitchRatio / tempo;
        float[] stretched = Math.abs(stretch - 1.0) < 1e-6
                ? in : timeStretch(in, channels, frames, sampleRate, stretch);
        int stretchedFrames = stretched.length / channels;

        float[] out = new float[outFrames * channels];
        for (int i = 0; i < outFrames; i++) {
            double pos = i * pitchRatio;
            int p = (int) pos;
            float frac = (float) (pos - p);
            for (int c = 0; c < channels; c++) {
                float a = frame(stretched, stretchedFrames, channels, p, c);
                float b = frame(stretched, stretchedFrames, channels, p + 1, c);
                out[i * channels + c] = a + (b - a) * frac;
            }
        }
        return out;
    }

    private static float frame(float[] data, int frames, int channels, int index, int channel) {
        return index >= 0 && index < frames ? data[index * channels + channel] : 0f;
    }

    /** WSOLA time stretch: the result has about frames * stretch frames, same pitch. */
    private static float[] timeStretch(float[] in, int channels, int frames, int sampleRate,
            double stretch) {
        int window = Math.max(64, (int) (sampleRate * 0.04)) & ~1; // 40 ms, even
        int hop = window / 2;                                       // output hop
        double inHop = hop / stretch;                               // nominal input hop
        int tolerance = Math.max(4, sampleRate / 125);              // +-8 ms search
        int step = Math.max(1, window / 256);                       // samples skipped in matching

        float[] mono = new float[frames];
        for (int i = 0; i < frames; i++) {
            float sum = 0f;
            for (int c = 0; c < channels; c++) {
                sum += in[i * channels + c];
            }
            mono[i] = sum / channels;
        }

        // Periodic Hann: two windows half a window apart add up to exactly 1.
        float[] hann = new float[window];
        for (int i = 0; i < window; i++) {
            hann[i] = (float) (0.5 - 0.5 * Math.cos(2.0 * Math.PI * i / window));
        }

        int outFrames = (int) Math.ceil(frames * stretch) + 2;
        float[] out = new float[outFrames * channels];

        // Window k starts at output k * hop. Window -1 sits at input -hop, so window 0 (input 0)
        // is its natural continuation and the start of the output is the untouched input.
        int prevPos = -hop;
        for (int k = -1; (k - 1) * hop < outFrames; k++) {
            int pos;
            if (k <= 0) {
                pos = k * hop;
            } else {
                int nominal = (int) Math.round(k * inHop);
                pos = bestMatch(mono, frames, prevPos + hop, nominal, tolerance, window, step);
            }
            int outStart = k * hop;
            for (int j = 0; j < window; j++) {
                int o = outStart + j;
                int s = pos + j;
                if (o < 0 || o >= outFrames || s < 0 || s >= frames) {
                    continue;
                }
                float w = hann[j];
                for (int c = 0; c < channels; c++) {
                    out[o * channels + c] += w * in[s * channels + c];
                }
            }
            prevPos = pos;
        }
        return out;
    }

    /**
     * Input position within nominal +- tolerance (never below 0) whose window looks most like
     * the window at target (normalized cross-correlation over the mono mix).
     */
    private static int bestMatch(float[] mono, int frames, int target, int nominal, int tolerance,
            int window, int step) {
        int from = Math.max(0, nominal - tolerance);
        int to = nominal + tolerance;
        int best = Math.max(0, nominal);
        double bestScore = -Double.MAX_VALUE;
        for (int pos = from; pos <= to; pos++) {
            double cross = 0;
            double energy = 1e-9;
            for (int j = 0; j < window; j += step) {
                float a = sample(mono, frames, target + j);
                float b = sample(mono, frames, pos + j);
                cross += a * b;
                energy += b * b;
            }
            double score = cross / Math.sqrt(energy);
            if (score > bestScore) {
                bestScore = score;
                best = pos;
            }
        }
        return best;
    }

    private static float sample(float[] mono, int frames, int i) {
        return i >= 0 && i < frames ? mono[i] : 0f;
    }

    // ---------------------------------------------------------------- WAV files

    private static final class Wav {
        int channels;
        int sampleRate;
        float[] samples; // interleaved, -32768..32767
    }

    private static Wav readWav(String fileName) throws IOException {
        byte[] b;
        try {
            // The whole file is read into memory at once, where SoundTouch's own WAV reader
            // streams it in blocks; running out of memory ends in processFile's OutOfMemoryError
            // branch.
            b = readAll(new File(fileName));
        } catch (IOException e) {
            throw new IOException("Can't read file " + fileName + ": " + e.getMessage());
        }
        if (b.length < 12 || !tag(b, 0, "RIFF") || !tag(b, 8, "WAVE")) {
            throw new IOException("Not a WAV file (no RIFF/WAVE header): " + fileName);
        }
        int format = -1;
        int channels = 0;
        int sampleRate = 0;
        int bits = 0;
        int dataStart = -1;
        int dataSize = 0;
        int p = 12;
        while (p + 8 <= b.length) {
            long size = le32(b, p + 4) & 0xFFFFFFFFL;
            int body = p + 8;
            if (tag(b, p, "fmt ") && size >= 16 && body + 16 <= b.length) {
                format = le16(b, body);
                channels = le16(b, body + 2);
                sampleRate = le32(b, body + 4);
                bits = le16(b, body + 14);
                if (format == 0xFFFE && size >= 26 && body + 26 <= b.length) {
                    format = le16(b, body + 24); // WAVE_FORMAT_EXTENSIBLE: sub-format's tag
                }
            } else if (tag(b, p, "data")) {
                dataStart = body;
                // Recorders that never finished may leave a wrong size: use what is there.
                dataSize = (int) Math.min(size, b.length - body);
                if (format != -1) {
                    break;
                }
            }
            long next = body + size + (size & 1); // chunks are padded to even sizes
            if (next > b.length) {
                break;
            }
            p = (int) next;
        }
        if (format == -1) {
            throw new IOException("No \"fmt \" chunk in " + fileName);
        }
        // Only 16-bit PCM is accepted, while SoundTouch's own WAV reader also takes 8-, 24- and
        // 32-bit samples.
        if (format != 1 || bits != 16) {
            throw new IOException("Not a 16-bit PCM WAV (format " + format + ", " + bits
                    + " bits): " + fileName);
        }
        if (channels < 1 || sampleRate < 1) {
            throw new IOException("Bad WAV format (" + channels + " channels, " + sampleRate
                    + " Hz): " + fileName);
        }
        if (dataStart < 0) {
            throw new IOException("No \"data\" chunk in " + fileName);
        }
        int count = dataSize / (2 * channels) * channels;
        Wav wav = new Wav();
        wav.channels = channels;
        wav.sampleRate = sampleRate;
        wav.samples = new float[count];
        for (int i = 0; i < count; i++) {
            wav.samples[i] = (short) le16(b, dataStart + 2 * i);
        }
        return wav;
    }

    private static void writeWav(String fileName, float[] samples, int channels, int sampleRate)
            throws IOException {
        int dataSize = samples.length * 2;
        byte[] b = new byte[44 + dataSize];
        putTag(b, 0, "RIFF");
        putLe32(b, 4, 36 + dataSize);
        putTag(b, 8, "WAVE");
        putTag(b, 12, "fmt ");
        putLe32(b, 16, 16);
        putLe16(b, 20, 1);
        putLe16(b, 22, channels);
        putLe32(b, 24, sampleRate);
        putLe32(b, 28, sampleRate * channels * 2);
        putLe16(b, 32, channels * 2);
        putLe16(b, 34, 16);
        putTag(b, 36, "data");
        putLe32(b, 40, dataSize);
        for (int i = 0; i < samples.length; i++) {
            int v = Math.round(samples[i]);
            putLe16(b, 44 + 2 * i, Math.max(-32768, Math.min(32767, v)));
        }
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(fileName));
            out.write(b);
        } catch (IOException e) {
            throw new IOException("Can't write file " + fileName + ": " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // the write's own error, if any, is the one reported
                }
            }
        }
    }

    private static byte[] readAll(File file) throws IOException {
        long length = file.length();
        if (length > Integer.MAX_VALUE) {
            throw new IOException("file too large");
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] b = new byte[(int) length];
            int n = 0;
            while (n < b.length) {
                int r = in.read(b, n, b.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            if (n < b.length) {
                byte[] shorter = new byte[n];
                System.arraycopy(b, 0, shorter, 0, n);
                return shorter;
            }
            return b;
        } finally {
            in.close();
        }
    }

    private static boolean tag(byte[] b, int at, String tag) {
        for (int i = 0; i < 4; i++) {
            if (at + i >= b.length || b[at + i] != (byte) tag.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static int le16(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
    }

    private static int le32(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16
                | (b[at + 3] & 0xFF) << 24;
    }

    private static void putTag(byte[] b, int at, String tag) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) tag.charAt(i);
        }
    }

    private static void putLe16(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }

    private static void putLe32(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }
}
