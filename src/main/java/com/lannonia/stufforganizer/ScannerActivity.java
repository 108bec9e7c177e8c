/*
 * Starts the camera as soon as it is created and reads a barcode or QR code from the picture that
 * comes back. handleCode then acts on the code according to the starting intent's extras. The
 * activity finishes after every camera result, so control returns to the caller while any screen
 * it opened stays on top. The database helper opened in onCreate serves handleCode and the
 * SearchBarcodeQRCode override.
 */
package com.lannonia.stufforganizer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a barcode or QR code from a picture of the camera, then, by its extras: adds a container
 * with the code or tells which container has it, answers the container that carries the code
 * (isLinked, for AddItemScanned), or adds an item with the code or lists the items that have it.
 */
public class ScannerActivity extends ActionBarActivity {

    /**
     * The request code matched in onActivityResult.
     */
    static final int REQUEST_IMAGE_CAPTURE_CODE = 106;
    Context context;
    dbUtilities dbutilities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        dbutilities = new dbUtilities(context);
        dbutilities.open();
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no camera app the activity finishes at once and sets no result.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE_CODE);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture or another request code skips decoding but still finishes.
        if (requestCode == REQUEST_IMAGE_CAPTURE_CODE && resultCode == RESULT_OK && data != null) {
            // With no output file requested, the camera returns a small thumbnail bitmap in the
            // "data" extra.
            String code = readCode((Bitmap) data.getExtras().get("data"));
            if (code == null) {
                toast("No barcode or QR code found. Please scan again");
            } else {
                handleCode(code);
            }
        }
        // finish runs after handleCode, so any setResult made there reaches the caller.
        finish();
    }

    /**
     * The text of the barcode or QR code in the picture, or null when it holds none.
     */
    static String readCode(Bitmap picture) {
        if (picture == null) {
            return null;
        }
        int width = picture.getWidth();
        int height = picture.getHeight();
        // One ARGB int per pixel, for example 19200 for a 160 by 120 thumbnail.
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // MultiFormatReader tries each format it supports, and TRY_HARDER trades speed for a
        // deeper search.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }

    void handleCode(String code) {
        Intent intent = getIntent();
        String addContainerItemAs = intent.getStringExtra("addContainerItemAs");
        // For example, a container scan without isLinked, on a code no container carries, opens
        // AddContainer with that code as "barcode".
        if (intent.getBooleanExtra("scanContainer", false)) {
            // null when no container carries the code
            String containerName = dbutilities.getContainerName(code);
            if (intent.getBooleanExtra("isLinked", false)) {
                if (containerName == null) {
                    toast("No container has this code");
                } else {
                    // Only a found container sets a result. Otherwise the caller sees the default
                    // RESULT_CANCELED.
                    setResult(RESULT_OK, new Intent().putExtra("containerName", containerName));
                }
            } else if (containerName != null) {
                toast("This code is already on container '" + containerName + "'");
            } else {
                Intent addContainer = new Intent(this, AddContainer.class);
                addContainer.putExtra("addContainerItemAs", addContainerItemAs);
                addContainer.putExtra("barcode", code);
                startActivity(addContainer);
            }
        } else if (ItemOperations.isBarcodeUsedForItem(context, code)) {
            Intent searched = new Intent(this, ItemsSearchedByCode.class);
            searched.putExtra("barcode", code);
            startActivity(searched);
        } else {
            Intent addItem = new Intent(this, AddItemScanned.class);
            addItem.putExtra("barcode", code);
            addItem.putExtra("containerName", intent.getStringExtra("containerName"));
            addItem.putExtra("addContainerItemAs", addContainerItemAs);
            startActivity(addItem);
        }
    }

    void toast(String text) {
        // The application context keeps the toast showing after this activity finishes.
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
