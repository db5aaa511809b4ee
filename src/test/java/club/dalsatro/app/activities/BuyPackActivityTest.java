/*
 * Exercises BuyPackActivity against the server's pack data and StandInStore. The screen reads the
 * pack id from its intent, loads the pack's title, text and images, and shows the price of the
 * matching product. Buy launches a billing flow for that SKU, and only a completed purchase of it
 * closes the screen with a toast. Recreation keeps the loaded list, and a missing or unknown pack
 * closes the screen with an error.
 */
package club.dalsatro.app.activities;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import club.dalsatro.app.AppTestCase;
import club.dalsatro.app.R;

import com.android.billingclient.api.StandInStore;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A pack sold through billing (BuyPackActivity as DalsatroAdapter starts it). */
public class BuyPackActivityTest extends AppTestCase {
    /**
     * The product id the store uses for pack 1.
     */
    private static final String SKU = "club.dalsatro.app.pack1";

    private BuyPackActivity open(Integer packId) {
        Intent intent = new Intent(app, BuyPackActivity.class);
        // A null pack id leaves the extra out altogether.
        if (packId != null) intent.putExtra(BuyPackActivity.PACK_ID, packId);
        return Robolectric.buildActivity(BuyPackActivity.class, intent).setup().get();
    }

    private static String text(BuyPackActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsPackAndClosesWhenItsSkuIsBought() {
        StandInStore.addProduct(SKU, "$1.99", "USD");
        BuyPackActivity a = open(1);
        waitUntil(() -> text(a, R.id.tvPrice).length() > 0);
        // The price is followed by its currency code.
        assertEquals("$1.99 USD", text(a, R.id.tvPrice));
        assertEquals("Cartoon extras", text(a, R.id.tvTitle));
        assertEquals("More cartoon eyes, mouths and hats.", text(a, R.id.tvDescription));
        waitUntil(() -> ((ImageView) a.findViewById(R.id.ivPresentationImage)).getDrawable() != null);
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.rvList)).getAdapter().getItemCount());
        // Recreated (rotation): the restored list keeps the pack's images.
        ActivityController<BuyPackActivity> c = Robolectric.buildActivity(BuyPackActivity.class, a.getIntent()).setup();
        waitUntil(() -> c.get().findViewById(R.id.rvList) != null);
        c.recreate();
        assertEquals(2, ((RecyclerView) c.get().findViewById(R.id.rvList)).getAdapter().getItemCount());

        a.findViewById(R.id.bBuy).performClick();
        idle();
        // The only billing flow launched is for pack 1's SKU.
        assertEquals(List.of(SKU), StandInStore.launchedFlows());
        assertFalse(a.isFinishing()); // the stand-in store answers unpaid (cancelled)
        // A purchase of another pack's SKU leaves the screen open.
        StandInStore.completePurchase("club.dalsatro.app.pack2");
        assertFalse(a.isFinishing());
        StandInStore.completePurchase(SKU);
        assertTrue(a.isFinishing());
        assertEquals(a.getString(R.string.iap_bought_item), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void packLoadedInTheBackgroundThenRotatedHasOnePreviewAndOneSeller() {
        ActivityController<BuyPackActivity> c;
        // While the server's monitor is held, the screen is set up, paused and stopped; the pack
        // is then awaited after the block, while the screen is stopped.
        synchronized (server) { // the pack arrives once the screen is in the background
            c = Robolectric.buildActivity(BuyPackActivity.class,
                    new Intent(app, BuyPackActivity.class).putExtra(BuyPackActivity.PACK_ID, 1)).setup().pause().stop();
        }
        waitUntil(() -> text(c.get(), R.id.tvTitle).length() > 0);
        c.start().resume().recreate();
        waitUntil(() -> text(c.get(), R.id.tvTitle).length() > 0);
        idle();
        // After the recreation flList holds one child, and a single toast follows the purchase.
        assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.flList)).getChildCount());
        assertEquals(2, ((RecyclerView) c.get().findViewById(R.id.rvList)).getAdapter().getItemCount());
        StandInStore.completePurchase(SKU);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void priceKeepsItsLeadingCurrencyCodeAndStaysUnsetWithoutProduct() {
        // This price already begins with its currency code, so the code is not added again.
        StandInStore.addProduct(SKU, "USD 1.99", "USD");
        BuyPackActivity a = open(1);
        BuyPackActivity b = open(2);
        waitUntil(() -> text(a, R.id.tvPrice).length() > 0 && text(b, R.id.tvTitle).length() > 0);
        assertEquals("USD 1.99", text(a, R.id.tvPrice));
        // A full second passes, and pack 2, which has no product, still shows no price.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals("", text(b, R.id.tvPrice));
        b.findViewById(R.id.bBuy).performClick();
        idle();
        // Buy launches nothing while the price is unknown.
        assertEquals(List.of(), StandInStore.launchedFlows());
        assertFalse(b.isFinishing());
    }

    @Test
    public void missingOrUnknownPackToastsAndCloses() {
        BuyPackActivity a = open(null);
        // Without a pack id the screen closes right away; an unknown id closes it only after the
        // server answers.
        assertTrue(a.isFinishing());
        assertEquals(a.getString(R.string.error_missing_pack_id), ShadowToast.getTextOfLatestToast());
        BuyPackActivity b = open(99);
        waitUntil(b::isFinishing);
        assertEquals(a.getString(R.string.error_getting_pack_information), ShadowToast.getTextOfLatestToast());
    }
}
