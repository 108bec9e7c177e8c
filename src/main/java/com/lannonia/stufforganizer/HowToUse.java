package com.lannonia.stufforganizer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

public class HowToUse extends ActionBarActivity {

    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_use);

        // Get the ViewPager
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this.getApplicationContext();
        // Create an adapter for the help images shown on the ViewPager
        AdpHelpImages adapter = new AdpHelpImages(context);
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_how_to_use, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean retVal;

        if(id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            retVal = true;
        }else
            retVal = super.onOptionsItemSelected(item);

        return retVal;
    }

}
