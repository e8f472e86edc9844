/*
 * Keeps one shared AdManager. showAd calls onAdClosed synchronously before it returns, so code
 * placed after a showAd call runs after the callback has already run.
 */
package com.lorsaria.collegewithcustomize.common;

import android.app.Activity;

/**
 * A plain stand-in for the interstitial ad service, which is not part of this build: it shows no
 * ad and reports the ad closed at once, so the screen that asked goes on.
 */
public class AdManager {
    private static final AdManager instance = new AdManager();

    public interface AdCallback {
        void onAdClosed();
    }

    public static AdManager getInstance() {
        return instance;
    }

    public void showAd(Activity activity, AdCallback callback) {
        callback.onAdClosed();
    }
}
