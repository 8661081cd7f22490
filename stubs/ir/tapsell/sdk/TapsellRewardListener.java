// Stand-in for the Tapsell ad SDK: told when a shown ad finishes, and whether it was watched to the end.
package ir.tapsell.sdk;

public interface TapsellRewardListener {
    void onAdShowFinished(TapsellAd ad, boolean completed);
}
