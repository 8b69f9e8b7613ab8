package org.apache.cordova.uspbcallerid;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Runtime permission helpers for the caller identification feature.
 */
public class CallIdentifierHelper {
    
    public static final int REQUEST_CODE_PERMISSION_READ_PHONE_STATE = 144;
    public static final int REQUEST_CODE_PERMISSION_ANSWER_PHONE_CALLS = 145;
    
    public static boolean isDeviceSupported() {
        
        // Build.VERSION_CODES.M is the constant for Android Marshmallow
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
        
    }
    
    /**
     * The return value says whether runtime permissions apply (API 23 and up), not whether they
     * were granted. The request is asynchronous. Android runs one request at a time, so when both
     * permissions are missing they go in one request under READ_PHONE_STATE's code.
     */
    public static boolean promptForPermission(Activity fromActivity) {
        
        boolean isSupported = false;
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            
            isSupported = true;
            
            int hasReadPhoneStatePermission = fromActivity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            
            int hasAnswerPhonePermission = fromActivity.checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS);
            
            if(hasReadPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
                
                fromActivity.requestPermissions(hasAnswerPhonePermission != PackageManager.PERMISSION_GRANTED
                        ? new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS}
                        : new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_PERMISSION_READ_PHONE_STATE);
                
            } else if(hasAnswerPhonePermission != PackageManager.PERMISSION_GRANTED) {
                fromActivity.requestPermissions(new String[] {Manifest.permission.ANSWER_PHONE_CALLS}, REQUEST_CODE_PERMISSION_ANSWER_PHONE_CALLS);
            }
            
            
        } else {
            isSupported = false;
        }
        
        return isSupported;
        
    }
    
}
