/*
 * Drives the home screen's list screens end to end: the per-tab option menus, back navigation with
 * the FAM, own creations joined from local storage and server pages, the downloads tab with pull
 * to refresh, and the lock and purchase rules of precast items. Each test starts home afresh and
 * works through the HomeTestCase helpers. waitUntil is used wherever items arrive from the server
 * asynchronously, and idle where only main-looper work is pending. Some state is reached by
 * reflection, such as the refresh listener and the server's creations map.
 */
package club.dalsatro.app.fragments;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import club.dalsatro.app.R;
import club.dalsatro.app.activities.BuyPackActivity;
import club.dalsatro.app.activities.animated.CreateAnimatedDalsatroActivity;
import club.dalsatro.app.activities.normal.CreateNormalDalsatroActivity;
import club.dalsatro.app.events.FavouriteClickedEvent;
import club.dalsatro.app.fragments.animated.*;
import club.dalsatro.app.fragments.normal.*;
import club.dalsatro.app.fragments.tabs.*;
import club.dalsatro.app.helpers.*;
import club.dalsatro.app.models.objects.Dalsatro;
import com.android.billingclient.api.StandInStore;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;
import java.util.*;
import java.util.stream.Collectors;
import okhttp3.FormBody;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class ListsTest extends HomeTestCase {

    /** Each menu opens its own screens and the other tab. */
    @Test
    public void optionMenusOpenTheirScreens() {
        startHome();
        ViewPager pager = home.findViewById(R.id.viewPager);
        // Each row holds the tab, the expected own-creations and precast screen classes, the
        // creation activity, the pager page bChangeTab must switch to (1 from the first tab, 0
        // from the second), and the first and last menu texts.
        Object[][] menus = {{tab(FirstTabFragment.class), OwnCreationsNormalFragment.class,
                PrecastCreationsNormalFragment.class, CreateNormalDalsatroActivity.class, 1, "Dalsatro", "Animated"},
                {tab(SecondTabFragment.class), OwnCreationsAnimatedFragment.class,
                PrecastCreationsAnimatedFragment.class, CreateAnimatedDalsatroActivity.class, 0, "Animated", "Standard"}};
        for (Object[] m : menus) {
            OptionsTabFragment tab = (OptionsTabFragment) m[0];
            var texts = texts(top(tab).getView());
            assertEquals(m[5], texts.get(0));
            assertEquals(m[6], texts.get(texts.size() - 1));
            click(top(tab), R.id.bOwnCreations);
            assertSame(m[1], top(tab).getClass());
            // Back pops the pushed list screen, so the next click finds the menu in tabContainer
            // again; without it the button would be looked up on the list screen.
            home.onBackPressed();
            click(top(tab), R.id.bPrecastCreations);
            assertSame(m[2], top(tab).getClass());
            home.onBackPressed();
            // Create starts an activity instead of pushing a fragment, so it is checked through
            // the started intent and needs no back press.
            click(top(tab), R.id.bCreateNewOne);
            assertEquals(((Class<?>) m[3]).getName(), started().getComponent().getClassName());
            click(top(tab), R.id.bChangeTab);
            assertEquals(m[4], pager.getCurrentItem());
        }
    }

    /** Back walks the tab's own stack (the FAM only on the menu), and leaves home at the menu. */
    @Test
    public void backWalksTheTabsStack() {
        startHome();
        ViewPager pager = home.findViewById(R.id.viewPager);
        FloatingActionMenu fam = home.findViewById(R.id.fam);
        OptionsTabFragment tab = tab(SecondTabFragment.class);
        // Pushing a list screen on page 1 hides the FAM; page 0, still on its menu, shows it
        // again, so visibility follows the current page's own stack.
        pager.setCurrentItem(1);
        click(top(tab), R.id.bPrecastCreations);
        assertTrue(fam.isMenuButtonHidden());
        pager.setCurrentItem(0);
        assertFalse(fam.isMenuButtonHidden());
        pager.setCurrentItem(1);
        assertTrue(fam.isMenuButtonHidden());
        home.onBackPressed();
        // The extra idle lets the pop and the FAM update finish before the menu and the button are
        // checked.
        idle();
        assertTrue(top(tab) instanceof OptionsFragment);
        assertFalse(fam.isMenuButtonHidden());
        assertFalse(home.isFinishing());
        // With the tab back at its menu there is nothing left to pop, so this back finishes the
        // activity.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** Own creations are the local ones of the menu's category and this device's on the server, 20 a page. */
    @Test
    public void ownCreationsJoinLocalAndServerPages() throws Exception {
        // The two local items differ only in their last argument: the second tab's own list must
        // show "7" alone, and "8" must not be among the first tab's 21 items.
        MyDalsatroHandler.getInstance(app).addItem(new Dalsatro("7", "i", "v", 4));
        MyDalsatroHandler.getInstance(app).addItem(new Dalsatro("8", "i", "v", 1));
        Set<Integer> expected = new HashSet<>();
        // 21 uploads from this device make one full page of 20 plus one item on page 2; the other
        // device's upload must never appear.
        for (int i = 0; i < 21; i++) expected.add(upload(app.getAppDeviceId()));
        upload("other-device");
        startHome();
        OptionsTabFragment tab = tab(SecondTabFragment.class);
        click(top(tab), R.id.bOwnCreations);
        assertEquals("7", items(list(top(tab))).get(0).getId());
        assertEquals(1, items(list(top(tab))).size());
        click(top(tab = tab(FirstTabFragment.class)), R.id.bOwnCreations);
        RecyclerView rv = list(top(tab));
        // Waiting for at least 20 and then asserting exactly 20 after idle shows that page 2 is
        // not fetched before the list is scrolled.
        waitUntil(() -> items(rv).size() >= 20);
        idle();
        assertEquals(20, items(rv).size());
        // Scrolling far past the end triggers the next page load, which brings the 21st item.
        rv.scrollBy(0, 10000);
        waitUntil(() -> items(rv).size() == 21);
        assertEquals(expected, items(rv).stream().map(Dalsatro::getIdInt).collect(Collectors.toSet()));
    }

    /** Downloads (tab 4) list category 5 with the download mark; pulling reloads it. */
    @Test
    public void downloadsReloadOnPull() throws Exception {
        startHome();
        Fragment downloads = tab(FourthTabFragment.class);
        RecyclerView rv = list(downloads);
        // The downloads tab loads on its own at start; the test expects three items, and id 21
        // must show the badge.
        waitUntil(() -> items(rv).size() == 3);
        assertEquals(View.VISIBLE, item(rv, 21).findViewById(R.id.ivBadge).getVisibility());
        // Deleting id 22 directly on the server means only a reload can shrink the list to 2.
        post("emojis/delete", new FormBody.Builder().add("id", "22").add("deviceid", "admin-device-1").build());
        SwipeRefreshLayout pull = downloads.getView().findViewById(R.id.srLRefresh);
        assertTrue(pull.isEnabled());
        // The listener is read from the private mListener field and called directly, as a pull
        // gesture would call it, without simulating touch.
        Runnable refresh = () -> ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
        refresh.run();
        waitUntil(() -> items(rv).size() == 2);
        assertEquals(23, items(rv).get(0).getIdInt());
        // All 29 as downloads (full pages): a second pull leaves one scroll listener, page 2 comes once.
        for (int i = 0; i < 19; i++) upload("d");
        // Setting every server creation's category field to 5 by reflection makes all of them
        // count as downloads for the next reloads.
        ReflectionHelpers.<Map<Integer, Object>>getField(server, "creations").values().forEach(c -> ReflectionHelpers.setField(c, "category", 5));
        // Each of the two pulls must reset the list to a first page of 20; if every pull added its
        // own scroll listener, page 2 would be appended twice.
        for (int i = 0; i < 2; i++) {
            refresh.run();
            waitUntil(() -> items(rv).size() == 20);
        }
        rv.scrollBy(0, 10000);
        // The wait lasts at least 500 ms and until 29 items, giving a duplicate page-2 load time
        // to arrive and push the count past 29 before the exact check.
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end && items(rv).size() >= 29);
        assertEquals(29, items(rv).size());
    }

    /**
     * DalsatroAdapter's lock rule in the precast list (3 columns): a locked item of a known pack offers that
     * pack, of an unknown pack the full version; demo and free items open; a bought pack opens its items.
     */
    @Test
    public void lockedItemsSellTheirPack() {
        startHome();
        OptionsTabFragment tab = tab(FirstTabFragment.class);
        click(top(tab), R.id.bPrecastCreations);
        RecyclerView rv = list(top(tab));
        // Lock decisions need the adapter's packs as well as the items, and they load separately,
        // so the wait covers both.
        waitUntil(() -> items(rv).size() == 5 && ReflectionHelpers.getField(rv.getAdapter(), "packs") != null);
        assertEquals(3, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals(List.of(true, false, true, false, false), badges(rv, 5, 4, 3, 2, 1));
        // Ids 3 and 5 are the locked ones: each must start BuyPackActivity with PACK_ID 1 and 2
        // respectively, where 0 would mean the extra is missing.
        for (int id = 3; id <= 5; id += 2) {
            tap(rv, id);
            Intent buy = started();
            assertEquals(BuyPackActivity.class.getName(), buy.getComponent().getClassName());
            assertEquals(id == 3 ? 1 : 2, buy.getIntExtra(BuyPackActivity.PACK_ID, 0));
        }
        // Open items show the viewer instead; closing it each time makes the next tap's viewer
        // lookup start from none.
        for (int id : new int[] {4, 1}) {
            tap(rv, id);
            click(viewer(), R.id.ibClose);
            assertNull(viewer());
        }
        // After the purchase completes and the looper drains, id 3 loses its badge while 5 keeps
        // it, and tapping 3 opens the viewer without starting any activity.
        StandInStore.completePurchase("club.dalsatro.app.pack1");
        idle();
        assertEquals(List.of(true, false), badges(rv, 5, 3));
        tap(rv, 3);
        assertNotNull(viewer());
        assertNull(started());

        // A favourite with pack_id 2 is added and the event makes the favourites tab show it;
        // tapping it must start nothing and open a dialog whose texts contain "$$$".
        FavouritesHandler.getInstance(app).addItem(new Gson().fromJson("{id:5,pack_id:2}", Dalsatro.class));
        EventBus.getDefault().post(new FavouriteClickedEvent());
        RecyclerView favourites = list(tab(ThirdTabFragment.class));
        tap(favourites, 5);
        assertNull(started());
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("$$$"));
    }

    /**
     * Scrolls to each id's row in turn and reports whether its badge is visible, in the order the
     * ids are given.
     */
    static List<Boolean> badges(RecyclerView rv, int... ids) {
        return Arrays.stream(ids).mapToObj(id -> item(rv, id).findViewById(R.id.ivBadge).getVisibility() == View.VISIBLE)
                .collect(Collectors.toList());
    }
}
