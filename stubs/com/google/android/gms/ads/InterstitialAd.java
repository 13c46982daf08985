// Stand-in for Google Mobile Ads, which no registry here serves: an interstitial that loads at
// once and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** An interstitial is shown once; it must be loaded again before the next show. */
    public void show() {
        loaded = false;
    }
}
