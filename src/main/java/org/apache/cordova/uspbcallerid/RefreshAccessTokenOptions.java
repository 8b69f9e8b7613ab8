/*
 * Parameters for getRefreshAccessToken: endpoint URL, millisecond timeout, grant flag, storage
 * activity.
 */
package org.apache.cordova.uspbcallerid;

import android.app.Activity;

public class RefreshAccessTokenOptions {
    public String url;
    public int timeout;
    public int attempts;
    public int maxAttempts;
    public boolean isRefreshTokenRequest;
    public Activity fromActivity;
}
