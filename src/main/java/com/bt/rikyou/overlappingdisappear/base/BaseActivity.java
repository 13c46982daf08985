/*
 * Gives every screen banner and interstitial helpers. A subclass sets mAdView during onCreate, and
 * onPostCreate loads it once creation is done. For interstitials, a subclass assigns
 * newInterstitialAd() to mInterstitialAd, calls loadInterstitial, and later calls
 * showInterstitial.
 */
package com.bt.rikyou.overlappingdisappear.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bt.rikyou.overlappingdisappear.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * 广告基础类: each screen finds its banner as mAdView in onCreate; the banner loads once the
 * screen is built.
 */
public class BaseActivity extends AppCompatActivity {
    protected AdView mAdView;
    protected InterstitialAd mInterstitialAd;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mAdView != null) {
            mAdView.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Returns an ad with its unit id set but not yet loaded.
     */
    protected InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        return interstitialAd;
    }

    //加载插屏
    protected void loadInterstitial() {
        // mInterstitialAd must already be assigned; this method does not check it for null.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    //插屏已加载时显示
    protected void showInterstitial() {
        // Does nothing when no ad was made or it has not finished loading, so an early call just
        // skips the ad.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
