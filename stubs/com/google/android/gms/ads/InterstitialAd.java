// Stand-in for the ad service's interstitial (no ad service is reachable here): every request is
// logged and answered with "no fill", so no ad is ever loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {
    private static final String TAG = "InterstitialAd";
    /** The code for a request that came back unfilled. */
    private static final int ERROR_CODE_NO_FILL = 3;
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Always reports no fill; the real ad requests one over the network.
     */
    public void loadAd(AdRequest request) {
        Log.i(TAG, "loadAd " + adUnitId + ": no fill");
        if (listener != null) {
            listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.i(TAG, "show " + adUnitId + ": nothing loaded");
    }
}
