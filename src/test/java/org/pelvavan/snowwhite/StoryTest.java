/*
 * Tests the Story screen's playback, paging, controls and ads under Robolectric, with every
 * MediaPlayer reporting a 504000 ms track. ShadowDevicePlayer updates the position as soon as a
 * seek is made, so position checks right after a seek hold. open stores a start position in the
 * shared preferences before building Story, and the After method cancels the story's timer, whose
 * thread would otherwise outlive the test. assertPage checks page n through the resources p<n>,
 * p<n>e1 and p<n>f1. Pages follow the position: for example 48000 ms is page 0, 50500 and 53000
 * are page 1, 120000 is page 2 and 130500 is page 3.
 */
package org.pelvavan.snowwhite;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StoryTest.ShadowDevicePlayer.class)
public class StoryTest {
    /** Reports a seek's position at once, as a device's player does while the seek completes. */
    @Implements(MediaPlayer.class)
    public static class ShadowDevicePlayer extends ShadowMediaPlayer {
        @Implementation
        @Override
        protected void seekTo(long position, int mode) {
            // The base shadow does not report the new position at once, so it is set directly
            // afterwards; positions here fit in an int.
            super.seekTo(position, mode);
            setCurrentPosition((int) position);
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by open or by the rotation test, and needed by stopTimer after every test.
     */
    private Story story;

    @Before
    public void audioAsLongAsTheStory() {
        // MediaInfo takes the duration (504000 ms, 8 min 24 s) and a preparation delay of 0, so
        // players are ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(504000, 0));
    }

    @After
    public void stopTimer() {
        // A java.util.Timer runs on its own thread, which would keep firing into later tests if it
        // were not cancelled.
        story.myTimer.cancel();
    }

    /** Opens Story as MainActivity does, at the given stored position. */
    private Story open(int storedPosition) {
        // The preferences file is named after the app package, and Story reads "currentPosition"
        // from it when it opens.
        app.getSharedPreferences("org.pelvavan.snowwhite", 0).edit().putInt("currentPosition", storedPosition).commit();
        story = Robolectric.buildActivity(Story.class, new Intent(app, Story.class)).setup().get();
        return story;
    }

    /**
     * Expects, for example, page 2 to show drawable p2 above exactly two texts: p2e1 in black and
     * p2f1 in blue.
     */
    private void assertPage(int page) {
        ImageView picture = story.findViewById(R.id.imageView2);
        assertEquals(app.getResources().getIdentifier("p" + page, "drawable", app.getPackageName()),
                shadowOf(picture.getDrawable()).getCreatedFromResId());
        TextView english = (TextView) story.storyLayout.getChildAt(0);
        TextView persian = (TextView) story.storyLayout.getChildAt(1);
        assertEquals(2, story.storyLayout.getChildCount());
        assertEquals(app.getString(app.getResources().getIdentifier("p" + page + "e1", "string", app.getPackageName())), english.getText().toString());
        assertEquals(app.getString(app.getResources().getIdentifier("p" + page + "f1", "string", app.getPackageName())), persian.getText().toString());
        assertEquals(Color.BLACK, english.getCurrentTextColor());
        assertEquals(Color.BLUE, persian.getCurrentTextColor());
    }

    /** The player's position, which moves on by the few milliseconds that the screen's setup takes. */
    private void assertPosition(int expected) {
        // A 100 ms tolerance absorbs the playback that happens during setup.
        assertEquals(expected, story.storyPlayer.getCurrentPosition(), 100);
    }

    private void assertTimerStopped() {
        // Timer.schedule throws IllegalStateException once the timer is cancelled, which is how a
        // stopped timer is detected.
        assertThrows(IllegalStateException.class, () -> story.myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    private int playButtonPicture() {
        return shadowOf(((ImageView) story.findViewById(R.id.imageView3)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensAtTheStoredPositionWithThatPage() {
        // 120000 ms falls on page 2, and playback starts there.
        open(120000);
        assertPage(2);
        assertEquals("Every day the new queen asked her magic mirror: Mirror, mirror on the wall, who is the fairest of them all?",
                ((TextView) story.storyLayout.getChildAt(0)).getText().toString());
        assertTrue(story.storyPlayer.isPlaying());
        assertPosition(120000);
        SeekBar seekBar = story.findViewById(R.id.seekBar);
        // The seek bar's maximum equals the track length, and its progress equals the start
        // position.
        assertEquals(504000, seekBar.getMax());
        assertEquals(120000, seekBar.getProgress());
        assertEquals(R.drawable.pause, playButtonPicture());
    }

    @Test
    public void timerStoresPositionAndTurnsPageAndTheEndGoesBackToPageZero() throws InterruptedException {
        open(50500);
        SharedPreferences preferences = app.getSharedPreferences("org.pelvavan.snowwhite", 0);
        // Removing the stored position lets the loop detect the timer thread's next write.
        preferences.edit().remove("currentPosition").commit();
        // Waits up to 30 × 100 ms, 3 s, for the timer to store the position again.
        for (int i = 0; i < 30 && !preferences.contains("currentPosition"); i++) Thread.sleep(100);
        // The page change reaches the main looper as a posted task, so the looper is drained
        // before the page is checked.
        shadowOf(getMainLooper()).idle();
        assertPage(1);
        assertEquals(50500, preferences.getInt("currentPosition", -1), 100);

        // Completion rewinds to the start: page 0, position 0, progress 0, the play icon, and an
        // AdMob interstitial because no country is set.
        shadowOf(story.storyPlayer).invokeCompletionListener();
        assertPage(0);
        assertPosition(0);
        assertEquals(0, ((SeekBar) story.findViewById(R.id.seekBar)).getProgress());
        assertEquals(R.drawable.play, playButtonPicture());
        assertEquals("AdMob interstitial", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pauseShowsAnAdMobInterstitialAndPlayRequestsTheNext() {
        open(0);
        story.playPause(null);
        assertFalse(story.storyPlayer.isPlaying());
        assertEquals(R.drawable.play, playButtonPicture());
        // The first pause shows the loaded interstitial, which is then used up; a second toast
        // after playing again shows that the play step loaded the next one.
        assertEquals(1, ShadowToast.shownToastCount());
        story.playPause(null);
        assertTrue(story.storyPlayer.isPlaying());
        assertEquals(R.drawable.pause, playButtonPicture());
        story.playPause(null);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void forwardAndRewindRedrawTheChangedPage() {
        open(48000);
        // Forward moves 5000 ms, from 48000 to 53000, which crosses into page 1; rewind goes back
        // to page 0.
        story.forward(null);
        assertPosition(53000);
        assertPage(1);
        story.rewind(null);
        assertPosition(48000);
        assertPage(0);
        story.storyPlayer.seekTo(4000);
        // Rewinding from 4000 stops at 0 rather than going below zero.
        story.rewind(null);
        assertPosition(0);
        assertEquals(0, ((SeekBar) story.findViewById(R.id.seekBar)).getProgress());
    }

    @Test
    public void draggingTheSeekBarSeeksAndRedrawsButTheTimersUpdatesDoNot() {
        open(0);
        SeekBar seekBar = story.findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Only changes made by the user seek; the timer's own progress updates are passed with
        // fromUser false and are ignored.
        listener.onProgressChanged(seekBar, 130500, true);
        assertPosition(130500);
        assertPage(3);
        listener.onProgressChanged(seekBar, 300000, false);
        assertPosition(130500);
        assertPage(3);
    }

    @Test
    public void toggleSwitchesBetweenTextOverADimmedPictureAndThePictureAlone() {
        open(0);
        View picture = story.findViewById(R.id.imageView2);
        // With the text showing, the picture is dimmed to alpha 0.1; toggling hides the scroll
        // view and restores full alpha.
        assertEquals(0.1f, picture.getAlpha(), 0.001);
        story.toggleStory(null);
        assertEquals(1f, picture.getAlpha(), 0.001);
        assertEquals(View.INVISIBLE, story.findViewById(R.id.scrollView).getVisibility());
        story.toggleStory(null);
        assertEquals(0.1f, picture.getAlpha(), 0.001);
        assertEquals(View.VISIBLE, story.findViewById(R.id.scrollView).getVisibility());
    }

    @Test
    public void moreAppsOpensTheWebPage() {
        open(0).moreApps(null);
        Intent page = shadowOf(story).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.storyapps.example/services/appInfo.html", page.getDataString());
    }

    @Test
    public void backPausesStopsTheTimerAndReopensTheLaunchScreen() {
        open(0).onBackPressed();
        assertFalse(story.storyPlayer.isPlaying());
        assertTimerStopped();
        assertTrue(story.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(story).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rotationStopsTheTimerAndReleasesThePlayerOfTheOldScreen() {
        // Built without a stored position set by this test, since only playback state is checked.
        ActivityController<Story> screen = Robolectric.buildActivity(Story.class).setup();
        story = screen.get();
        // recreate destroys the old instance, which story still refers to, so its player should be
        // released (END) and its timer stopped.
        screen.recreate();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(story.storyPlayer).getState());
        assertTimerStopped();
        // The new instance from the controller should be playing again.
        story = screen.get();
        assertTrue(story.storyPlayer.isPlaying());
    }

    @Test
    public void adadInterstitialsAtStartAfterFourMinutesAndAtTheEnd() {
        // With the SIM in Iran, Adad serves the banner and the interstitials.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("ir");
        open(0);
        assertEquals(View.VISIBLE, story.findViewById(R.id.bannerholder).getVisibility());
        assertEquals(View.INVISIBLE, story.findViewById(R.id.admobbannerholder).getVisibility());
        // The first Adad interstitial is expected within 10 s of opening.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Adad interstitial", ShadowToast.getTextOfLatestToast());
        // A further 240 s, four minutes, brings the second one, and completion followed by 10 s
        // brings the third.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(240));
        assertEquals(2, ShadowToast.shownToastCount());
        shadowOf(story.storyPlayer).invokeCompletionListener();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void adMobRewardedVideoDialogPausesAndResumesTheStory() {
        // With no country set, opening shows the AdMob rewarded video offer.
        open(0);
        assertEquals(View.INVISIBLE, story.findViewById(R.id.bannerholder).getVisibility());
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("لطفا برای حمایت از ما یک فیلم کوتاه ببینید.", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(story.storyPlayer.isPlaying());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(story.storyPlayer.isPlaying());
    }
}
