/*
 * Exercises the app's scanning paths under Robolectric: adding a container from its label, looking
 * up a scanned item's product and picture over HTTP, linking an item to a container by its label,
 * searching by code, and generating numbered QR labels. Before each test a local lookup server
 * starts on a free port, and its address is written to the preferences as the lookup host; it is
 * stopped after the test. Pictures carrying codes are shown to the scanner screens. awaitLookup
 * polls until the lookup ends in a dialog or a failure toast, and labels() decodes each generated
 * QR image with ZXing to check its printed number.
 */
package com.lannonia.stufforganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.awt.image.BufferedImage;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import lookup.ProductLookupServer;

@RunWith(RobolectricTestRunner.class)
public class ScanningTest extends AppTestBase {

    /**
     * The tests expect the lookup to know this code as a Cordless Drill priced 49.99.
     */
    static final String DRILL = "012345678905";
    HttpServer lookup;

    @Before
    public void startLookupAndCamera() throws Exception {
        installCamera();
        // Port 0 lets the system choose a free port, so runs don't clash; the real port is read
        // back from the server's address.
        lookup = ProductLookupServer.start(0);
        // commit() writes synchronously, so the host is stored before any screen reads it.
        app.getSharedPreferences(app.getString(R.string.preference_file_key), 0).edit()
                .putString(app.getString(R.string.preference_key_lookup_host),
                        "http://localhost:" + lookup.getAddress().getPort()).commit();
    }

    @After
    public void stopLookup() {
        // A delay of 0 closes the server at once, without waiting for open exchanges.
        lookup.stop(0);
    }

    /** Follows the scanner that the last screen started and shows the camera the picture. */
    <T extends ScannerActivity> T scan(Class<T> scanner, Bitmap picture) {
        T screen = follow(scanner);
        takePicture(screen, picture);
        return screen;
    }

    /** Waits for the product lookup and the picture download to end in the "Take Picture?" dialog. */
    static Dialog awaitLookup() throws InterruptedException {
        // Polls up to 200 times with 50 ms sleeps, about 10 s in all; idle() in each round lets
        // results posted to the main thread show their dialog or toast.
        for (int i = 0; i < 200; i++) {
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a dialog titled Take Picture? counts as success; any other latest dialog is
            // ignored and polling goes on.
            if (dialog != null && "Take Picture?".equals(shadowOf(dialog).getTitle().toString())) {
                return dialog;
            }
            // The failure toast ends the wait with null, which
            // anUnknownProductReportsTheFailedLookup checks for.
            if ("Failed to retrieve data.. Please scan again".equals(ShadowToast.getTextOfLatestToast())) {
                return null;
            }
            Thread.sleep(50);
        }
        // Reaching neither outcome within the limit fails the test instead of hanging it.
        throw new AssertionError("the lookup did not end");
    }

    @Test
    public void scanningANewContainerLabelAddsTheContainerWithItsCode() {
        ContainersListView list = openContainers();
        popup(list, R.id.add_container_new, R.id.add_container_item_scan);
        scan(ScannerActivity.class, pictureWithCode("BOX-7"));
        AddContainer add = follow(AddContainer.class);
        ((EditText) find(add, R.id.add_container_name)).setText("Toolbox");
        shadowOf(add).clickMenuItem(R.id.add_item_save);

        // Comparing ids shows that the saved container and the one found by its code are the same
        // row.
        assertEquals(db.getContainerId("Toolbox"), db.getContainerIdFromBCode("BOX-7"));
    }

    @Test
    public void aContainerCodeInUseOrNoCodeInThePictureAddsNothing() {
        addContainer("Bin", "BOX-7");
        ContainersListView list = openContainers();
        popup(list, R.id.add_container_new, R.id.add_container_item_scan);
        scan(ScannerActivity.class, pictureWithCode("BOX-7"));
        // A code already on a container is refused with a toast naming that container.
        assertEquals("This code is already on container 'Bin'", ShadowToast.getTextOfLatestToast());

        popup(list, R.id.add_container_new, R.id.add_container_item_scan);
        // A plain white picture holds no code at all.
        ScannerActivity scanner = scan(ScannerActivity.class, picture(Color.WHITE));
        assertEquals("No barcode or QR code found. Please scan again", ShadowToast.getTextOfLatestToast());
        // The scanner must close itself and, once idled, start no further screen.
        assertTrue(scanner.isFinishing());
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aScannedItemIsLookedUpSavedAndFoundByItsCode() throws Exception {
        addContainer("Bin", null);
        AddItemScanned add = scanItem("Bin", DRILL);
        Dialog takePicture = awaitLookup();

        assertEquals("Cordless Drill", ((EditText) find(add, R.id.add_edit_item_name)).getText().toString());
        assertEquals("49.99", ((EditText) find(add, R.id.price)).getText().toString());
        // A set imageBitmap shows the product picture was downloaded from the image URL the lookup
        // returned.
        assertNotNull(add.imageBitmap);
        TextView question = takePicture.findViewById(android.R.id.title);
        assertEquals("Take Picture?", question.getText().toString());
        // isShown requires the title and the Yes button to be visible in the dialog, not merely
        // present.
        assertTrue(question.isShown() && takePicture.findViewById(R.id.yesBtn).isShown());
        takePicture.findViewById(R.id.noBtn).performClick();
        touchBackground(add);
        EditText quantity = find(add, R.id.quantity);
        quantity.setText("");
        // Both handlers get a null view, so they must not use their argument; with an empty
        // quantity, plus then minus must leave the field empty.
        add.addQty(null);
        add.reduceQty(null);
        assertEquals("", quantity.getText().toString());
        quantity.setText("1");
        shadowOf(add).clickMenuItem(R.id.add_item_save);

        // Saving is expected to return to the container's screen, named by the containerName
        // extra.
        assertEquals("Bin", nextStarted().getStringExtra("containerName"));
        // The id is read from column 0 of the search result and the picture path from column 3 of
        // the item row.
        String itemId = db.searchItemByBarcode(DRILL).getString(0);
        String path = db.getItem(itemId).getString(3);
        assertNotNull(imageOperations.getImageBitmap(app, path));

        // Scanning the same code again from the container's add menu now lists the saved item
        // instead of starting a new add.
        popup(openContainer("Bin"), R.id.add_item_new, R.id.add_container_item_scan);
        scan(ScannerActivity.class, pictureWithCode(DRILL));
        ItemsSearchedByCode found = follow(ItemsSearchedByCode.class);
        ListView rows = find(found, R.id.itemsInContainerListView);
        assertEquals("Cordless Drill", ((RowItemIncontainer) rows.getItemAtPosition(0)).getItemName());
        assertEquals(itemId, ((RowItemIncontainer) rows.getItemAtPosition(0)).getItemId());
    }

    /** The container's screen, its scan action, and the scanner shown the code. */
    AddItemScanned scanItem(String container, String code) {
        ItemsInContainer items = openContainer(container);
        popup(items, R.id.add_item_new, R.id.add_container_item_scan);
        scan(ScannerActivity.class, pictureWithCode(code));
        return follow(AddItemScanned.class);
    }

    @Test
    public void anUnknownProductReportsTheFailedLookup() throws Exception {
        addContainer("Bin", null);
        // The test expects 999 to be missing from the lookup table, so the server answers 404 and
        // the app reports a failed lookup.
        scanItem("Bin", "999");

        assertNull(awaitLookup());
    }

    /**
     * Skips started-for-result intents until one targets the given screen, dropping the others;
     * when none is left, the shadow gives null and reading its intent throws, failing the test.
     */
    ShadowActivity.IntentForResult nextForResult(Activity activity, Class<?> screen) {
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (!screen.getName().equals(started.intent.getComponent().getClassName()));
        return started;
    }

    @Test
    public void linkingAContainerLabelSelectsThatContainer() throws Exception {
        buyApp();
        addContainer("Bin", null);
        addContainer("Box", "BOX-7");
        AddItemScanned add = scanItem("Bin", DRILL);
        awaitLookup();
        Spinner containers = find(add, R.id.add_edit_item_select_container);

        // linkContainer starts the scanner for a result under request code 105, which the item
        // screen's result handling is expected to match.
        add.linkContainer(null);
        ShadowActivity.IntentForResult link = nextForResult(add, ScannerActivity.class);
        assertEquals(105, link.requestCode);
        // Robolectric does not launch started activities on its own, so the scanner is started
        // from the captured intent.
        ScannerActivity scanner = start(ScannerActivity.class, link.intent);
        takePicture(scanner, pictureWithCode("NO-SUCH-BOX"));
        assertEquals("No container has this code", ShadowToast.getTextOfLatestToast());
        // An unknown code cancels instead of returning a container.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());

        scanner = start(ScannerActivity.class, link.intent);
        takePicture(scanner, pictureWithCode("BOX-7"));
        // receiveResult hands the scanner's result code and intent back to the item screen, which
        // must then select Box in the spinner.
        shadowOf(add).receiveResult(link.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("Box", containers.getSelectedItem());
    }

    @Test
    public void barcodeSearchOpensTheContainerOrListsTheItemsWithTheCode() {
        addContainer("Bin", "BOX-7");
        // An item carrying the drill code is stored directly in Bin, without the add screens.
        db.addItem("Drill", "", DRILL, db.getContainerId("Bin"), null, null, "1", "1");
        MainActivity main = start(MainActivity.class, new Intent());

        main.findViewById(R.id.barcodeBtn).performClick();
        scan(SearchBarcodeQRCode.class, pictureWithCode("BOX-7"));
        // A container code opens that container's screen, named in the containerName extra.
        Intent container = nextStarted();
        assertEquals(ItemsInContainer.class.getName(), container.getComponent().getClassName());
        assertEquals("Bin", container.getStringExtra("containerName"));

        main.findViewById(R.id.barcodeBtn).performClick();
        scan(SearchBarcodeQRCode.class, pictureWithCode(DRILL));
        // An item code lists the matching items instead.
        ItemsListView found = follow(ItemsListView.class);
        ListView rows = find(found, R.id.newitemsListView);
        assertEquals(1, rows.getCount());
        assertEquals("Drill", ((RowItemsInAllContainers) rows.getItemAtPosition(0)).getItemName());
    }

    static String readQr(String base64Png) throws Exception {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.decode(base64Png, Base64.DEFAULT)));
        // getRGB with a scan size equal to the width packs the rows one after another, the layout
        // RGBLuminanceSource expects.
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        // HybridBinarizer turns luminance into black and white and MultiFormatReader tries its
        // formats; decode throws when no code is found, failing the test.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
    }

    QRWebView requestLabels(MainActivity main, int fieldId, int buttonId, String count) {
        // The QR form sits in the fragment in fragment_container, so its fields are found through
        // that fragment's view.
        View fragment = main.getFragmentManager().findFragmentById(R.id.fragment_container).getView();
        ((EditText) fragment.findViewById(fieldId)).setText(count);
        ((Button) fragment.findViewById(buttonId)).performClick();
        return follow(QRWebView.class);
    }

    @Test
    public void qrLabelsAreNumberedOnFromTheLastRequest() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        shadowOf(main).clickMenuItem(R.id.generate_qr);
        idle();

        // Container labels continue from the last request: asking for 3 gives 1 2 3, then asking
        // for 2 gives 4 5, while item labels keep their own count and start at 1.
        assertEquals("1 2 3", labels(requestLabels(main, R.id.generate_qr_container_txt, R.id.generateContainerQRBtn, "3")));
        assertEquals("4 5", labels(requestLabels(main, R.id.generate_qr_container_txt, R.id.generateContainerQRBtn, "2")));
        assertEquals("1", labels(requestLabels(main, R.id.generate_qr_item_txt, R.id.generateItemQRBtn, "1")));

        View fragment = main.getFragmentManager().findFragmentById(R.id.fragment_container).getView();
        ((EditText) fragment.findViewById(R.id.generate_qr_item_txt)).setText("");
        fragment.findViewById(R.id.generateItemQRBtn).performClick();
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // The home_screen menu item is expected to bring the home buttons back.
        shadowOf(main).clickMenuItem(R.id.home_screen);
        idle();
        assertNotNull(main.findViewById(R.id.container_btn));
    }

    /** The numbers printed under the labels of the page, each checked against its code. */
    static String labels(QRWebView page) throws Exception {
        // The WebView is taken as the first child of the content view, which the page is expected
        // to fill with it.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // Each match is one label: group 1 is the Base64 PNG from its data URI and group 2 the
        // number printed after the line break.
        Matcher label = Pattern.compile("base64,([^\"]+)\"/><br/>(\\d+)<")
                .matcher(shadowOf(web).getLastLoadDataWithBaseURL().data);
        StringBuilder numbers = new StringBuilder();
        while (label.find()) {
            // Each printed number must equal the text decoded from its own QR image.
            assertEquals(label.group(2), readQr(label.group(1)));
            // Numbers are joined by single spaces with none in front, so labels 4 and 5 give "4
            // 5".
            numbers.append(numbers.length() == 0 ? "" : " ").append(label.group(2));
        }
        return numbers.toString();
    }
}
