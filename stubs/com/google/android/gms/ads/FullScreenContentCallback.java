// Stand-in for Google Mobile Ads, which no registry here serves: told when a full-screen ad is
// shown and closed.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
