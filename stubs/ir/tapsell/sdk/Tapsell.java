// Stand-in for the Tapsell ad SDK, not the SDK itself: it shows no ads. A request is answered by the
// device's network, on the main thread after the call returns, as the SDK answers later.
package ir.tapsell.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class Tapsell {
    static String appKey;
    static TapsellRewardListener rewardListener;

    public static void initialize(Context context, TapsellConfiguration configuration, String key) {
        appKey = key;
    }

    public static void requestAd(Context context, String zoneId, TapsellAdRequestOptions options,
                                 final TapsellAdRequestListener listener) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        final boolean connected = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appKey == null) {
                listener.onError("Tapsell is not initialized");
            } else if (!connected) {
                listener.onNoNetwork();
            } else {
                listener.onAdAvailable(new TapsellAd());
            }
        });
    }

    public static void setRewardListener(TapsellRewardListener listener) {
        rewardListener = listener;
    }
}
