// Stand-in for the Tapsell ad SDK: a video ad that plays nothing. Showing it opens, finishes the
// view for the reward listener and closes, on the main thread after the call returns.
package ir.tapsell.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TapsellAd {
    public void show(Context context, TapsellShowOptions options, final TapsellAdShowListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onOpened(this);
            Tapsell.rewardListener.onAdShowFinished(this, true);
            listener.onClosed(this);
        });
    }
}
