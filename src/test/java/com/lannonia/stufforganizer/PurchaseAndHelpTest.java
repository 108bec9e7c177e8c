package com.lannonia.stufforganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PurchaseAndHelpTest extends AppTestBase {

    static final String BILLING = "com.android.vending.billing.InAppBillingService.BIND";

    /** A billing service of the test's own, that answers whether the app was bought. */
    static class Billing extends IInAppBillingService.Stub {
        final boolean owned;
        final PendingIntent buyIntent;

        Billing(boolean owned, PendingIntent buyIntent) {
            this.owned = owned;
            this.buyIntent = buyIntent;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            Bundle purchases = new Bundle();
            purchases.putInt("RESPONSE_CODE", 0);
            purchases.putStringArrayList("INAPP_PURCHASE_ITEM_LIST",
                    owned ? new ArrayList<>(Collections.singletonList("stuff_organizer")) : new ArrayList<String>());
            return purchases;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle buy = new Bundle();
            buy.putInt("RESPONSE_CODE", 0);
            buy.putParcelable("BUY_INTENT", buyIntent);
            return buy;
        }
    }

    void install(Billing billing) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BILLING).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), billing);
    }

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
        assertNotNull(list.getFragmentManager().findFragmentByTag("Purchase"));
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        return list;
    }

    @Test
    public void buyRestoresAnEarlierPurchaseAndLiftsTheLimit() {
        install(new Billing(true, null));
        ContainersListView list = buyAtTheLimit();

        assertTrue(purchased());
        ShadowPopupMenu.setLatestPopupMenu(null);
        shadowOf(list).clickMenuItem(R.id.add_container_new);
        assertNotNull(ShadowPopupMenu.getLatestPopupMenu());
    }

    @Test
    public void buyStartsTheBuyFlowWhoseResultRecordsThePurchase() {
        PendingIntent flow = PendingIntent.getActivity(app, 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE);
        install(new Billing(false, flow));
        ContainersListView list = buyAtTheLimit();
        assertFalse(purchased());

        ShadowActivity.IntentForResult buy = shadowOf(list).getNextStartedActivityForResult();
        while (buy.requestCode != 999) {
            buy = shadowOf(list).getNextStartedActivityForResult();
        }
        shadowOf(list).receiveResult(buy.intent, Activity.RESULT_OK, new Intent());
        assertTrue(purchased());
    }

    @Test
    public void withNoBillingServiceTheLimitStays() {
        buyAtTheLimit();
        assertEquals("Purchase is not available.", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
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
        ActivityController<ContainersListView> list =
                Robolectric.buildActivity(ContainersListView.class, nextStarted()).setup().visible();
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.adView).getVisibility());

        buyApp();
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
        ImageView page = (ImageView) pager.getAdapter().instantiateItem(pager, 2);
        assertEquals(R.drawable.help_labels, shadowOf(page.getDrawable()).getCreatedFromResId());

        // Up goes to the parent that the manifest names; the host does not move between tasks
        assertTrue(shadowOf(help).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), help.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
