/*
 * Drives the container and location screens under Robolectric against the fresh database that
 * AppTestBase opens for each test. Tests seed rows straight through dbUtilities, then work the
 * screens by clicks, action bar items, popups, dialogs and the list's contextual action bar. They
 * check both the stored rows and the intent a screen started, since a successful save hands
 * control to the next screen. The helpers stack: openContainers feeds openAddByText, which feeds
 * openLocations, and addLocation and actOnRows act on the locations screen it returns.
 */
package com.lannonia.stufforganizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.ActionMode;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ContainersTest extends AppTestBase {

    @Test
    public void listShowsContainersSearchNarrowsAndTapOpensItems() {
        // The second argument is the colour stored as decimal int text, and the location id is
        // "1". The button's background is later expected to have exactly this colour.
        db.addContainer("Attic box", Integer.toString(Color.RED), "1", null, null, null);
        addContainer("Bin", null);
        // An item restored from a backup without a picture
        ContentValues lamp = new ContentValues();
        lamp.put("item_name", "Lamp");
        lamp.put("search_item", "Lamp ");
        lamp.put("item_container_id", db.getContainerId("Attic box"));
        db.addItem_From_Backup(0, lamp);
        assertNull(ItemsTest.column(db.searchItem("Lamp"), "item_image_path"));
        ContainersListView list = openContainers();
        ListView rows = find(list, R.id.containersListView);

        assertEquals(2, rows.getAdapter().getCount());
        Button name = row(rows, 0).findViewById(R.id.conNameBtn);
        assertEquals("Attic box", name.getText().toString());
        assertEquals(Color.RED, ((ColorDrawable) name.getBackground()).getColor());
        LinearLayout strip = row(rows, 0).findViewById(R.id.linHorScr);
        // With no picture to show, the strip's first child is expected to be a text view holding
        // the item's name.
        assertEquals("Lamp", ((android.widget.TextView) strip.getChildAt(0)).getText().toString());

        SearchView search = find(list, R.id.itemsContainersSearchView);
        // Filtering runs as the query changes, with no submit; "Bi" matches only "Bin", and the
        // empty query brings back both rows.
        search.setQuery("Bi", false);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Bin", ((RowContainersList) rows.getAdapter().getItem(0)).getContainerName());
        search.setQuery("", false);
        assertEquals(2, rows.getAdapter().getCount());

        // nextStarted only reads the intent, so ItemsInContainer is never built; the test checks
        // just the target class and the containerName extra.
        row(rows, 1).findViewById(R.id.conNameBtn).performClick();
        Intent items = nextStarted();
        assertEquals(ItemsInContainer.class.getName(), items.getComponent().getClassName());
        assertEquals("Bin", items.getStringExtra("containerName"));
    }

    AddContainer openAddByText() {
        ContainersListView list = openContainers();
        // Opens the action bar's add popup and picks its text entry, which starts AddContainer.
        popup(list, R.id.add_container_new, R.id.add_container_item_text);
        return follow(AddContainer.class);
    }

    /**
     * Selects the first entry whose text equals the value, or the last one if the text appears
     * more than once. If nothing matches, the selection is unchanged and the assertion fails.
     */
    static void select(Spinner spinner, String value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(value)) {
                spinner.setSelection(i);
            }
        }
        assertEquals(value, spinner.getSelectedItem().toString());
    }

    @Test
    public void addContainerByTextStoresNameLocationAndColour() {
        AddContainer add = openAddByText();
        Spinner locations = find(add, R.id.add_container_select_location);
        // The test expects eight locations before any are added, and sixteen colour swatches.
        assertEquals(8, locations.getCount());
        LinearLayout swatches = find(add, R.id.containerColorLayout);
        assertEquals(16, swatches.getChildCount());

        ((EditText) find(add, R.id.add_container_name)).setText("Toolbox");
        select(locations, "Garage");
        swatches.getChildAt(3).performClick();
        shadowOf(add).clickMenuItem(R.id.add_item_save);

        Cursor row = db.getContainer(db.getContainerId("Toolbox"));
        // Swatch child index 3 is expected to store the resource colour of
        // Utilities.getBtnColor(3) as decimal text, so child order must follow getBtnColor's
        // index.
        int swatch = app.getResources().getColor(Utilities.getBtnColor(3));
        assertEquals(Integer.toString(swatch), row.getString(row.getColumnIndex("container_color")));
        assertEquals(db.getLocationId("Garage"), row.getString(row.getColumnIndex("container_location_id")));
        assertEquals(ContainersListView.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void addContainerKeepsTheFirstColourWhenNoneIsClicked() {
        AddContainer add = openAddByText();
        ((EditText) find(add, R.id.add_container_name)).setText("Crate");
        shadowOf(add).clickMenuItem(R.id.add_item_save);

        // With no swatch clicked, the stored colour is expected to be that of index 0.
        int first = app.getResources().getColor(Utilities.getBtnColor(0));
        assertEquals(Integer.toString(first), db.getContainerColor("Crate"));
    }

    @Test
    public void addContainerRefusesAnEmptyOrTakenName() {
        addContainer("Bin", null);
        AddContainer add = openAddByText();
        EditText name = find(add, R.id.add_container_name);

        // The first save has an empty name and the second a taken one. Neither stores a row or
        // starts a screen, so the form stays open.
        shadowOf(add).clickMenuItem(R.id.add_item_save);
        assertEquals("Enter Container Name", name.getError().toString());

        name.setText("Bin");
        shadowOf(add).clickMenuItem(R.id.add_item_save);
        assertEquals("Container exists", name.getError().toString());

        assertEquals(1, db.getAllContainers().getCount());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void addContainerWithAPictureSavesItAndEditShowsIt() {
        // Makes an image capture intent resolve, so the popup's camera entry can start it and
        // takePicture can answer it with a 40 by 30 blue bitmap.
        installCamera();
        ContainersListView list = openContainers();
        popup(list, R.id.add_container_new, R.id.add_container_item_camera);
        takePicture(list, picture(Color.BLUE));
        AddContainerAsCameraOrGallery add = follow(AddContainerAsCameraOrGallery.class);
        assertTrue(((ImageView) find(add, R.id.add_container_image)).getDrawable() instanceof BitmapDrawable);

        ((EditText) find(add, R.id.add_container_name)).setText("Shoebox");
        shadowOf(add).clickMenuItem(R.id.add_item_save);

        String id = db.getContainerId("Shoebox");
        Cursor row = db.getContainer(id);
        String path = row.getString(row.getColumnIndex("container_image_path"));
        // The picture is expected to be written to the app's files directory under the container's
        // name.
        assertEquals(new File(app.getFilesDir(), "Shoebox").getAbsolutePath(), path);
        assertNotNull(imageOperations.getImageBitmap(app, path));
        // A new containers list is opened, and its edit button is expected to start EditContainer
        // with the stored picture loaded.
        row(find(openContainers(), R.id.containersListView), 0).findViewById(R.id.editContainerBtn).performClick();
        assertNotNull(follow(EditContainer.class).conImgBitmap);
    }

    @Test
    public void editContainerStoresTheChangesAndARenameKeepsThePicture() {
        // The picture is saved first so that its path can be stored with the container.
        String path = imageOperations.saveToInternalStorage(app, picture(Color.GREEN), "Box");
        db.addContainer("Box", "-1", db.getLocationId("Garage"), null, null, path);
        ContainersListView list = openContainers();
        row(find(list, R.id.containersListView), 0).findViewById(R.id.editContainerBtn).performClick();
        // Built as a controller rather than through follow, so the same form can be paused and
        // resumed after visiting the locations screen.
        ActivityController<EditContainer> form =
                Robolectric.buildActivity(EditContainer.class, nextStarted()).setup().visible();
        EditContainer edit = form.get();
        EditText name = find(edit, R.id.add_container_name);
        // Up starts the containers list, but the test keeps working the same form object
        // afterwards.
        shadowOf(edit).clickMenuItem(android.R.id.home);
        assertEquals(ContainersListView.class.getName(), nextStarted().getComponent().getClassName());

        name.setText("");
        shadowOf(edit).clickMenuItem(R.id.add_item_save);
        assertEquals("Enter Container Name", name.getError().toString());
        assertNotNull(db.getContainerId("Box"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Locations added from the form leave the stored one selected
        edit.viewLocation(null);
        addLocation(follow(ViewLocations.class), "Attic");
        form.pause().resume();
        assertEquals("Garage", ((Spinner) find(edit, R.id.add_container_select_location)).getSelectedItem());

        name.setText("Big box");
        select(find(edit, R.id.add_container_select_location), "Kitchen");
        LinearLayout swatches = find(edit, R.id.containerColorLayout);
        swatches.getChildAt(5).performClick();
        shadowOf(edit).clickMenuItem(R.id.add_item_save);

        String id = db.getContainerId("Big box");
        Cursor row = db.getContainer(id);
        assertEquals(db.getLocationId("Kitchen"), row.getString(row.getColumnIndex("container_location_id")));
        int swatch = app.getResources().getColor(Utilities.getBtnColor(5));
        assertEquals(Integer.toString(swatch), row.getString(row.getColumnIndex("container_color")));
        // After the rename the picture must still load from whatever path the row now holds.
        assertNotNull(imageOperations.getImageBitmap(app, row.getString(row.getColumnIndex("container_image_path"))));

        // follow consumes the containers list intent that the save started.
        ContainersListView back = follow(ContainersListView.class);
        ListView rows = find(back, R.id.containersListView);
        assertEquals("Big box", ((Button) row(rows, 0).findViewById(R.id.conNameBtn)).getText().toString());
    }

    ViewLocations openLocations() {
        AddContainer add = openAddByText();
        add.viewLocation(null);
        return follow(ViewLocations.class);
    }

    /**
     * idle lets the add dialog appear before its name field is filled and the positive button is
     * tapped.
     */
    static void addLocation(ViewLocations screen, String name) {
        shadowOf(screen).clickMenuItem(R.id.add_location_new);
        idle();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.loc_name)).setText(name);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
    }

    /** Taps the rows, then the item of the contextual action bar that this opened. */
    static void actOnRows(ViewLocations screen, int actionId, String... names) {
        ListView rows = find(screen, R.id.locations_listView);
        for (String name : names) {
            // Positions come from the screen's locationNames array. Each click toggles a tick in
            // multi-choice mode, so a name given twice ends up unticked.
            int position = java.util.Arrays.asList(screen.locationNames).indexOf(name);
            rows.performItemClick(rows, position, position);
        }
        // The ListView keeps its action mode and multi-choice callback in private fields, which
        // are read by reflection so the chosen action can be sent as a tap on the contextual bar
        // would send it.
        ActionMode mode = ReflectionHelpers.getField(rows, "mChoiceActionMode");
        ActionMode.Callback callback = ReflectionHelpers.getField(rows, "mMultiChoiceModeCallback");
        callback.onActionItemClicked(mode, mode.getMenu().findItem(actionId));
        idle();
    }

    @Test
    public void locationsAreAddedRenamedAndDeleted() {
        ViewLocations screen = openLocations();
        addLocation(screen, "Attic");
        assertTrue(db.locationFound("Attic"));
        // Nine rows: the eight expected at the start plus Attic.
        assertEquals(9, ((ListView) find(screen, R.id.locations_listView)).getCount());

        // Ticked, then unticked: only Attic is ticked when Edit is tapped
        actOnRows(screen, R.id.editLocation, "Attic", "Kitchen", "Kitchen");
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit_loc_name)).setText("Loft");
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(db.locationFound("Loft"));
        assertFalse(db.locationFound("Attic"));
        assertTrue(db.locationFound("Kitchen"));

        // Garden is listed twice and so ends unticked; only Loft and Patio are deleted, taking
        // nine rows down to seven.
        actOnRows(screen, R.id.deleteLocation, "Loft", "Garden", "Patio", "Garden");
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertFalse(db.locationFound("Loft"));
        assertFalse(db.locationFound("Patio"));
        assertTrue(db.locationFound("Garden"));
        assertEquals(7, ((ListView) find(screen, R.id.locations_listView)).getCount());

        // Passes every remaining name once; no container exists in this test, so every location
        // can be deleted.
        actOnRows(screen, R.id.deleteLocation, screen.locationNames);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, ((ListView) find(screen, R.id.locations_listView)).getCount());
    }

    @Test
    public void locationsRefuseAnEmptyOrTakenNameAndKeepOneInUse() {
        addContainer("Bin", null);
        ViewLocations screen = openLocations();
        // Both the empty and the taken name are refused with a toast, and the count stays at
        // eight.
        addLocation(screen, "");
        assertEquals("Empty Location!", ShadowToast.getTextOfLatestToast());
        addLocation(screen, "Garage");
        assertEquals("Location exists!", ShadowToast.getTextOfLatestToast());
        assertEquals(8, db.getAllLocations().getCount());

        // Bin sits in Garage because addContainer puts it there, so the delete is refused with a
        // toast and no dialog is confirmed.
        actOnRows(screen, R.id.deleteLocation, "Garage");
        assertEquals("Move containers from 'Garage' to somewhere else and then delete.",
                ShadowToast.getTextOfLatestToast());
        assertTrue(db.locationFound("Garage"));
    }

    @Test
    public void deleteContainerRemovesItAndItsItems() {
        addContainer("Bin", null);
        addItems("Bin", 2);
        ContainersListView list = openContainers();
        // Deleting a container after the confirmation is expected to take its two items with it.
        row(find(list, R.id.containersListView), 0).findViewById(R.id.deleteContainerBtn).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);

        assertEquals(0, db.getAllContainers().getCount());
        assertEquals(0, db.getAlItems().getCount());
    }
}
