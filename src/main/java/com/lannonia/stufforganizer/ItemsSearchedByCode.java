/*
 * Activity that shows the items whose barcode matches the "barcode" extra of the launching intent.
 * All the work happens once in onCreate: it opens the database, runs the barcode query, copies any
 * matching rows into RowItemIncontainer objects behind an adapter, and then closes both the cursor
 * and the database. Tapping a row sends that row's fields to ViewItem with isParentItemsListView
 * set to false. The search-view callbacks change nothing and only return false.
 */
package com.lannonia.stufforganizer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import java.util.ArrayList;

public class ItemsSearchedByCode extends ActionBarActivity implements
        SearchView.OnQueryTextListener, SearchView.OnCloseListener, AdapterView.OnItemClickListener {

    Context context;
    /**
     * The query result, which lives only inside onCreate and is closed there.
     */
    Cursor allItemsWithSearchedCode;
    dbUtilities dbutilities;
    String barcode;
    ListView searchedItemsListView;
    /**
     * Row objects copied out of the cursor; the adapter reads these after the cursor is gone.
     */
    ArrayList<RowItemIncontainer> allitemsWithSearchedCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items_searched_by_code);

        context = getApplicationContext();
        dbutilities = new dbUtilities(context);
        dbutilities.open();
        // The "barcode" extra must be present, because its value is turned into a string with
        // toString.
        barcode = getIntent().getExtras().get("barcode").toString();
        allItemsWithSearchedCode = dbutilities.searchItemByBarcode(barcode);

        // With zero matches no adapter is set, so the list stays empty.
        if (allItemsWithSearchedCode.getCount() > 0) {

            // The conversion has to happen here, before the cursor is closed further down.
            allitemsWithSearchedCode = dbutilities.getSearchedItemsFromCursor(context, allItemsWithSearchedCode);
            final ListView itemsInContainerListView = (ListView) findViewById(R.id.itemsInContainerListView);

            AdpItemsInContainer myCAdp = new AdpItemsInContainer(getApplicationContext(), allitemsWithSearchedCode);
            myCAdp.notifyDataSetChanged();
            itemsInContainerListView.setAdapter(myCAdp);
            itemsInContainerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    String idTxt;
                    String nameTxt;
                    String descTxt;
                    String itemImagePathTxt;
                    String containerName;
                    String priceTxt;
                    String qtyTxt;
                    // The cast matches the RowItemIncontainer list the adapter was built from.
                    final RowItemIncontainer currRow = (RowItemIncontainer) itemsInContainerListView
                            .getItemAtPosition(position);

                    idTxt = currRow.getItemId();
                    nameTxt = currRow.getItemName();
                    descTxt = currRow.getItemDesc();
                    priceTxt = currRow.getItemPrice();
                    qtyTxt = currRow.getItemQty();
                    itemImagePathTxt = currRow.getItemImagePath();
                    containerName = currRow.getContainerName();

                    Intent itemDetails = new Intent(getApplicationContext(),
                            ViewItem.class);

                    itemDetails.putExtra("idTxt",idTxt);
                    itemDetails.putExtra("nameTxt", nameTxt);
                    // false marks the barcode search as the origin, as opposed to ItemsListView.
                    itemDetails.putExtra("isParentItemsListView", false);
                    itemDetails.putExtra("descTxt", descTxt);
                    itemDetails.putExtra("itemImgPath", itemImagePathTxt);
                    itemDetails.putExtra("containerName", containerName);
                    itemDetails.putExtra("itemPrice",priceTxt);
                    itemDetails.putExtra("itemQty",qtyTxt);

                    startActivity(itemDetails);

                }
            });

        }
        // No query runs after this point on this screen, so the cursor and the database are both
        // closed once the list is built.
        allItemsWithSearchedCode.close();
        dbutilities.close();

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_items_searched_by_code, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed here without any further action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String nameTxt;
        String descTxt;
        String idTxt;
        String priceTxt;
        String qtyTxt;
        String itemImagePathTxt;
        String containerName;


        final RowItemsInAllContainers currRow = (RowItemsInAllContainers) searchedItemsListView
                .getItemAtPosition(position);


        nameTxt = currRow.getItemName();
        descTxt = currRow.getItemDesc();
        idTxt = currRow.getItemId();
        priceTxt = currRow.getItemPrice();
        qtyTxt = currRow.getItemQty();
        itemImagePathTxt = currRow.getItemImagePath();
        containerName = currRow.getContainerName();

        Intent itemDetails = new Intent(context, ViewItem.class);

        itemDetails.putExtra("idTxt", idTxt);
        itemDetails.putExtra("nameTxt", nameTxt);
        itemDetails.putExtra("itemPrice", priceTxt);
        itemDetails.putExtra("itemQty",qtyTxt);
        itemDetails.putExtra("isParentItemsListView", true);
        itemDetails.putExtra("descTxt", descTxt);
        itemDetails.putExtra("itemImgPath", itemImagePathTxt);
        itemDetails.putExtra("containerName", containerName);

        startActivity(itemDetails);

    }

    /**
     * false keeps the default SearchView close behaviour.
     */
    @Override
    public boolean onClose() {
        return false;
    }

    /**
     * Both query callbacks return false, which leaves the SearchView to handle input as it
     * normally would.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        return false;
    }
}
