/*
 * Holds a single location text for a list row, and setDisplayName writes the field that
 * getLocationText reads.
 */
package com.lannonia.stufforganizer;

public class LocationRowItem {
    String locationtext;

    public String getLocationText() {
        return locationtext;
    }

    public void setDisplayName(String locationTxt) {
        //row attribute
        locationtext = locationTxt;
    }

}
