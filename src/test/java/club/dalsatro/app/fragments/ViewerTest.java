/*
 * Tests the viewer dialog and the animated detail screen reached from the home lists: playback and
 * replay, sending through a share chooser, favourites and downloads, and deletion by pin, locally
 * or as admin. Before each test the placeholder video URL on the server is registered with
 * ShadowMediaPlayer, so the screens can play it. open starts home, moves the pager, opens a list
 * and waits until it holds the expected number of items. playing reads a screen's private mp
 * field, and shared waits for the chooser and checks the URI it shares.
 */
package club.dalsatro.app.fragments;

import static org.junit.Assert.*;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import club.dalsatro.app.R;
import club.dalsatro.app.activities.animated.*;
import club.dalsatro.app.fragments.animated.AnimatedDalsatroFragment;
import club.dalsatro.app.fragments.tabs.*;
import club.dalsatro.app.helpers.*;
import club.dalsatro.app.models.objects.Dalsatro;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class ViewerTest extends HomeTestCase {

    @Before
    public void video() {
        // MediaInfo gives the shadow player a 3000 ms duration and no preparation delay for this
        // URL; without it the player cannot prepare the remote video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.getBaseUrl() + "files/placeholder.mp4"),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    RecyclerView open(int tab, int button, int size) {
        startHome();
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(tab);
        // Only pages 0 and 1 are option tabs; any other index falls through to SecondTabFragment.
        OptionsTabFragment options = tab == 0 ? tab(FirstTabFragment.class) : tab(SecondTabFragment.class);
        click(top(options), button);
        RecyclerView rv = list(top(options));
        waitUntil(() -> items(rv).size() == size);
        return rv;
    }

    boolean playing(Object screen) {
        // A screen with no player yet counts as not playing rather than throwing.
        MediaPlayer mp = ReflectionHelpers.getField(screen, "mp");
        return mp != null && mp.isPlaying();
    }

    /** The chooser that went out; the EXTRA_STREAM it shares through the FileProvider. */
    Uri shared() {
        Intent[] chooser = new Intent[1];
        // The one-element array carries the intent out of the lambda; polling is needed because a
        // remote video is downloaded before the chooser starts.
        waitUntil(() -> (chooser[0] = started()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority ties the URI to the app's FileProvider, and its path then shows which root
        // and file was shared.
        assertEquals("club.dalsatro.app.provider", uri.getAuthority());
        return uri;
    }

    void assertSharedRemote() throws Exception {
        // The shared file must sit at cache/downloads/placeholder.mp4 and match the server's
        // resource byte for byte.
        assertEquals("/cache/downloads/placeholder.mp4", shared().getPath());
        assertArrayEquals(getClass().getResourceAsStream("/standin-server/placeholder.mp4").readAllBytes(),
                Files.readAllBytes(new File(home.getCacheDir(), "downloads/placeholder.mp4").toPath()));
    }

    /** The viewer plays, replays, sends a remote video after download, keeps favourites (tab 3), closes. */
    @Test
    public void viewerPlaysSendsAndKeepsFavourites() throws Exception {
        RecyclerView rv = open(0, R.id.bPrecastCreations, 5);
        tap(rv, 1);
        Fragment viewer = viewer();
        assertTrue(playing(viewer));
        // A precast item opened in the viewer plays at once and offers no delete button.
        assertEquals(View.GONE, viewer.getView().findViewById(R.id.ibDelete).getVisibility());
        // The first replay click stops playback and keeps the button visible; the second starts it
        // again.
        click(viewer, R.id.ibReplay);
        assertFalse(playing(viewer));
        assertEquals(View.VISIBLE, viewer.getView().findViewById(R.id.ibReplay).getVisibility());
        click(viewer, R.id.ibReplay);
        assertTrue(playing(viewer));
        // Sending stops playback before the download and the share.
        click(viewer, R.id.bSend);
        assertFalse(playing(viewer));
        assertSharedRemote();

        RecyclerView favourites = list(tab(ThirdTabFragment.class));
        click(viewer, R.id.ibFavourite);
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        // The heart toggles: the first click adds id 1 with a toast, the second removes it and
        // leaves the favourites list empty.
        assertEquals(1, items(favourites).get(0).getIdInt());
        click(viewer, R.id.ibFavourite);
        assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
        assertEquals(0, items(favourites).size());
        click(viewer, R.id.ibClose);
        assertNull(viewer());

        // from the downloads tab the heart downloads (into favourites), once
        RecyclerView downloads = list(tab(FourthTabFragment.class));
        // Downloads load asynchronously at start; the list must hold three items, including id 21.
        waitUntil(() -> items(downloads).size() == 3);
        tap(downloads, 21);
        // From the downloads tab the heart downloads the item into favourites; a second click only
        // toasts, and the list stays at one item.
        click(viewer(), R.id.ibFavourite);
        assertEquals("Downloaded", ShadowToast.getTextOfLatestToast());
        assertEquals(21, items(favourites).get(0).getIdInt());
        click(viewer(), R.id.ibFavourite);
        assertEquals("Already downloaded", ShadowToast.getTextOfLatestToast());
        assertEquals(1, items(favourites).size());
    }

    /** Delete on the server with the stored pin (a wrong one is refused), or a local one with its files. */
    @Test
    public void viewerDeletesWithPinOrLocally() throws Exception {
        // The local creation is backed by two files in filesDir, and deleting it must remove both.
        File image = new File(app.getFilesDir(), "l.jpg"), video = new File(app.getFilesDir(), "l.mp4");
        Files.write(image.toPath(), new byte[] {1});
        Files.write(video.toPath(), new byte[] {2});
        Dalsatro local = new Dalsatro(image, video, 2);
        MyDalsatroHandler.getInstance(app).addItem(local);
        int id = upload(app.getAppDeviceId());
        // The stored pin is wrong at first, so the first delete must be refused and the creation
        // must stay on the server.
        PinHandler.getInstance(app).addPin("" + id, "wrong");
        RecyclerView rv = open(0, R.id.bOwnCreations, 2);

        tap(rv, id);
        click(viewer(), R.id.ibDelete);
        waitUntil(() -> "Wrong pin".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(server.getCreation(id));
        // Storing the real pin from the server's record lets the second delete succeed: the
        // creation, the stored pin and the viewer go, and one list item remains.
        PinHandler.getInstance(app).addPin("" + id, (String) server.getCreation(id).get("pin"));
        click(viewer(), R.id.ibDelete);
        waitUntil(() -> viewer() == null);
        assertNull(server.getCreation(id));
        assertFalse(PinHandler.getInstance(app).contains("" + id));
        assertEquals(1, items(rv).size());

        tap(rv, local.getIdInt());
        // The local video file holds a single byte, so playback fails with a toast, but the viewer
        // still opens and can send and delete.
        assertEquals("Could not play the video", ShadowToast.getTextOfLatestToast());
        click(viewer(), R.id.bSend);
        // A local item is shared straight from the files root, with no download.
        assertEquals("/files/l.mp4", shared().getPath());
        click(viewer(), R.id.ibDelete);
        assertFalse(image.exists() || video.exists());
        assertTrue(MyDalsatroHandler.getInstance(app).getList().isEmpty());
        assertEquals(0, items(rv).size());
        assertNull(viewer());
    }

    /** The animated detail plays, stops, favours, sends; edits and deletes only as admin (or with pin / local). */
    @Test
    public void animatedDetail() throws Exception {
        // On the second tab, tapping 11 pushes a detail fragment into the tab's container instead
        // of opening the viewer dialog.
        RecyclerView rv = open(1, R.id.bPrecastCreations, 3);
        OptionsTabFragment tab = tab(SecondTabFragment.class);
        tap(rv, 11);
        Fragment detail = top(tab);
        assertTrue(detail instanceof AnimatedDalsatroFragment);
        assertTrue(playing(detail));
        // The play button's text follows the state: Stop while playing, Play once stopped.
        assertEquals("Stop", texts(detail.getView().findViewById(R.id.itbPlay)).get(0));
        click(detail, R.id.itbPlay);
        assertFalse(playing(detail));
        assertEquals("Play", texts(detail.getView().findViewById(R.id.itbPlay)).get(0));
        // Without admin rights the edit-audio, edit-face and delete buttons stay disabled.
        for (int b : new int[] {R.id.itbEditAudio, R.id.itbEditFace, R.id.itbDelete}) {
            assertFalse(detail.getView().findViewById(b).isEnabled());
        }
        click(detail, R.id.ibFavourite);
        assertTrue(FavouritesHandler.getInstance(app).contains(new Dalsatro(11, null, null)));
        click(detail, R.id.bSend);
        assertSharedRemote();
        // Back pops the detail screen and returns the tab to its list.
        home.onBackPressed();
        idle();

        // Admin mode is switched on with the device id that the server accepts for deletion.
        app.setAdmin(true, "admin-device-1");
        Class<?>[] editors = {EditAudioAnimatedDalsatroActivity.class, CreateAnimatedDalsatroActivity.class};
        int[] buttons = {R.id.itbEditAudio, R.id.itbEditFace};
        // Each pass waits for the list on top to hold 3 items again before tapping; the editor
        // intent must name the class and carry creation 11 under the "dalsatro" extra.
        for (int i = 0; i < 2; i++) {
            waitUntil(() -> items(list(top(tab))).size() == 3);
            tap(list(top(tab)), 11);
            click(top(tab), buttons[i]);
            Intent edit = started();
            assertEquals(editors[i].getName(), edit.getComponent().getClassName());
            assertEquals(11, edit.<Dalsatro>getParcelableExtra("dalsatro").getIdInt());
        }
        waitUntil(() -> items(list(top(tab))).size() == 3);
        tap(list(top(tab)), 11);
        // The admin delete removes the creation from the server and from favourites, and the tab
        // leaves the detail screen.
        click(top(tab), R.id.itbDelete);
        waitUntil(() -> !(top(tab) instanceof AnimatedDalsatroFragment));
        assertNull(server.getCreation(11));
        assertFalse(FavouritesHandler.getInstance(app).contains(new Dalsatro(11, null, null)));
    }
}
