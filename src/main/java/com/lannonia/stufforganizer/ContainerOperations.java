/*
 * Backs the add-container screen. It reads the entered name, chosen color and chosen location from
 * a layout, shows or hides the color and location pickers, fills the location spinner, and checks
 * whether a container name or barcode is already taken. All database-backed methods share one
 * static helper: the first such call opens it with whatever context it is given, and later calls
 * reuse it.
 */
package com.lannonia.stufforganizer;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class ContainerOperations {
    static dbUtilities dbutilities;

    /**
     * Marks the field with an error when it is empty but still returns the text, so callers must
     * check for an empty string themselves.
     */
    public static String getContainerName(LinearLayout parentLayout) {
        EditText edContainerName = (EditText) parentLayout.findViewById(R.id.add_container_name);
        String cname = edContainerName.getText().toString();
        if (cname == null) {
            edContainerName.setError("Enter Container Name");
        } else if (cname.isEmpty()) {
            edContainerName.setError("Enter Container Name");
        }
        return cname;
    }


    public static String getContainerColor(LinearLayout parentLayout) {
        Spinner edContainerColor = (Spinner) parentLayout.findViewById(R.id.add_container_select_color);
        // Throws if the spinner has no items, because getSelectedItem then returns null.
        return edContainerColor.getSelectedItem().toString();
    }

    public static String getContainerLocation(LinearLayout parentLayout) {
        Spinner edContainerLoc = (Spinner) parentLayout.findViewById(R.id.add_container_select_location);
        return edContainerLoc.getSelectedItem().toString();
    }


    /**
     * Loads the second column of every location row into an adapter for the location spinner. When
     * there are no locations it returns null and leaves the spinner's current adapter unchanged.
     */
    public static ArrayAdapter<String> populateLocations(Context context, LinearLayout locationLayout) {
        List<String> locations;
        Spinner spinnerLoc = (Spinner) locationLayout.findViewById(R.id.add_container_select_location);
        ArrayAdapter<String> dataAdapter = null;
        if (dbutilities == null) {
            dbutilities = new dbUtilities(context);
            dbutilities.open();
        }
        Cursor containersList = dbutilities.getAllLocations();
        // The count check keeps an empty cursor from being read. moveToFirst is needed because the
        // do-while reads the current row before it advances.
        if (containersList.getCount() > 0) {
            containersList.moveToFirst();

            locations = new ArrayList<String>();
            do {
                locations.add(containersList.getString(1));
            } while (containersList.moveToNext());

            dataAdapter = new ArrayAdapter<String>(
                    context,
                    R.layout.spinner_location,
                    locations);

            spinnerLoc.setAdapter(dataAdapter);
        }
        containersList.close();
        spinnerLoc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return dataAdapter;


    }

    /**
     * Switches between VISIBLE and INVISIBLE, so the layout keeps its space while hidden; a layout
     * that starts as GONE becomes INVISIBLE.
     */
    public static void showHideLocations(View view, LinearLayout locationlayout) {
        if (locationlayout.getVisibility() == View.INVISIBLE) {
            locationlayout.setVisibility(View.VISIBLE);
        } else {
            locationlayout.setVisibility(View.INVISIBLE);
        }
    }

    public static void showHideColors(View view, LinearLayout colorlayout) {
        if (colorlayout.getVisibility() == View.INVISIBLE) {
            colorlayout.setVisibility(View.VISIBLE);
        } else {
            colorlayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A name counts as taken when the id lookup returns non-null; the barcode check below follows
     * the same rule.
     */
    public static boolean isContainerExists(Context context, String containerName) {
        if (dbutilities == null) {
            dbutilities = new dbUtilities(context);
            dbutilities.open();
        }
        String conId = dbutilities.getContainerId(containerName);
        if (conId == null) {
            return false;
        } else
            return true;
    }

    public static boolean isBarcodeUsedForContainer(Context context, String barcode) {
        if (dbutilities == null) {
            dbutilities = new dbUtilities(context);
            dbutilities.open();
        }
        String conId = dbutilities.getContainerIdFromBCode(barcode);
        if (conId == null) {
            return false;
        } else
            return true;
    }
}
