/*
 * Keeps at most one loaded app-open ad and shows it over the foreground activity whenever the
 * whole process comes back to the started state. The constructor registers for both activity
 * callbacks and process lifecycle events, then starts the first load. The load callback stores the
 * ad, ON_START shows it over currentActivity, and dismissal clears it and loads the next one. The
 * activity callbacks exist only to keep currentActivity pointing at the screen on top.
 */
package com.bt.rikyou.overlappingdisappear.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.bt.rikyou.overlappingdisappear.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Shows an app-open ad each time the app comes to the front. ProcessLifecycleOwner hands it
 * ON_START through AppOpenManager_LifecycleAdapter; the current activity is tracked to show the
 * ad over it.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private static final String LOG_TAG = "AppOpenManager";

    /**
     * Application context, used to load ads and read the ad unit string, so loading needs no
     * activity.
     */
    private final Application myApplication;
    /**
     * Null until a load succeeds and again after each dismissal; non-null means an ad is ready to
     * show.
     */
    private AppOpenAd appOpenAd;
    /**
     * The latest started or resumed activity, the one an ad is drawn over; null before any
     * activity starts and after the tracked one is destroyed.
     */
    private Activity currentActivity;
    /**
     * Set only once the ad is actually on screen and cleared on dismissal, so another ON_START
     * while it shows does not show it twice.
     */
    private boolean isShowingAd = false;

    /**
     * Each instance registers itself with the process lifecycle, so it is meant to be built once,
     * from Application.onCreate.
     */
    public AppOpenManager(Application myApplication) {
        this.myApplication = myApplication;
        myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        fetchAd();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // With no ad ready, this start shows nothing; the load only prepares an ad for a later
        // start.
        if (appOpenAd == null) {
            fetchAd();
        } else if (!isShowingAd && currentActivity != null) {
            appOpenAd.show(currentActivity, new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    isShowingAd = true;
                    Log.d(LOG_TAG, "app-open ad shown");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // An app-open ad is shown once; the next one is loaded for the next start.
                    appOpenAd = null;
                    isShowingAd = false;
                    fetchAd();
                }
            });
        }
    }

    private void fetchAd() {
        // Portrait orientation and a fresh empty request each time; only success is handled, so a
        // failed load leaves appOpenAd null until the next ON_START starts another load.
        AppOpenAd.load(myApplication, myApplication.getString(R.string.app_open_ad_unit_id),
                new AdRequest.Builder().build(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAppOpenAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                    }
                });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Both start and resume update it, so the activity on top when ON_START arrives is the one
        // used.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed activity is the tracked one; destroying a background
        // activity keeps the current one.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
