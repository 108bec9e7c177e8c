/*
 * Home screen fragment that sends the user to the container list, the item list and the barcode
 * search screens. It also shows a banner ad and offers a popup for adding a container by camera,
 * scanner or typed text. The button listeners set up in onCreateView call the navigation methods.
 * Those methods build intents from the application context stored in onCreate, so onCreate must
 * run before any click. The popup stores the chosen mode in addContainerItemAs, which later
 * intents carry along. A camera choice returns through onActivityResult, which turns the thumbnail
 * into JPEG bytes for the add-container screen.
 */
package com.lannonia.stufforganizer;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.ByteArrayOutputStream;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link HOme#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HOme extends Fragment {

    /**
     * The helper, cursor and context are fields because the barcode listener's anonymous class
     * reads them; the helper and the cursor are recreated and closed on every barcode click.
     */
    dbUtilities dbutilities;
    Cursor containersList;
    Context context;



    /**
     * Holds the last camera thumbnail received in onActivityResult.
     */
    Bitmap imageBitmap;
    /**
     * Request codes let onActivityResult tell which started activity is answering; this class
     * checks only the container code.
     */
    private static final int REQUEST_IMAGE_CAPTURE_CONTAINER = 100;
    private static final int REQUEST_IMAGE_CAPTURE_ITEM = 101;
    /**
     * Label for how the user chose to add something, read from a string resource in the popup.
     * Within this class it stays null until a popup option is picked, and it is forwarded as the
     * addContainerItemAs extra.
     */
    public String addContainerItemAs;


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;


    /**
     * Stores both strings in the argument bundle, which onCreate reads back; the framework keeps
     * arguments when it recreates the fragment, so the values survive that.
     */
    public static HOme newInstance(String param1, String param2) {
        HOme fragment = new HOme();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public HOme() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment has no arguments when it is made with the plain constructor, and the params
        // then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Every intent and the popup in this class are built from this application context, so it
        // must be set before onCreateView's listeners can fire.
        context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Each button hands the click to a public method that takes the clicked view.
        Button addCon = (Button) view.findViewById(R.id.container_btn);
        addCon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addContainer(v);
            }
        });

        Button addItem = (Button) view.findViewById(R.id.item_btn);
        addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addItem(v);
            }
        });

        Button barcodeBtn = (Button) view.findViewById(R.id.barcodeBtn);
        barcodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On each barcode click the helper is opened, all containers are read into a
                // cursor and passed to getAllContainers(context, cursor). The cursor and helper
                // are then closed before the scanner screen starts, so no database handle stays
                // open while that screen runs.
                dbutilities = new dbUtilities(context);
                dbutilities.open();
                containersList = dbutilities.getAllContainers();
                dbutilities.getAllContainers(context, containersList);
                containersList.close();
                dbutilities.close();
                searchBarcode(v);
            }
        });

        // Mobile Ads is initialised with the app id before the banner in the layout is asked to
        // load a default request.
        MobileAds.initialize(context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);



        return view;
    }

    public void addContainer(View view){
        Intent startCont = new Intent(context, ContainersListView.class);
        startActivity(startCont);
    }

    /**
     * isSearch false tells the item list it is opened for browsing, not for a search.
     */
    public void addItem(View view){
        Intent startItem = new Intent(context, ItemsListView.class);
        startItem.putExtra("isSearch", false);
        startActivity(startItem);
    }


    /**
     * Opens the same screen as addContainer; ViewItem likewise repeats addItem with the same
     * extra.
     */
    public void ViewCon(View view){
        Intent startCont = new Intent(context, ContainersListView.class);
        startActivity(startCont);
    }

    public void ViewItem(View view){
        Intent startItem = new Intent(context, ItemsListView.class);
        startItem.putExtra("isSearch", false);
        startActivity(startItem);
    }

    public void searchBarcode(View view){
        Intent startScannerActivity = new Intent(context, SearchBarcodeQRCode.class);
        // scanContainer false marks this scan as a lookup; the popup's scan option sends true
        // instead.
        startScannerActivity.putExtra("addContainerItemAs", addContainerItemAs);
        startScannerActivity.putExtra("scanContainer", false);
        startActivity(startScannerActivity);
    }

    public void showContainerPopup(View view){
        // The popup is anchored to the given view and shown before its listener is set; clicks can
        // only arrive after showing, so this order works.
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_add_item_container_popup, popup.getMenu());
        popup.show();

        //handling menu item clicks:
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    // The camera intent starts only if some app can handle it; otherwise the tap
                    // does nothing. The result returns to onActivityResult under
                    // REQUEST_IMAGE_CAPTURE_CONTAINER.
                    case R.id.add_container_item_camera:
                        addContainerItemAs = getResources().getString(R.string.add_container_item_camera);
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
                            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE_CONTAINER);
                        }
                        break;
                    // The scan option goes straight to the scanner with scanContainer true, and
                    // the text option opens the add-container form; both carry the label just
                    // stored.
                    case R.id.add_container_item_scan:
                        addContainerItemAs = getResources().getString(R.string.add_container_item_scan);
                        Intent startScannerActivity = new Intent(context, ScannerActivity.class);
                        startScannerActivity.putExtra("addContainerItemAs", addContainerItemAs);
                        startScannerActivity.putExtra("scanContainer", true);
                        startActivity(startScannerActivity);
                        break;
                    case R.id.add_container_item_text:
                        addContainerItemAs = getResources().getString(R.string.add_container_item_text);
                        Intent startAddContainer = new Intent(context, AddContainer.class);
                        startAddContainer.putExtra("addContainerItemAs", addContainerItemAs);
                        startActivity(startAddContainer);
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picture taken from the popup's camera option starts a container with it
        if (requestCode == REQUEST_IMAGE_CAPTURE_CONTAINER && resultCode == Activity.RESULT_OK) {
            // With no output location given, the camera app returns only a small thumbnail in the
            // data extra. It is compressed to JPEG at quality 100 and sent to the add-container
            // screen as the cameraImg byte array.
            imageBitmap = (Bitmap) data.getExtras().get("data");
            if (imageBitmap != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                Intent startAddContainerAsCam = new Intent(context, AddContainerAsCameraOrGallery.class);
                startAddContainerAsCam.putExtra("addContainerItemAs", addContainerItemAs);
                startAddContainerAsCam.putExtra("cameraImg", stream.toByteArray());
                startActivity(startAddContainerAsCam);
            }
        }
    }

}
