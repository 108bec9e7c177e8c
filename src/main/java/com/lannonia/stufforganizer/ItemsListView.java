/*
 * Activity that lists stored items, either all of them or only those matching a barcode handed
 * over in the launching intent, and narrows the list as the user types in the search view. Each
 * query returns a Cursor from dbUtilities, and populateItems turns it into row objects behind a
 * fresh adapter before the caller closes it. The database helper is opened in onCreate and closed
 * in onDestroy, so the queries run in onResume and in the search callbacks all happen while it is
 * open. Tapping a row copies its fields into intent extras and opens ViewItem, and a camera result
 * is forwarded as JPEG bytes to AddItemAsCameraOrGallery.
 */
package com.lannonia.stufforganizer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ItemsListView extends ActionBarActivity implements
        SearchView.OnQueryTextListener, SearchView.OnCloseListener, AdapterView.OnItemClickListener {

    ListView itemsListView;
    boolean isSearch;
    String barcode;
    public String itemPrice;
    public String itemQty;
    public String addContainerItemAs;
    Bitmap imageBitmap;
    private static final int REQUEST_IMAGE_CAPTURE_ITEM = 101;
    Cursor itemsList;
    Context context;
    dbUtilities dbutilities;
    SearchView searchView;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items_list_view);
        itemsListView = (ListView) findViewById(R.id.newitemsListView);
        // Initiate Ads
        MobileAds.initialize(getApplicationContext(),
                "ca-app-pub-0000000000000000/0000000000");

        // The interstitial is requested once per creation, and the listener below shows it as soon
        // as loading finishes.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                showInterstitial();
            }
        });

        //search view
        searchView = (SearchView) findViewById(R.id.itemsContainersSearchView);
        // Keeps the search field expanded rather than collapsed to an icon, and makes the search
        // view itself non-focusable.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        searchView.setFocusable(false);
        context = getApplicationContext();
        RelativeLayout parent = (RelativeLayout) findViewById(R.id.parentLayout);
        // Touching the background hides the soft keyboard when some view holds focus, and
        // returning true consumes the touch.
        parent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                View focused = getCurrentFocus();
                if (focused != null) {
                    imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                }

                return true;
            }
        });

        // The helper stays open for the whole life of the activity because onResume and every
        // keystroke in the search view query it; onDestroy closes it.
        dbutilities = new dbUtilities(context);
        dbutilities.open();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * isLoaded is checked again so that show is only called on an ad that is ready.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        // The list is rebuilt on every resume, so changes stored while another screen was in front
        // show up on return. The launching intent must carry extras; a missing "isSearch" key
        // reads as false, and when it is true a "barcode" extra is required.
        isSearch = (getIntent().getExtras().getBoolean("isSearch")); //determine if searching by barcode
        if (!isSearch) {
            itemsList = dbutilities.getAlItems();
        } else {
            barcode = getIntent().getExtras().get("barcode").toString();

            itemsList = dbutilities.searchItemByBarcode(barcode);
        }

        // populateItems copies the rows out first, so the cursor can be closed straight after.
        populateItems(itemsList);
        itemsList.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dbutilities.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_items_list_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Reads the bitmap from the result's "data" extra, compresses it to JPEG at quality 100
        // and passes the bytes on; every request code and result code is handled this same way.
        imageBitmap = (Bitmap) data.getExtras().get("data");

        if (imageBitmap != null) {

            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

            byte[] byteArray = stream.toByteArray();

            // An empty byte array opens nothing.
            if (byteArray.length != 0) {

                Intent startAddItemAsCam = new Intent(context, AddItemAsCameraOrGallery.class);
                startAddItemAsCam.putExtra("addContainerItemAs", addContainerItemAs);
                startAddItemAsCam.putExtra("cameraImg", byteArray);
                startActivity(startAddItemAsCam);
            }

        }
    }

    @Override
    public boolean onClose() {
        // Returning false leaves the SearchView to run its default close behaviour.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Submitting runs the same search as typing does, and false lets the SearchView handle the
        // submit as it normally would.
        Cursor itemsC = dbutilities.searchItem(query);
        populateItems(itemsC);
        itemsC.close();

        return false;
    }

    @Override
    public boolean onQueryTextChange(String queryText) {

        Cursor itemsC;

        // An empty query restores the full list, so after typing "ab" and then clearing it the
        // user sees every item again.
        if (queryText.isEmpty()) {

            itemsC = dbutilities.getAlItems();

        } else {
            itemsC = dbutilities.searchItem(queryText);
        }
        populateItems(itemsC);
        itemsC.close(); //need to close after calling populateItems
        return false;
    }

    /**
     * Each call builds a new adapter from the cursor's rows and registers this activity as the
     * click handler again. The caller keeps ownership of the cursor and must close it afterwards.
     */
    public void populateItems(Cursor itemsList) {
        ArrayList<RowItemsInAllContainers> allitems = dbutilities.getAllItemsInAllContainers(context, itemsList);
        AdpItemsInAllContainers myCAdp = new AdpItemsInAllContainers(getApplicationContext(), allitems);
        myCAdp.notifyDataSetChanged();
        itemsListView.setAdapter(myCAdp);
        itemsListView.setOnItemClickListener(this);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String idTxt;
        String nameTxt;
        String descTxt;
        String itemImagePathTxt;
        String containerName;
        String priceTxt;
        String qtyTxt;

        // Rows are RowItemsInAllContainers because that is the list the adapter was built from.
        final RowItemsInAllContainers currRow = (RowItemsInAllContainers) itemsListView
                .getItemAtPosition(position);

        idTxt = currRow.getItemId();
        nameTxt = currRow.getItemName();
        descTxt = currRow.getItemDesc();
        priceTxt = currRow.getItemPrice();
        qtyTxt = currRow.getItemQty();
        itemImagePathTxt = currRow.getItemImagePath();
        containerName = currRow.getContainerName();

        Intent itemDetails = new Intent(context, ViewItem.class);

        itemDetails.putExtra("idTxt", idTxt);
        itemDetails.putExtra("nameTxt", nameTxt);
        itemDetails.putExtra("itemPrice", priceTxt);
        itemDetails.putExtra("itemQty", qtyTxt);
        // Setting true tells ViewItem that the item was opened from this list; ItemsSearchedByCode
        // passes false.
        itemDetails.putExtra("isParentItemsListView", true);
        itemDetails.putExtra("descTxt", descTxt);
        itemDetails.putExtra("itemImgPath", itemImagePathTxt);
        itemDetails.putExtra("containerName", containerName);

        startActivity(itemDetails);

    }


}
