// Stand-in for the Tapsell ad SDK: the settings passed to Tapsell.initialize, which it ignores.
package ir.tapsell.sdk;

import android.content.Context;

public class TapsellConfiguration {
    public TapsellConfiguration(Context context) {
    }

    public void setPermissionHandlerMode(int mode) {
    }
}
