/*
 * Launches whichever activity the manifest names as launcher, as a test, and prints its title and
 * its visible widgets.
 */
package org.pelvavan.snowwhite;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the launcher's part under Robolectric, which creates the manifest's Application
 * first, and prints what the launch screen shows. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolved by name from the launch intent, so no activity class is fixed here; asSubclass
        // throws if the class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println(activity.getTitle() + " (" + launcher.getSimpleName() + ")");
        // android.R.id.content is the root that holds the layout set by setContentView.
        print(activity.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // Invisible and gone views are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Views without an id are named by class, for example "LinearLayout"; the others by their
        // resource entry name.
        String id = view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId());
        // A TextView, including subclasses such as Button, prints its text and stops there; other
        // views print their content description, and only groups with neither are searched
        // further.
        if (view instanceof TextView) System.out.println(id + ": " + ((TextView) view).getText());
        else if (view.getContentDescription() != null) System.out.println(id + ": " + view.getContentDescription());
        else if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
