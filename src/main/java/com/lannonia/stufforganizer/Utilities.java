package com.lannonia.stufforganizer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Item storage and the purchase flag for the screens, and the container colour swatches.
 */
public class Utilities {

    private static final int[] BTN_COLORS = {
            R.color.container_color_0, R.color.container_color_1, R.color.container_color_2,
            R.color.container_color_3, R.color.container_color_4, R.color.container_color_5,
            R.color.container_color_6, R.color.container_color_7, R.color.container_color_8,
            R.color.container_color_9, R.color.container_color_10, R.color.container_color_11,
            R.color.container_color_12, R.color.container_color_13, R.color.container_color_14,
            R.color.container_color_15};

    static dbUtilities dbutilities;

    /**
     * Opens the database that addItem writes to. It must be called before addItem.
     */
    public static void init(Context context) {
        dbutilities = new dbUtilities(context);
        dbutilities.open();
    }

    /**
     * Stores an item, however it was added (addAs), and answers whether the row went in.
     */
    public static boolean addItem(String addAs, String name, String desc, String barcode,
                                  String containerId, String qrImagePath, String imagePath,
                                  String price, String qty) {
        return dbutilities.addItem(name, desc, barcode, containerId, qrImagePath, imagePath,
                price, qty) != -1;
    }

    /**
     * Records the purchase: the flag that lifts the limits on containers and items.
     */
    public static void writeSharedPref(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        sharedPref.edit().putBoolean(context.getString(R.string.app_purchase_str), true).commit();
    }

    /**
     * The colour resource of swatch i, 0 to 15.
     */
    public static int getBtnColor(int i) {
        return BTN_COLORS[i];
    }
}
