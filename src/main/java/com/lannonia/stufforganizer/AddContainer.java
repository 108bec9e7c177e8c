/*
 * Builds the form for a new container at run time and stores it on Save. onCreate opens the
 * database and fills a grid with 16 colour swatches, and onResume refills the location list. A
 * swatch click outlines that swatch and records its colour in selectedColor. save checks the name,
 * resolves the location, writes the picture when a subclass has set imageBitmap, inserts the row
 * with any scanned barcode, and then returns to the containers list.
 */
package com.lannonia.stufforganizer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Adds a container: its name, location and colour, on the form of EditContainer. A scan that
 * started this screen hands on its code as the "barcode" extra, which is stored with the
 * container.
 */
public class AddContainer extends ActionBarActivity implements View.OnClickListener {

    /**
     * The application context, shared by the database helper, the swatch buttons and the
     * ContainerOperations calls.
     */
    Context context;
    dbUtilities dbutilities;
    LinearLayout name_layout, location_layout, color_layout;
    /**
     * The swatch index is also the index passed to Utilities.getBtnColor, and the loops in
     * onCreate and onClick both count to 16, so a change in the number of swatches must touch all
     * three places.
     */
    Button[] colorBtns = new Button[16];
    /**
     * Holds the colour int written as a decimal string. Opaque colours have the top bit set, so
     * they come out negative: 0xFFFF0000 is stored as "-65536".
     */
    String selectedColor;
    /**
     * This stays null unless a subclass sets it after super.onCreate, as
     * AddContainerAsCameraOrGallery does. save writes a picture file only when it is set.
     */
    Bitmap imageBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_container);
        context = getApplicationContext();
        dbutilities = new dbUtilities(context);
        // The helper is opened once here and used later by save for the location lookup and the
        // insert.
        dbutilities.open();

        name_layout = (LinearLayout) findViewById(R.id.add_container_llayout1);
        location_layout = (LinearLayout) findViewById(R.id.add_container_llayout3);
        color_layout = (LinearLayout) findViewById(R.id.containerColorLayout);
        // The sizes are in pixels: 40 by 40 with 10 to the right and below. The one params object
        // is shared by all 16 buttons.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(40, 40);
        layoutParams.setMargins(0, 0, 10, 10);
        for (int i = 0; i < 16; i++) {
            colorBtns[i] = new Button(context);
            colorBtns[i].setOnClickListener(this);
            color_layout.addView(colorBtns[i], layoutParams);
        }
        // The first colour is chosen until another is clicked
        onClick(colorBtns[0]);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the locations added in ViewLocations too
        ContainerOperations.populateLocations(context, location_layout);
    }

    /**
     * Outlines the clicked swatch and keeps its colour as the chosen one.
     */
    @Override
    public void onClick(View view) {
        // Each swatch is repainted on every click, so the one outlined before goes back to a plain
        // fill. For example, clicking swatch 3 gives it a 5 px dark grey stroke over its colour,
        // sets selectedColor to that colour, and gives the other 15 plain ColorDrawables.
        for (int i = 0; i < 16; i++) {
            int color = getResources().getColor(Utilities.getBtnColor(i));
            // The test compares references, so a view that is not one of the swatches resets all
            // 16 to plain and leaves selectedColor as it was.
            if (colorBtns[i] == view) {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setStroke(5, Color.DKGRAY);
                drawable.setColor(color);
                view.setBackgroundDrawable(drawable);
                selectedColor = Integer.toString(color);
            } else {
                colorBtns[i].setBackgroundDrawable(new ColorDrawable(color));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_container, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add_item_save) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An empty name returns with no message. A duplicate name puts an error on the name field
     * instead.
     */
    void save() {
        String cName = ContainerOperations.getContainerName(name_layout);
        if (cName.isEmpty()) {
            return;
        }
        // The duplicate check must run before the picture is written, because the file is named
        // after the container. A duplicate name would otherwise overwrite the picture of the
        // container that already exists.
        if (ContainerOperations.isContainerExists(context, cName)) {
            ((EditText) name_layout.findViewById(R.id.add_container_name)).setError("Container exists");
            return;
        }
        String cLocId = dbutilities.getLocationId(
                ContainerOperations.getContainerLocation(location_layout));
        String imagePath = null;
        if (imageBitmap != null) {
            // A failed write leaves imagePath null, so the container is stored without a picture.
            imagePath = imageOperations.saveToInternalStorage(context, imageBitmap, cName);
        }
        // The barcode extra is null unless a scan started this screen.
        dbutilities.addContainer(cName, selectedColor, cLocId,
                getIntent().getStringExtra("barcode"), null, imagePath);

        Intent containerLst = new Intent(this, ContainersListView.class);
        // CLEAR_TOP closes every activity above an existing ContainersListView, this form
        // included, so Back does not lead to the filled-in form.
        containerLst.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(containerLst);
    }

    public void showHideLocations(View view) {
        ContainerOperations.showHideLocations(view, location_layout);
    }

    public void showHideColors(View view) {
        ContainerOperations.showHideColors(view, color_layout);
    }

    public void viewLocation(View view) {
        Intent viewLoc = new Intent(context, ViewLocations.class);
        // Tells ViewLocations that it was opened while adding.
        viewLoc.putExtra("addContainerItemAs", "Add");
        startActivity(viewLoc);
    }
}
