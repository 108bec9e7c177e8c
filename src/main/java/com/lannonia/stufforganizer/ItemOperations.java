/*
 * Static helpers for the item add and edit screens: they read form fields from a layout, fill the
 * container spinner from the database, toggle optional sections, check barcode reuse and compute a
 * total price. Database access goes through one static helper. populateContainers or
 * isBarcodeUsedForItem creates and opens it on first use, and later calls reuse it; nothing here
 * closes it.
 */
package com.lannonia.stufforganizer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class ItemOperations {

    static dbUtilities dbutilities;

    /**
     * An empty name puts an error hint on the field but still returns the empty string, so callers
     * must check for it themselves.
     */
    public static String getItemName(LinearLayout parentLayout){
        EditText edItemName = (EditText) parentLayout.findViewById(R.id.add_edit_item_name);
        if(edItemName.getText().toString().isEmpty()) {
            edItemName.setError("Enter Item Name");
        }
        return edItemName.getText().toString();
    }

    public static String getItemDesc(LinearLayout parentLayout){
        EditText edItemDesc = (EditText) parentLayout.findViewById(R.id.add_edit_item_desc);

        return edItemDesc.getText().toString();
    }

    /**
     * Returns the text of the spinner's selected entry; the spinner must already have an adapter
     * with a selection, as populateContainers sets up.
     */
    public static String getItemContainer(LinearLayout parentLayout){
        Spinner edItemContainer = (Spinner) parentLayout.findViewById(R.id.add_edit_item_select_container);
        return edItemContainer.getSelectedItem().toString();
    }

    public static String getContainerQRImagePath(Bitmap qrBitmap) {
       return null;
    }

    public static String getContainerImagePath(Bitmap imageBitmap) {
        return null;
    }

    public static ArrayAdapter<String> populateContainers(final Context context, LinearLayout parentLayout){
        final Spinner spinnerCon = (Spinner) parentLayout.findViewById(R.id.add_edit_item_select_container);
        if (dbutilities == null) {
            dbutilities = new dbUtilities(context);
            dbutilities.open();
        }

        // Column 1 of each container row is used as the display name. The do-while reads the first
        // row before moving, so it runs only after the count check. With no containers the user
        // sees a centred toast, and the method returns null without touching the spinner.
        Cursor containersList = dbutilities.getAllContainers();
        containersList.moveToFirst();
        ArrayAdapter<String> dataAdapter = null;


        if (containersList.getCount() > 0) {
            List<String> containers = new ArrayList<String>();
            do {
                containers.add(containersList.getString(1));
            } while (containersList.moveToNext());
            // Creating adapter for spinner
            dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_container,  containers);

            // attaching data adapter to spinner
            spinnerCon.setAdapter(dataAdapter);

            // The selection listener does nothing; the chosen value is read later through
            // getItemContainer.
            spinnerCon.setOnItemSelectedListener(new AdapterView
                    .OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
        else
        {
            Toast toast =  Toast.makeText(context, "Please add container first!", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        containersList.close();
        return dataAdapter;
    }

    /**
     * Only INVISIBLE switches to VISIBLE; VISIBLE or GONE both become INVISIBLE, so the section's
     * space stays reserved in the layout.
     */
    public static void showHideContainers(View view, LinearLayout containerLayout){
        if(containerLayout.getVisibility() == View.INVISIBLE){
            containerLayout.setVisibility(View.VISIBLE);
        }
        else
            containerLayout.setVisibility(View.INVISIBLE);
    }

    public static void showHidePrice(View view, LinearLayout pricingLayout){
        if(pricingLayout.getVisibility() == View.INVISIBLE){
            pricingLayout.setVisibility(View.VISIBLE);
        }
        else
            pricingLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Any matching row counts as used, so a barcode already on one item is reported before it is
     * given to another. The cursor is closed before returning.
     */
    public static boolean isBarcodeUsedForItem(Context context, String barcode){
        if(dbutilities == null) {
            dbutilities = new dbUtilities(context);
            dbutilities.open();
        }
        boolean isUsed;
        Cursor itemCursor = dbutilities.searchItemByBarcode(barcode);
        if(itemCursor.getCount() == 0)
            isUsed = false;
        else
            isUsed = true;
        itemCursor.close();
        return isUsed;

    }

    /**
     * An empty quantity counts as 1 and an empty price as 0: "" with "2.50" gives 2.5, and "3"
     * with "2.50" gives 7.5. A value that fails to parse, such as "abc", throws, is logged and
     * yields 0.
     */
    public static float calculateFinalPrice(String qtny, String priceVal){
        int qty;
        float pr;
        try {
            if (qtny.equals(""))
                qty = 1;
            else {
                qty = Integer.parseInt(qtny);
            }
            if (priceVal.equals(""))
                pr = 0.00f;
            else
                pr = Float.parseFloat(priceVal);
            return qty*pr;
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return 0.00f;
    }
}
