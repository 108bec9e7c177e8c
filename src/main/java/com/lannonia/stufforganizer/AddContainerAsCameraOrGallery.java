package com.lannonia.stufforganizer;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * AddContainer with the picture taken or picked (JPEG bytes in the "cameraImg" extra), which is
 * shown and saved with the container.
 */
public class AddContainerAsCameraOrGallery extends AddContainer {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        byte[] cameraImg = getIntent().getByteArrayExtra("cameraImg");
        imageBitmap = BitmapFactory.decodeByteArray(cameraImg, 0, cameraImg.length);
        ((ImageView) findViewById(R.id.add_container_image)).setImageBitmap(imageBitmap);
    }
}
