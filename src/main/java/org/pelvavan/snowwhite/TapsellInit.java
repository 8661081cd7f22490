/*
 * When the app process starts, this Application subclass initializes the Tapsell SDK with a
 * configuration using permission handler mode 1 and the given app key.
 */
package org.pelvavan.snowwhite;

import android.app.Application;

import ir.tapsell.sdk.Tapsell;
import ir.tapsell.sdk.TapsellConfiguration;

public class TapsellInit extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            TapsellConfiguration tapsellConfiguration = new TapsellConfiguration(this);
            tapsellConfiguration.setPermissionHandlerMode(1);
            Tapsell.initialize(this, tapsellConfiguration,"YOUR_TAPSELL_APP_KEY");
        }
    }
