/*
 * Shows a transparent dialog that identifies the caller for the number in the launching intent's
 * "phone" extra, then fills it in from two background lookups. A spam lookup runs first and, once
 * its request returns, starts the reverse-phone lookup, so the two requests never overlap. Both go
 * through getJSON, which POSTs JSON with a stored bearer token and, on a 401, refreshes the token
 * and retries once. When a request yields no usable answer, each lookup falls back to a local
 * caller record from fetchLocalCaller. The "keep" extra, read in onCreate and onNewIntent, closes
 * the activity when it is false.
 */
package org.apache.cordova.uspbcallerid;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.usphonebook.mobile.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallIdentifierActivity extends Activity {
    
    /**
     * Called from the spam lookup thread, so the view work is posted to the main looper, since
     * views may only be touched on the UI thread. The risk factor maps 0 to Safe (green), 1 to
     * Medium Risk (orange) and 2 to High Risk (red); any other value, including the -1 the spam
     * thread starts with, keeps the blue "Unknown" label.
     */
    public void updateRiskView(final Long riskFactor, final CallIdentifierActivity instance) {
        
        
        Handler handler = new Handler(Looper.getMainLooper());
        
        handler.post(new Runnable() {
            public void run() {
                
                final TextView spamTextView = instance.findViewById(R.id.spamTextView);
                
                // Defaults used when the risk factor is none of 0, 1 or 2, for example -1 when
                // neither the server nor the local database had an answer.
                String riskMessage = "Unknown";
                String riskColor = "#0069B2";
                
                if(riskFactor == 0) {
                    riskMessage = "Safe";
                    riskColor = "#19840e";
                } else if(riskFactor == 1) {
                    riskMessage = "Medium Risk";
                    riskColor = "#ff6803";
                } else if(riskFactor == 2) {
                    riskMessage = "High Risk";
                    riskColor = "#c71414";
                }
                
                spamTextView.setText(riskMessage);
                spamTextView.setBackgroundColor(Color.parseColor(riskColor));
                
            }
        });
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        final Window window = this.getWindow();
        final CallIdentifierActivity instance = this;
        
        // A transparent window background lets the dialog layout float over whatever was on
        // screen.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        
        KeyguardManager myKM = (KeyguardManager) instance.getSystemService(Context.KEYGUARD_SERVICE);
        
        // When the keyguard is up, the two flags below let this window appear over the lock screen
        // and wake the display, so the caller details are visible on an incoming call.
        boolean isPhoneLocked = myKM.inKeyguardRestrictedInputMode();
        
        if(isPhoneLocked) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON); 
        }
        
        
        setContentView(R.layout.call_identifier_dialog);
        
        
        final LinearLayout layout = instance.findViewById(R.id.callerLayout);
        
        // The layout starts fully transparent and fades in over 50 ms further down, giving a quick
        // appearance instead of a hard pop-in.
        layout.setAlpha(0.0f);
        
        final Intent intent = instance.getIntent();
        
        
        final String phone = intent.getStringExtra("phone");
        
        
        
        
        // Every "+1" is removed, and the first run of 3, 3 and at least one more digits is
        // regrouped. For example "+15551234567" becomes "5551234567" and then "(555) 123-4567". A
        // number that does not start with six digits is left as it is.
        String formattedPhone = phone.replace("+1", "");
        formattedPhone = formattedPhone.replaceFirst("(\\d{3})(\\d{3})(\\d+)", "($1) $2-$3");
        
        // A final copy is needed because the lookup runnables below read it from inner classes.
        final String formattedPhoneFinal = formattedPhone;
        
        
        final TextView nameTextView = instance.findViewById(R.id.nameTextView);
        
        // Placeholder shown until a lookup result or the "Unknown Caller" fallback replaces it.
        nameTextView.setText("Lookuping up " + formattedPhoneFinal);
        
        
        instance.overridePendingTransition(R.anim.rightleft,R.anim.leftright);
        
        layout.animate().alpha(1.0f)
            .setDuration(50)
            .setListener(null);
        
        
        // A false "keep" means the caller only wants any open dialog closed, so the activity
        // finishes at once and no lookup is started.
        boolean keep = instance.getIntent().getExtras().getBoolean("keep");
        
        
        Log.d("MainActivity", "hasWindowFocus value: " + instance.hasWindowFocus());
        
         Log.d("MainActivity","Keep value is: " + keep);
         
        if(keep == false) {
            instance.stopActivity();
        } else { 

            Log.d("MainActivity", "The phone number value is: " + phone);
            
            final TextView textForPhone = instance.findViewById(R.id.phoneTextView);
            
            
            textForPhone.setText(formattedPhoneFinal);
            
            
            
            
            ConnectivityManager connMgr = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            
            // A missing active network is treated as not connected. The value is only logged; the
            // lookups run either way and fall back to local data if their requests fail.
            boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
            
            Log.d("MainActivity", "Are we connected? " + isConnected);
            
            
            
            
            // started by the spam lookup thread once its request has finished
            final Thread thread = new Thread(new Runnable() {
                public void run() {
                    
                    // The reverse lookup is limited to two attempts with a 2500 ms connect and
                    // read timeout. With maxAttempts 2, a 401 on the first try allows exactly one
                    // retry after a token refresh.
                    final String urlHttps = "https://mobileapi.callerlookup.example/v1/api/search/reversephone";
                    
                    
                    
                    
                    ReversePhoneLookupOptions options = new ReversePhoneLookupOptions();
                    options.phone = phone;
                    options.url = urlHttps;
                    options.timeout = 2500;
                    options.attempts = 0;
                    options.maxAttempts = 2;
                    
                    
                    String result = instance.getJSON(options);
                    
                    
                    Log.d("MainActivity", "JSON result is: " + result);
                    
                    
                    final String fullName;
                    final String fullAddress;
                    final String phoneType;
                    // Set only once a result has been found and its view update posted. When it
                    // stays false, the "Unknown Caller" fallback is posted at the end of this
                    // runnable.
                    Boolean hasResult = false;
                    
                    
                    
                    // A null or empty reply means the request failed, had no token, got a non-200
                    // status or had an invalid number, so the local database is tried instead.
                    if(result == null || result.isEmpty()) {
                         
                         final String parsedPhone = phone.replace("+1", "");
                         
                         Log.d("MainActivitiy", "checking phone number against local database: " + parsedPhone);
                         
                         
                         // Both calls run before the local lookup on this background thread, and
                         // they finish before fetchLocalCaller is called.
                         MobileApiHelper.FetchPhoneCallersIv(instance);
                         MobileApiHelper.FetchPhoneCallersKey(instance);
                         
                         
                         // Returns null for an unknown number or for input that is not all digits,
                         // in which case hasResult stays false.
                         final CallerIdentity identity = instance.fetchLocalCaller(parsedPhone);
                         
                         if(identity != null) {
                             Log.d("MainActivitiy", "found phone number in local database");
                             
                             hasResult = true;
                             
                             Handler handler = new Handler(Looper.getMainLooper());
                            
                             handler.post(new Runnable() {
                                public void run() {
                                    
                                    
                                    Log.d("MainACtivity", "the name is: " + identity.name);
                                    
                                    
                                    
                                    // Empty strings are turned into null so that the checks below
                                    // treat "" the same as a missing field.
                                    String city = null;
                                    if(identity.city != null && identity.city.length() > 0) {
                                        city = identity.city;
                                    }
                                    
                                    String state = null;
                                    if(identity.state != null && identity.state.length() > 0) {
                                        state = identity.state;
                                    }
                                    
                                    String callType = null;
                                    if(identity.callType != null && identity.callType.length() > 0) {
                                        callType = identity.callType;
                                    }
                                    
                                    String personNameResult = null;
                                    if(identity.name != null && identity.name.length() > 0) {
                                        personNameResult = identity.name;
                                    }
                                    
                                    if(personNameResult == null || personNameResult.length() <= 0) {
                                        personNameResult = "Unknown Caller";
                                    }
                                    
                                    
                                    
                                    final TextView text = instance.findViewById(R.id.nameTextView);
                                    
                                    text.setText(personNameResult);
                                
                                    final TextView addressTextView = instance.findViewById(R.id.addressTextView);
                                    
                                    // City and state are joined with ", ", for example "Austin"
                                    // and "TX" give "Austin, TX". A state alone gives "TX", and
                                    // when both are missing the text falls back to "Address
                                    // Unavailable".
                                    String cityState = "";
                                    if(city != null) {
                                        cityState = city;
                                    }
                                    
                                    if(state != null) {
                                        
                                        if(cityState.length() > 0) {
                                            cityState += ", ";
                                        }
                                        
                                        cityState += state;
                                        
                                    }
                                    
                                    if(cityState.length() <= 0) {
                                        cityState = "Address Unavailable";
                                    }
                                    
                                    addressTextView.setText(cityState);
                                    
                                    final TextView textForPhone = instance.findViewById(R.id.phoneTextView);
                                    
                                    // The trimmed call type is appended after a space, for example
                                    // "(555) 123-4567 Mobile"; without one, only the formatted
                                    // number is shown.
                                    String callTypeString = formattedPhoneFinal;
                                    
                                    if(callType != null) {
                                        callTypeString += " " + callType.trim();
                                    }
                                    
                                    textForPhone.setText(callTypeString);
                                    
                                }
                            });
                             
                         }
                         
                         
                     } else {
                         Gson gson = new Gson(); 
                         
                         // The JSON text is mapped onto ReversePhone by Gson. An error flag or an
                         // empty record list leaves hasResult false, so the unknown-caller
                         // fallback is used.
                         ReversePhone reversePhoneResult = gson.fromJson(result,ReversePhone.class);
                         
                        if(reversePhoneResult.getIsError() == false) {
                            
                            List<ReversePhoneRecord> records = reversePhoneResult.getReversePhoneRecords();
                            
                            if(records != null && records.size() > 0) {
                                
                                hasResult = true;
                                
                                // Only the first record is shown, even when the server returns
                                // several (the request asks for up to 10).
                                ReversePhoneRecord record = records.get(0);
                                
                                String name = record.parseName();
                                String address = record.parseAddress();
                                
                                // These finals are assigned only on this path, which is why they
                                // are declared above without a value. The runnable below captures
                                // them.
                                fullName = name;
                                fullAddress = address;
                                
                                phoneType = record.getPhoneType();
                                
                                Handler handler = new Handler(Looper.getMainLooper());
                            
                                handler.post(new Runnable() {
                                   public void run() {
                                       final TextView text = instance.findViewById(R.id.nameTextView);
                                       
                                       text.setText(fullName);
                                   
                                       final TextView addressTextView = instance.findViewById(R.id.addressTextView);
                                       
                                       addressTextView.setText(fullAddress);
                                       
                                       final TextView textForPhone = instance.findViewById(R.id.phoneTextView);
                                       
                                       String formattedPhone = formattedPhoneFinal;
                                       
                                       // Same layout as the local path: the formatted number, then
                                       // a space and the trimmed phone type when there is one.
                                       if(phoneType != null) {
                                           formattedPhone += " " + phoneType.trim();
                                       }
                                       
                                       textForPhone.setText(formattedPhone);
                                       
                                   }
                               });
                                
                                
                                
                            }
                           
                        }
                         
                     }
                     
                     
                     // Covers every path that produced nothing to show: an empty reply with no
                     // local record, an error response, or no records.
                     if(hasResult == false) {
                          
                         Handler handler = new Handler(Looper.getMainLooper());
                            
                         handler.post(new Runnable() {
                            public void run() {
                                 
                             
                                final TextView text = instance.findViewById(R.id.nameTextView);
                            
                                text.setText("Unknown Caller");
                            
                                final TextView addressTextView = instance.findViewById(R.id.addressTextView);
                                
                                addressTextView.setText("Address Unavailable");
                            }
                        });
                     }
                    
                    
                }
            });
            
            
             
             Thread spamThread = new Thread(new Runnable() {
                
                public void run() {
                    
                    // Same limits as the reverse lookup. isSpamLookup makes getJSON send a body
                    // with only "PhoneNumber" in it.
                    final String urlHttps = "https://mobileapi.callerlookup.example/v1/api/search/spam";
                    
                    String result = null;
                    
                    ReversePhoneLookupOptions options = new ReversePhoneLookupOptions();
                    options.phone = phone;
                    options.url = urlHttps;
                    options.timeout = 2500;
                    options.attempts = 0;
                    options.maxAttempts = 2;
                    options.isSpamLookup = true;
                    
                    
                    // This call blocks until the spam request, and any token refresh and retry it
                    // needs, has finished.
                    result = instance.getJSON(options);
                    
                    // The reverse lookup starts only here, after the spam request has returned.
                    // Its request is therefore sent after any token this request stored through a
                    // 401 refresh.
                    thread.start();
                
                    Log.d("MainActivity", "JSON spam result is: " + result);
                    
                    
                    
                    Boolean hasSpamResult = false;
                    // Starts at -1, which updateRiskView shows as "Unknown" when neither the
                    // server nor the local database gives a value.
                    Long riskFactorStatus = Long.valueOf(-1);
                    
                    
                    // As in the reverse lookup, an empty answer counts as a failed lookup.
                    if(result != null && !result.isEmpty()) {
                        Gson gson = new Gson(); 

                        SpamLookupResult spamResult = gson.fromJson(result, SpamLookupResult.class);
                        
                        // The result counts as found when getSiteRiskFactor is non-null, and the
                        // displayed value is then taken from getRiskFactor.
                        if(spamResult.getSiteRiskFactor() != null) {
                            
                           hasSpamResult = true;
                           riskFactorStatus = spamResult.getRiskFactor();

                        }
                    } else {
                        
                        final String parsedPhone = phone.replace("+1","");
                        
                        Log.d("MainActivitiy", "checking phone number against local database for spam status: " + parsedPhone);

                        // Fallback when the spam request produced nothing, using the same local
                        // record source as the reverse lookup.
                        final CallerIdentity identity = instance.fetchLocalCaller(parsedPhone);
                        
                        
                        if(identity != null) {
                            hasSpamResult = Boolean.valueOf(true);
                            
                            // A fractional average was truncated when it was stored: 1.7 is
                            // kept as 1, shown as Medium Risk.
                            riskFactorStatus = Long.valueOf(identity.averageRiskFactor);

                             
                        }
                        
                    }
                    
                    
                    
                    
                    
                    // Always called, whichever path was taken, so the risk label is set even when
                    // nothing was found.
                    instance.updateRiskView(riskFactorStatus, instance);
                       
                    
                }
            });
            
            
            // Only this thread is started here; it starts the reverse lookup thread itself.
            spamThread.start();
            
        }
        
    }
    
    /**
     * The local record for a number, or null when there is none or the number is not all digits.
     */
    private CallerIdentity fetchLocalCaller(String parsedPhone) {
        try {
            // Long.parseLong throws for letters, spaces or an empty string; that exception is
            // caught below and turned into a null result.
            return CallersContentProvider.fetchCallerByPhone(this, Long.parseLong(parsedPhone));
        } catch (NumberFormatException e) {
            Log.d("MainActivity", "not a numeric phone number: " + parsedPhone);
            return null;
        }
    }
    
    public void stopActivity() {
        // Goes through the overridden finish below, so the closing animation is applied.
        this.finish();
    }
    
    @Override
    public void finish() {
        
        // overridePendingTransition must follow super.finish() so that the exit animation replaces
        // the default one for this closing transition.
        super.finish();
        
        this.overridePendingTransition(R.anim.rightleft,R.anim.leftright);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        
        // Only the "keep" extra of the new intent is read here. A false value closes the dialog
        // that is already showing, so it can be dismissed without starting a new activity.
        super.onNewIntent(intent);
        
        boolean keep = intent.getExtras().getBoolean("keep");
        
        Log.d("MainActivity", "Keep value is from onNewIntent: " + keep);
        
        if(keep == false) {
            
            this.stopActivity();
            
        }
        
    }
    
    
    /**
     * Returns the response body for a 200 status and null in every other case. That includes null
     * options, exhausted attempts, a missing stored token, a number that is not 10 digits after
     * removing "+1", a JSON build error, a status other than 200 or 401, a failed refresh and any
     * I/O exception. A 401 triggers one token refresh and a recursive retry.
     */
    public String getJSON(ReversePhoneLookupOptions options) {
        
       
        String result = null;
        
        if(options == null) {
            
            return result;
            
        } else if(options.attempts >= options.maxAttempts) {
            Log.d("MainActivity", "reached max attempts for reverse phone lookup");
            return result;
        }
        
        HttpsURLConnection connection = null;
        BufferedReader br;
        
        try {
            
            URL url = new URL(options.url);
            
            connection = (HttpsURLConnection)url.openConnection();
            
            MobileApiToken tokenAuthResult = MobileApiHelper.GetApiAuthTokenFromStorage(this);
            
            // Without a stored access token, no request is sent and null is returned; the
            // connection opened above is closed in the finally block.
            if(tokenAuthResult != null && tokenAuthResult.getAccessToken() != null) {
                
                String token = tokenAuthResult.getAccessToken();
                
                String bearer = "Bearer " + token;
                
                connection.setRequestProperty("Authorization", bearer);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Accept","application/json");
                
                String phone = options.phone.replace("+1","");
                
                // The server expects a bare 10-digit number. "+15551234567" passes as
                // "5551234567", while a number with an extra country code or separators returns
                // null before any request is made.
                if(phone.length() != 10) {
                   
                   Log.d("MainActivity", "invalid phone");
                   return result;
                }
                 
                 JSONObject jsonObject = new JSONObject();
                 
                 // The reverse lookup asks for page 1 with up to 10 results and no filters. The
                 // spam lookup sends only the "PhoneNumber" field.
                 if(options.isSpamLookup == false) {
                     
                     try {
                        jsonObject.put("Phone", phone);
                        jsonObject.put("FilterOptions",new JSONArray());
                        jsonObject.put("Page", Integer.valueOf(1));
                        jsonObject.put("ResultsPerPage",Integer.valueOf(10));
                     } catch (JSONException e) {
                         Log.d("MainActivity", "Caught json exception");
                         
                        return result;
                     }
                 } else {
                     try {
                         jsonObject.put("PhoneNumber", phone);
                     } catch (JSONException e) {
                         Log.d("MainActivity", "Caught json exception");
                         
                         return result;
                     }
                 }
                
             
             
             connection.setUseCaches(false);
             connection.setAllowUserInteraction(false);
             // The same timeout in milliseconds is used for both connecting and reading, so a slow
             // server can hold a call for about twice that long.
             connection.setConnectTimeout(options.timeout);
             connection.setReadTimeout(options.timeout);
             connection.setDoOutput(true);
             
             
             DataOutputStream printout = new DataOutputStream(connection.getOutputStream());
             
             String myOutput = jsonObject.toString();
             
             // writeBytes keeps only the low byte of each char, which is enough for this JSON of
             // digits and ASCII keys.
             printout.writeBytes(myOutput);
             
             printout.flush();
             printout.close();
             
             
             connection.connect();
             
             
             int status = connection.getResponseCode();
             
             Log.d("MainActivity", "status is: " + status);
             
             switch(status) {
                 case 200:  // ok
                     
                     br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                     
                     StringBuilder sb = new StringBuilder();
                     
                     String line;
                     
                            // Each line is appended with a trailing "\n", so a non-empty body
                            // always ends in a newline; the callers only check for null or empty.
                            while ((line = br.readLine()) != null) {
                                    sb.append(line+"\n");
                            }
                            br.close();
                            result = sb.toString();
                            
                     break;
                     
                 case 401: // unauthorized
                    Log.d("MainActivity", "reverse phone lookup received 401... attempting to grab access token");
                    
                  
                    try {
                    
                        // The connection that got the 401 is closed before the token request. The
                        // finally block closes it again, and any exception from that is logged and
                        // ignored.
                        connection.disconnect();
                        
                    } catch(Exception ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    
                    RefreshAccessTokenOptions refreshOptions = new RefreshAccessTokenOptions();
                    refreshOptions.fromActivity = this;
                    refreshOptions.isRefreshTokenRequest = true;
                    refreshOptions.url = "https://mobileapi.callerlookup.example/v1/token";
                    refreshOptions.timeout = 2500;
                    
                    // A null result means the refresh failed, and the method then returns null
                    // without trying again.
                    String refreshTokenResult = MobileApiHelper.getRefreshAccessToken(refreshOptions);
                    
                    if(refreshTokenResult != null) {
                        
                        // The new token is stored before the recursive call, because that call
                        // reads its token from storage through GetApiAuthTokenFromStorage.
                        MobileApiHelper.StoreAuthToken(this, refreshTokenResult);
                        
                        options.attempts += 1;
                        
                        // The retry reuses the same options object, so the incremented attempts
                        // count is what limits any further 401 retries.
                        String refreshResult = this.getJSON(options);
                        
                        if(refreshResult != null) {
                            result = refreshResult;
                        }
                        
                    }
                    
                    break;
             }
            
            }
            
            
        } catch (UnknownHostException ex) {
            // An unknown host, for example when there is no network, only logs; result stays null,
            // and the callers fall back to the local database.
            Log.d("MainActivity", "host could not be found... caught exception!");
            
            
        } catch(MalformedURLException ex) {
            Log.d("MainActivity", "MalformedURL");
            
             Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        } catch(IOException ex) {
            
            Log.d("MainActivity", "IO Exception");
            
            
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            
        } finally {
            Log.d("MainActivity", "reached end");
               // Runs on every exit path, including the early returns inside the try, so each
               // opened connection is closed.
               if(connection != null) {
                   
               try {
                   connection.disconnect();
               } catch(Exception ex) {
               Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
               }
               }
        }
        return result;
    }
}
