package com.lannonia.stufforganizer;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * AddItem with the picture taken or picked (JPEG bytes in the "cameraImg" extra), which is shown
 * and saved with the item.
 */
public class AddItemAsCameraOrGallery extends AddItem {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        byte[] cameraImg = getIntent().getByteArrayExtra("cameraImg");
        imageBitmap = BitmapFactory.decodeByteArray(cameraImg, 0, cameraImg.length);
        ((ImageView) findViewById(R.id.edit_item_cam_image)).setImageBitmap(imageBitmap);
    }
}
