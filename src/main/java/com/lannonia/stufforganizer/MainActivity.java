/*
 * Hosts every screen fragment in fragment_container. The menu swaps the home fragment or the QR
 * label fragment in by replace, and opens help as a separate HowToUse activity.
 */
package com.lannonia.stufforganizer;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The start: shows the home screen, and from its menu the QR label screen and the help.
 */
public class MainActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation, for example after a rotation, the fragment manager restores the fragment
        // that was shown. Adding HOme again would throw the user back to the home screen.
        if (savedInstanceState == null) {
            show(new HOme());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.home_screen) {
            show(new HOme());
        } else if (id == R.id.generate_qr) {
            show(new GenerateQRCode());
        } else if (id == R.id.how_to_use) {
            startActivity(new Intent(this, HowToUse.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void show(Fragment fragment) {
        // There is no addToBackStack, so Back leaves the activity instead of returning to the
        // fragment shown before.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
