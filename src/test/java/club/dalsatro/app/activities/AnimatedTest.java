/*
 * Drives the animated-creation screens under Robolectric: CreateAnimatedDalsatroActivity builds a
 * creation from cached and server parts, EditAudioAnimatedDalsatroActivity adds sound and saves or
 * sends it, and MotionView is also tested alone for its layer rules. setUp registers AAC codecs
 * that copy bytes unchanged and an AVC encoder that writes one 'v' per frame. As a result, a
 * finished video reads as frame letters followed by the chosen sound's bytes. The tests share the
 * fields activity (set by open), effects (set by start()) and time (advanced by touch). open or
 * start must therefore run before the view helpers.
 */
package club.dalsatro.app.activities;

import static android.Manifest.permission.*;
import static android.view.MotionEvent.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.*;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.*;

import club.dalsatro.app.*;
import club.dalsatro.app.activities.animated.*;
import club.dalsatro.app.adapters.PartsAdapter;
import club.dalsatro.app.helpers.*;
import club.dalsatro.app.models.objects.*;
import club.dalsatro.app.models.responses.DalsatroListResponse;
import club.dalsatro.app.utils.Constants;
import club.dalsatro.app.viewmodel.Layer;
import club.dalsatro.app.widgets.MotionView;
import club.dalsatro.app.widgets.entity.ImageEntity;

import com.google.gson.Gson;

import java.io.*;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Collectors;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig;
import org.robolectric.shadows.util.DataSource;

/**
 * Creating an animated creation, with the rules of the parts list and of the canvas (MotionView),
 * and animating it with audio, where codecs pass their bytes through and the AVC one gives "v" a frame.
 */
public class AnimatedTest extends AppTestCase {
    /**
     * One MIME type serves both the codec registrations in setUp and the extractor tracks that
     * record() adds.
     */
    private static final String AAC = MediaFormat.MIMETYPE_AUDIO_AAC;
    /** Half a second at 24 fps, and one. */
    private static final String FRAMES = "vvvvvvvvvvvvv";
    /**
     * Filled by the create listener set in setUp, so its last element is the most recently created
     * player; the synchronized wrapper allows additions from any thread.
     */
    private final List<MediaPlayer> players = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set by open(); canvas(), click() and category() read views from it, so they need open()
     * first.
     */
    private Activity activity;
    /**
     * The sound-effect spinner, found by start() and used to pick the effect before save or send.
     */
    private Spinner effects;
    /**
     * Event time in ms for touch(): each call adds 100, and canvasRules adds 1000 more to keep one
     * gesture apart from the tap before it.
     */
    private long time;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, CAMERA);
        // Input and output buffers of 8192 bytes; the lambda copies all input to output, so a
        // track holding "LOW" comes out of encoding as "LOW".
        ShadowMediaCodec.addEncoder(AAC, new CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        // The decoder copies in the same way, so reading a track back gives the bytes that were
        // put in.
        ShadowMediaCodec.addDecoder(AAC, new CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        // Lists an encoder named "avc" for AVC at 480x480 in YUV420Planar, so a codec lookup by
        // format finds it; its behaviour is registered on the next statement.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 480, 480))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar}).build()).build());
        // The input buffer holds exactly one 480x480 YUV420 frame: 230400 luma bytes plus two
        // 57600-byte chroma planes, 345600 in all. Each non-empty input writes one 'v', so the
        // video's length counts its frames.
        ShadowMediaCodec.addEncoder("avc", new CodecConfig(480 * 480 * 3 / 2, 8, (in, out) -> {
            if (in.hasRemaining()) {
                out.put((byte) 'v');
            }
            // All input is marked as consumed on every call, empty or not.
            in.position(in.limit());
        }));
        // Every media file reports 500 ms, the length of the recording that record() makes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Keeps each created MediaPlayer so the upload test can check the data source of the last
        // one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @Test
    public void composesACreationFromTheServersParts() {
        // Opens the create screen with no creation and waits for the parts list to get its
        // adapter.
        RecyclerView parts = start(null);
        assertEquals(35, cache().size());
        // Shows the fourth category (its button is child index 3).
        category(4);
        // A first tap on a part opens its preview dialog.
        tap(parts, 0);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertEquals("Cartoon mouth 1", caption());
        ImageView frames = preview.findViewById(R.id.ivAnimation);
        // The preview becomes an AnimationDrawable only after its pictures load, hence the wait;
        // it has one frame per part image.
        waitUntil(() -> frames.getDrawable() instanceof AnimationDrawable);
        assertEquals(3, ((AnimationDrawable) frames.getDrawable()).getNumberOfFrames());
        // Tapping the previewed part again closes the dialog and clears the selection, which the
        // adapter reports as -1.
        tap(parts, 0);
        assertFalse(preview.isShowing());
        assertEquals(-1, ((PartsAdapter) parts.getAdapter()).getSelectedItem());
        tap(parts, 0);
        // Clicking the dialog's body adds the part to the canvas; the picture loads later, so the
        // entity count is awaited.
        ShadowDialog.getLatestDialog().findViewById(R.id.llDialog).performClick();
        MotionView canvas = canvas();
        waitUntil(() -> canvas.getEntities().size() == 1);
        click(R.id.tvRealistic);
        tap(parts, 1);
        assertEquals("Realistic mouth 2", caption());
        ShadowDialog.getLatestDialog().findViewById(R.id.llDialog).performClick();
        waitUntil(() -> canvas.getEntities().size() == 2);
        // Two down/up pairs at (160, 81), 100 ms apart by touch(); afterwards the canvas has one
        // layer fewer.
        for (int action : new int[]{ACTION_DOWN, ACTION_UP, ACTION_DOWN, ACTION_UP}) {
            touch(canvas, action, 160, 81);
        }
        assertEquals(1, canvas.getEntities().size());
        // A part of a pack not bought: the full version is offered.
        click(R.id.tvCartoon);
        tap(parts, 1);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("$$$"));
        click(R.id.tvComplete);
        // completed() reads the intent that opened the edit screen and returns the creation
        // carried in it.
        Component[] layers = completed().getComponents();
        assertEquals(1, layers.length);
        // The remaining layer is part 141 at left 120, top 120, 240 by 240 (the order is that of
        // place()).
        assertEquals(asList(141, 120, 120, 240, 240), place(layers[0]));
    }

    @Test
    public void editsAFaceWithTheServersPartsMergedIntoTheCache() throws Exception {
        // Seeds the cache with part 111 captioned 'Old' and part 999 captioned 'Own'; the cache
        // helper adds category 1, type 1 and a picture to each.
        cache("[{part_id:111,caption:'Old'},{part_id:999,caption:'Own'}]");
        for (int part : new int[]{111, 112, 292}) {
            server.touchPart(part);
        }
        // Reads the category 3 list from the server's emojis endpoint and edits its third
        // creation.
        Dalsatro creation = new Gson().fromJson(new InputStreamReader(new URL(server.getBaseUrl() + "emojis?category=3")
                .openStream()), DalsatroListResponse.class).getSemojis()[2];
        start(creation);
        // Merged by part id: the server's caption replaces 'Old' on 111, 999 stays where it was,
        // and the server's 112 is appended.
        assertEquals(asList("Cartoon face 1", "Own", "Cartoon face 2"), cache());
        MotionView canvas = canvas();
        waitUntil(() -> canvas.getEntities().size() == 3);
        // (Layers come in the order their pictures arrive.)
        assertEquals(asList(asList(111, 0, 0, 480, 480), asList(121, 96, 128, 288, 96), asList(141, 144, 304, 192, 80)),
                canvas.getComponents().stream().map(this::place).sorted(Comparator.comparing(place -> place.get(0)))
                        .collect(Collectors.toList()));
        // Photo layers from the camera and from the gallery.
        ShadowPackageManager apps = shadowOf(app.getPackageManager());
        // Without a ResolveInfo for each intent, Robolectric finds no app for the camera or the
        // gallery.
        apps.addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), new ResolveInfo());
        apps.addResolveInfoForIntent(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), new ResolveInfo());
        click(R.id.tvTakeNewSelfie);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The screen has already created a camera_picture file in the cache dir; the PNG is
        // written into it before RESULT_OK comes back with no data, so the screen reads the file
        // it made.
        File photo = app.getCacheDir().listFiles((dir, name) -> name.startsWith("camera_picture"))[0];
        Files.copy(getClass().getResourceAsStream("/standin-server/part-1-1.png"), photo.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        click(R.id.tvFromPhone);
        // The gallery answers with a file Uri to the same PNG, giving a second photo layer.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // Three part layers plus the two photo layers.
        waitUntil(() -> canvas.getEntities().size() == 5);
        // completed() reads the next started activity, so the queue is emptied first.
        shadowOf(activity).clearNextStartedActivities();
        click(R.id.tvComplete);
        Dalsatro edited = completed();
        // The edit keeps the creation's id (11) and audio, and both photo layers point at the
        // PNG's path.
        assertEquals(asList(11, creation.getAudio(), photo.getPath(), photo.getPath()), asList(edited.getIdInt(),
                edited.getAudio(), edited.getComponents()[3].getCustomimagefile(), edited.getComponents()[4].getCustomimagefile()));
    }

    @Test
    public void usesTheCacheWithoutAServerAndClosesWithNeither() {
        // With the server stopped and the cache empty, the screen finishes with a toast.
        server.stop();
        Activity closed = Robolectric.buildActivity(CreateAnimatedDalsatroActivity.class).setup().get();
        waitUntil(closed::isFinishing);
        assertEquals(app.getString(R.string.error_could_not_load_dalsatro_parts), ShadowToast.getTextOfLatestToast());
        // Two visible cartoon faces sorted by their sort values (111 'A' before 112 'B'), one
        // hidden face, and part 122 in category 2 within pack 1.
        cache("[{part_id:112,sort:2,caption:'B'},{part_id:111,sort:1,caption:'A'},{part_id:113,hidden:1},"
                + "{part_id:122,category_id:2,pack_id:1}]");
        RecyclerView parts = start(null);
        // Hidden part 113 is left out and the order follows sort, not cache order.
        assertEquals(asList("A", "B"), captions(parts));
        // Locked, its pack unknown: the full version is offered.
        category(2);
        tap(parts, 0);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("$$$"));
        // Nothing was placed on the canvas, so completing shows the missing-component toast and
        // opens no screen.
        click(R.id.tvComplete);
        assertEquals(app.getString(R.string.error_missing_component), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void canvasRules() {
        // A layer keeps its place on a canvas of another size.
        ImageEntity layer = layer(canvas(600, 400), 1);
        // The saved component then has left 40, top 100, width 200, height 100 and rotation 30.
        layer.getLayer().set(40, 100, 200, 100, 30);
        Component saved = layer.getChangedComponent();
        MotionView canvas = canvas(300, 500);
        // The same component goes on a 300 by 500 canvas and is moved to its saved place.
        ImageEntity moved = layer(canvas, saved);
        canvas.moveEntityTo(saved);
        // The component's numbers do not change with the canvas size.
        assertEquals(asList(1, 40, 100, 200, 100), place(moved.getChangedComponent()));
        assertEquals(30, saved.getRotation());
        float[] a = layer.getCorners();
        float[] b = moved.getCorners();
        // Corners are four (x, y) pairs, with x at even indices. The check implies drawing in a
        // centred square of the smaller side: 400 wide at x offset 100 on 600x400, and 300 tall at
        // y offset 100 on 300x500. Dividing by the side makes both sets of corners equal.
        for (int i = 0; i < 8; i++) {
            assertEquals((a[i] - (i % 2 == 0 ? 100 : 0)) / 400, (b[i] - (i % 2 == 0 ? 0 : 100)) / 300, 1e-4);
        }
        // Gestures change only the selected layer.
        canvas = canvas(480, 480);
        // There is no mouth layer until one of category 4 is added.
        assertNull(canvas.getMouthEntity());
        ImageEntity face = layer(canvas, 1);
        ImageEntity mouth = layer(canvas, 4);
        // The category-5 layer, added last, is the one the next deletion removes.
        layer(canvas, 5);
        assertSame(mouth, canvas.getMouthEntity());
        // The first call removes the category-5 layer; the second removes nothing, leaving the
        // face and the mouth.
        canvas.deletedSelectedEntity();
        canvas.deletedSelectedEntity();
        assertEquals(asList(face, mouth), canvas.getEntities());
        // A tap in the middle selects the mouth, the layer that the gesture below changes.
        touch(canvas, ACTION_DOWN, 240, 240);
        touch(canvas, ACTION_UP, 240, 240);
        time += 1000;
        // Drag by (60, 20), then pinch from 200 to 240 to 360 px while turning by -90 degrees.
        touch(canvas, ACTION_DOWN, 240, 240);
        touch(canvas, ACTION_MOVE, 300, 260);
        // The second pointer starts 200 px from the first (300 against 100 on one line).
        touch(canvas, ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, 300, 260, 100, 260);
        // At 240 px apart the distance has grown by a factor of 1.2.
        touch(canvas, ACTION_MOVE, 300, 260, 60, 260);
        // At 360 px apart the factor is 1.8, and the second pointer has gone from left of the
        // first to below it, turning the line by -90 degrees.
        touch(canvas, ACTION_MOVE, 300, 260, 300, 620);
        touch(canvas, ACTION_POINTER_UP | 1 << ACTION_POINTER_INDEX_SHIFT, 300, 260, 300, 620);
        touch(canvas, ACTION_UP, 300, 260);
        // Taking the layer as 200 by 100 at scale 1.8 gives 360 by 180. Its centre moves from
        // (240, 240) by (60, 20) to (300, 260), so left = 300 - 180 = 120 and top = 260 - 90 =
        // 170.
        assertEquals(asList(4, 120, 170, 360, 180), place(mouth.getChangedComponent()));
        assertEquals(-90, mouth.getComponent().getRotation());
        assertEquals(asList(1, 120, 180, 240, 120), place(face.getChangedComponent()));
        canvas.setSelectable(false);
        // Once not selectable, the canvas does not handle the touch and the move that follows
        // changes nothing.
        assertFalse(touch(canvas, ACTION_DOWN, 240, 240));
        touch(canvas, ACTION_MOVE, 400, 400);
        // The deletion finds nothing to remove, and the mouth keeps the place set by the gesture.
        canvas.deletedSelectedEntity();
        assertEquals(asList(4, 120, 170, 360, 180), place(canvas.getEntities().get(1).getChangedComponent()));
    }

    @Test
    public void uploadsARecordedAnimationThenUpdatesItWithThePin() throws Exception {
        // With auto-upload on, saving sends the creation to the server.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.key_auto_upload), true).commit();
        start();
        // Sending before any sound is chosen only shows a toast.
        click(R.id.bSend);
        assertEquals(app.getString(R.string.error_select_audio_file), ShadowToast.getTextOfLatestToast());
        record();
        // Index 2 is the low-pitch effect, whose track holds "LOW"; index 1 holds "HIGH".
        effects.setSelection(2);
        // The preview plays the chosen sound; the mouth opens (two pictures) with the loud half, then rests.
        MotionView canvas = canvas();
        // Starts with the mouth's resting picture; each different bitmap seen after it is
        // appended.
        List<Object> mouths = new ArrayList<>(Collections.singletonList(picture(canvas.getMouthEntity())));
        activity.findViewById(R.id.itbPreview).performClick();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs main-looper tasks by hand, sleeping 5 ms when idle so that work from other threads
        // can post. It stops once four pictures are seen or 10 s pass.
        for (long end = System.currentTimeMillis() + 10_000; mouths.size() < 4 && System.currentTimeMillis() < end; ) {
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
            if (picture(canvas.getMouthEntity()) != mouths.get(mouths.size() - 1)) {
                mouths.add(picture(canvas.getMouthEntity()));
            }
        }
        // Three different bitmaps, with the fourth the same object as the first: rest, two open
        // pictures, rest.
        assertEquals(3, new HashSet<>(mouths).size());
        assertSame(mouths.get(0), mouths.get(3));
        // The newest player plays the third sound in Constants.sounds, the chosen effect.
        assertEquals(DataSource.toDataSource(Constants.sounds.get(2).getPath()), shadowOf(players.get(players.size() - 1)).getDataSource());
        shadowOf(activity).clickMenuItem(R.id.save);
        // Saving ends with a pin stored for creation 101.
        waitUntil(() -> PinHandler.getInstance(app).contains("101"));
        Map<String, Object> creation = server.getCreation(101);
        // Category 4, two components, effect 2, with audio, the same pin, and a video of 13 frames
        // followed by the low-pitch track.
        assertEquals(asList(4, 2, 2, true, PinHandler.getInstance(app).getPin("101"), FRAMES + "LOW"), asList(creation.get("category"),
                creation.get("components"), creation.get("audioeffect"), creation.get("hasAudio"), creation.get("pin"), video()));
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Send: shared, and the creation on the server updated.
        idle();
        effects.setSelection(1);
        activity.findViewById(R.id.bSend).performClick();
        // Sending with effect 1 updates creation 101 in place: the video ends in "HIGH" and
        // category 4 still holds one creation.
        waitUntil(() -> server.getCreation(101).get("audioeffect").equals(1));
        assertEquals(FRAMES + "HIGH", video());
        assertEquals(1, server.countCreations(4));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void keepsItOnTheDeviceWithoutAutoUploadAndUpdatesIt() throws Exception {
        // The auto-upload preference is not set here, so saving keeps the creation on the device.
        start();
        record();
        effects.setSelection(1);
        shadowOf(activity).clickMenuItem(R.id.save);
        MyDalsatroHandler store = MyDalsatroHandler.getInstance(app);
        waitUntil(() -> store.getList().size() == 1);
        Dalsatro kept = store.getList().get(0);
        // The stored audio is 8000 bytes, the PCM data of record()'s WAV passed through the
        // copying encoder.
        assertEquals(asList(4, 2, 1, 8000L, FRAMES + "HIGH"), asList(kept.getCategory(), kept.getComponents().length,
                kept.getAudioeffect(), new File(kept.getAudio()).length(), read(new FileInputStream(kept.getVideo()))));
        // The screen goes on with the kept creation and its own sound.
        waitUntil(() -> !Constants.sounds.isEmpty() && Constants.sounds.get(0).getPath().equals(kept.getAudio()));
        idle();
        effects.setSelection(2);
        shadowOf(activity).clickMenuItem(R.id.save);
        // The second save changes the same entry rather than adding one.
        waitUntil(() -> store.getList().get(0).getAudioeffect() == 2);
        assertEquals(1, store.getList().size());
        // The same video path now holds only the frames.
        assertEquals(FRAMES, read(new FileInputStream(kept.getVideo())));
    }

    @Test
    public void closesWhenAPhotoLayerCannotBeLoaded() {
        // A photo layer whose file does not exist ends the edit screen with the missing-data
        // toast.
        open(EditAudioAnimatedDalsatroActivity.class, new Gson().fromJson(
                "{components:[{category_id:1,customimagefile:'/gone.png'}]}", Dalsatro.class));
        waitUntil(activity::isFinishing);
        idle();
        assertEquals(app.getString(R.string.error_missing_dalsatro_data), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Later taps need the parts list to have an adapter, so the wait comes before the list is
     * returned.
     */
    private RecyclerView start(Dalsatro dalsatro) {
        open(CreateAnimatedDalsatroActivity.class, dalsatro);
        RecyclerView parts = activity.findViewById(R.id.rvParts);
        waitUntil(() -> parts.getAdapter() != null);
        return parts;
    }

    private Dalsatro completed() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails unless the next started screen is the edit screen; the creation travels as the
        // "dalsatro" extra.
        assertEquals(EditAudioAnimatedDalsatroActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getParcelableExtra("dalsatro");
    }

    /** Cartoon faces with a picture, unless told otherwise. */
    private void cache(String parts) {
        // Each "{" becomes "{category_id:1,type_id:1,images:['x']," so every part gets these
        // defaults, and keys given later in the same object take their place. Nested objects would
        // get them too.
        new PartsHandler(app).putParts(new Gson().fromJson(parts.replace("{", "{category_id:1,type_id:1,images:['x'],"), Part[].class));
    }

    private List<String> cache() {
        // Captions in the order the cache stores its parts.
        return Arrays.stream(new Gson().fromJson(new PartsHandler(app).getParts(), Part[].class))
                .map(Part::getCaption).collect(Collectors.toList());
    }

    private void category(int id) {
        ((RecyclerView) activity.findViewById(R.id.rvCategories)).getChildAt(id - 1).findViewById(R.id.itbItem).performClick();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs the work the click posted before the test checks its result.
        idle();
    }

    private static void tap(RecyclerView list, int position) {
        // Idling before the click lets pending list updates run, and idling after lets the dialog
        // appear.
        idle();
        list.getChildAt(position).performClick();
        idle();
    }

    private static String caption() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)).getText().toString();
    }

    private static List<String> captions(RecyclerView list) {
        List<String> captions = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each item is tapped so its dialog title can be read; this relies on every tap
            // opening a dialog.
            tap(list, i);
            captions.add(caption());
        }
        return captions;
    }

    private List<Integer> place(Component c) {
        // Part id, left, top, width, height: the order every place assertion uses.
        return asList(c.getPart_id(), c.getLeft(), c.getTop(), c.getWidth(), c.getHeight());
    }

    private MotionView canvas(int width, int height) {
        MotionView canvas = new MotionView(app);
        // Laying out gives the view its size without an activity, so entities can be placed on it.
        canvas.layout(0, 0, width, height);
        return canvas;
    }

    private static ImageEntity layer(MotionView canvas, int category) {
        // The same number is used as the part id and the category id.
        return layer(canvas, new Gson().fromJson("{part_id:" + category + ",category_id:" + category + "}", Component.class));
    }

    private static ImageEntity layer(MotionView canvas, Component component) {
        // Each layer uses a blank 64 by 32 bitmap, the canvas's current size and 480.
        ImageEntity entity = new ImageEntity(new Layer(), Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888),
                canvas.getWidth(), canvas.getHeight(), component, 480);
        canvas.addEntityAndPosition(entity);
        return entity;
    }

    /** A touch event with a pointer at each (x, y), 100 ms after the one before. */
    private boolean touch(MotionView view, int action, float... xy) {
        // Coordinates come in (x, y) pairs with pointer ids 0, 1 and so on; an odd trailing value
        // is dropped.
        int count = xy.length / 2;
        PointerProperties[] properties = new PointerProperties[count];
        PointerCoords[] coords = new PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new PointerProperties();
            properties[i].id = i;
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        time += 100;
        // The down time is always 0 and the event time is the running clock. The return value
        // reports whether the canvas handled the event.
        return view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void open(Class<? extends Activity> screen, Dalsatro dalsatro) {
        // setup() runs the activity through create, start and resume; a null creation still goes
        // in as the extra.
        activity = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("dalsatro", dalsatro)).setup().get();
    }

    private MotionView canvas() {
        return activity.findViewById(R.id.mvCanvas);
    }

    private void start() {
        // The face and the three-image mouth take their pictures from the server's files.
        String part = server.getBaseUrl() + "files/part-";
        Dalsatro creation = new Gson().fromJson("{components:[{part_id:111,category_id:1,images:['" + part + "1-1.png']},"
                + "{part_id:141,category_id:4,top:300,left:100,width:200,height:80,images:['" + part + "4-1.png','"
                + part + "4-1b.png','" + part + "4-1c.png']}]}", Dalsatro.class);
        open(EditAudioAnimatedDalsatroActivity.class, creation);
        effects = activity.findViewById(R.id.sEffect);
        // Both layers appear only after their pictures download.
        waitUntil(() -> canvas().getEntities().size() == 2);
    }

    /** Records half a second (16-bit mono, 8 kHz), silent then loud, and waits for it and its two effects. */
    private void record() throws Exception {
        idle();
        activity.findViewById(R.id.itbRecordAudio).performClick();
        Intent recorder = shadowOf(activity).getNextStartedActivityForResult().intent;
        // 44 header bytes plus 8000 data bytes: 4000 16-bit samples, which is 0.5 s at 8000 Hz.
        ByteBuffer wav = ByteBuffer.allocate(8044).order(ByteOrder.LITTLE_ENDIAN);
        // A RIFF size of 8036 is the file length minus 8. Then come a 16-byte fmt chunk, PCM (1),
        // one channel, 8000 Hz, 16000 bytes a second (8000 times 2), block align 2, 16 bits, and
        // 8000 data bytes.
        wav.put("RIFF".getBytes()).putInt(8036).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(8000);
        for (int i = 0; i < 4000; i++) {
            // The first 2000 samples are silent; the last 2000 alternate between +9000 and -9000.
            wav.putShort((short) (i < 2000 ? 0 : i % 2 == 0 ? 9000 : -9000));
        }
        File file = new File(app.getFilesDir(), "rec.wav");
        Files.write(file.toPath(), wav.array());
        // The original track is the PCM without its header; the two effects are given the marker
        // bytes "HIGH" and "LOW".
        byte[][] sounds = {Arrays.copyOfRange(wav.array(), 44, 8044), "HIGH".getBytes(), "LOW".getBytes()};
        String[] names = {"", "_high_pitch", "_low_pitch"};
        for (int i = 0; i < 3; i++) {
            // The tracks are registered at rec.m4a, rec_high_pitch.m4a and rec_low_pitch.m4a in
            // the cache dir, named after rec.wav.
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(app.getCacheDir() + "/rec" + names[i] + ".m4a"),
                    MediaFormat.createAudioFormat(AAC, 8000, 1), sounds[i]);
        }
        // The recorder's result gives the screen the WAV's path.
        shadowOf(activity).receiveResult(recorder, Activity.RESULT_OK, new Intent().putExtra("path", file.getPath()));
        // Waits until the original and both effects are listed.
        waitUntil(() -> Constants.sounds.size() == 3);
        idle();
    }

    private static Object picture(ImageEntity mouth) throws Exception {
        // Reads the private bitmap by reflection; callers compare these objects by identity.
        return field(ImageEntity.class, "bitmap", mouth);
    }

    private static Object field(Class<?> owner, String name, Object of) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    private String video() throws IOException {
        // Downloads the video whose URL the server stored for creation 101.
        return read(new URL((String) server.getCreation(101).get("video")).openStream());
    }

    private static String read(InputStream in) throws IOException {
        // The stream is closed when reading ends; the bytes are decoded with the default charset.
        try (in) {
            return new String(in.readAllBytes());
        }
    }
}
