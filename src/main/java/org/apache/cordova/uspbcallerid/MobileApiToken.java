/*
 * Gson fills the two fields from the JSON keys access_token and refresh_token, and the getters
 * only read them; a key missing from the JSON leaves its getter returning null.
 */
package org.apache.cordova.uspbcallerid;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the token endpoint's answer, an OAuth 2 token response.
 */
public class MobileApiToken {

    @SerializedName("access_token")
    private String mAccessToken;
    @SerializedName("refresh_token")
    private String mRefreshToken;

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

}
