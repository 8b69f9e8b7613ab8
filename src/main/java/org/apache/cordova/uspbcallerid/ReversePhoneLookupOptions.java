/*
 * Mutable request parameters for a phone lookup, as public fields without validation or defaults.
 */
package org.apache.cordova.uspbcallerid;

public class ReversePhoneLookupOptions {
    public String url;
    public int timeout;
    public int attempts;
    public int maxAttempts;
    public boolean isRefreshTokenRequest;
    public String phone;
    public boolean isSpamLookup;
}
