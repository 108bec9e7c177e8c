/*
 * Reuses EditItem's form (spinner, price, quantity, layouts, dbutil) to add an item instead of
 * editing one. onCreate selects the container named by the intent and fills in price 0.0 and
 * quantity 1. Saving needs a name, resolves the chosen container to its id, enforces the free item
 * limit, writes any picture, and stores the row through Utilities.addItem. When the row goes in,
 * it opens that container's item list.
 */
package com.lannonia.stufforganizer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Adds an item on the form of EditItem, with the container of the "containerName" extra chosen.
 * A container that holds five items takes more only with the purchase flag.
 */
public class AddItem extends EditItem {

    Bitmap imageBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spinner.setSelection(containers.getPosition(getIntent().getStringExtra("containerName")));
        price.setText("0.0");
        quantity.setText("1");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.add_item_save) {
            return super.onOptionsItemSelected(item);
        }
        // This must run before Utilities.addItem below, which writes through the static database
        // helper opened here.
        Utilities.init(context);
        String name = ItemOperations.getItemName(img_name_desc_layout);
        if (name.isEmpty()) {
            // Returning true marks the menu event as handled even when nothing is saved.
            return true;
        }
        String conName = ItemOperations.getItemContainer(container_layout);
        String conId = dbutil.getContainerId(conName);
        boolean purchased = context.getSharedPreferences(getString(R.string.preference_file_key),
                Context.MODE_APPEND).getBoolean(getString(R.string.app_purchase_str), false);
        // A container that already holds 5 items shows the purchase dialog and saves nothing,
        // while one with 4 still takes the new item. The purchase flag skips the check.
        if (dbutil.getAlItemsFromContainer(conId).getCount() >= 5 && !purchased) {
            PurchaseDialogFragment.newInstance("donothing").show(getFragmentManager(), "Purchase");
            return true;
        }
        String imagePath = null;
        if (imageBitmap != null) {
            imagePath = imageOperations.saveToInternalStorage(context, imageBitmap, name);
        }
        // On failure the screen stays open with what was typed.
        if (Utilities.addItem(getIntent().getStringExtra("addContainerItemAs"), name,
                ItemOperations.getItemDesc(img_name_desc_layout), null, conId, null, imagePath,
                edit_itemPrice, edit_itemQty)) {
            Intent itemsInCon = new Intent(context, ItemsInContainer.class);
            itemsInCon.putExtra("containerName", conName);
            itemsInCon.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(itemsInCon);
        }
        return true;
    }
}
