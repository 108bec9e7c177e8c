/*
 * Holds one row of an items list. The item's fields are strings, price and quantity included, and
 * the decoded picture goes in imgBitmap. imgBitmap has a getter but no setter, so code in the
 * package assigns the field directly. RowItemsInAllContainers extends this class with a container
 * picture.
 */
package com.lannonia.stufforganizer;

import android.graphics.Bitmap;

/**
 * One row of an items list: the item's fields and its picture.
 */
public class RowItemIncontainer {
    private String itemId;
    private String itemName;
    private String itemDesc;
    /**
     * The path of the picture file on disk, kept apart from the decoded imgBitmap.
     */
    private String itemImagePath;
    private String containerName;
    /**
     * Price and quantity are kept as text and not parsed here.
     */
    private String itemPrice;
    private String itemQty;
    /**
     * Package-visible, so classes in the package fill it without a setter.
     */
    Bitmap imgBitmap;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }

    public String getItemImagePath() {
        return itemImagePath;
    }

    public void setItemImagePath(String itemImagePath) {
        this.itemImagePath = itemImagePath;
    }

    public String getContainerName() {
        return containerName;
    }

    public void setContainerName(String containerName) {
        this.containerName = containerName;
    }

    public String getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(String itemPrice) {
        this.itemPrice = itemPrice;
    }

    public String getItemQty() {
        return itemQty;
    }

    public void setItemQty(String itemQty) {
        this.itemQty = itemQty;
    }

    public Bitmap getImgBitmap() {
        return imgBitmap;
    }
}
