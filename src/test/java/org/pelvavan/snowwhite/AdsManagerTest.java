package org.pelvavan.snowwhite;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    /**
     * Static so that one process serves every test; it is started before the first test and
     * destroyed after the last.
     */
    private static Process priorityService;
    private final Context app = RuntimeEnvironment.getApplication();

    /** Starts the ad-priority stand-in on the port that the run's proxy setting points at. */
    @BeforeClass
    public static void startPriorityService() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // Runs the single-file source program with the same JDK's launcher; its output and errors
        // go together into one log under target.
        priorityService = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/PriorityServer.java", port, "stubs/priorities.txt")
                .redirectErrorStream(true).redirectOutput(new File("target/priority-service.log")).start();
        // Polls up to 100 times, 100 ms apart, so about 10 s; if the port never opens, the method
        // still returns and the refresh checks fail later.
        for (int i = 0; i < 100; i++) {
            try (Socket served = new Socket("127.0.0.1", Integer.parseInt(port))) {
                // Only a successful connect matters; try-with-resources closes the probe socket at
                // once.
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopPriorityService() {
        // Kills the child JVM so that its port is freed for later runs.
        priorityService.destroy();
    }

    /** Refreshes the priority as MainActivity does, and returns what was stored. */
    private String refresh(AdsManager manager) {
        manager.updatePriority();
        // Runs whatever updatePriority left queued on the main looper, so the preference is
        // written before it is read.
        shadowOf(getMainLooper()).idle();
        // Mode 0 is MODE_PRIVATE; the read gives null when nothing was stored under that package's
        // file.
        return app.getSharedPreferences(manager.packageName, 0).getString("lastAdProvider", null);
    }

    @Test
    public void theServedProviderBecomesThePriorityAndIsStored() {
        AdsManager manager = new AdsManager(app, app.getPackageName());
        // A fresh manager starts at Tapsell, before any refresh.
        assertEquals(AdsManager.TAPSELL, manager.videoAdPriority);
        // The data file serves Adad for the app's own package, so the refresh both stores and
        // applies it.
        assertEquals(AdsManager.ADAD, refresh(manager));
        assertEquals(AdsManager.ADAD, manager.videoAdPriority);
        // With the SIM in Iran, a new manager's getPriority returns the stored Adad, so the stored
        // value outlives the instance that wrote it.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("ir");
        assertEquals(AdsManager.ADAD, new AdsManager(app, app.getPackageName()).getPriority());
    }

    @Test
    public void everyFailedRefreshKeepsTheCurrentPriority() throws IOException {
        AdsManager unlisted = new AdsManager(app, "org.example.unlisted");
        assertEquals(AdsManager.TAPSELL, refresh(unlisted));
        assertEquals(AdsManager.TAPSELL, unlisted.videoAdPriority);

        String port = System.getProperty("http.proxyPort");
        // Binds a free ephemeral port and closes it at once, so a proxy pointed there is refused
        // and the request fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            AdsManager unreachable = new AdsManager(app, app.getPackageName());
            assertEquals(AdsManager.TAPSELL, refresh(unreachable));
            assertEquals(AdsManager.TAPSELL, unreachable.videoAdPriority);
        } finally {
            System.setProperty("http.proxyPort", port);
        }

        // A null active network makes the device offline; with no connection the refresh stores
        // nothing, so the read gives null.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        AdsManager offline = new AdsManager(app, "org.example.offline");
        assertFalse(offline.isConnected());
        assertNull(refresh(offline));
    }

    @Test
    public void adMobOutsideIranUnlessSetByHand() {
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        SharedPreferences stored = app.getSharedPreferences(app.getPackageName(), 0);
        stored.edit().putString("lastAdProvider", AdsManager.ADAD).commit();
        AdsManager manager = new AdsManager(app, app.getPackageName());
        // The stored value is Adad, but with no country set the expected result is AdMob.
        assertEquals(AdsManager.ADMOB, manager.getPriority());
        telephony.setNetworkCountryIso("ir");
        // Network country "ir" alone turns the Iranian provider back on.
        assertEquals(AdsManager.ADAD, manager.getPriority());
        telephony.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        // On a CDMA phone the network country no longer counts, so the result falls back to AdMob.
        assertEquals(AdsManager.ADMOB, manager.getPriority());
        telephony.setSimCountryIso("ir");
        // The SIM country is read instead, so SIM "ir" gives Adad again, and SIM "us" gives AdMob.
        assertEquals(AdsManager.ADAD, manager.getPriority());
        telephony.setSimCountryIso("us");
        assertEquals(AdsManager.ADMOB, manager.getPriority());
        // A provider set by hand overrides the country rule.
        manager.setPriority(AdsManager.TAPSELL);
        assertEquals(AdsManager.TAPSELL, manager.getPriority());
    }
}
