/*
 * Stand-in for Google's mobile ads SDK: a plain view that takes the banner's place in a layout.
 * With no ad server here, nothing is ever loaded into it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
