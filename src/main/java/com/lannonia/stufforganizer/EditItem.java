/*
 * Edits a stored item's name, description, container, quantity and price, pre-filled from intent
 * extras and written back through dbUtilities. onCreate fills the fields and selects the current
 * container in the spinner. It also wires two text watchers that recompute the total and keep
 * edit_itemQty and edit_itemPrice current. Saving into the same container always goes through. A
 * move to another container goes through only if the target holds fewer than 5 items or the
 * purchase flag in shared preferences is set; otherwise a purchase dialog is shown. After a save
 * the item's image is renamed and ViewItem is started with CLEAR_TOP.
 */
package com.lannonia.stufforganizer;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

public class EditItem extends ActionBarActivity {

    LinearLayout img_name_desc_layout, container_layout;
    RelativeLayout editRelLayout;
    Context context;
    static final String ITEM_SKU = "stuff_organizer";
    Bitmap itemBitmap;
    Spinner spinner;
    boolean isParentItemsListView, isPurchased;
    ArrayAdapter<String> containers;
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    EditText price, quantity, total_price;
    /**
     * itemName and containerId keep the values loaded in onCreate; save passes them to editItem
     * with the new ones and renames the image from itemName.
     */
    String   itemId, itemName, itemDesc, itemContainerId, itemImgPath, quant, containerName,
            containerId, containerColor, newItemName, newItemDesc, newItemContainer;
    /**
     * The text watchers overwrite these with the price and quantity fields, which onCreate fills
     * from the "itemPrice" and "itemQty" extras.
     */
    String edit_itemQty = "1";
    String edit_itemPrice = "0.0";

    /**
     * Opened in onCreate and closed in onDestroy; every save uses this instance.
     */
    dbUtilities dbutil;
    TextView txtName, txtDesc, txtContainerName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_item);

        img_name_desc_layout = (LinearLayout) findViewById(R.id.edit_item_llayout1);
        editRelLayout = (RelativeLayout) findViewById(R.id.editContainerRelLayout);
        container_layout = (LinearLayout) editRelLayout.findViewById(R.id.edit_item_cam_container_layout);
        price = (EditText) findViewById(R.id.edit_price);
        quantity = (EditText) findViewById(R.id.edit_quantity);
        total_price = (EditText) findViewById(R.id.edit_total_price);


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
                // Returning true consumes the touch, so the parent keeps getting the rest of the
                // gesture.
                return true;
            }
        });

        //get preloaded item data
        dbutil = new dbUtilities(context);
        dbutil.open();

        itemId = getIntent().getExtras().getString("itemId");
        itemName = getIntent().getExtras().getString("itemName");
        itemDesc = getIntent().getExtras().getString("itemDesc");
        itemImgPath = getIntent().getExtras().getString("itemImagePath");
        containerName = getIntent().getExtras().getString("itemContainerName");
        isParentItemsListView = getIntent().getBooleanExtra("isParentItemsListView", false);

        // The extras name the container rather than give its id, so the id is looked up here; save
        // compares the newly chosen container's id with it to tell whether the item is moving.
        containerId = dbutil.getContainerId(containerName);

        txtName = (TextView) findViewById(R.id.add_edit_item_name);
        txtDesc = (TextView) findViewById(R.id.add_edit_item_desc);
        txtName.setText(itemName);
        txtDesc.setText(itemDesc);

        // set image if item contains saved image
        if (itemImgPath != null) {
            itemBitmap = imageOperations.getImageBitmap(context, itemImgPath);
        }

        if (itemBitmap != null) {
            ImageView itemImage = (ImageView) findViewById(R.id.edit_item_cam_image);
            itemImage.setImageBitmap(itemBitmap);
            itemImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        //initialize containers and set current container as selected
        containers = ItemOperations.populateContainers(context, container_layout);
        // getPosition returns -1 if the name is not in the rebuilt adapter.
        int containerPos = containers.getPosition(containerName);
        spinner = (Spinner) findViewById(R.id.add_edit_item_select_container);
        spinner.setSelection(containerPos);


        // Add TextChangedListener for price edittext
        price.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Both fields are reread on every change, so editing either keeps the stored pair
                // in step; ItemOperations.calculateFinalPrice turns them into the total shown.
                edit_itemQty = quantity.getText().toString();
                edit_itemPrice = price.getText().toString();
                float finalp = ItemOperations.calculateFinalPrice(edit_itemQty, edit_itemPrice);
                total_price.setText(Float.toString(finalp));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Add TextChangedListener for quantity edittext
        quantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Same update as the price watcher, so a change to either field refreshes both
                // stored strings and the total.
                edit_itemQty = quantity.getText().toString();
                edit_itemPrice = price.getText().toString();
                float finalp = ItemOperations.calculateFinalPrice(edit_itemQty, edit_itemPrice);
                total_price.setText(Float.toString(finalp));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // These calls come after both watchers are attached, so each setText fires a watcher that
        // copies the extras into edit_itemQty and edit_itemPrice and fills the total. Set before
        // the watchers, the total field would stay empty.
        price.setText(getIntent().getExtras().getString("itemPrice"));
        quantity.setText(getIntent().getExtras().getString("itemQty"));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.add_item_save) {

            newItemName = ItemOperations.getItemName(img_name_desc_layout);
            // An empty name returns without saving and without any message.
            if (newItemName.isEmpty()) {
                return true;
            }
            newItemDesc = ItemOperations.getItemDesc(img_name_desc_layout);

            newItemContainer = ItemOperations.getItemContainer(container_layout);
            itemContainerId = dbutil.getContainerId(newItemContainer);

            // A different container id means the item is moving, and a move is subject to the
            // 5-item limit below.
            if(!itemContainerId.equals(containerId)){
                Cursor itemsInCon = dbutil.getAlItemsFromContainer(itemContainerId);
                // For example, a target holding 4 items accepts the move, while one holding 5 goes
                // on to the purchase check.
                if(itemsInCon.getCount() < 5){
                    // editItem gets the old name and old container id along with the quantity and
                    // price strings last set by the watchers.
                    dbutil.editItem(itemId, newItemName, newItemDesc, itemContainerId, itemName, containerId, edit_itemQty, edit_itemPrice);
                    //Renames associated image name
                    imageOperations.RenameFile(context, itemName, newItemName);

                    //navigate to ViewItem activity
                    Intent viewItem = new Intent(context, ViewItem.class);
                    viewItem.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(viewItem);
                }else {
                    SharedPreferences sharedPref = context.getSharedPreferences(getString(
                                    R.string.preference_file_key), Context.MODE_APPEND);
                    // The flag reads as false when it has never been written.
                    boolean purchased = sharedPref.getBoolean(getString(R.string.app_purchase_str), false);

                    if (purchased) {
                        dbutil.editItem(itemId, newItemName, newItemDesc, itemContainerId, itemName, containerId, edit_itemQty, edit_itemPrice);
                        //Renames associated image name
                        imageOperations.RenameFile(context, itemName, newItemName);

                        //navigate to ViewItem activity
                        Intent viewItem = new Intent(context, ViewItem.class);
                        viewItem.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(viewItem);
                    } else {
                        // Nothing is saved on this path; the activity stays open with the user's
                        // edits in place.
                        PurchaseDialogFragment purchaseDialog = PurchaseDialogFragment.newInstance("donothing");
                        purchaseDialog.show(getFragmentManager(), "Purchase");
                    }
                }
            }else{
                dbutil.editItem(itemId, newItemName, newItemDesc, itemContainerId, itemName, containerId, edit_itemQty, edit_itemPrice);
                //Renames associated image name
                imageOperations.RenameFile(context, itemName, newItemName);

                //navigate to ViewItem activity
                Intent viewItem = new Intent(context, ViewItem.class);
                viewItem.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(viewItem);
            }


        }

        return super.onOptionsItemSelected(item);
    }

    //show, hide containers list
    public void showHideContainers(View view) {
        ItemOperations.showHideContainers(view, container_layout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 999 is handled. A purchase is recorded with the purchase flag.
        if (requestCode == 999) {
            // Results other than OK and canceled fall through with no toast and no change.
            if (resultCode == RESULT_OK) {//purchase success
                Toast toast = Toast.makeText(context, "You have successfully bought StOr. Now create unlimited containers and items!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                Utilities.writeSharedPref(context);
            } else if (resultCode == RESULT_CANCELED) {//purchase cancel
                Toast toast = Toast.makeText(context, "Purchase cancelled!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dbutil.close();
    }

    //Adds to quantity
    public void edit_addQty(View view){

        try {
            quant = quantity.getText().toString();
            // Text that is not an int, such as an empty field, throws and is only logged;
            // otherwise setText fires the quantity watcher, which recomputes the total.
            int q = Integer.parseInt(quant);
            quant = String.valueOf(q + 1);
            quantity.setText(quant);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //Reduces quantity
    public void edit_reduceQty(View view){

        // The quantity stops at 0. Text that fails to parse leaves the quantity unchanged.
        // setText fires the quantity watcher, which updates the total.
        try{
            quant = quantity.getText().toString();
            int q = Integer.parseInt(quant);
            quant = String.valueOf(Math.max(q - 1, 0));
            quantity.setText(quant);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
