// Stand-in for the Google Mobile Ads SDK (AdMob): a rewarded video that loads while the device is
// connected and plays nothing for 30 s. It answers on the main thread after the call returns.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    /** The error code of a request that failed for want of a network. */
    private static final int ERROR_CODE_NETWORK_ERROR = 2;
    /** How long the video that plays nothing lasts. */
    private static final long VIDEO_LENGTH_MS = 30000;
    private final Context context;
    private RewardedVideoAdListener listener;

    public RewardedVideoAd(Context context) {
        this.context = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        final boolean connected = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (connected) listener.onRewardedVideoAdLoaded();
            else listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
        });
    }

    public void show() {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            main.postDelayed(() -> {
                listener.onRewarded(new RewardItem());
                listener.onRewardedVideoAdClosed();
            }, VIDEO_LENGTH_MS);
        });
    }
}
