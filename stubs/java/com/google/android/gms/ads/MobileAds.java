/*
 * Stand-in for Google's mobile ads SDK, which no registry here serves. There is no ad server on
 * this machine, so nothing is ever set up or loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
