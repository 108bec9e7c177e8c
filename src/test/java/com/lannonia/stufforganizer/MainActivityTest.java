/*
 * Checks under Robolectric that the start screen, once set up and made visible, shows its three
 * home buttons labelled Containers, Items and Barcode search.
 */
package com.lannonia.stufforganizer;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheHomeButtons() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();

        // Each view is cast to Button, so a view of another type under that id fails with a
        // ClassCastException rather than a failed assertion.
        assertEquals("Containers", ((Button) activity.findViewById(R.id.container_btn)).getText().toString());
        assertEquals("Items", ((Button) activity.findViewById(R.id.item_btn)).getText().toString());
        assertEquals("Barcode search", ((Button) activity.findViewById(R.id.barcodeBtn)).getText().toString());
    }
}
