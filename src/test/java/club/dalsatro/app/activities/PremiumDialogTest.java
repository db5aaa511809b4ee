/*
 * Checks the buy-premium dialog against StandInStore. Before billing has answered, the dialog
 * shows the $$$ placeholder. After the price query returns, it shows the full-version price with
 * its currency, and its buy button launches a purchase flow for that product only. The dialog
 * stays open through a purchase of a different product and closes only once the full version
 * itself is bought.
 */
package club.dalsatro.app.activities;

import static org.junit.Assert.*;

import android.app.Dialog;

import club.dalsatro.app.AppTestCase;
import club.dalsatro.app.R;

import com.android.billingclient.api.StandInStore;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** BaseActivity.showBuyPremiumDialog, here on the home screen. */
public class PremiumDialogTest extends AppTestCase {

    @Test
    public void showsFullVersionPriceBuysItAndClosesWhenBought() {
        String full = app.getString(R.string.iap_full_version);
        StandInStore.addProduct(full, "$4.89", "USD");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).create();
        HomeActivity a = home.get();
        a.showBuyPremiumDialog(); // before billing answers
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d).contains("$$$"));
        d.dismiss();
        home.start().resume().visible();

        // A one-element array lets the lambda pass the matching dialog out. Each miss is
        // dismissed, so only one dialog is left open.
        Dialog[] opened = {null}; // opened again until the 100 ms timer and the price query have answered
        waitUntil(() -> {
            a.showBuyPremiumDialog();
            opened[0] = ShadowDialog.getLatestDialog();
            if (texts(opened[0]).contains("$4.89 USD")) return true;
            opened[0].dismiss();
            return false;
        });
        Dialog dialog = opened[0];
        dialog.findViewById(R.id.bBuy).performClick();
        idle();
        assertEquals(List.of(full), StandInStore.launchedFlows());
        assertTrue(dialog.isShowing());
        StandInStore.completePurchase("club.dalsatro.app.pack1");
        assertTrue(dialog.isShowing());
        StandInStore.completePurchase(full);
        assertFalse(dialog.isShowing());
    }
}
