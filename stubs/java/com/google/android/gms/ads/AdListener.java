/*
 * Stand-in for Google's mobile ads SDK. No ad ever loads here, so no listener is ever called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
