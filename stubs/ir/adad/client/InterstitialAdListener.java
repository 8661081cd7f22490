// Stand-in for the Adad ad SDK: the answers to Adad.prepareInterstitialAd and Adad.showInterstitialAd.
package ir.adad.client;

import org.json.JSONObject;

public interface InterstitialAdListener {
    void onInterstitialAdDisplayed();

    void onMessageReceive(JSONObject message);

    void onAdLoaded();

    void onAdFailedToLoad();

    void onInterstitialClosed();

    void onRemoveAdsRequested();
}
