/*
 * Shows the about screen; back finishes it and starts MainActivity, so leaving this screen returns
 * to the main menu instead of ending the task.
 */
package org.pelvavan.snowwhite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AboutApp extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
    }

    @Override
    public void onBackPressed(){
        finish();
        Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
        startActivityForResult(myIntent, 0);
    }
}
