/*
 * Lets the user edit a stored container's name, location and color. onCreate loads the current
 * values from dbUtilities, fills the name field and builds the location spinner. It also adds the
 * 16 color buttons, then shows the saved image if one loads. onResume reselects the stored
 * location each time the screen comes back, and onClick keeps selectedColor matched to the one
 * outlined button. Saving checks the name, updates the row, renames the image from the old name to
 * the new one and returns to ContainersListView.
 */
package com.lannonia.stufforganizer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

public class EditContainer extends ActionBarActivity implements View.OnClickListener {

    LinearLayout llayout, location_layout, img_name_desc_layout, color_layout;
    Context context;
    Spinner locSpinner;
    ArrayAdapter<String> containers;
    EditText edConNameTxt;
    Button[] colorBtns;
    /**
     * oldCName and oldLocName hold the values loaded in onCreate: save compares against oldCName
     * so an unchanged name is allowed, and onResume selects oldLocName. selectedColor is the color
     * int written as a decimal string, the same form the stored color is compared in.
     */
    String imagePath, oldCName, containerId, locId, oldLocName, oldColor, selectedColor;
    Cursor containerData;
    Bitmap conImgBitmap;
    /**
     * Opened in onCreate and closed in onDestroy, so every database call in between uses this one
     * instance.
     */
    dbUtilities dbutilities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_container);

        img_name_desc_layout = (LinearLayout) findViewById(R.id.add_container_llayout1);
        location_layout = (LinearLayout) findViewById(R.id.add_container_llayout3);

        //Get container id
        containerId = getIntent().getExtras().getString("containerId");
        edConNameTxt  = (EditText) findViewById(R.id.add_container_name);

        //For back nav key in action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = getApplicationContext();

        //this gets screen touch event and hides soft kbd if its open
        RelativeLayout parent = (RelativeLayout) findViewById(R.id.parentLayout);
        parent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager)   getSystemService(Context.INPUT_METHOD_SERVICE);
                View focused = getCurrentFocus();
                if (focused != null) {
                    imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                }
                // Returning true consumes the touch, so the parent layout keeps receiving the rest
                // of the gesture.
                return true;
            }
        });

        //get existing container details
        dbutilities = new dbUtilities(context);
        dbutilities.open();
        containerData = dbutilities.getContainer(containerId);

        // getString is called without moving the cursor first, which relies on getContainer
        // returning it already on the container's row.
        String cName        = containerData.getString(containerData.getColumnIndex("container_name"));
        oldCName     = cName;
        imagePath   = containerData.getString(containerData.getColumnIndex("container_image_path"));
        locId       = containerData.getString(containerData.getColumnIndex("container_location_id"));
        // The location is kept by name because the spinner adapter holds names, and onResume finds
        // the position by this name.
        oldLocName  = dbutilities.getLocationName(locId);
        edConNameTxt.setText(cName);

        //initialize locations spinner
        llayout = (LinearLayout) findViewById(R.id.add_container_llayout3);
        // onResume rebuilds this adapter and looks up the old location's position in its own.
        containers = ContainerOperations.populateLocations(context, llayout);

        //select color for container
        setContainerColor();
        // Closed only after setContainerColor, which still reads the color column from this
        // cursor.
        containerData.close();

        //set image if exists
        if (imagePath != null) {
            // If no bitmap comes back, conImgBitmap stays null and the image view below is left
            // unchanged.
            conImgBitmap = imageOperations.getImageBitmap(context, imagePath);
        }

        if (conImgBitmap != null) {
            ImageView itemImage = (ImageView) findViewById(R.id.add_container_image);
            itemImage.setImageBitmap(conImgBitmap);
            itemImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * This also runs when coming back from ViewLocations, so the list is rebuilt to include new
     * locations, and the stored location is looked up in the rebuilt list. Every resume resets the
     * selection to the stored location. getPosition gives -1 when that name is not in the adapter.
     */
    @Override
    public void onResume(){
        super.onResume();
        //Repopulates locations
        containers = ContainerOperations.populateLocations(context, location_layout);

        //Select old location in spinner
        int containerPos = containers.getPosition(oldLocName);
        // llayout and location_layout were both looked up with the same view id, so the spinner is
        // found in the layout that was just repopulated.
        locSpinner = (Spinner) llayout.findViewById(R.id.add_container_select_location);
        locSpinner.setSelection(containerPos);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dbutilities.close();
    }

    public void setContainerColor(){
        oldColor = containerData.getString(containerData.getColumnIndex("container_color"));

        // One button per color index passed to Utilities.getBtnColor; onClick walks the same 16
        // indexes.
        colorBtns = new Button[16];
        HorizontalScrollView hor = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        // If the scroll view is missing, no buttons are created, colorBtns holds only nulls and
        // color_layout stays unset.
        if(hor != null) {
            color_layout = (LinearLayout) hor.findViewById(R.id.containerColorLayout);
            // Size and margins are in pixels: each swatch is 40 by 40, with 10 pixels to its right
            // and below it.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(40, 40);
            layoutParams.setMargins(0, 0, 10, 10);
            for(int i = 0; i < 16; i++) {
                colorBtns[i] = new Button(context);
                int conColor = Utilities.getBtnColor(i);
                colorBtns[i].setBackgroundResource(conColor);
                colorBtns[i].setOnClickListener(this);
                color_layout.addView(colorBtns[i], layoutParams);
            }
            //Finds current color
            for(int i = 0; i < 16; i++) {
                // The cast relies on each color resource giving a ColorDrawable. Its int color is
                // turned into a decimal string so it can be compared with the stored text.
                ColorDrawable cBack = (ColorDrawable)colorBtns[i].getBackground();
                String col = Integer.toString(cBack.getColor());

                // For example, a stored "-16776961" matches the button whose color int is
                // -16776961. That button gets a 5 px dark gray outline and selectedColor is set.
                // If nothing matches, no button is outlined and selectedColor stays unset until a
                // click.
                if (oldColor.equals(col)) {
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setShape(GradientDrawable.RECTANGLE);
                    drawable.setStroke(5, Color.DKGRAY);
                    drawable.setColor(cBack.getColor());
                    colorBtns[i].setBackgroundDrawable(drawable);
                    selectedColor = Integer.toString(cBack.getColor());
                }
            }

        }
    }

    @Override
    public void onClick(View view) {
        // Every click repaints all 16 buttons: the clicked one gets the outlined background and
        // every other is reset to its plain color resource, so at most one outline shows.
        for (int i = 0; i < 16; i++) {
            if (colorBtns[i] == view) {
                try {
                    // Clicking the button that is already outlined fails this cast, because its
                    // background is now a GradientDrawable; the empty catch then leaves the
                    // outline and selectedColor as they were.
                    ColorDrawable buttonColor = (ColorDrawable) view.getBackground();
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setShape(GradientDrawable.RECTANGLE);
                    drawable.setStroke(5, Color.DKGRAY);
                    drawable.setColor(buttonColor.getColor());
                    view.setBackgroundDrawable(drawable);
                    selectedColor = Integer.toString(buttonColor.getColor());
                } catch (Exception e) {
                }
            } else {
                int color = Utilities.getBtnColor(i);
                colorBtns[i].setBackgroundResource(color);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_container, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.add_item_save) {

            String cName = ContainerOperations.getContainerName(img_name_desc_layout);

            //clear error message when user clicks the edittext
            final EditText edContainerName  = (EditText) img_name_desc_layout.findViewById(R.id.add_container_name);
            // The listener is set again on each save; it clears the error shown below once the
            // field is tapped.
            edContainerName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    edContainerName.setError(null);
                }
            });

            //Fetching selected location name
            final String cLocation = ContainerOperations.getContainerLocation(location_layout);
            // The container stores its location by id, so the spinner's name is turned back into
            // an id before the update.
            final String cLocId = dbutilities.getLocationId(cLocation);

            // An empty name blocks the save without showing any error.
            boolean errorSet = cName.isEmpty();
            //check if container exists
            if (ContainerOperations.isContainerExists(context, cName)) {
                // The existence check also matches this container's own name, so an unchanged name
                // is let through.
                if(!cName.equals(oldCName)){
                    edContainerName.setError("Container exists");
                    errorSet = true;
                }
            }

            if(!errorSet) {
                dbutilities.editContainer(cName, cLocId, selectedColor, containerId);
                //Renames associated image name
                imageOperations.RenameFile(context, oldCName, cName);

                //navigate to ContainersListView activity
                Intent containerLst = new Intent(this, ContainersListView.class);
                // If ContainersListView is already in the task, the activities above it, this one
                // included, are finished.
                containerLst.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(containerLst);
            }
        }

        if(id == android.R.id.home) {
            //navigate to ContainersListView activity
            Intent containerLst = new Intent(this, ContainersListView.class);
            containerLst.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(containerLst);
        }

        // Both branches above still fall through to the superclass call.
        return super.onOptionsItemSelected(item);
    }

    //show, hide locations list
    public void showHideLocations(View view) {
        ContainerOperations.showHideLocations(view, location_layout);
    }

    //show, hide color buttons
    public void showHideColors(View view){
        ContainerOperations.showHideColors(view, color_layout);
    }

    public void viewLocation(View view) {

        //navigate to ViewLocations activity
        Intent viewLoc = new Intent(context, ViewLocations.class);
        // ViewLocations receives "Edit" under "addContainerItemAs"; when the user comes back,
        // onResume rebuilds the location list.
        viewLoc.putExtra("addContainerItemAs", "Edit");
        startActivity(viewLoc);
    }

}
