package com.lannonia.stufforganizer;

import android.content.Intent;

/**
 * Reads a code as ScannerActivity does, then opens the container that carries it, or else lists
 * the items that carry it.
 */
public class SearchBarcodeQRCode extends ScannerActivity {

    @Override
    void handleCode(String code) {
        String containerName = dbutilities.getContainerName(code);
        if (containerName != null) {
            Intent itemsInCon = new Intent(this, ItemsInContainer.class);
            itemsInCon.putExtra("containerName", containerName);
            startActivity(itemsInCon);
        } else {
            Intent itemsList = new Intent(this, ItemsListView.class);
            itemsList.putExtra("isSearch", true);
            itemsList.putExtra("barcode", code);
            startActivity(itemsList);
        }
    }
}
