/*
 * Drives MainActivity under Robolectric the way a launcher would, and checks its banners, its ad
 * offer on Start, and the intents its buttons start. The statics seenAnAd and adCounter outlive
 * activities within the JVM, so each test first resets them to the values of a fresh process.
 * launchInIran sets the SIM country and the stored provider before launch so that the Iranian
 * providers apply. tapStart clicks Start and returns the offer dialog, or null when none appeared.
 * assertOpened drains the main looper before checking which screen was started and that the launch
 * screen is finishing.
 */
package org.pelvavan.snowwhite;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import ir.tapsell.sdk.Tapsell;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellAdRequestOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() {
        // Resets the statics so that results do not depend on test order; 5 is the counter value
        // the expectations below start from.
        MainActivity.seenAnAd = false;
        MainActivity.adCounter = 5;
    }

    /** Opens the launch screen as the launcher does, from the manifest's launch intent. */
    private MainActivity launch() {
        // Uses the manifest's launcher intent, so launch fails if MainActivity is not the launcher
        // activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup takes the activity through create, start, post-create and resume, as a real launch
        // does.
        return (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** A launch screen in Iran whose stored provider is the given one. */
    private MainActivity launchInIran(String storedProvider) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("ir");
        // commit writes synchronously, so the activity sees the provider when it reads preferences
        // on creation.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString("lastAdProvider", storedProvider).commit();
        return launch();
    }

    private AlertDialog tapStart(MainActivity main) {
        main.findViewById(R.id.start).performClick();
        // Returns the most recent alert dialog in this test, or null when Start opened none.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private void assertOpened(Class<?> screen, MainActivity main) {
        // The start of the next screen may be posted to the main looper, so the looper is drained
        // before the started intent is read.
        shadowOf(getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void appStartSetsUpTapsell() {
        // The manifest's Application is TapsellInit, which Robolectric creates before any test
        // code runs.
        assertTrue(app instanceof TapsellInit);
        // A one-element array lets the anonymous listener write the answer that the test reads
        // afterwards.
        final String[] answer = {null};
        Tapsell.requestAd(app, null, new TapsellAdRequestOptions(2), new TapsellAdRequestListener() {
            @Override public void onError(String error) { answer[0] = "error"; }
            @Override public void onAdAvailable(TapsellAd ad) { answer[0] = "ad"; }
            @Override public void onNoAdAvailable() { answer[0] = "no ad"; }
            @Override public void onNoNetwork() { answer[0] = "no network"; }
            @Override public void onExpiring(TapsellAd ad) { answer[0] = "expiring"; }
        });
        shadowOf(getMainLooper()).idle();
        // An "ad" answer means the SDK was set up at app start, without the test initialising it.
        assertEquals("ad", answer[0]);
    }

    @Test
    public void launchScreenShowsTheBannerOfTheProviderInUse() {
        // With a stored Tapsell provider in Iran, the Tapsell banner holder shows and the AdMob
        // holder is kept invisible.
        MainActivity main = launchInIran(AdsManager.TAPSELL);
        assertEquals(View.VISIBLE, main.findViewById(R.id.start).getVisibility());
        TextView wait = main.findViewById(R.id.waitMessage);
        assertEquals(View.GONE, wait.getVisibility());
        assertEquals("لطفا صبر کنید…", wait.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bannerholder).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.admobbannerholder).getVisibility());
        assertEquals("AdMob banner", ((TextView) main.findViewById(R.id.adView)).getText().toString());
        // The refresh found no web service here and stored the current provider.
        assertEquals(AdsManager.TAPSELL, app.getSharedPreferences(app.getPackageName(), 0).getString("lastAdProvider", null));

        // Changing the SIM to "us" and launching again swaps the holders: outside Iran the AdMob
        // banner shows.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("us");
        main = launch();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.bannerholder).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.admobbannerholder).getVisibility());
    }

    @Test
    public void startOpensStoryStraightWithAdMob() {
        MainActivity main = launch();
        // With no country set the provider is AdMob, so Start shows no offer, counts the tap (5 to
        // 6) and goes straight to Story.
        assertNull(tapStart(main));
        assertEquals(6, MainActivity.adCounter);
        assertOpened(Story.class, main);
    }

    /**
     * Start stops being clickable while the offer shows, so it cannot be tapped twice; cancelling
     * makes it clickable again.
     */
    @Test
    public void offerCancelledReenablesStartAndNoOpensStory() {
        MainActivity main = launchInIran(AdsManager.TAPSELL);
        View start = main.findViewById(R.id.start);
        AlertDialog offer = tapStart(main);
        assertEquals("آیا مایلید برای حمایت از ما یک فیلم کوتاه ببینید؟", shadowOf(offer).getMessage().toString());
        assertFalse(start.isClickable());
        offer.cancel();
        shadowOf(getMainLooper()).idle();
        assertTrue(start.isClickable());

        // "No" opens Story without counting the tap, so the counter stays at 5.
        tapStart(main).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(5, MainActivity.adCounter);
        assertOpened(Story.class, main);
    }

    @Test
    public void yesPlaysTheVideoOfTapsellOrAdadThenOpensStory() {
        for (String provider : new String[] {AdsManager.TAPSELL, AdsManager.ADAD}) {
            // The statics carry over between loop rounds, so each provider starts from the
            // fresh-process values.
            freshProcess();
            MainActivity main = launchInIran(provider);
            // "Yes" plays the provider's video; afterwards Story opens, seenAnAd becomes true and
            // the counter goes from 5 to 6.
            tapStart(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertOpened(Story.class, main);
            assertTrue(MainActivity.seenAnAd);
            assertEquals(6, MainActivity.adCounter);
        }
    }

    @Test
    public void adadFailingFallsBackToTapsellThatOpensStory() {
        MainActivity main = launchInIran(AdsManager.ADAD);
        AlertDialog offer = tapStart(main);
        // The network is removed after the offer shows, so the Adad video cannot load when "Yes"
        // is pressed.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertOpened(Story.class, main);
        // The expected fallback to Tapsell also sees no ad, yet Story still opens, and seenAnAd
        // stays false.
        assertFalse(MainActivity.seenAnAd);
    }

    @Test
    public void offerComesBackEveryFifthTapAfterAnAd() {
        // After an ad has been seen, a counter of 6 gives no offer, while 10 does; the second
        // launch keeps the SIM and stored provider from the first.
        MainActivity.seenAnAd = true;
        MainActivity.adCounter = 6;
        assertNull(tapStart(launchInIran(AdsManager.TAPSELL)));
        MainActivity.adCounter = 10;
        assertTrue(tapStart(launch()).isShowing());
    }

    @Test
    public void rateUsOpensTheStorePage() {
        MainActivity main = launch();
        // The handler ignores its View argument, so null is enough here.
        main.rateUs(null);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=org.pelvavan.snowwhite", rate.getDataString());
    }

    @Test
    public void aboutOpensAboutAppWhoseBackReopensTheLaunchScreen() {
        MainActivity main = launch();
        // Passing the Start view stands in for the button that calls it.
        main.about(main.findViewById(R.id.start));
        assertOpened(AboutApp.class, main);
        // Robolectric does not start the intent it records, so AboutApp is built directly to test
        // its back key.
        AboutApp about = Robolectric.buildActivity(AboutApp.class).setup().get();
        about.onBackPressed();
        assertTrue(about.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreAppsOpensBazaarWhenInstalledElseTheWebStore() {
        MainActivity main = launch();
        main.moreApps(null);
        // Without Bazaar installed, the developer page on the web store is opened.
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Studio", shadowOf(main).getNextStartedActivity().getDataString());
        PackageInfo bazaar = new PackageInfo();
        bazaar.packageName = "com.farsitel.bazaar";
        // Registering the Bazaar package with the shadow package manager makes the next call
        // target Bazaar with its own URI.
        shadowOf(app.getPackageManager()).installPackage(bazaar);
        main.moreApps(null);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("com.farsitel.bazaar", store.getPackage());
        assertTrue(store.getDataString().startsWith("bazaar://collection?slug=by_author"));
    }

    @Test
    public void shareAppOffersThePersianText() {
        MainActivity main = launch();
        main.shareApp(null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the share intent in EXTRA_INTENT, where its type and text are
        // checked.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("سلام.\nمن نرم\u200cافزار آموزش زبان سفید برفی را دوست دارم."));
    }

    @Test
    public void backFinishesTheLaunchScreen() {
        MainActivity main = launch();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
