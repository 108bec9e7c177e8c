package com.lannonia.stufforganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.android.vending.billing.IInAppBillingService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** What the tests of the app's jobs share: the screens as the app joins them, and the device. */
abstract class AppTestBase {

    Application app;
    dbUtilities db;

    @Before
    public void openApp() {
        app = RuntimeEnvironment.getApplication();
        // Each test has a new database: drop the ones the helpers kept from the last test
        ContainerOperations.dbutilities = null;
        ItemOperations.dbutilities = null;
        db = new dbUtilities(app).open();
    }

    /** The app's start, then Home's Containers button. */
    ContainersListView openContainers() {
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.container_btn).performClick();
        return follow(ContainersListView.class);
    }

    /** The containers list, then the button of the named container. */
    ItemsInContainer openContainer(String name) {
        ListView rows = find(openContainers(), R.id.containersListView);
        for (int i = 0; i < rows.getCount(); i++) {
            if (((RowContainersList) rows.getItemAtPosition(i)).getContainerName().equals(name)) {
                row(rows, i).findViewById(R.id.conNameBtn).performClick();
            }
        }
        return follow(ItemsInContainer.class);
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    /** Starts the screen that the last one started, as the system would. */
    <T extends Activity> T follow(Class<T> screen) {
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    Intent nextStarted() {
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        return intent;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an action bar item, then the item of the popup menu that it opened. */
    static void popup(Activity activity, int actionId, int popupItemId) {
        shadowOf(activity).clickMenuItem(actionId);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull("no popup menu", popup);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(popupItemId));
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    /** Taps a button of the dialog on top. */
    static void clickDialog(int whichButton) {
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(whichButton).performClick();
        idle();
    }

    /** Touches the screen's background while no view has focus. */
    static void touchBackground(Activity activity) {
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            focused.clearFocus();
        }
        assertNull(activity.getCurrentFocus());
        activity.findViewById(R.id.parentLayout).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /** How many of the cursors and databases that the named method opened are still open. */
    static long stillOpenFrom(String method) {
        return ShadowCloseGuard.getErrors().stream().filter(opened -> Arrays.stream(opened.getStackTrace())
                .anyMatch(frame -> frame.getMethodName().equals(method))).count();
    }

    static View row(ListView list, int position) {
        idle();
        return list.getAdapter().getView(position, null, list);
    }

    /** The camera of the device, played by the run: it answers with the given picture. */
    void installCamera() {
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Camera");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
    }

    static void takePicture(Activity activity, Bitmap picture) {
        Intent camera;
        do {
            camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()));
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
    }

    static Bitmap picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** A picture that holds the QR code of the text. */
    static Bitmap pictureWithCode(String text) {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
        } catch (WriterException e) {
            throw new AssertionError(e);
        }
        int[] pixels = new int[120 * 120];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = matrix.get(i % 120, i / 120) ? 0xFF000000 : 0xFFFFFFFF;
        }
        return Bitmap.createBitmap(pixels, 120, 120, Bitmap.Config.ARGB_8888);
    }

    long addContainer(String name, String barcode) {
        return db.addContainer(name, "-1", db.getLocationId("Garage"), barcode, null, null);
    }

    void addItems(String container, int count) {
        for (int i = 1; i <= count; i++) {
            db.addItem("Item " + i, "desc", null, db.getContainerId(container), null, null, "1.5", "2");
        }
    }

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

    /** A billing service for an app not yet bought: Buy starts its buy flow. */
    void installUnpaidBilling() {
        install(new Billing(false, PendingIntent.getActivity(app, 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE)));
    }

    /** The buy flow that Buy started on the screen answers OK (request 999). */
    static void buyFlowAnswersOk(Activity screen) {
        ShadowActivity.IntentForResult buy = shadowOf(screen).getNextStartedActivityForResult();
        while (buy.requestCode != 999) {
            buy = shadowOf(screen).getNextStartedActivityForResult();
        }
        shadowOf(screen).receiveResult(buy.intent, Activity.RESULT_OK, new Intent());
    }

    void buyApp() {
        Utilities.writeSharedPref(app);
    }
}
