// Stand-in for the Tapsell ad SDK: the answers to TapsellAd.show.
package ir.tapsell.sdk;

public interface TapsellAdShowListener {
    void onOpened(TapsellAd ad);

    void onClosed(TapsellAd ad);
}
