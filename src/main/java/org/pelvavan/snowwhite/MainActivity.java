/*
 * Runs the main menu. It builds an AdsManager to pick a video ad provider, hides one of two banner
 * holders and requests an AdMob banner, and handles the buttons for rating, more apps, sharing and
 * the about screen. Tapping start either opens Story directly or first offers a video ad;
 * accepting calls fetchTapsellAd or fetchAdadAd according to the priority. Each fetch races its ad
 * request against a 10-second CountDownTimer. On failure or timeout it hands over to the other
 * provider when its own provider is the priority, and otherwise opens the target. The static
 * seenAnAd and adCounter outlive each instance within the process.
 */
package org.pelvavan.snowwhite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import ir.adad.client.Adad;
import ir.adad.client.VideoAdListener;
import ir.tapsell.sdk.Tapsell;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellAdRequestOptions;
import ir.tapsell.sdk.TapsellAdShowListener;
import ir.tapsell.sdk.TapsellRewardListener;
import ir.tapsell.sdk.TapsellShowOptions;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    ImageView startStory;
    /**
     * Static, so the value survives this activity being finished and recreated in the same
     * process. It becomes true once a Tapsell or Adad video has been shown or completed.
     */
    static boolean seenAnAd = false;
    /**
     * Starts at 5, so with adIntervals at 5 the first tap already passes the adCounter %
     * adIntervals == 0 test.
     */
    static int adCounter = 5;
    AdsManager adsmanager;
    private AdView mAdView;
    int adIntervals = 5;
    /**
     * Each flag is set when its provider's 10-second timer finishes; after that, a late
     * onAdAvailable or onAdLoaded from that provider shows nothing.
     */
    boolean tapsellTimerDone = false;
    boolean adadTimerDone = false;
    TextView wait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Adad.initialize(getApplicationContext());

        setContentView(R.layout.activity_main);

        startStory = findViewById(R.id.start);
        startStory.setClickable(true);

        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        adsmanager = new AdsManager(this, getPackageName());
        wait = findViewById(R.id.waitMessage);

        // With ADMOB, bannerholder is hidden; with any other priority, admobbannerholder is
        // hidden. INVISIBLE keeps the hidden holder's space in the layout.
        if (adsmanager.getPriority().equals(AdsManager.ADMOB)){
            LinearLayout iranAdBanner = findViewById(R.id.bannerholder);
            iranAdBanner.setVisibility(View.INVISIBLE);
        }else{
            LinearLayout otherAdBanner = findViewById(R.id.admobbannerholder);
            otherAdBanner.setVisibility(View.INVISIBLE);
        }
        // The AdMob banner is requested in both branches; only the holders' visibility differs.
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        try{
            // Can block the UI thread for up to 2 seconds. The fetched priority is applied later,
            // so the holder choice above uses the stored or country-based value.
            adsmanager.updatePriority();
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.i(":::adtest","prior is "+adsmanager.getPriority());

    }

    public void rateUs(View v){
        try{
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=org.pelvavan.snowwhite"));
            startActivity(i);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void startStory(View v) {
        // Disabled to stop repeated taps while the dialog or an ad request is pending; cancelling
        // the dialog and most ad callbacks enable it again.
        startStory.setClickable(false);
        // The prompt needs a connection, a priority other than ADMOB, and either no ad seen yet or
        // adCounter a multiple of 5. Example: the first tap has counter 5 and prompts; accepting
        // makes it 6. Taps at 6 to 9 then go straight to Story, and the tap at 10 prompts again.
        if (isConnected() && (!seenAnAd || adCounter % adIntervals == 0) && !adsmanager.getPriority().equals(AdsManager.ADMOB)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage("آیا مایلید برای حمایت از ما یک فیلم کوتاه ببینید؟")
                    .setPositiveButton("بله", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only accepting the prompt or bypassing it advances adCounter.
                            // Declining leaves the counter as it is, so the next tap prompts
                            // again.
                            adCounter++;
                            if (adsmanager.getPriority().equals(AdsManager.TAPSELL)) {
                                fetchTapsellAd(Story.class);
                            } else if (adsmanager.getPriority().equals(AdsManager.ADAD)) {
                                fetchAdadAd(Story.class);
                            }
                        }
                    }).setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining opens Story at once, with no ad request.
                    Intent intent = new Intent(MainActivity.this, Story.class);
                    startActivity(intent);
                    finish();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Back or a tap outside dismisses the dialog without a choice, so the start
                    // button has to be enabled again here.
                    startStory.setClickable(true);
                }
            }).show();
        } else {
            adCounter++;
            startActivity(new Intent(this, Story.class));
            finish();
        }

    }

    /**
     * Finishes this screen; AboutApp's back handler starts a new MainActivity rather than
     * returning to this one.
     */
    public void about(View v) {
        Intent intent = new Intent(v.getContext(), AboutApp.class);
        startActivityForResult(intent, 0);
        finish();
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * maps to false.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void moreApps(View v) {
        String bazaarPackageName = "com.farsitel.bazaar";
        PackageManager PM = getPackageManager();
        // When Bazaar is installed, the collection link is sent to that package alone. Otherwise
        // the Play web link goes to whichever app handles it. A failure to start either one is
        // only logged.
        if (isPackageInstalled(bazaarPackageName, PM)) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("bazaar://collection?slug=by_author&aid=YOUR_BAZAAR_AUTHOR_ID"));
                i.setPackage("com.farsitel.bazaar");
                startActivity(i);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void shareApp(View v) {

        // Shares a fixed text with the Play and Bazaar links through a chooser, so the user picks
        // the receiving app.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, "سلام.\nمن نرم\u200cافزار آموزش زبان سفید برفی را دوست دارم. \nپیشنهاد می\u200cکنم تو هم دانلودش کنی. \n\nدانولد از گوگل پلی: \n\nhttps://play.google.com/store/apps/details?id=org.pelvavan.snowwhite \nدانلود از کافه بازار: \n\nhttps://cafebazaar.ir/app/org.pelvavan.snowwhite/?l=fa");
        share.setType("text/plain");

        startActivity(Intent.createChooser(share, "اشتراک گذاری نرم\u200cافزار:"));
    }



    @Override
    public void onBackPressed() {
        // Closes this screen and sends the task to the background instead of returning to an
        // earlier activity.
        finish();
        moveTaskToBack(true);
    }
    /**
     * When TAPSELL is the priority, a failure or timeout here hands over to fetchAdadAd. When ADAD
     * is the priority, Tapsell is the fallback, and those same paths open target directly.
     */
    public void fetchTapsellAd(final Class target){
        // A one-element array, so the anonymous callbacks can set a flag that onFinish reads
        // later.
        final boolean tapsellError[] = {false};
        wait.setVisibility(View.VISIBLE);
        Log.i(":::adtest","started with tapsell process");
        final CountDownTimer interval = new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {
                Log.i(":::adtest","T"+String.valueOf(millisUntilFinished));
            }

            // Example with priority ADAD: Adad has already failed, and this fallback gets no
            // answer within 10 s. Target opens here unless onError has fired.
            public void onFinish() {
                tapsellTimerDone = true;
                if (adsmanager.getPriority().equals(AdsManager.TAPSELL)){
                    fetchAdadAd(target);
                }else{
                    Log.i("intentstest","tapsell timer finished");
                    Log.i(":::adtest","opening app from  tapsell timer");
                    if (tapsellError[0] == false){
                        Intent intent = new Intent(MainActivity.this, target);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        };
        interval.start();
        TapsellAdRequestOptions options = new TapsellAdRequestOptions(2);
        Tapsell.requestAd(getApplicationContext(), null, options, new TapsellAdRequestListener() {
            @Override
            public void onError(String error) {
                tapsellError[0] = true;
                Log.i(":::adtest","error");
                interval.cancel();
                // Under ADAD, Tapsell was the fallback, so an error ends the chain by opening
                // target. Under TAPSELL, Adad is tried next.
                if (adsmanager.getPriority().equals(AdsManager.ADAD)){
                    startStory.setClickable(true);
                    Log.i(":::adtest","opening app from error");
                    Log.i("intentstest","tapsell error");
                    Intent intent = new Intent(MainActivity.this, target);
                    startActivity(intent);
                    finish();

                }
                wait.setVisibility(View.GONE);
                if (adsmanager.getPriority().equals(AdsManager.TAPSELL)){
                    fetchAdadAd(target);
                }
            }

            @Override
            public void onAdAvailable(final TapsellAd ad) {
                // The timer is cancelled before showing, so it can't hand over while the ad plays.
                // If the timer has already run out, the ad is dropped because the fallback or
                // target has taken over.
                interval.cancel();
                Log.i(":::adtest","tapsell ad available");
                TapsellShowOptions showOptions = new TapsellShowOptions();
                // Back is disabled during playback, and target opens from onClosed once the ad
                // closes.
                showOptions.setBackDisabled(true);
                showOptions.setShowDialog(false);
                showOptions.setImmersiveMode(true);
                showOptions.setRotationMode(3);
                startStory.setClickable(true);
                if (tapsellTimerDone == false) {
                    ad.show(MainActivity.this, showOptions, new TapsellAdShowListener() {
                        @Override
                        public void onOpened(final TapsellAd ad) {

                        }

                        @Override
                        public void onClosed(final TapsellAd ad) {
                            Log.i("intentstest", "tapsell ad show on close");
                            Intent intent = new Intent(MainActivity.this, target);
                            startActivity(intent);
                            finish();
                        }
                    });
                    // seenAnAd is set as soon as show is called, before the reward listener
                    // reports completion.
                    seenAnAd = true;
                }
                wait.setVisibility(View.GONE);
            }

            @Override
            public void onNoAdAvailable() {
                Log.i(":::adtest","tapsell ad not available");
                interval.cancel();
                wait.setVisibility(View.GONE);
                // Uses the same hand-over as onError, except that target opens only while the
                // timer has not yet run out.
                if (adsmanager.getPriority().equals(AdsManager.ADAD) && tapsellTimerDone == false){
                    startStory.setClickable(true);
                    Log.i(":::adtest","no ad opens up the app");
                    Log.i("intentstest","tapsell no add available");
                    Intent intent = new Intent(MainActivity.this, target);
                    startActivity(intent);
                    finish();
                }
                if (adsmanager.getPriority().equals(AdsManager.TAPSELL)){
                    fetchAdadAd(target);
                }
            }

            @Override
            public void onNoNetwork() {
                startStory.setClickable(true);
                interval.cancel();
                Log.i(":::adtest","tapsell no network");
                Log.i("intentstest","tapsell no network");
                Intent intent = new Intent(MainActivity.this, target);
                startActivity(intent);
                finish();
                wait.setVisibility(View.GONE);
            }

            @Override
            public void onExpiring(final TapsellAd ad) {
                interval.cancel();
                startStory.setClickable(true);
                Log.i(":::adtest","tapsell ad expired");
            }
        });

        // A completed view sets seenAnAd and hides the wait message; navigation is left to
        // onClosed.
        Tapsell.setRewardListener(new TapsellRewardListener() {
            @Override
            public void onAdShowFinished(TapsellAd ad, boolean completed) {
                if (completed) {
                    seenAnAd = true;
                    startStory.setClickable(true);
                    wait.setVisibility(View.GONE);
                }
            }
        });
    }
    /**
     * Mirrors fetchTapsellAd with the roles swapped. When ADAD is the priority, a failure or
     * timeout calls fetchTapsellAd; when TAPSELL is the priority, Adad is the fallback and target
     * opens instead. Example with priority TAPSELL: Tapsell has no ad, this method runs, Adad
     * fails to load, and target opens.
     */
    public void fetchAdadAd(final Class target){
        wait.setVisibility(View.VISIBLE);
        Log.i(":::adtest","started with adad process");
        final CountDownTimer interval = new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {
                Log.i(":::adtest","A"+String.valueOf(millisUntilFinished));
            }
            public void onFinish() {
                adadTimerDone = true;
                if (adsmanager.getPriority().equals(AdsManager.ADAD)){
                    fetchTapsellAd(target);
                }else{
                    Log.i("intentstest","adad on finish");
                    Intent intent = new Intent(MainActivity.this, target);
                    startActivity(intent);
                    finish();
                }
            }
        };
        interval.start();
        Adad.prepareVideoAd(new VideoAdListener() {
            @Override
            public void onAdLoaded() {
                Log.i(":::adtest","adad loaded");
                interval.cancel();
                // A load that arrives after the timer has handed over is ignored. Otherwise the
                // video plays, and onVideoAdFinishedPlaying opens target.
                if (adadTimerDone == false){
                    startStory.setClickable(true);
                    Adad.showVideoAd(MainActivity.this);
                }
            }
            @Override
            public void onAdFailedToLoad() {
                Log.i(":::adtest","adad failed to load");
                interval.cancel();
                // Under TAPSELL, Adad was the fallback, so target opens; under ADAD, Tapsell is
                // tried next.
                if (adsmanager.getPriority().equals(AdsManager.TAPSELL) && adadTimerDone == false){
                    startStory.setClickable(true);
                    Log.i("intentstest","adad failed to load");
                    Intent intent = new Intent(MainActivity.this, target);
                    startActivity(intent);
                    finish();
                }
                if (adsmanager.getPriority().equals(AdsManager.ADAD)){
                    fetchTapsellAd(target);
                }
            }
            @Override
            public void onMessageReceive(JSONObject jsonObject) {

            }
            @Override
            public void onVideoAdInvalidated() {
                Log.i(":::adtest","adad invalidated");
                interval.cancel();
                // Handled like a failed load, and the wait message is also hidden.
                if (adsmanager.getPriority().equals(AdsManager.TAPSELL) && adadTimerDone == false){
                    startStory.setClickable(true);
                    Log.i("intentstest","adad invalidated");
                    Intent intent = new Intent(MainActivity.this, target);
                    startActivity(intent);
                    finish();
                }
                if (adsmanager.getPriority().equals(AdsManager.ADAD)){
                    fetchTapsellAd(target);
                }
                wait.setVisibility(View.GONE);
            }
            @Override
            public void onVideoAdFinishedPlaying() {
                // Finishing the video marks seenAnAd and opens target, as Tapsell's onClosed does.
                startStory.setClickable(true);
                Log.i(":::adtest","adad finished");
                seenAnAd = true;
                wait.setVisibility(View.GONE);
                Intent intent = new Intent(MainActivity.this, target);
                startActivity(intent);
                finish();

            }
            @Override
            public void onVideoSkipped() {
                Log.i(":::adtest","adad skipped");
                startStory.setClickable(true);
                wait.setVisibility(View.GONE);
            }
            @Override
            public void onVideoAdOpened() {
                Log.i(":::adtest","adad opened");
                wait.setVisibility(View.GONE);
            }
            @Override
            public void onRemoveAdsRequested() {
                Log.i("lobia","finished");
            }
        });
    }

    /**
     * Uses the same test as AdsManager.isConnected; startStory relies on it to skip the ad prompt
     * when offline.
     */
    public boolean isConnected(){
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
