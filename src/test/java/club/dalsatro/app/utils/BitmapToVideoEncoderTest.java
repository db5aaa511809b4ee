/*
 * Tests BitmapToVideoEncoder by registering an AVC encoder that accepts planar YUV420 in
 * ShadowMediaCodecList and ShadowMediaCodec, plus an AAC track for the sound file. The encoder
 * lambda checks that each frame's Y plane is uniform, records its value, and emits a numbered
 * marker. The output file is then compared with the markers followed by the audio bytes. encode
 * feeds solid-colour bitmaps between startEncoding and stopEncoding, then blocks on a latch until
 * the completion callback passes back a file, or null. Both codec registries are reset after each
 * test.
 */
package club.dalsatro.app.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class BitmapToVideoEncoderTest {
    private static final String AVC = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final String ENCODER_NAME = "test.avc.encoder";
    /**
     * A 16-pixel side keeps frames small: a Y plane of 256 bytes and a full planar YUV420 frame of
     * 384.
     */
    private static final int SIDE = 16;
    private static final int FPS = 24;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        ShadowMediaCodec.clearCodecs();
        // Resetting the codec list keeps this test's encoder info away from
        // callsBackWithNullWithoutAnAvcEncoder, which needs no AVC encoder to be listed.
        ShadowMediaCodecList.reset();
    }

    @Test
    public void encodesEveryFrameInOrderWithTheSound() throws Exception {
        // An AVC encoder taking planar YUV: it records the Y value of each frame (-1 if the Y plane
        // is not uniform) and outputs "v<frame number>".
        List<Integer> lumas = Collections.synchronizedList(new ArrayList<>());
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(ENCODER_NAME).setIsEncoder(true)
                .setCapabilities(CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat(AVC, SIDE, SIDE))
                        .setColorFormats(new int[]{CodecCapabilities.COLOR_FormatYUV420Planar}).build())
                .build());
        // The input buffer holds exactly one planar frame: 256 Y, 64 U and 64 V bytes; 8 output
        // bytes are enough for a two-byte marker.
        ShadowMediaCodec.addEncoder(ENCODER_NAME, new CodecConfig(SIDE * SIDE * 3 / 2, 8, (in, out) -> {
            // An input buffer with no data produces no output and is not counted as a frame.
            if (!in.hasRemaining()) {
                return;
            }
            // The first Y byte sets the value, and any different byte among the first SIDE × SIDE
            // turns it into −1.
            int y = in.get(in.position()) & 0xff;
            for (int i = 0; i < SIDE * SIDE; i++) {
                if ((in.get(in.position() + i) & 0xff) != y) {
                    y = -1;
                }
            }
            // The frame number is the count before adding, so the markers run v0, v1 and so on; a
            // single digit character covers up to ten frames.
            out.put(new byte[]{'v', (byte) ('0' + lumas.size())});
            lumas.add(y);
        }));
        File sound = tmp.newFile("sound.m4a");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(sound.getAbsolutePath()),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1), "AUDIO".getBytes());
        File video = new File(tmp.getRoot(), "video.mp4");

        File result = encode(video, sound, Color.RED, Color.GREEN, Color.BLUE, Color.WHITE);

        assertEquals(video, result);
        // BT.601 luma of red, green, blue and white.
        assertEquals(Arrays.asList(82, 144, 41, 235), lumas);
        assertArrayEquals("v0v1v2v3AUDIO".getBytes(), Files.readAllBytes(video.toPath()));
    }

    @Test
    public void callsBackWithNullWithoutAnAvcEncoder() throws Exception {
        // No AVC encoder is listed here, so the callback must receive null instead of a file.
        assertNull(encode(new File(tmp.getRoot(), "video.mp4"), null, Color.RED));
    }

    /**
     * Encodes solid frames of the given colours the way the screens do, and waits for the callback.
     */
    private File encode(File video, File sound, int... colors) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<File> result = new AtomicReference<>();
        // The callback may run on another thread, so the latch and the AtomicReference carry the
        // result back safely to the test thread.
        BitmapToVideoEncoder encoder = new BitmapToVideoEncoder(file -> {
            result.set(file);
            done.countDown();
        });
        // Frames are queued only after startEncoding and before stopEncoding, each a fresh bitmap
        // filled with one colour.
        encoder.startEncoding(SIDE, SIDE, video, sound, FPS);
        for (int color : colors) {
            Bitmap frame = Bitmap.createBitmap(SIDE, SIDE, Bitmap.Config.ARGB_8888);
            frame.eraseColor(color);
            encoder.queueFrame(frame);
        }
        encoder.stopEncoding();
        // The test fails with "no callback" if nothing arrives within ten seconds.
        assertTrue("no callback", done.await(10, TimeUnit.SECONDS));
        return result.get();
    }
}
