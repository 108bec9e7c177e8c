/*
 * Tests the free version's container limit, the purchase dialog with its billing outcomes, the ad
 * banner and the help screen under Robolectric, using helpers inherited from AppTestBase.
 * purchased() reads the flag that buying is expected to write to the app's preference file, so
 * each purchase test checks the outcome there rather than in the UI. buyAtTheLimit() is the shared
 * opening: with two containers stored, tapping add must bring up the dialog fragment tagged
 * Purchase, and its positive button is pressed. Later steps then show whether the limit was
 * lifted.
 */
package com.lannonia.stufforganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseAndHelpTest extends AppTestBase {

    /**
     * Opens the preference file in private mode (0); the flag reads false when it was never
     * written.
     */
    boolean purchased() {
        return app.getSharedPreferences(app.getString(R.string.preference_file_key), 0)
                .getBoolean(app.getString(R.string.app_purchase_str), false);
    }

    /** With two containers stored, taps add: the free version shows the purchase dialog. Taps Buy. */
    ContainersListView buyAtTheLimit() {
        addContainer("Bin", null);
        addContainer("Box", null);
        ContainersListView list = openContainers();
        shadowOf(list).clickMenuItem(R.id.add_container_new);
        idle();
        // The dialog arrives through a fragment transaction, which runs only once the main looper
        // is idled, so the tag lookup comes after idle().
        assertNotNull(list.getFragmentManager().findFragmentByTag("Purchase"));
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        return list;
    }

    @Test
    public void buyRestoresAnEarlierPurchaseAndLiftsTheLimit() {
        // With this billing double installed, the test expects Buy alone to record the purchase,
        // with no buy flow.
        install(new Billing(true, null));
        ContainersListView list = buyAtTheLimit();

        assertTrue(purchased());
        // Clearing the latest popup first means the next assertion proves that this tap opened the
        // add menu instead of finding an older popup.
        ShadowPopupMenu.setLatestPopupMenu(null);
        shadowOf(list).clickMenuItem(R.id.add_container_new);
        assertNotNull(ShadowPopupMenu.getLatestPopupMenu());
    }

    @Test
    public void buyStartsTheBuyFlowWhoseResultRecordsThePurchase() {
        installUnpaidBilling();
        ContainersListView list = buyAtTheLimit();
        // Here pressing Buy must not set the flag yet; only the answer from the buy flow does.
        assertFalse(purchased());

        buyFlowAnswersOk(list);
        assertTrue(purchased());
    }

    @Test
    public void withNoBillingServiceTheLimitStays() {
        buyAtTheLimit();
        // With no billing double installed, Buy is expected to end in this toast.
        assertEquals("Purchase is not available.", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // The toast is reset so the second check sees a new one; declaring the action unbindable
        // makes the bind to the billing service itself fail.
        shadowOf(app).declareActionUnbindable(BILLING);
        ContainersListView list = openContainers();
        shadowOf(list).clickMenuItem(R.id.add_container_new);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Purchase is not available.", ShadowToast.getTextOfLatestToast());
        assertFalse(purchased());
    }

    @Test
    public void theBannerShowsUntilTheAppIsBought() {
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.container_btn).performClick();
        // The list screen is built from the intent the button started, so it gets the same extras
        // a real tap would give.
        ActivityController<ContainersListView> list =
                Robolectric.buildActivity(ContainersListView.class, nextStarted()).setup().visible();
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.adView).getVisibility());

        buyApp();
        // Pausing and resuming the same screen lets it read the purchase flag again; INVISIBLE,
        // not GONE, is expected, so the banner keeps its layout space.
        list.pause().resume();
        assertEquals(View.INVISIBLE, list.get().findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void helpPagesThroughItsPicturesAndGoesUpToTheStart() {
        MainActivity main = start(MainActivity.class, new Intent());
        shadowOf(main).clickMenuItem(R.id.how_to_use);
        HowToUse help = follow(HowToUse.class);
        ViewPager pager = find(help, R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());

        pager.setCurrentItem(1);
        idle();
        assertEquals(1, pager.getCurrentItem());
        // instantiateItem builds the view for position 2 directly, so the third page's picture can
        // be checked while page 1 is current.
        ImageView page = (ImageView) pager.getAdapter().instantiateItem(pager, 2);
        assertEquals(R.drawable.help_labels, shadowOf(page.getDrawable()).getCreatedFromResId());

        // Up goes to the parent that the manifest names; the host does not move between tasks
        assertTrue(shadowOf(help).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), help.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
