package com.lannonia.stufforganizer;

import android.graphics.Bitmap;

/**
 * One row of the list of all items, which also carries a picture for the item's container.
 */
public class RowItemsInAllContainers extends RowItemIncontainer {
    Bitmap containerImgBitmap;
}
