/*
 * Keeps a login token and a caller-list key/IV pair in the "NativeStorage" shared preferences, and
 * uses the stored token to post a token request over HTTPS. StoreAuthToken writes the token JSON
 * wrapped in quotes with its inner quotes escaped. GetApiAuthTokenFromStorage undoes exactly that
 * before Gson turns the text into a MobileApiToken. StorePhoneCallersKey splits one string into
 * the "phoneck" and "phoneiv" entries that the two Fetch methods read back. getRefreshAccessToken
 * reads the stored token first, so it returns null without any network call until StoreAuthToken
 * has run.
 */
package org.apache.cordova.uspbcallerid;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

public class MobileApiHelper {


    /**
     * Returns null when the "auth" entry is missing, is empty or fails to deserialize; a parse
     * error is only logged.
     */
    public static MobileApiToken GetApiAuthTokenFromStorage(Activity fromActivity) {
        MobileApiToken result = null;
        String PREFS_NAME = "NativeStorage";
        // Mode 0 is MODE_PRIVATE, and every method here opens the same "NativeStorage" file, so
        // they all share one set of keys.
        SharedPreferences settings = fromActivity.getSharedPreferences(PREFS_NAME, 0);
        String authValue = settings.getString("auth", null);
        if (authValue != null) {
            if (!authValue.isEmpty()) {
                // Reverses StoreAuthToken's encoding: the stored text "{\"a\":1}" becomes
                // "{"a":1}" after the replace, then {"a":1} once substring cuts the first and last
                // characters.
                authValue = authValue.replace("\\\"", "\"");
                authValue = authValue.substring(1, authValue.length() - 1);
                if (!(authValue == null || authValue.isEmpty())) {
                    // still have authValue json string -> deserialize...
                    try {
                        result = new Gson().fromJson(authValue, MobileApiToken.class);
                    }
                    catch (Exception e) {
                        String msg = "Caught exception when attempting to deserialize token";
                        Log.d("MainActivity", msg);
                    }
                }
            }
        }
        return result;
    }


    /**
     * Returns null until StorePhoneCallersKey has saved a value.
     */
    public static String FetchPhoneCallersKey(Activity fromActivity) {
        String PREFS_NAME = "NativeStorage";
        SharedPreferences settings = fromActivity.getSharedPreferences(PREFS_NAME, 0);
        return settings.getString("phoneck", null);
    }

    public static String FetchPhoneCallersIv(Activity fromActivity) {
        String PREFS_NAME = "NativeStorage";
        SharedPreferences settings = fromActivity.getSharedPreferences(PREFS_NAME, 0);
        return settings.getString("phoneiv", null);
    }


    /**
     * Expects the key and IV in one string separated by a single space, so "K I" stores "K" under
     * phoneck and "I" under phoneiv. Text after a second space is dropped, and a value with no
     * space throws ArrayIndexOutOfBoundsException. Null or empty values leave storage unchanged.
     */
    public static void StorePhoneCallersKey(Activity fromActivity, String value) {
        if (value != null) {
            if (!value.isEmpty()) {
                String PREFS_NAME = "NativeStorage";
                SharedPreferences settings = fromActivity.getSharedPreferences(PREFS_NAME, 0);

                SharedPreferences.Editor editor = settings.edit();

                String[] components = value.split(" ");

                editor.putString("phoneck", components[0]);
                editor.putString("phoneiv", components[1]);
                editor.apply();
                editor.commit();
            }
        }
    }

    // TODO: use built in storage package device side
    public static void StoreAuthToken(Activity fromActivity, String value) {
        String PREFS_NAME = "NativeStorage";

        SharedPreferences settings = fromActivity.getSharedPreferences(PREFS_NAME, 0);

        SharedPreferences.Editor editor = settings.edit();

        // GetApiAuthTokenFromStorage strips exactly this quoting and escaping, so the two methods
        // must change together; a null value throws NullPointerException here.
        editor.putString("auth", "\"" + value.replace("\"", "\\\"") + "\"");
        editor.apply();
        editor.commit();
    }


    /**
     * Returns the response body of a 200 reply, or null when there is no stored token, when any
     * other status comes back or when an I/O error occurs.
     */
    public static String getRefreshAccessToken(RefreshAccessTokenOptions options) {
        String result = null;
        Log.d("MainActivity", "attempting to obtain refresh token");
        String clientID = "YOUR_CLIENT_ID";

        URL resourceURL;
        HttpsURLConnection connection = null;
        try {
            MobileApiToken tokenAuthResult = GetApiAuthTokenFromStorage(options.fromActivity);
            if (tokenAuthResult != null) {
                resourceURL = new URL(options.url);
                connection = (HttpsURLConnection) resourceURL.openConnection();

                // configure the connection
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Accept", "application/json");
                connection.setUseCaches(false);
                connection.setAllowUserInteraction(false);
                // Both timeouts are in milliseconds, and 0 means wait indefinitely.
                connection.setConnectTimeout(options.timeout);
                connection.setReadTimeout(options.timeout);
                connection.setDoOutput(true);

                //Send request
                DataOutputStream printout = new DataOutputStream(connection.getOutputStream());

                String clearSecret = "YOUR_CLIENT_SECRET";
                // The form body always carries client_id and client_secret; it adds grant_type and
                // refresh_token only when isRefreshTokenRequest is set.
                String urlParameters = "client_id=" + clientID;
                urlParameters += "&client_secret=" + URLEncoder.encode(clearSecret, "utf-8");
                if (options.isRefreshTokenRequest) {
                    urlParameters += "&grant_type=refresh_token";
                    urlParameters += "&refresh_token=" + URLEncoder.encode(tokenAuthResult.getRefreshToken(), "utf-8");
                }
                printout.writeBytes(urlParameters);
                printout.flush();
                printout.close();

                connection.connect();

                int status = connection.getResponseCode();
                switch (status) {
                    case 200:

                        BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        // readLine drops line breaks, so a multi-line body comes back joined into
                        // one line.
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                        br.close();
                        result = sb.toString();

                    // Case 200 falls through to here after reading the body; any other status
                    // leaves result null.
                    default:
                        break;
                }
            } // end token not null


        } catch (MalformedURLException ex) {
            Log.d("MainActivity", "MalformedURL");
        } catch (IOException i) {
            Log.d("MainActivity", "IO Exception");
        } finally {
            Log.d("MainActivity", "reached end");
            // Runs after success and after each caught failure, so the connection is released
            // either way.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    // ignore failures while disconnecting
                }
            }
        }
        return result;

    }

}
