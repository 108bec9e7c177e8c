/*
 * Exercises the item screens: the list for one container, the list across all containers with its
 * search, adding by text or gallery picture, viewing, editing, deleting, and the purchase gate met
 * when a container already holds five items. Each test seeds rows through dbUtilities on the fresh
 * database from AppTestBase, then follows the intents each screen starts. ViewItem is kept as an
 * ActivityController so that, after an edit, the intent the save started can be delivered to the
 * same screen and resumed. The purchase tests rely on the billing service that AppTestBase
 * installs, which reports the app as not bought.
 */
package com.lannonia.stufforganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ItemsTest extends AppTestBase {

    /**
     * Every item gets price "2.5" and quantity "4", which the view and edit tests expect back, for
     * example a total of 2.5 × 4 = 10.0.
     */
    String addItem(String name, String desc, String container, String imagePath) {
        db.addItem(name, desc, null, db.getContainerId(container), null, imagePath, "2.5", "4");
        return db.searchItem(name).getString(0);
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) find(activity, id)).getText().toString();
    }

    /**
     * Asserts exactly one match, so a missing or duplicated name fails here rather than in a later
     * column read.
     */
    Cursor storedItem(String name) {
        Cursor item = db.searchItem(name);
        assertEquals(1, item.getCount());
        return item;
    }

    /**
     * Reads a column by name from the cursor's current row; ContainersTest uses it too.
     */
    static String column(Cursor row, String name) {
        return row.getString(row.getColumnIndex(name));
    }

    @Test
    public void itemsInAContainerAreListedAndOneOpens() {
        addContainer("Bin", null);
        // Only Drill gets a saved picture, so row 0 is expected to show an image.
        addItem("Drill", "cordless", "Bin", imageOperations.saveToInternalStorage(app, picture(Color.RED), "Drill"));
        addItem("Saw", "", "Bin", null);
        ItemsInContainer items = openContainer("Bin");

        assertEquals("Bin", items.getSupportActionBar().getTitle());
        ListView rows = find(items, R.id.itemsInContainerListView);
        assertEquals(2, rows.getCount());
        assertEquals("Drill", ((TextView) row(rows, 0).findViewById(R.id.nameTxt)).getText().toString());
        assertNotNull(((ImageView) row(rows, 0).findViewById(R.id.itemImage)).getDrawable());

        // Tapping row 1 starts ViewItem, which is told which item to show by the nameTxt extra.
        rows.performItemClick(rows, 1, 1);
        Intent view = nextStarted();
        assertEquals(ViewItem.class.getName(), view.getComponent().getClassName());
        assertEquals("Saw", view.getStringExtra("nameTxt"));
    }

    AddItem openAddItem(String container) {
        ItemsInContainer items = openContainer(container);
        // Picks the text entry of the add popup, which starts AddItem.
        popup(items, R.id.add_item_new, R.id.add_container_item_text);
        return follow(AddItem.class);
    }

    @Test
    public void addItemByTextStoresItInTheChosenContainer() {
        addContainer("Attic", null);
        addContainer("Bin", null);
        AddItem add = openAddItem("Bin");
        // The container spinner is expected to preselect the container the form was opened from.
        assertEquals("Bin", ((Spinner) find(add, R.id.add_edit_item_select_container)).getSelectedItem());

        ((EditText) find(add, R.id.add_edit_item_name)).setText("Hammer");
        ((EditText) find(add, R.id.add_edit_item_desc)).setText("claw");
        ((EditText) find(add, R.id.edit_price)).setText("2.5");
        // Two increments and one decrement are expected to give 2, so the field starts at 1; the
        // total is then 2.5 × 2 = 5.0.
        add.edit_addQty(null);
        add.edit_addQty(null);
        add.edit_reduceQty(null);
        assertEquals("2", text(add, R.id.edit_quantity));
        assertEquals("5.0", text(add, R.id.edit_total_price));
        shadowOf(add).clickMenuItem(R.id.add_item_save);

        Cursor item = storedItem("Hammer");
        assertEquals("claw", column(item, "item_desc"));
        assertEquals("2.5", column(item, "price"));
        assertEquals("2", column(item, "quantity"));
        assertEquals(db.getContainerId("Bin"), column(item, "item_container_id"));
        // A save is expected to return to the chosen container's items through the containerName
        // extra.
        assertEquals("Bin", nextStarted().getStringExtra("containerName"));
    }

    @Test
    public void addItemRefusesAnEmptyName() {
        addContainer("Bin", null);
        AddItem add = openAddItem("Bin");
        shadowOf(add).clickMenuItem(R.id.add_item_save);

        assertEquals("Enter Item Name", ((EditText) find(add, R.id.add_edit_item_name)).getError().toString());
        assertEquals(0, db.getAlItems().getCount());
    }

    @Test
    public void addItemWithAPictureFromTheGallerySavesIt() throws Exception {
        // Registers a gallery activity for image content, so the pick intent the popup starts can
        // resolve.
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gallery, filter);
        // An internally saved picture serves as the gallery's answer, passed back as a file URI.
        File picked = new File(imageOperations.saveToInternalStorage(app, picture(Color.BLUE), "picked"));
        addContainer("Bin", null);
        ItemsInContainer items = openContainer("Bin");
        popup(items, R.id.add_item_new, R.id.add_container_item_gallery);
        ShadowActivity.IntentForResult pick = shadowOf(items).getNextStartedActivityForResult();
        // Skips other started-for-result intents until the content pick is found.
        while (!Intent.ACTION_GET_CONTENT.equals(pick.intent.getAction())) {
            pick = shadowOf(items).getNextStartedActivityForResult();
        }
        shadowOf(items).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        AddItemAsCameraOrGallery add = follow(AddItemAsCameraOrGallery.class);
        assertTrue(((ImageView) find(add, R.id.edit_item_cam_image)).getDrawable() instanceof BitmapDrawable);

        ((EditText) find(add, R.id.add_edit_item_name)).setText("Lamp");
        shadowOf(add).clickMenuItem(R.id.add_item_save);

        String path = column(storedItem("Lamp"), "item_image_path");
        // The picture is expected to be saved under the item's name in the files directory.
        assertEquals(new File(app.getFilesDir(), "Lamp").getAbsolutePath(), path);
        assertNotNull(imageOperations.getImageBitmap(app, path));
    }

    @Test
    public void aFullContainerTakesASixthItemOnlyWithThePurchase() {
        installUnpaidBilling();
        addContainer("Bin", null);
        addContainer("Full", null);
        // Full gets five items, and with the purchase absent, tapping add there is expected to
        // show the Purchase fragment.
        addItems("Full", 5);
        ItemsInContainer full = openContainer("Full");
        shadowOf(full).clickMenuItem(R.id.add_item_new);
        idle();
        assertNotNull(full.getFragmentManager().findFragmentByTag("Purchase"));

        AddItem add = openAddItem("Bin");
        ((EditText) find(add, R.id.add_edit_item_name)).setText("Extra");
        ((Spinner) find(add, R.id.add_edit_item_select_container)).setSelection(1);
        shadowOf(add).clickMenuItem(R.id.add_item_save);
        idle();
        assertNotNull(add.getFragmentManager().findFragmentByTag("Purchase"));
        assertEquals(0, db.searchItem("Extra").getCount());

        // Confirming starts the buy flow, which is answered OK. The second save is then expected
        // to store the item in Full.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        buyFlowAnswersOk(add);
        shadowOf(add).clickMenuItem(R.id.add_item_save);
        assertEquals(db.getContainerId("Full"), column(storedItem("Extra"), "item_container_id"));
    }

    @Test
    public void allItemsAreListedAndSearched() {
        addContainer("Bin", null);
        addContainer("Garden shed", null);
        addItem("Drill", "cordless", "Bin", null);
        addItem("Rake", "leaves", "Garden shed", null);
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.item_btn).performClick();
        ItemsListView all = follow(ItemsListView.class);
        // Touches the background with nothing focused before the rows are checked.
        touchBackground(all);
        ListView rows = find(all, R.id.newitemsListView);
        assertEquals(2, rows.getCount());
        assertEquals("Bin", ((TextView) row(rows, 0).findViewById(R.id.containerNameTxV)).getText().toString());
        // Counts close-guard reports whose stack includes getContainerNameFromId; zero means the
        // cursors it opened while rows were drawn were closed.
        assertEquals(0, stillOpenFrom("getContainerNameFromId"));

        SearchView search = find(all, R.id.itemsContainersSearchView);
        // Search is expected to ignore case and to match the name, the description ("ordle" in
        // cordless) and the container name ("shed").
        search.setQuery("DRI", false);
        assertEquals(1, rows.getCount());
        search.setQuery("ordle", false);
        assertEquals("Drill", ((RowItemsInAllContainers) rows.getItemAtPosition(0)).getItemName());
        search.setQuery("shed", false);
        assertEquals("Rake", ((RowItemsInAllContainers) rows.getItemAtPosition(0)).getItemName());
        search.setQuery("", false);
        assertEquals(2, rows.getCount());

        rows.performItemClick(rows, 1, 1);
        Intent view = nextStarted();
        assertEquals("Rake", view.getStringExtra("nameTxt"));
        // Opening from this list sets isParentItemsListView to true.
        assertTrue(view.getBooleanExtra("isParentItemsListView", false));
    }

    ActivityController<ViewItem> viewItem(String container, String item) {
        ItemsInContainer items = openContainer(container);
        ListView rows = find(items, R.id.itemsInContainerListView);
        // Taps the row whose item has the given name; if none matches, nextStarted fails.
        for (int i = 0; i < rows.getCount(); i++) {
            if (((RowItemIncontainer) rows.getItemAtPosition(i)).getItemName().equals(item)) {
                rows.performItemClick(rows, i, i);
            }
        }
        return Robolectric.buildActivity(ViewItem.class, nextStarted()).setup().visible();
    }

    @Test
    public void viewItemShowsItsFieldsAndThePlaceholder() {
        db.addContainer("Bin", Integer.toString(Color.MAGENTA), "1", null, null, null);
        addItem("Saw", "rip cut", "Bin", null);
        ViewItem view = viewItem("Bin", "Saw").get();

        assertEquals("Saw", text(view, R.id.view_item_name));
        assertEquals("rip cut", text(view, R.id.view_item_desc));
        assertEquals("Bin", text(view, R.id.view_item_container_name));
        assertEquals("2.5", text(view, R.id.price));
        assertEquals("4", text(view, R.id.quantity));
        // The total is price times quantity: 2.5 × 4 = 10.0.
        assertEquals("10.0", text(view, R.id.total_price));
        ImageView picture = find(view, R.id.view_item_itemImage);
        assertNull(picture.getDrawable());
        // With no picture the image has no drawable, and its background is the noimage resource.
        assertEquals(R.drawable.noimage, shadowOf(picture.getBackground()).getCreatedFromResId());
    }

    @Test
    public void editItemStoresTheChangesShownWhenViewItemComesBack() {
        addContainer("Bin", null);
        addContainer("Box", null);
        addItem("Saw", "old", "Bin", imageOperations.saveToInternalStorage(app, picture(Color.RED), "Saw"));
        ActivityController<ViewItem> view = viewItem("Bin", "Saw");
        shadowOf(view.get()).clickMenuItem(R.id.edit_item);
        EditItem edit = follow(EditItem.class);
        assertEquals("2.5", text(edit, R.id.edit_price));
        assertEquals("4", text(edit, R.id.edit_quantity));

        EditText name = find(edit, R.id.add_edit_item_name);
        name.setText("");
        // An empty name is refused without starting a screen, and the stored picture must still
        // load.
        shadowOf(edit).clickMenuItem(R.id.add_item_save);
        assertEquals("Enter Item Name", name.getError().toString());
        assertNotNull(imageOperations.getImageBitmap(app, column(storedItem("Saw"), "item_image_path")));
        assertNull(shadowOf(app).getNextStartedActivity());

        name.setText("Hand saw");
        ((EditText) find(edit, R.id.add_edit_item_desc)).setText("new");
        ((EditText) find(edit, R.id.edit_price)).setText("3");
        // Quantity goes from 4 to 5, and spinner position 1 moves the item to Box.
        edit.edit_addQty(null);
        ((Spinner) find(edit, R.id.add_edit_item_select_container)).setSelection(1);
        shadowOf(edit).clickMenuItem(R.id.add_item_save);

        Intent back = nextStarted();
        assertEquals(ViewItem.class.getName(), back.getComponent().getClassName());
        // Delivers the save's intent to the existing ViewItem and resumes it, so the shown fields
        // must come from the updated row.
        view.newIntent(back).pause().resume();
        assertEquals("Hand saw", text(view.get(), R.id.view_item_name));
        assertEquals("new", text(view.get(), R.id.view_item_desc));
        assertEquals("Box", text(view.get(), R.id.view_item_container_name));
        assertEquals("3", text(view.get(), R.id.price));
        assertEquals("5", text(view.get(), R.id.quantity));
        assertNotNull(view.get().itemBitmap);
        // After the rename the picture must still load from the path stored under the new name.
        assertNotNull(imageOperations.getImageBitmap(app, column(storedItem("Hand saw"), "item_image_path")));
    }

    @Test
    public void movingAnItemIntoAFullContainerNeedsThePurchase() {
        addContainer("Bin", null);
        addContainer("Full", null);
        addItems("Full", 5);
        addItem("Saw", "", "Bin", null);
        shadowOf(viewItem("Bin", "Saw").get()).clickMenuItem(R.id.edit_item);
        EditItem edit = follow(EditItem.class);
        ((Spinner) find(edit, R.id.add_edit_item_select_container)).setSelection(1);
        // No billing service is installed here; the move into Full is still stopped by the
        // Purchase fragment, and the item stays in Bin.
        shadowOf(edit).clickMenuItem(R.id.add_item_save);
        idle();

        assertNotNull(edit.getFragmentManager().findFragmentByTag("Purchase"));
        assertEquals(db.getContainerId("Bin"), column(storedItem("Saw"), "item_container_id"));
    }

    @Test
    public void deleteItemRemovesItAndReturnsToItsContainer() {
        addContainer("Bin", null);
        addItem("Saw", "", "Bin", null);
        ViewItem view = viewItem("Bin", "Saw").get();
        shadowOf(view).clickMenuItem(R.id.delete_item);
        clickDialog(AlertDialog.BUTTON_POSITIVE);

        // After confirming, the item is gone and the screen returns to its container through the
        // containerName extra.
        assertEquals(0, db.getAlItems().getCount());
        Intent back = nextStarted();
        assertEquals(ItemsInContainer.class.getName(), back.getComponent().getClassName());
        assertEquals("Bin", back.getStringExtra("containerName"));
    }
}
