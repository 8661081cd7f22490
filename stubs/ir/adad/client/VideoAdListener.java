// Stand-in for the Adad ad SDK: the answers to Adad.prepareVideoAd and Adad.showVideoAd.
package ir.adad.client;

import org.json.JSONObject;

public interface VideoAdListener {
    void onAdLoaded();

    void onAdFailedToLoad();

    void onMessageReceive(JSONObject message);

    void onVideoAdInvalidated();

    void onVideoAdFinishedPlaying();

    void onVideoSkipped();

    void onVideoAdOpened();

    void onRemoveAdsRequested();
}
