/*
 * Lists the user's containers with search, lets the user add a new container by camera, gallery,
 * barcode scan or typed text, and opens a container's items when its row is tapped. Each resume
 * opens a fresh database helper, reloads the full list and, unless a purchase flag is stored in
 * shared preferences, shows banner and interstitial ads; each pause closes that helper. Adding
 * more than two containers needs the same purchase flag, otherwise a purchase dialog appears.
 * Photos from the camera or gallery come back through onActivityResult, are compressed to JPEG and
 * are handed as bytes to the next screen.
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
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ContainersListView extends ActionBarActivity
        implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, AdapterView.OnItemClickListener {
    /**
     * Only the pick code is compared in onActivityResult; a camera result is handled by its last
     * branch, which takes any other code that carries data.
     */
    private static final int REQUEST_IMAGE_CAPTURE_CONTAINER = 101;
    private static final int REQUEST_IMAGE_PICK_CONTAINER = 102;
    /**
     * Set from the chosen popup entry and passed as an extra to the next add screen, including
     * when a photo result arrives later in onActivityResult.
     */
    public String addContainerItemAs;
    AdRequest adRequest;
    Bitmap imageBitmap;
    Cursor containersList;
    dbUtilities dbutilities;
    boolean isPurchased;

    AdView mAdView;
    Context context;
    ListView containersListView;
    GridView itemsInContainerGridView;
    SearchView searchView;
    // Used for billing information
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    boolean isAppPurchased = false;
    static final String ITEM_SKU = "stuff_organizer";
    /**
     * While false, populateContainers installs each new adapter on the list; nothing in this class
     * sets it to true.
     */
    boolean isGridLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_containers_list_view);
        // This application context is reused below for the database, the adapters and starting
        // activities, which is why onItemClick adds FLAG_ACTIVITY_NEW_TASK.
        context = getApplicationContext();
        LinearLayout parent = (LinearLayout) findViewById(R.id.lstViewLayout);
        // This method is used to hide keyboard when clicked anywhere on layout
        parent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View focused = getCurrentFocus();
                if (focused != null) {
                    imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                }
                // Returning true consumes the touch on the parent after hiding the keyboard.
                return true;
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = (SearchView) findViewById(R.id.itemsContainersSearchView);
        // Shown expanded, so the query field is visible without tapping an icon first.
        searchView.setIconifiedByDefault(false);

        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);

        /*
         * keeps the search view from taking focus on start
         */
        searchView.setFocusable(false);


        containersListView = (ListView) findViewById(R.id.containersListView);


    }

    @Override
    public void onResume() {
        super.onResume();
        // A new helper is opened on every resume because onPause closes the previous one.
        dbutilities = new dbUtilities(context);
        dbutilities.open();

        containersList = dbutilities.getAllContainers();
        populateContainers(containersList);
        // The cursor can be closed at once because populateContainers copies its rows into a list
        // before returning.
        containersList.close();

        // An interstitial is requested on every resume but is shown only through the listener
        // below, which is attached only when no purchase is recorded.
        final InterstitialAd mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequestInter = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequestInter);

        // Look up the AdView as a resource and load a request.
        mAdView = (AdView) this.findViewById(R.id.adView);
        adRequest = new AdRequest.Builder()
                .addTestDevice("DA6D67BB42EF65A9A3D2F0C22CF20575").build();
        mAdView.loadAd(adRequest);
        // Hidden first and made visible below only when the purchase flag is false, so purchasers
        // do not see the banner even though it was loaded.
        mAdView.setVisibility(View.INVISIBLE);
        SharedPreferences sharedPref = context.getSharedPreferences(getString(R.string.preference_file_key), 32768);
        // The flag defaults to false, so a missing preference counts as not purchased.
        boolean purchased = sharedPref.getBoolean(getString(R.string.app_purchase_str), false);
        if (!purchased) {
            mAdView.setVisibility(View.VISIBLE);

            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.show();
                }


            });

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume opens the database again
        dbutilities.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_containers_list_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.add_container_new) {
            Cursor containersList = dbutilities.getAllContainers();
            ArrayList<RowContainersList> allContainers = dbutilities.getAllContainers(context, containersList);
            // Free users may hold up to two containers: with 0 or 1 existing the popup opens
            // directly, and with 2 or more the purchase flag decides.
            if (allContainers.size()<2) { //for allowing for no-purchasers to add upto 2 containers
                // The action bar item's own view anchors the popup.
                View view = (View) findViewById(id);
                showContainerPopup(view);
            }else{
                // to check whether it has been purchased
                SharedPreferences sharedPref = context.getSharedPreferences(getString(R.string.preference_file_key), 32768);
                // isAppPurchased is false in this class, so this default matches the one used in
                // onResume.
                boolean purchased = sharedPref.getBoolean(getString(R.string.app_purchase_str), isAppPurchased);
                //if purchase flag set then allow adding containers
                if (purchased) {
                        View view = (View) findViewById(id);
                        showContainerPopup(view);
                }else {
                    // app needs to be purchased to add more containers
                    PurchaseDialogFragment purchaseDialog = PurchaseDialogFragment.newInstance("donothing");
                    purchaseDialog.show(getFragmentManager(), "Purchase");
                }
            }
        }
        if (id == android.R.id.home) {

            NavUtils.navigateUpFromSameTask(this);

        }
        // Both branches fall through to the superclass call, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    public void showContainerPopup(View view) {
        PopupMenu popup = new PopupMenu(getApplicationContext(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_add_item_container_popup, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Camera and gallery choices come back through onActivityResult; scan and text
                // choices start their screens directly, with the mode string as an extra.
                switch (item.getItemId()) {
                    case R.id.add_container_item_camera:
                        addContainerItemAs = getResources().getString(R.string.add_container_item_camera);
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        try {
                            // If no camera app can handle the intent, nothing is started and the
                            // popup simply closes.
                            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE_CONTAINER);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;

                    case R.id.add_container_item_scan:
                        addContainerItemAs = getResources().getString(R.string.add_container_item_scan);
                        //following calls activity for to scan item
                        Intent startScannerActivity = new Intent(ContainersListView.this, ScannerActivity.class);
                        startScannerActivity.putExtra("addContainerItemAs", addContainerItemAs);
                        startScannerActivity.putExtra("scanContainer", true);
                        ContainersListView.this.startActivity(startScannerActivity);

                        break;
                    case R.id.add_container_item_text:
                        addContainerItemAs = getResources().getString(R.string.add_container_item_text);
                        Intent startAddContainer = new Intent(ContainersListView.this, AddContainer.class);
                        startAddContainer.putExtra("addContainerItemAs", addContainerItemAs);
                        ContainersListView.this.startActivity(startAddContainer);
                        break;
                    case R.id.add_container_item_gallery:
                        // Gallery picks send the camera mode string, so the next screen gets the
                        // same mode for both image sources.
                        addContainerItemAs = getResources().getString(R.string.add_container_item_camera);
                        Intent pickPictureIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        pickPictureIntent.setType("image/*");
                        if (pickPictureIntent.resolveActivity(context.getPackageManager()) != null) {
                            startActivityForResult(pickPictureIntent, REQUEST_IMAGE_PICK_CONTAINER);
                        }

                        break;
                    default:
                        break;
                }
                // Returning false reports the click as not consumed.
                return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 999 is handled as the purchase flow: a successful result shows a
        // confirmation toast, then initialises Utilities with the application context and has it
        // write shared preferences.
        if (requestCode == 999) {
            if (resultCode == RESULT_OK) {
                Toast toast = Toast.makeText(context, "You have successfully bought StOr. Now create unlimited containers and items!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();


                Context ctx = getApplicationContext();
                Utilities.init(ctx);
                Utilities.writeSharedPref(ctx);
            }
        } else if (requestCode == REQUEST_IMAGE_PICK_CONTAINER) {
            if (data != null) {
                Uri uri = data.getData();
                try {
                    // Loads the full-size picked image; an IOException leaves imageBitmap null,
                    // and then no screen is started.
                    imageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                } catch (IOException e) {
                    e.printStackTrace();
                    imageBitmap = null;
                }
                if (imageBitmap != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Quality 100 keeps the JPEG as close to the bitmap as the format allows. The
                    // bytes travel as an intent extra, so a large picture makes a large extra.
                    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    // An empty array means compression produced nothing, so no screen is opened.
                    if (byteArray.length != 0) {
                        Intent startAddContainerAsCam = new Intent(context, AddContainerAsCameraOrGallery.class);
                        startAddContainerAsCam.putExtra("addContainerItemAs", addContainerItemAs);
                        startAddContainerAsCam.putExtra("cameraImg", byteArray);
                        startActivity(startAddContainerAsCam);
                    }
                }
            }
        } else if (data != null) {

            // Any other request code that carries data, the camera capture included, ends up here.
            // A capture returns a small thumbnail in the "data" extra, and a missing extras bundle
            // throws, which is caught below.
            try {
                imageBitmap = (Bitmap) data.getExtras().get("data");
                if (imageBitmap != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] byteArray = stream.toByteArray();

                    if (byteArray.length != 0) {
                        Intent startAddContainerAsCam = new Intent(context, AddContainerAsCameraOrGallery.class);
                        startAddContainerAsCam.putExtra("addContainerItemAs", addContainerItemAs);
                        startAddContainerAsCam.putExtra("cameraImg", byteArray);
                        startActivity(startAddContainerAsCam);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onBackPressed() {
        // To go to Main Activity when clicked on BackBtn of phone
        Intent backBtn = new Intent(this, MainActivity.class);
        // CLEAR_TOP returns to an existing MainActivity by finishing the activities above it
        // instead of stacking a new one; the default back behaviour is never called.
        backBtn.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(backBtn);
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting shows exactly the matches, even when there are none, unlike
        // onQueryTextChange.
        Cursor containersC = dbutilities.searchContainer(query);
        populateContainers(containersC);
        containersC.close();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String queryText) {
        Cursor containersC;
        //to check if dbutilities obj exists
        if (dbutilities == null) {
            dbutilities = new dbUtilities(context);
            dbutilities.open();
        }
        //if user cleares out the seach results,populate with all items
        if (queryText.isEmpty()) {
            containersC = dbutilities.getAllContainers();
        } else {
            containersC = dbutilities.searchContainer(queryText);
        }
        // A query with no matches, for example "xyz", shows the full list again instead of an
        // empty one.
        if (containersC.getCount() == 0) {
            containersC.close();
            containersC = dbutilities.getAllContainers();
        }

        populateContainers(containersC);
        containersC.close();
        return false;
    }

    @Override
    public boolean onClose() {
        return false;
    }

    public void populateContainers(Cursor containersList) {
        // Callers close the cursor once this returns, so its rows must be copied into the list
        // here.
        ArrayList<RowContainersList> allContainers = dbutilities.getAllContainers(context, containersList);
        AdpAllContainers myCAdp = new AdpAllContainers(context, allContainers, getFragmentManager());
        myCAdp.notifyDataSetChanged();
        if (!isGridLoaded) {
            containersListView.setAdapter(myCAdp);
            containersListView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the row from the list's current adapter, so the position matches the list as
        // shown, filtered or not.
        RowContainersList rowItem = (RowContainersList) containersListView.getItemAtPosition(position);
        String cName = rowItem.getContainerName();
        Intent itemsInCon = new Intent(context, ItemsInContainer.class);
        itemsInCon.putExtra("containerName", cName);
        // Needed because context is the application context, which cannot start an activity
        // without this flag.
        itemsInCon.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(itemsInCon);
    }

}
