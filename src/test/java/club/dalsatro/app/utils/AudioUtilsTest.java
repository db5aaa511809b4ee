/*
 * Tests AudioUtils' WAV and M4A conversion and its mouth-level analysis against codecs and
 * extractor tracks registered on Robolectric's shadows. RecordingCodec keeps the bytes and format
 * it receives and writes a predictable transform, so the bytes in the output files can be computed
 * exactly. The helpers build a WAV file by hand, fake a sound track with set amplitudes, and make
 * a mouth ImageEntity with a chosen number of images. mouthLevels turns the listener callback into
 * a return value. Codecs are cleared after each test.
 */
package club.dalsatro.app.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import club.dalsatro.app.listeners.MouthLevelsListener;
import club.dalsatro.app.models.objects.Component;
import club.dalsatro.app.viewmodel.Layer;
import club.dalsatro.app.widgets.entity.ImageEntity;

@RunWith(RobolectricTestRunner.class)
public class AudioUtilsTest {
    private static final String AAC = MediaFormat.MIMETYPE_AUDIO_AAC;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Codecs are registered through static ShadowMediaCodec calls, so clearing them stops one
        // test's encoder or decoder from serving another.
        ShadowMediaCodec.clearCodecs();
    }

    /**
     * A stand-in codec: records its input and configuration, and writes each input byte
     * `repeat` times, inverted, as its output.
     */
    private static class RecordingCodec implements CodecConfig.Codec {
        final ByteArrayOutputStream input = new ByteArrayOutputStream();
        MediaFormat format;
        private final int repeat;

        RecordingCodec(int repeat) {
            this.repeat = repeat;
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            // Each input byte yields repeat inverted bytes, so the output is repeat times the
            // input; the CodecConfig buffers must allow this (500 in and 1000 out for repeat 2).
            while (in.hasRemaining()) {
                byte b = in.get();
                input.write(b);
                for (int i = 0; i < repeat; i++) {
                    out.put((byte) ~b);
                }
            }
        }

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            this.format = format;
        }
    }

    @Test
    public void convertsWavToM4aAndM4aToWav() throws Exception {
        // WAV -> M4A: a LIST chunk between fmt and data must be skipped.
        byte[] pcm = bytes(6000);
        File wav = tmp.newFile("in.wav");
        // The size adds the 12-byte RIFF header, a 24-byte fmt chunk (8 header plus 16 body), a
        // 12-byte LIST chunk (8 header plus "INFO"), the 8-byte data header and the samples.
        ByteBuffer file = ByteBuffer.allocate(12 + 24 + 12 + 8 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
        file.put("RIFF".getBytes()).putInt(file.capacity() - 8).put("WAVE".getBytes());
        // The fmt chunk says PCM (1), 2 channels, 22050 Hz, block align 4 for two 16-bit channels,
        // and byte rate 22050 × 4 = 88200.
        file.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2).putInt(22050)
                .putInt(22050 * 4).putShort((short) 4).putShort((short) 16);
        // The LIST chunk declares 4 bytes, exactly "INFO", so the reader must follow chunk sizes
        // to find "data"; a fixed offset after fmt would feed LIST bytes to the encoder.
        file.put("LIST".getBytes()).putInt(4).put("INFO".getBytes());
        file.put("data".getBytes()).putInt(pcm.length).put(pcm);
        Files.write(wav.toPath(), file.array());
        RecordingCodec encoder = new RecordingCodec(1);
        ShadowMediaCodec.addEncoder(AAC, new CodecConfig(1024, 1024, encoder));
        File m4a = new File(tmp.getRoot(), "out.m4a");

        AudioUtils.convertWAV2M4A(wav, m4a);

        assertArrayEquals(pcm, encoder.input.toByteArray());
        assertEquals(22050, encoder.format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
        assertEquals(2, encoder.format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
        // The M4A file must be exactly the encoder's output, the inverted samples, with nothing
        // else added around it.
        assertArrayEquals(inverted(pcm, 1), Files.readAllBytes(m4a.toPath()));

        // M4A -> WAV: the decoder gets the track's samples; the WAV holds what it gave.
        byte[] aac = bytes(3000);
        File sound = tmp.newFile("sound.m4a");
        // The empty file's path gets an AAC track at 16000 Hz, mono, holding 3000 bytes of sample
        // data.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(sound.getAbsolutePath()),
                MediaFormat.createAudioFormat(AAC, 16000, 1), aac);
        RecordingCodec decoder = new RecordingCodec(2);
        ShadowMediaCodec.addDecoder(AAC, new CodecConfig(500, 1000, decoder));
        File out = new File(tmp.getRoot(), "out.wav");

        AudioUtils.convertM4A2WAV(sound, out);

        assertArrayEquals(aac, decoder.input.toByteArray());
        byte[] expectedData = inverted(aac, 2);
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + expectedData.length).put("WAVE".getBytes());
        // Expected header: mono, 16000 Hz, byte rate 16000 × 1 × 2 = 32000, block align 2, 16
        // bits, and a RIFF size of 36 plus the data length, the file length minus 8.
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(16000)
                .putInt(32000).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes()).putInt(expectedData.length);
        byte[] written = Files.readAllBytes(out.toPath());
        assertArrayEquals(header.array(), Arrays.copyOf(written, 44));
        assertArrayEquals(expectedData, Arrays.copyOfRange(written, 44, written.length));
    }

    @Test
    public void mouthLevelsFollowTheLoudnessOfEachFrame() throws Exception {
        // Four frames of 100 samples: silence, full, half and a quarter of the loudest.
        File sound = soundWithAmplitudes(0, 8000, 4000, 2000);
        // A pass-through decoder makes the decoded PCM equal the track bytes built by
        // soundWithAmplitudes.
        ShadowMediaCodec.addDecoder(AAC, new CodecConfig(512, 512, (in, out) -> out.put(in)));

        // With five mouth images the expected levels equal amplitude / 8000 × 4: 8000 gives 4,
        // 4000 gives 2, 2000 gives 1 and silence 0.
        assertArrayEquals(new int[]{0, 4, 2, 1}, mouthLevels(sound, mouth(5), 4));
    }

    @Test
    public void mouthLevelsAreZeroWithoutAMouthOrWithoutSound() throws Exception {
        File sound = soundWithAmplitudes(0, 8000, 4000, 2000);

        // A null mouth, a one-image mouth and an empty file with no registered track must each
        // give zeros of the requested length, never null.
        assertArrayEquals(new int[3], mouthLevels(sound, null, 3));
        assertArrayEquals(new int[3], mouthLevels(sound, mouth(1), 3));
        assertArrayEquals(new int[3], mouthLevels(tmp.newFile("unreadable.m4a"), mouth(5), 3));
    }

    private File soundWithAmplitudes(int... amplitudes) throws Exception {
        // Each amplitude fills 200 bytes: 100 16-bit samples alternating +a and −a, so a frame's
        // peak and its RMS both equal a.
        ByteBuffer pcm = ByteBuffer.allocate(amplitudes.length * 200).order(ByteOrder.LITTLE_ENDIAN);
        for (int amplitude : amplitudes) {
            for (int i = 0; i < 100; i++) {
                pcm.putShort((short) (i % 2 == 0 ? amplitude : -amplitude));
            }
        }
        File sound = tmp.newFile();
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(sound.getAbsolutePath()),
                MediaFormat.createAudioFormat(AAC, 8000, 1), pcm.array());
        return sound;
    }

    private static ImageEntity mouth(int images) {
        String[] urls = new String[images];
        Arrays.fill(urls, "http://example.com/mouth.png");
        // The images array is built with the requested length; its entries are all the same, and
        // the tests vary only their number.
        Component component = new Gson().fromJson("{\"images\":" + new Gson().toJson(urls) + "}", Component.class);
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        return new ImageEntity(new Layer(), bitmap, 480, 480, component, 480);
    }

    private static int[] mouthLevels(File sound, ImageEntity mouth, int frames) {
        int[][] result = new int[1][];
        AudioUtils.getMouthLevels(sound, mouth, frames, new MouthLevelsListener() {
            // The result is read as soon as getMouthLevels returns, so the listener must have been
            // called synchronously; otherwise null comes back and the array assertions fail.
            @Override
            public void onMouthLevelsCalculated(int[] levels) {
                result[0] = levels;
            }
        });
        return result[0];
    }

    private static byte[] bytes(int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            // i × 7 alone would repeat every 256 bytes; adding i / 256 shifts each later block, so
            // a misplaced block of input cannot still match.
            bytes[i] = (byte) (i * 7 + i / 256);
        }
        return bytes;
    }

    private static byte[] inverted(byte[] bytes, int repeat) {
        byte[] result = new byte[bytes.length * repeat];
        for (int i = 0; i < result.length; i++) {
            // Output byte i is the inverse of source byte i / repeat; with repeat 2, result[0] and
            // result[1] are both ~bytes[0].
            result[i] = (byte) ~bytes[i / repeat];
        }
        return result;
    }
}
