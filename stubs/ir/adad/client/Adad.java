// Stand-in for the Adad ad SDK, not the SDK itself: it shows no ads, an interstitial only a toast.
// An ad loads when the SDK is initialized and the device is connected; every answer comes on the
// main thread after the call returns, as the SDK answers later.
package ir.adad.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class Adad {
    static Context appContext;
    static VideoAdListener videoAdListener;
    static InterstitialAdListener interstitialAdListener;

    public static void initialize(Context context) {
        appContext = context;
    }

    public static void prepareVideoAd(VideoAdListener listener) {
        videoAdListener = listener;
        post(canLoad() ? listener::onAdLoaded : listener::onAdFailedToLoad);
    }

    public static void showVideoAd(Context context) {
        final VideoAdListener listener = videoAdListener;
        post(() -> {
            listener.onVideoAdOpened();
            listener.onVideoAdFinishedPlaying();
        });
    }

    public static void prepareInterstitialAd(InterstitialAdListener listener) {
        interstitialAdListener = listener;
        post(canLoad() ? listener::onAdLoaded : listener::onAdFailedToLoad);
    }

    public static void showInterstitialAd(Context context) {
        Toast.makeText(context, "Adad interstitial", Toast.LENGTH_SHORT).show();
        final InterstitialAdListener listener = interstitialAdListener;
        post(() -> {
            listener.onInterstitialAdDisplayed();
            listener.onInterstitialClosed();
        });
    }

    private static boolean canLoad() {
        if (appContext == null) return false;
        NetworkInfo network = ((ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
