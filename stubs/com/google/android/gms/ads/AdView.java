// Stand-in for the Google Mobile Ads SDK (AdMob): a banner view that shows a plain banner once an
// ad is loaded while the device is connected.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        NetworkInfo network = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            setBackgroundColor(Color.YELLOW);
            setTextColor(Color.BLACK);
            setText("AdMob banner");
        }
    }
}
