/*
 * Plays a narrated story from one raw audio resource while showing the picture and two-colour text
 * for the page that matches the playback position. The lapses table maps millisecond positions to
 * pages. onCreate, preparePage, forward and rewind each find the page with the same scan. A
 * one-second Timer saves the position to shared preferences and, when a page boundary comes up,
 * asks mHandler to redraw. Interstitial, banner and rewarded ads come from one of two ad
 * libraries, picked by the AdsManager priority.
 */
package org.pelvavan.snowwhite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import ir.adad.client.Adad;
import ir.adad.client.InterstitialAdListener;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class Story extends Activity {
	LinearLayout storyLayout;
	ImageView imageView;
    MediaPlayer storyPlayer;
    SeekBar progressbar;
    ImageView playbtn;
    boolean isPlaying = false;
    Timer myTimer;
    int currentImage;
    int currentPosition;
    SharedPreferences appPreferences;
    TextView phrase;
    ScrollView scrollview;
    /**
     * Values for showMode: TEXT_MODE shows the text scroll view over a faded picture, and
     * IMAGE_MODE shows only the picture.
     */
    private static boolean IMAGE_MODE = true;
    private static boolean TEXT_MODE = false;
    boolean showMode;
    AdsManager adsmanager;
    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;
    private AdView mAdView;





    /**
     * Page start times in milliseconds of audio. Page i runs from lapses[i] to lapses[i+1] and
     * uses drawable p<i> and strings p<i>e<n> and p<i>f<n>. The page scans stop at index 10, so
     * any position past 502000 stays on page 10.
     */
    int[] lapses = {
        0,51000,110000,130000,156000,161000,
        254000,288000,376000,422000,439000,502000,504000
      };

@Override 
protected void onCreate(Bundle savedInstanceState) { 
	super.onCreate(savedInstanceState); 
	Adad.initialize(getApplicationContext());
    setContentView(R.layout.activity_story);
    MobileAds.initialize(this,"ca-app-pub-0000000000000000~0000000000");

    playbtn = findViewById(R.id.imageView3);
    showMode = TEXT_MODE;
    scrollview = findViewById(R.id.scrollView);

    // Fires once after 240000 ms, when adsmanager has been set, and requests an Adad interstitial
    // unless AdMob has priority. The 10000 ms ticks do nothing.
    new CountDownTimer(240000,10000) {
	    @Override
	    public void onTick(long millisUntilFinished) {

	    }

	    @Override
	    public void onFinish() {
	    	if (!adsmanager.getPriority().equals(AdsManager.ADMOB)){
	    		Adad.prepareInterstitialAd(mInterstitialAdListener);
	    	}    
	    }
	}.start();
    
    appPreferences= getSharedPreferences("org.pelvavan.snowwhite",MODE_PRIVATE);
    // Seeds the saved position with 0 on first run, so playback resumes where the last session's
    // timer left it.
    if (!appPreferences.contains("currentPosition")){
    	appPreferences.edit().putInt("currentPosition", 0).apply();
    }
    currentPosition = appPreferences.getInt("currentPosition", 0); 

    storyLayout= findViewById(R.id.storyFrame);


    imageView = findViewById(R.id.imageView2);

    progressbar = findViewById(R.id.seekBar);
    progressbar.setProgress(currentPosition);
    storyPlayer=MediaPlayer.create(getApplicationContext(), R.raw.audio);
    storyPlayer.seekTo(currentPosition);
    progressbar.setMax(storyPlayer.getDuration());
    // SeekBar clamps progress to its max, which was still the default at the first call, so the
    // position is set again once the max is the audio duration.
    progressbar.setProgress(currentPosition);

    // Finds the page holding the resumed position. Both bounds are inclusive, so a position equal
    // to a boundary, such as 51000, lands on the earlier page 0. Example: 120000 lies in
    // 110000..130000, giving page 2.
    for (int i=0;i<lapses.length-2;i++)
    {
    	currentImage=i;
    	if (currentPosition>=lapses[i] && currentPosition<=lapses[i+1]) break;
    }  
	imageView.setImageResource(getResources().getIdentifier("p"+Integer.toString(currentImage), "drawable",getPackageName()));
	prepareStoryText();

	myTimer=new Timer();
    // Every 1000 ms this copies the player position to the seek bar and preferences, and moves to
    // the next page when its start is 0 to 1000 ms ahead. Example: on page 0 at 50500,
    // 51000-50500=500, so currentImage becomes 1. The redraw is posted to mHandler because this
    // runs on the Timer's thread.
    myTimer.scheduleAtFixedRate(new TimerTask() {
    @Override

    public void run() {
	        progressbar.setProgress(storyPlayer.getCurrentPosition());
	        appPreferences.edit().putInt("currentPosition", storyPlayer.getCurrentPosition()).apply();
	        if (lapses[currentImage+1]-storyPlayer.getCurrentPosition()<=1000 && lapses[currentImage+1]-storyPlayer.getCurrentPosition()>=0)
	        {
	        	currentImage++;
	        	// Caps the page at 11 so that lapses[currentImage+1] stays inside the 13-entry
	        	// table.
	        	if (currentImage>lapses.length-2) currentImage=lapses.length-2;
                mHandler.obtainMessage(1).sendToTarget();
	        }

	    }
		}, 0, 1000);

    // At the end of the audio, returns to page 0 in a paused state. It then requests an Adad
    // interstitial or shows a loaded AdMob one, depending on priority.
    storyPlayer.setOnCompletionListener(new OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            progressbar.setProgress(0);
            currentImage=0;
            storyPlayer.seekTo(0);
            playbtn.setImageResource(R.drawable.play);
            isPlaying=false;
            imageView.setImageResource(getResources().getIdentifier("p"+Integer.toString(currentImage), "drawable",getPackageName()));
            prepareStoryText();
            if (!adsmanager.getPriority().equals(AdsManager.ADMOB)){
            	Adad.prepareInterstitialAd(mInterstitialAdListener);
	        }
	        else {
	        	if (mInterstitialAd.isLoaded()) {
		          mInterstitialAd.show();
		        }
	        }
        }
    });


    progressbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean changed) {

            // Only changes made by the user seek the player. setProgress calls from the timer and
            // buttons also reach this listener, but with changed false.
            if(changed){
                storyPlayer.seekTo(progress);
                preparePage(storyPlayer.getCurrentPosition());

            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}        
    });


	playbtn.setImageResource(R.drawable.pause);
    storyPlayer.start();
    isPlaying=true;
  // Created after playback starts; the countdown and completion listener above read adsmanager
  // only when they fire.
  adsmanager = new AdsManager(this,getPackageName());
  // With AdMob priority, hides the other banner holder, loads an interstitial for playPause and
  // sets up the rewarded video. Otherwise it hides the AdMob holder and requests an Adad
  // interstitial at once.
  if (adsmanager.getPriority().equals(AdsManager.ADMOB)){
  		findViewById(R.id.bannerholder).setVisibility(View.INVISIBLE);
  		mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        prepareAdmob();
  }
  else {
  	findViewById(R.id.admobbannerholder).setVisibility(View.INVISIBLE);
  	Adad.prepareInterstitialAd(mInterstitialAdListener);
  }
  mAdView = findViewById(R.id.adView);
  AdRequest adRequest = new AdRequest.Builder().build();
  mAdView.loadAd(adRequest);
  // A failure here is only printed, and the screen keeps running with the priority already read.
  try {
      	adsmanager.updatePriority();
      } 
      catch(Exception e) {
                e.printStackTrace();
      }
} 
   

/**
 * Toggles playback and the button icon. With AdMob priority, a pause shows the interstitial if one
 * is loaded, and a resume loads a fresh one for the next pause.
 */
public void playPause(View view){ 
	if (isPlaying)
		{
		storyPlayer.pause();
        isPlaying=false;
        playbtn.setImageResource(R.drawable.play);
        if (adsmanager.getPriority().equals(AdsManager.ADMOB)){
	        if (mInterstitialAd.isLoaded()) {
	          mInterstitialAd.show();
	        }
	    }
	}
	else
	{
		storyPlayer.start();
        isPlaying=true;
        playbtn.setImageResource(R.drawable.pause);
        if (adsmanager.getPriority().equals(AdsManager.ADMOB)){
	        mInterstitialAd.loadAd(new AdRequest.Builder().build());
	    }
	}
	}

/**
 * Switches between the full picture and the text shown over the picture faded to alpha 0.1.
 */
public void toggleStory (View view){
	if (showMode==TEXT_MODE){
		findViewById(R.id.imageView2).setAlpha(1);
		findViewById(R.id.scrollView).setVisibility(View.INVISIBLE);
		showMode=IMAGE_MODE;
	}
	else {
		findViewById(R.id.imageView2).setAlpha(0.1f);
		findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
		showMode=TEXT_MODE;
	}
}

public void moreApps(View view){
	// Opens the page in whichever app handles ACTION_VIEW; a failure, such as no app being found,
	// is only printed.
	try{
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("http://www.storyapps.example/services/appInfo.html"));
		startActivity(browserIntent);
	}
	catch (Exception e){
		e.printStackTrace();
	}
}


/**
 * Rebuilds the text for currentImage from string resources. For n = 1, 2, ... it adds p<page>e<n>
 * in black and p<page>f<n> in blue, and stops at the first missing e string, for which
 * getIdentifier returns 0. A page with no p<page>e1 ends up empty.
 */
public void  prepareStoryText(){

	storyLayout.removeAllViews();
	int textResource,textResourceF;
	int i=1;
	textResource=getResources().getIdentifier(getPackageName()+":string/p"+Integer.toString(currentImage)+"e1", null, null);
	while (textResource>0)
	{
		phrase = new TextView(this);
		phrase.setTextColor(Color.BLACK);
		phrase.setTextSize(21);
		phrase.setText (textResource);
		storyLayout.addView(phrase);
		textResourceF=getResources().getIdentifier(getPackageName()+":string/p"+Integer.toString(currentImage)+"f"+Integer.toString(i), null, null);
		phrase = new TextView(this);
		phrase.setTextColor(Color.BLUE);
		phrase.setTextSize(21);
		phrase.setText(textResourceF);
		storyLayout.addView(phrase);
		i++;
		textResource=getResources().getIdentifier(getPackageName()+":string/p"+Integer.toString(currentImage)+"e"+Integer.toString(i), null, null);
	}
	// Returns the text to its top so that a new page does not open at the old scroll offset.
	scrollview.pageScroll(View.FOCUS_UP);
	scrollview.fullScroll(View.FOCUS_UP) ;
}

/**
 * Stops the audio and the timer before leaving this screen, then opens MainActivity.
 */
@Override
		public void onBackPressed()
		{
			if(storyPlayer.isPlaying())
			 {
				storyPlayer.pause();
			 }
			//Stop the Timer
			myTimer.cancel();
			finish();
			Intent i = new Intent(getApplicationContext(),MainActivity.class);
			startActivityForResult(i,0);
		}

@Override
protected void onDestroy() {
	// A screen destroyed without back, as on rotation, stops its timer and frees its player so
	// the new screen's audio does not play over it.
	myTimer.cancel();
	storyPlayer.release();
	super.onDestroy();
}

		

public void forward(View view){
	// Skips 5000 ms ahead; within the last 6000 ms it goes back to the start. The page is rebuilt
	// only if the new position falls on a different page.
	if (storyPlayer.getCurrentPosition()<(storyPlayer.getDuration()-6000)){
		storyPlayer.seekTo(storyPlayer.getCurrentPosition() + 5000);
		progressbar.setProgress(storyPlayer.getCurrentPosition());
	}
	else {
		storyPlayer.seekTo(0);
		progressbar.setProgress(0);
	}
	// Same inclusive scan as preparePage; the page is rebuilt only when the seek crossed into
	// another page.
	int page=0;
	for (int i=0;i<lapses.length-2;i++){
    	page=i;
    	if (storyPlayer.getCurrentPosition()>=lapses[i] && storyPlayer.getCurrentPosition()<=lapses[i+1])
    		break;
    }  
    if (page!=currentImage){
    	preparePage(storyPlayer.getCurrentPosition());    
    }
}

/**
 * Steps back 5000 ms, or to the start when within the first 6000 ms. For example, 8000 becomes
 * 3000 and 5000 becomes 0.
 */
public void rewind(View view){
	if (storyPlayer.getCurrentPosition()>6000){
		storyPlayer.seekTo(storyPlayer.getCurrentPosition() - 5000);
		progressbar.setProgress(storyPlayer.getCurrentPosition());
	}
	else {
		storyPlayer.seekTo(0);
		progressbar.setProgress(0);
	}
	// Redraws the picture of the still-current page before the page is recomputed below.
	imageView.setImageResource(getResources().getIdentifier("p"+Integer.toString(currentImage), "drawable",getPackageName()));	
	int page=0;
    for (int i=0;i<lapses.length-2;i++){
    	page=i;
    	if (storyPlayer.getCurrentPosition()>=lapses[i] && storyPlayer.getCurrentPosition()<=lapses[i+1])
    		break;
    }  
    if (page!=currentImage){
    	preparePage(storyPlayer.getCurrentPosition());    
    }
}

/**
 * Sets currentImage from a position with the same inclusive scan as onCreate, then redraws the
 * picture and text.
 */
public void preparePage(int currentPosition)
{
	for (int i=0;i<lapses.length-2;i++)
    {
    	currentImage=i;
    	if (currentPosition>=lapses[i] && currentPosition<=lapses[i+1])break;
    }  
	imageView.setImageResource(getResources().getIdentifier("p"+Integer.toString(currentImage), "drawable",getPackageName()));	
	prepareStoryText();
}


/**
 * Created while the activity is built, so its messages run on the main thread. Every message
 * redraws the page in currentImage, whatever its code.
 */
public Handler mHandler = new Handler() {
	  @Override
	  public void handleMessage(Message msg) {
	    imageView.setImageResource(getResources().getIdentifier("p"+Integer.toString(currentImage), "drawable",getPackageName()));
	    prepareStoryText();
      }
};

/**
 * When a rewarded video loads, a dialog asks the user to watch it, and accepting shows it. The
 * story pauses while the video is open and starts again when it closes.
 */
public void prepareAdmob() { 
	    mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
	    mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
	      @Override
	      public void onRewardedVideoAdLoaded() {
	      	new AlertDialog.Builder(Story.this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setMessage("لطفا برای حمایت از ما یک فیلم کوتاه ببینید.")
            .setPositiveButton("باشه", new DialogInterface.OnClickListener()      {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  mRewardedVideoAd.show();
                }
            })
            .setNegativeButton("فعلا نه", new DialogInterface.OnClickListener()      {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                     
                }
            })
            .show();	        
	    	}

	      @Override
	      public void onRewardedVideoAdOpened() {
	      	storyPlayer.pause();
	      }

	      @Override
	      public void onRewardedVideoStarted() {

	      }

	      @Override
	      public void onRewardedVideoAdClosed() {
		  	storyPlayer.start();

	      }

	      @Override
	      public void onRewarded(RewardItem reward) {
	        
	      }

	      @Override
	      public void onRewardedVideoAdLeftApplication() {

	      }

	      @Override
	      public void onRewardedVideoAdFailedToLoad(int errorCode) {

	      }
    });
    if (adsmanager.getPriority().equals(AdsManager.ADMOB)){
    	loadRewardedVideoAd();
    }
	}

	/**
	 * Requests one rewarded video; the listener set in prepareAdmob reacts when it loads.
	 */
	private void loadRewardedVideoAd() {
	    mRewardedVideoAd.loadAd("ca-app-pub-0000000000000000/1111111111",
	        new AdRequest.Builder().build());
	  }

	/**
	 * Adad callbacks. Only onAdLoaded acts, showing the loaded interstitial 10000 ms later.
	 */
	private InterstitialAdListener mInterstitialAdListener = new InterstitialAdListener() {

		@Override
		public void onInterstitialAdDisplayed() {

		}

		@Override
		public void onMessageReceive(JSONObject message) {

		}

		@Override
		public void onAdLoaded() {
			// Total and interval are both 10000 ms, so the ad is shown once, in onFinish.
			new CountDownTimer(10000,10000) {
			    @Override
			    public void onTick(long millisUntilFinished) {

			    }

			    @Override
			    public void onFinish() {
			    	Adad.showInterstitialAd(getApplicationContext());
			    }
			}.start();
		}

		@Override
		public void onAdFailedToLoad() {
		}

		@Override
		public void onInterstitialClosed() {
		}

		@Override
		public void onRemoveAdsRequested() {
		}
	};

}
