/*
 * Lists the items stored in one container, named by the containerName extra, and has an action-bar
 * entry for adding more. onResume reloads the list from the database every time the screen
 * returns, and tapping a row opens the item detail screen with that row's fields as extras. Adding
 * is free while the container holds fewer than five items; after that a stored purchase flag is
 * needed, and without it a purchase dialog appears. The add popup starts camera, gallery, scanner
 * or text entry, and onActivityResult turns camera or gallery images into JPEG bytes for the
 * add-item screen. The database helper is opened in onCreate and onResume and closed in onStop.
 */
package com.lannonia.stufforganizer;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ItemsInContainer extends ActionBarActivity {

    /**
     * Used by the lifecycle methods and listeners; it can be used only between an open call and
     * onStop's close.
     */
    dbUtilities dbutilities;
    ArrayList<RowItemIncontainer> allitems;
    /**
     * containerName comes from the launching intent; onResume looks up containerId from it, and
     * the add-item limit check uses that id.
     */
    String containerName, containerId;
    Context context;
    Bitmap imageBitmap;
    /**
     * These request codes route results in onActivityResult, which also handles 999 as the
     * purchase result.
     */
    private static final int REQUEST_IMAGE_CAPTURE_ITEM = 101;
    private static final int REQUEST_IMAGE_PICK_ITEM = 102;
    public String addContainerItemAs;

    IInAppBillingService mService;
    ServiceConnection mServiceConn;

    static final String ITEM_SKU = "stuff_organizer";
    boolean isPurchased;

    String itemQty, itemPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The helper is created and opened before super.onCreate, so it already exists during the
        // first lifecycle pass.
        context = this.getApplicationContext();
        dbutilities = new dbUtilities(context);
        dbutilities.open();


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items_in_container);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void onResume(){
        super.onResume();
        // Reopens the helper that onStop closed, because returning from the detail or add screens
        // goes through onStop and then onResume.
        dbutilities.open();

        // The launching intent must carry containerName; the id, the title and the item list are
        // all derived from it.
        containerName = getIntent().getExtras().getString("containerName");
        containerId = dbutilities.getContainerId(containerName);
        getSupportActionBar().setTitle(containerName);
        Cursor allItemsInContainer = dbutilities.getAlItemsFromContainer(dbutilities.getContainerId(containerName));
        // The cursor is turned into row objects here, so it can be closed at the end of the method
        // while the adapter keeps the list.
        allitems = dbutilities.getItemsInContainerFromCursor(context, allItemsInContainer, containerName);

        final ListView itemsInContainerListView = (ListView) findViewById(R.id.itemsInContainerListView);
        final AdpItemsInContainer myCAdp = new AdpItemsInContainer(getApplicationContext(), allitems);
        myCAdp.notifyDataSetChanged();
        itemsInContainerListView.setAdapter(myCAdp);
        // Each tap sends the row's stored fields to ViewItem; isParentItemsListView false tells it
        // the caller is one container's list, not the full item list.
        itemsInContainerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RowItemIncontainer currRow = (RowItemIncontainer) itemsInContainerListView.getItemAtPosition(position);

                String idTxt = currRow.getItemId();
                String nameTxt = currRow.getItemName();
                String descTxt = currRow.getItemDesc();
                String priceTxt = currRow.getItemPrice();
                String qtyTxt = currRow.getItemQty();
                String itemImagePathTxt = currRow.getItemImagePath();
                String containerName = currRow.getContainerName();
                Intent itemDetails = new Intent(getApplicationContext(), ViewItem.class);
                itemDetails.putExtra("idTxt", idTxt);
                itemDetails.putExtra("nameTxt", nameTxt);
                itemDetails.putExtra("isParentItemsListView", false);
                itemDetails.putExtra("descTxt", descTxt);

                itemDetails.putExtra("itemImgPath", itemImagePathTxt);
                itemDetails.putExtra("containerName", containerName);
                itemDetails.putExtra("itemPrice", priceTxt);
                itemDetails.putExtra("itemQty", qtyTxt);

                startActivity(itemDetails);
            }
        });
        allItemsInContainer.close();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_items_in_container, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Example: with 4 items in the container the popup opens directly. With 5 or more, the
        // purchase flag in shared preferences decides; it defaults to false, so a fresh install
        // sees the purchase dialog.
        if(id == R.id.add_item_new){
            Cursor allitems = dbutilities.getAlItemsFromContainer(containerId);
            if(allitems.getCount() < 5){
                View view = findViewById(id);
                showItemPopup(view);
            }
            else {
                SharedPreferences sharedPref = context.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_APPEND);

                boolean purchased = sharedPref.getBoolean(getString(R.string.app_purchase_str), false);
                if (purchased) {
                    View view = findViewById(id);
                    showItemPopup(view);
                } else {
                    PurchaseDialogFragment purchaseDialog = PurchaseDialogFragment.newInstance("donothing");
                    purchaseDialog.show(getFragmentManager(), "Purchase");
                }
            }
        }

        // The add entry is not reported as consumed; every selection also reaches the superclass
        // handler.
        return super.onOptionsItemSelected(item);
    }
    public void showItemPopup(View view){
        PopupMenu popup = new PopupMenu(context, view);

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_add_item_container_popup, popup.getMenu());
        popup.show();

        //handling menu item clicks:
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    // A camera result returns under REQUEST_IMAGE_CAPTURE_ITEM. The scan and text
                    // options pass the container name so the new item goes into this container,
                    // and the scan sends scanContainer false.
                    case R.id.add_container_item_camera:
                        addContainerItemAs = getResources().getString(R.string.add_container_item_camera);
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
                            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE_ITEM);
                        }
                        break;
                    case R.id.add_container_item_scan:
                        addContainerItemAs = getResources().getString(R.string.add_container_item_scan);
                        Intent startScannerActivity = new Intent(context, ScannerActivity.class);
                        startScannerActivity.putExtra("addContainerItemAs", addContainerItemAs);
                        startScannerActivity.putExtra("scanContainer", false);
                        startScannerActivity.putExtra("containerName", containerName);
                        startActivity(startScannerActivity);
                        break;
                    case R.id.add_container_item_text:
                        addContainerItemAs = getResources().getString(R.string.add_container_item_text);
                        Intent startAddItem = new Intent(context, AddItem.class);
                        startAddItem.putExtra("addContainerItemAs", addContainerItemAs);
                        startAddItem.putExtra("containerName", containerName);
                        startActivity(startAddItem);
                        break;
                    // The gallery option stores the same camera label, so the add-item screen gets
                    // the same addContainerItemAs value for camera and gallery images; the picker
                    // accepts any image type.
                    case R.id.add_container_item_gallery:
                        addContainerItemAs = getResources().getString(R.string.add_container_item_camera);
                        Intent pickPictureIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        pickPictureIntent.setType("image/*");
                        if (pickPictureIntent.resolveActivity(context.getPackageManager()) != null) {
                            startActivityForResult(pickPictureIntent, REQUEST_IMAGE_PICK_ITEM);
                        }
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always opens the container list with FLAG_ACTIVITY_CLEAR_TOP. If that list is
        // already in the task, the screens above it are finished, this one included;
        // super.onBackPressed is not called.
        Intent backBtn = new Intent(this, ContainersListView.class);
        backBtn.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(backBtn);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result except a cancel is processed, including codes other than RESULT_OK.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case REQUEST_IMAGE_CAPTURE_ITEM:
                    if (data != null) {
                        // The thumbnail from the data extra is compressed to JPEG at quality 100.
                        // An empty byte array is dropped; otherwise the bytes go to the add-item
                        // screen with the container name.
                        imageBitmap = (Bitmap) data.getExtras().get("data");
                        if (imageBitmap != null) {
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();


                            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            byte[] byteArray = stream.toByteArray();
                            if (byteArray.length != 0) {
                                Intent startAddItemAsCam = new Intent(context, AddItemAsCameraOrGallery.class);
                                startAddItemAsCam.putExtra("addContainerItemAs", addContainerItemAs);
                                startAddItemAsCam.putExtra("cameraImg", byteArray);
                                startAddItemAsCam.putExtra("containerName", containerName);
                                startActivity(startAddItemAsCam);
                            }
                        }
                    }
                    break;
                case REQUEST_IMAGE_PICK_ITEM:
                    if (data != null) {
                        // A gallery pick returns a content URI, not a bitmap, so the full image is
                        // decoded through the content resolver. If reading fails, imageBitmap
                        // stays null and nothing is started.
                        Uri uri = data.getData();
                        try {
                            imageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        } catch (IOException e) {
                            e.printStackTrace();
                            imageBitmap = null;
                        }

                        if(imageBitmap != null) {
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            byte[] byteArray = stream.toByteArray();
                            if(byteArray.length != 0) {
                                Intent startAddItemAsCam = new Intent(context, AddItemAsCameraOrGallery.class);
                                startAddItemAsCam.putExtra("addContainerItemAs", addContainerItemAs);
                                startAddItemAsCam.putExtra("cameraImg", byteArray);
                                startAddItemAsCam.putExtra("containerName", containerName);
                                startActivity(startAddItemAsCam);
                            }
                        }
                    }
                    break;
                // Purchase result: a centred toast is shown, then Utilities is initialised with
                // the application context and writeSharedPref is called.
                case 999:
                    Toast toast = Toast.makeText(context, "You have successfully bought StOr. Now create unlimited containers and items!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    Context ctx = getApplicationContext();
                    Utilities.init(ctx);
                    Utilities.writeSharedPref(ctx);
                    break;
                default:
                    // Any other request code is handled like a camera capture: if the result holds
                    // a data bitmap, it goes to the add-item screen the same way.
                    if (data != null) {
                        imageBitmap = (Bitmap) data.getExtras().get("data");
                        if (imageBitmap != null) {
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();


                            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            byte[] byteArray = stream.toByteArray();
                            if (byteArray.length != 0) {
                                Intent startAddItemAsCam = new Intent(context, AddItemAsCameraOrGallery.class);
                                startAddItemAsCam.putExtra("addContainerItemAs", addContainerItemAs);
                                startAddItemAsCam.putExtra("cameraImg", byteArray);
                                startAddItemAsCam.putExtra("containerName", containerName);
                                startActivity(startAddItemAsCam);
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This close pairs with the open in onResume; the open from onCreate is also released only
        // here.
        dbutilities.close();
    }

}
