/*
 * Gives a ViewPager one page per drawable in HELP_IMAGES. Each page is a new ImageView, added to
 * the pager's container in instantiateItem and removed in destroyItem. The view itself is the page
 * key, so isViewFromObject compares identity.
 */
package com.lannonia.stufforganizer;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The help pictures, one a page.
 */
public class AdpHelpImages extends PagerAdapter {

    /**
     * The page count follows this array, so adding a drawable here adds a page.
     */
    private static final int[] HELP_IMAGES = {
            R.drawable.help_containers, R.drawable.help_items, R.drawable.help_labels};

    private final Context context;

    public AdpHelpImages(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return HELP_IMAGES.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // Position runs from 0 to getCount() - 1.
        imageView.setImageResource(HELP_IMAGES[position]);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
