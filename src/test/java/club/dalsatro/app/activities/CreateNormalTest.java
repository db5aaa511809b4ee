/*
 * Covers the plain-picture creation flow. RecordAudioActivity records the microphone to a WAV,
 * limited to 10 s, and returns its path. SelectPrecastCreationsNormalActivity downloads a picture
 * from the server. CreateNormalDalsatroActivity combines a picture from one of three sources with
 * a recording and its two pitch effects, then saves locally, uploads or shares. setUp registers an
 * AAC encoder that passes PCM through and an AVC encoder that writes one 'v' per frame; the After
 * method removes them.
 */
package club.dalsatro.app.activities;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;

import club.dalsatro.app.AppTestCase;
import club.dalsatro.app.R;
import club.dalsatro.app.activities.normal.CreateNormalDalsatroActivity;
import club.dalsatro.app.activities.normal.SelectPrecastCreationsNormalActivity;
import club.dalsatro.app.helpers.MyDalsatroHandler;
import club.dalsatro.app.helpers.PinHandler;
import club.dalsatro.app.models.objects.Dalsatro;
import club.dalsatro.app.utils.Constants;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class CreateNormalTest extends AppTestCase {
    private static final String AVC = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * The controller is kept so a test can pause and stop the screen before opening another.
     */
    private ActivityController<CreateNormalDalsatroActivity> screen;
    private CreateNormalDalsatroActivity a;

    /**
     * Storage and camera allowed; an AAC encoder that passes the PCM through, and an
     * AVC encoder giving "v" for each frame.
     */
    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, CAMERA);
        // The AAC encoder copies its 4096-byte input unchanged, so an encoded voice file holds the
        // recording's raw samples.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc").setIsEncoder(true)
                .setCapabilities(CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat(AVC, 480, 480))
                        .setColorFormats(new int[]{CodecCapabilities.COLOR_FormatYUV420Planar}).build()).build());
        // One 480x480 YUV420 frame (345600 bytes) in; one 'v' out for each non-empty input.
        ShadowMediaCodec.addEncoder("avc", new CodecConfig(480 * 480 * 3 / 2, 8, (in, out) -> {
            if (in.hasRemaining()) {
                in.position(in.limit());
                out.put((byte) 'v');
            }
        }));
    }

    @After
    public void clearCodecs() {
        // Codec registrations are cleared so they do not carry over into the next test.
        ShadowMediaCodec.clearCodecs();
        ShadowMediaCodecList.reset();
    }

    @Test
    public void recordsUpToTheMaximumTimePlaysAndReturnsTheWav() throws Exception {
        // Only this test and the next grant the microphone; aRefusedMicrophoneClosesTheScreen
        // relies on it being missing.
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        // The microphone gives the sample 0x1234 again and again.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    // Little-endian bytes 0x34 then 0x12 make each 16-bit sample 0x1234.
                    data[offset + i] = (byte) (i % 2 == 0 ? 0x34 : 0x12);
                }
                return size;
            }
        });
        RecordAudioActivity r = Robolectric.buildActivity(RecordAudioActivity.class).setup().get();
        View record = r.findViewById(R.id.itbRecordAudio), play = r.findViewById(R.id.itbPlay),
                select = r.findViewById(R.id.itbSelect);
        SeekBar progress = r.findViewById(R.id.sbProgress);
        // Play and Select stay disabled until a recording exists.
        assertFalse(play.isEnabled() || select.isEnabled());
        File wav = new File(r.getCacheDir(), "recordings/recording.wav");

        record.performClick();
        // Anything beyond the 44-byte header means samples have been written.
        waitUntil(() -> wav.length() > 44);
        // Stopped and started again within the second: the seconds still count once.
        record.performClick();
        idle();
        // Removing the file makes the next wait prove that the restarted recording writes again.
        wav.delete();
        record.performClick();
        waitUntil(() -> wav.length() > 44);
        // The seek bar counts the seconds; recording goes on until the maximum (10 s).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(9, progress.getProgress());
        assertEquals(List.of("Stop"), texts(record));
        assertFalse(play.isEnabled() || select.isEnabled());
        // The tenth second reaches the maximum: recording stops, the label returns to Record, both
        // buttons turn on and progress resets to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("Record"), texts(record));
        assertTrue(play.isEnabled() && select.isEnabled());
        assertEquals(0, progress.getProgress());

        // A 16-bit mono 44.1 kHz PCM WAV holding the microphone's samples.
        ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int size = file.capacity();
        assertTrue(size > 1000);
        // In the WAV header the channel count is at byte 22, the sample rate at 24 and the bits
        // per sample at 34.
        assertEquals(1, file.getShort(22));
        assertEquals(44100, file.getInt(24));
        assertEquals(16, file.getShort(34));
        // Every sample from byte 44 to the end must be the microphone's 0x1234.
        for (int i = 44; i < size; i += 2) {
            assertEquals(0x1234, file.getShort(i));
        }

        // Gives the recording a 10 s duration so the player can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(10_000, 0));
        play.performClick();
        // The player is read from the private field mPlayer by reflection.
        Field player = RecordAudioActivity.class.getDeclaredField("mPlayer");
        player.setAccessible(true);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) player.get(r)).getState());

        idle();
        select.performClick();
        ShadowActivity activity = shadowOf(r);
        assertTrue(r.isFinishing());
        assertEquals(RESULT_OK, activity.getResultCode());
        // Select finishes with RESULT_OK and the WAV's absolute path as the "path" extra.
        assertEquals(wav.getAbsolutePath(), activity.getResultIntent().getStringExtra("path"));
    }

    @Test
    public void aRecorderThatCannotStartLeavesTheScreenUsable() {
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        RecordAudioActivity r = Robolectric.buildActivity(RecordAudioActivity.class).setup().get();
        // The recording's file can't be written.
        new File(r.getCacheDir(), "recordings/recording.wav").mkdirs();
        r.findViewById(R.id.itbRecordAudio).performClick();
        waitUntil(() -> r.findViewById(R.id.itbSelect).isEnabled());
    }

    @Test
    public void aRefusedMicrophoneClosesTheScreen() {
        RecordAudioActivity r = Robolectric.buildActivity(RecordAudioActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(r).getLastRequestedPermission();
        // On opening, the screen asks for RECORD_AUDIO and nothing else.
        assertEquals(List.of(RECORD_AUDIO), List.of(request.requestedPermissions));
        assertFalse(r.isFinishing());

        r.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(r.isFinishing());
    }

    @Test
    public void picksAPrecastPictureFromTheServer() throws Exception {
        SelectPrecastCreationsNormalActivity s = precastScreen();
        // Newest first: 5, 4, 3, 2 (free), 1.
        tap(s, 3);
        waitUntil(s::isFinishing);
        ShadowActivity shadow = shadowOf(s);
        assertEquals(RESULT_OK, shadow.getResultCode());
        File image = new File(shadow.getResultIntent().getStringExtra("path"));
        // The returned file holds the bytes the server serves for creation 2 and is named after
        // that URL's last segment.
        URL url = new URL((String) server.getCreation(2).get("image"));
        try (InputStream in = url.openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(image.toPath()));
        }
        assertTrue(url.getPath().endsWith("/" + image.getName()));

        // The download fails: cancelled.
        s = precastScreen();
        // The list is loaded before the server stops, so only the picture's download fails.
        server.stop();
        tap(s, 3);
        waitUntil(s::isFinishing);
        assertEquals(RESULT_CANCELED, shadowOf(s).getResultCode());
    }

    @Test
    public void makesACreationFromACameraPictureAndARecordingAndStoresItLocally() throws Exception {
        create();
        // Only with a ResolveInfo for the capture intent can the camera choice start an activity.
        handles(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        // Item 2 of the picture dialog is the camera (0 precast, 1 gallery).
        choosePicture(2);
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera gets a content Uri from the app's FileProvider as its output.
        assertEquals("club.dalsatro.app.provider", output.getAuthority());
        // The PNG is written into the cache dir under the Uri's last segment, where the screen
        // reads it.
        png(new File(app.getCacheDir(), output.getLastPathSegment()));
        shadowOf(a).receiveResult(camera, RESULT_OK, null);
        // 60 is the width of the PNGs that png() writes.
        assertEquals(60, pictureWidth());

        short[] pcm = recordSound();
        // Original, +10 and -5 semitones (a 400 Hz tone).
        assertEquals(List.of(sound(""), sound("_high_pitch"), sound("_low_pitch")), Constants.sounds);
        // Through the copying encoder the original's file holds exactly the recorded samples,
        // without the WAV header.
        assertArrayEquals(pcm, samples(Constants.sounds.get(0)));
        // Expected about 713 Hz for +10 semitones (400 times 2 to the 10/12), within 30 Hz; and
        // about 300 Hz for -5, within 15.
        assertEquals(400 * Math.pow(2, 10 / 12.0), frequency(samples(Constants.sounds.get(1))), 30);
        assertEquals(400 * Math.pow(2, -5 / 12.0), frequency(samples(Constants.sounds.get(2))), 15);

        // The low pitch one is chosen and played.
        ((Spinner) view(R.id.sEffect)).setSelection(2);
        idle();
        // The sound name shows the low-pitch file.
        assertEquals(List.of("voice_low_pitch.m4a"), texts(view(R.id.tvSoundName)));
        assertEquals(List.of("Low pitch"), texts(((Spinner) view(R.id.sEffect)).getSelectedView()));
        view(R.id.ibPlay).performClick();
        // The seek bar's maximum equals the 500 ms duration given to the low-pitch file in
        // giveRecording().
        assertEquals(500, ((SeekBar) view(R.id.sbProgress)).getMax());

        // The low-pitch track holds "LOW", so the saved video ends with those bytes.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(sound("_low_pitch").getAbsolutePath()),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 8000, 1), "LOW".getBytes());
        idle();
        view(R.id.bSave).performClick();
        waitUntil(a::isFinishing);
        List<Dalsatro> own = MyDalsatroHandler.getInstance(app).getListCategory(2);
        assertEquals(1, own.size());
        assertTrue(new File(own.get(0).getImage()).length() > 0);
        // 0.5 s at 24 frames a second: 13 frames, then the chosen sound.
        assertEquals("vvvvvvvvvvvvvLOW", new String(Files.readAllBytes(new File(own.get(0).getVideo()).toPath())));
        // Nothing is uploaded, since auto-upload is not set in this test.
        assertEquals(0, server.countCreations(2));

        // A second one in the next second: both kept.
        screen.pause().stop();
        // The first screen is paused and stopped, and a second passes before the second creation
        // is made.
        Thread.sleep(1000);
        create();
        choosePicture(0);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, RESULT_OK,
                new Intent().putExtra("path", png(new File(app.getFilesDir(), "precast.png")).getAbsolutePath()));
        recordSound();
        view(R.id.bSave).performClick();
        waitUntil(a::isFinishing);
        // Both creations are in category 2.
        assertEquals(2, MyDalsatroHandler.getInstance(app).getListCategory(2).size());
    }

    @Test
    public void sendsAndUploadsACreationFromAGalleryPicture() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.key_auto_upload), true).commit();
        create();
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        handles(pick);
        choosePicture(1);
        // The started pick intent targets the external images collection.
        assertEquals(pick.getData(), shadowOf(a).getNextStartedActivityForResult().intent.getData());
        // A provider that gives no path (such as the app's own) leaves the picture unset.
        shadowOf(a).receiveResult(pick, RESULT_OK, new Intent().setData(
                FileProvider.getUriForFile(app, "club.dalsatro.app.provider", png(new File(app.getCacheDir(), "p.png")))));
        assertNull(((ImageView) view(R.id.ivPicture)).getDrawable());
        // A picture in the media store.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "gallery.png");
        // Inserting into the media store creates a row whose DATA column is a file path; the PNG
        // is written there.
        Uri uri = app.getContentResolver().insert(pick.getData(), values);
        try (Cursor c = app.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            png(new File(c.getString(0)));
        }
        shadowOf(a).receiveResult(pick, RESULT_OK, new Intent().setData(uri));
        assertEquals(60, pictureWidth());
        recordSound();

        view(R.id.bSend).performClick();
        Intent[] sent = new Intent[1];
        // Started activities are taken one by one until a chooser appears; the one-element array
        // lets the lambda keep the last intent.
        waitUntil(() -> (sent[0] = shadowOf(app).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(sent[0].getAction()));
        Intent share = sent[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The video is shared through the app's FileProvider.
        assertEquals("club.dalsatro.app.provider", stream.getAuthority());
        // 0.4 s of the original sound: 11 frames.
        assertEquals("vvvvvvvvvvv", new String(Files.readAllBytes(new File(app.getFilesDir(), stream.getPath().substring(7)).toPath())));
        // Sending does not close the screen.
        assertFalse(a.isFinishing());

        idle();
        view(R.id.bSave).performClick();
        waitUntil(a::isFinishing);
        // Saved with auto-upload on, the creation becomes server creation 101 with category 2,
        // this device's id, the stored pin, audio and effect 0, and nothing is kept locally.
        Map<String, Object> uploaded = server.getCreation(101);
        assertEquals(2, uploaded.get("category"));
        assertEquals(app.getAppDeviceId(), uploaded.get("deviceid"));
        assertEquals(PinHandler.getInstance(app).getPin("101"), uploaded.get("pin"));
        assertEquals(true, uploaded.get("hasAudio"));
        assertEquals(0, uploaded.get("audioeffect"));
        assertTrue(MyDalsatroHandler.getInstance(app).getList().isEmpty());
    }

    @Test
    public void asksForThePictureThenTheSound() throws Exception {
        create();
        view(R.id.bSave).performClick();
        // Saving without a picture only shows a toast.
        assertEquals(app.getString(R.string.error_select_picture), ShadowToast.getTextOfLatestToast());

        // No camera app.
        choosePicture(2);
        // With no app for the camera intent, a toast appears and nothing starts.
        assertEquals(app.getString(R.string.error_no_activity_to_handle_request), ShadowToast.getTextOfLatestToast());

        choosePicture(0);
        Intent precast = shadowOf(a).getNextStartedActivityForResult().intent;
        // Item 0 opens the precast screen.
        assertEquals(SelectPrecastCreationsNormalActivity.class.getName(), precast.getComponent().getClassName());
        shadowOf(a).receiveResult(precast, RESULT_OK, new Intent().putExtra("path", png(new File(app.getFilesDir(), "precast.png")).getAbsolutePath()));
        assertEquals(60, pictureWidth());
        idle();
        view(R.id.bSend).performClick();
        // Sending with a picture but no sound shows the missing-audio toast.
        assertEquals(app.getString(R.string.error_select_audio_file), ShadowToast.getTextOfLatestToast());

        // Play while the chosen effect is still being made: nothing happens.
        giveRecording();
        waitUntil(() -> !Constants.sounds.isEmpty());
        ((Spinner) view(R.id.sEffect)).setSelection(2);
        // Clicking play is followed by waiting for all three sounds, so the click comes before the
        // low-pitch file exists.
        view(R.id.ibPlay).performClick();
        waitUntil(() -> Constants.sounds.size() == 3);
    }

    private SelectPrecastCreationsNormalActivity precastScreen() {
        SelectPrecastCreationsNormalActivity s = Robolectric.buildActivity(SelectPrecastCreationsNormalActivity.class).setup().get();
        RecyclerView list = s.findViewById(R.id.rvList);
        // Waits for all five items and for a bound holder at position 3, which tap() clicks.
        waitUntil(() -> list.getAdapter().getItemCount() == 5 && list.findViewHolderForAdapterPosition(3) != null);
        return s;
    }

    private static void tap(SelectPrecastCreationsNormalActivity s, int position) {
        ((RecyclerView) s.findViewById(R.id.rvList)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private void create() {
        screen = Robolectric.buildActivity(CreateNormalDalsatroActivity.class).setup();
        a = screen.get();
        // Idling lets the work posted during setup run before the test clicks anything.
        idle();
    }

    private View view(int id) {
        return a.findViewById(id);
    }

    private int pictureWidth() {
        return ((BitmapDrawable) ((ImageView) view(R.id.ivPicture)).getDrawable()).getBitmap().getWidth();
    }

    private void handles(Intent intent) {
        // The ResolveInfo names an activity in another package, so the intent resolves to an app.
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private void choosePicture(int which) {
        idle();
        view(R.id.tvAddPicture).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks dialog item which, with the position also used as its id.
        dialog.getListView().performItemClick(null, which, which);
        idle();
    }

    private static File png(File file) throws Exception {
        file.getParentFile().mkdirs();
        // A 60 by 40 RGB picture, all zero pixels.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private File sound(String suffix) {
        // The voice files live in the cache dir as voice.m4a, voice_high_pitch.m4a and
        // voice_low_pitch.m4a.
        return new File(app.getCacheDir(), "voice" + suffix + ".m4a");
    }

    /**
     * A recording, then waits for the effects.
     */
    private short[] recordSound() throws Exception {
        // Returns the samples that were recorded, for comparison with the encoded original.
        short[] pcm = giveRecording();
        waitUntil(() -> Constants.sounds.size() == 3);
        return pcm;
    }

    /**
     * The recorder gives 0.5 s of a 400 Hz tone (16-bit mono, 8 kHz). The player finds the original
     * 0.4 s long, the effects 0.45 and 0.5 s.
     */
    private short[] giveRecording() throws Exception {
        short[] pcm = new short[4000];
        // 44 header bytes plus 4000 16-bit samples; the header fields are set as in a standard PCM
        // WAV.
        ByteBuffer wav = ByteBuffer.allocate(44 + 8000).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + 8000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(8000);
        for (int i = 0; i < pcm.length; i++) {
            // Sample i is 8000 sin(2 pi 400 i / 8000). One period is 20 samples, so 4000 samples
            // hold 200 periods.
            wav.putShort(pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 400 * i / 8000)));
        }
        File file = new File(app.getCacheDir(), "voice.wav");
        Files.write(file.toPath(), wav.array());
        String[] suffixes = {"", "_high_pitch", "_low_pitch"};
        for (int i = 0; i < 3; i++) {
            // Durations of 400, 450 and 500 ms for the original, high and low files.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound(suffixes[i]).getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(400 + 50 * i, 0));
        }
        idle();
        view(R.id.tvAddAudio).performClick();
        Intent record = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RecordAudioActivity.class.getName(), record.getComponent().getClassName());
        // The recorder's result gives the create screen the WAV's path.
        shadowOf(a).receiveResult(record, RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
        return pcm;
    }

    private static short[] samples(File file) throws Exception {
        ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Little-endian 16-bit samples over the whole file; an odd last byte is dropped.
        short[] samples = new short[bytes.capacity() / 2];
        bytes.asShortBuffer().get(samples);
        return samples;
    }

    /**
     * Hz of a tone at 8 kHz, from its rising zero crossings.
     */
    private static double frequency(short[] s) {
        int crossings = 0;
        for (int i = 1; i < s.length; i++) {
            if (s[i - 1] < 0 && s[i] >= 0) {
                crossings++;
            }
        }
        // Crossings divided by the length in seconds. For the 400 Hz tone: 200 rising crossings
        // times 8000 over 4000 samples gives 400.
        return crossings * 8000.0 / s.length;
    }
}
