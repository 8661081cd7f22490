/*
 * Chooses which video ad provider the app uses and keeps that choice across launches. The
 * constructor reads the last stored provider from SharedPreferences named after the package.
 * updatePriority asks a webservice for a new provider on a background AsyncTask, and its
 * onPostExecute writes the result back under the same key. getPriority replaces the stored value
 * with admob whenever the device country is not "ir", unless setPriority was called first.
 */
package org.pelvavan.snowwhite;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsManager {
    Context contextInUse;
    public static String TAPSELL = "tapsell";
    public static String ADAD = "adad";
    public static String ADMOB = "admob";
    /**
     * Once true, getPriority returns videoAdPriority even outside Iran; only setPriority sets it.
     */
    public boolean manuallySet =false;
    public String packageName;
    public String videoAdPriority = ADAD;
    private String adPriorityWebservice = "http://www.pelvavan.example/webservices/videoadspriority.php";
    /**
     * Holds the lastAdProvider key, which is read at construction and rewritten after each
     * webservice reply.
     */
    public SharedPreferences lastAdProviderUsed;

    public AdsManager(Context context,String packageName) {
        this.contextInUse = context;
        this.packageName = packageName;
        lastAdProviderUsed = contextInUse.getSharedPreferences(this.packageName,Context.MODE_PRIVATE);
        // This read replaces the ADAD field initializer, so with nothing stored the starting
        // provider is tapsell.
        videoAdPriority = lastAdProviderUsed.getString("lastAdProvider",TAPSELL);
    }
    public void setPriority(String priority){
        videoAdPriority = priority;
        manuallySet = true;
    }
    // Outside Iran AdMob is used, unless a provider was set manually
    public String getPriority(){
        // getUserCountry can return null, and "ir".equals(null) is false, so a device whose
        // country can't be read also gets ADMOB unless manuallySet.
        if (!"ir".equals(getUserCountry(contextInUse)) && !manuallySet)
            return ADMOB;
        else
            return videoAdPriority;
    }

    /**
     * Returns a two-letter code as TelephonyManager reports it, trying the SIM first and then the
     * network. Returns null when neither gives two characters or when any exception is thrown.
     */
    public static String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry;
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // network country is unreliable on CDMA phones
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry;
                }
            }
        }
        catch (Exception e) { }
        return null;
    }


    public void updatePriority(){
        // When offline no request is made, and the priority loaded from preferences stays.
        if (isConnected()) {
            RequestPriority updatePri = new RequestPriority();
            try {
                // get waits at most 2 seconds, but the task keeps running after a timeout. The new
                // priority is assigned later in onPostExecute, not by this method, so getPriority
                // can still return the old value right after this call.
                updatePri.execute(packageName).get(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the HTTP request off the UI thread and applies the reply on it, writing the enclosing
     * manager's videoAdPriority and preferences.
     */
    public class RequestPriority extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays empty when the URL or connection fails. The later JSON parse then throws, and
            // the current priority is kept.
            String result = "";
            HttpURLConnection urlConnection = null;
            try {
                String query = adPriorityWebservice+"?packagename="+URLEncoder.encode(params[0],"UTF-8");
                URL url = new URL(query);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Each timeout is 5 seconds, longer than the 2-second wait in updatePriority, so a
                // reply can arrive after that wait has given up.
                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(5000);
                InputStream in = urlConnection.getInputStream();
                InputStreamReader isw = new InputStreamReader(in);
                BufferedReader reader = new BufferedReader(isw);
                for (String line;(line = reader.readLine())!=null;)
                    result+=line;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closes the stream and frees the socket, whether the read ended or failed.
                if (urlConnection != null) urlConnection.disconnect();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Expects an object such as {"success":"success","priority":"adad"}; the priority
                // string is stored as given.
                JSONObject obj = new JSONObject(result);
                String success = obj.getString("success");
                if (success.equals("success")){
                    String priority = obj.getString("priority");
                    videoAdPriority = priority;
                    lastAdProviderUsed.edit().putString("lastAdProvider",videoAdPriority).apply();
                    Log.i(":::dude",priority);
                }
                else{
                    // Any other success value keeps the current provider but still writes it back.
                    lastAdProviderUsed.edit().putString("lastAdProvider",videoAdPriority).apply();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Empty or malformed replies, including the empty result of a failed request, also
                // write back the current provider.
                lastAdProviderUsed.edit().putString("lastAdProvider",videoAdPriority).apply();
            }
        }
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    public boolean isConnected(){
        ConnectivityManager cm = (ConnectivityManager) contextInUse.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }
}
