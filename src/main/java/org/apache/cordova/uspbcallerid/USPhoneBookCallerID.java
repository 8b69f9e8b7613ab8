/*
 * Exposes caller-ID operations to the Cordova JavaScript side: execute routes each of eight action
 * names to a handler, each fed the action's first argument as a string. The central path takes a
 * JSON message, either read from a bundled asset file or passed in from JavaScript, parses it with
 * Gson into records and writes them through CallersContentProvider. On an initial load every
 * record is bulk-inserted; otherwise the numbers already stored are fetched first, so each record
 * becomes an insert or an update applied in one batch. Five handlers run on Cordova's thread pool
 * and answer through the callback; the permission and device-support checks answer at once.
 */
package org.apache.cordova.uspbcallerid;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class USPhoneBookCallerID extends CordovaPlugin {

    /**
     * Request codes passed to requestPermissions; grant results come back tagged with the matching
     * code.
     */
    public static final int REQUEST_CODE_PERMISSION_READ_PHONE_STATE = 144;
    public static final int REQUEST_CODE_PERMISSION_ANSWER_PHONE_CALLS = 145;

    /**
     * Returns true for the eight known actions and false for any other, which leaves the reply for
     * unknown actions to Cordova. A missing first argument makes args.getString(0) throw
     * JSONException, which propagates to the caller.
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

        boolean ret = false;

        if (action.equals("requestCallerIDPermission")) {
            String message = args.getString(0);
            this.requestCallerIDPermission(message, callbackContext);
            ret = true;
        } else if (action.equals("isDeviceSupported")) {
            String message = args.getString(0);
            this.isDeviceSupported(message, callbackContext);
            ret = true;
        } else if (action.equals("importPhoneDbFile")) {
            String message = args.getString(0);
            this.importPhoneDbFile(message, callbackContext);
            ret = true;
        } else if (action.equals("isCallerIDEnabled")) {
            String message = args.getString(0);
            this.isCallerIDEnabled(message, callbackContext);
            ret = true;
        } else if (action.equals("totalPhoneRecords")) {
            String message = args.getString(0);
            this.totalPhoneRecords(message, callbackContext);
            ret = true;
        } else if (action.equals("setPhoneCallersKey")) {
            String message = args.getString(0);
            this.setPhoneCallersKey(message, callbackContext);
            ret = true;
        } else if (action.equals("fetchPhoneDbFiles")) {
            String message = args.getString(0);
            this.fetchPhoneDbFiles(message, callbackContext);
            ret = true;
        } else if (action.equals("loadPhoneDatabase")) {
            String message = args.getString(0);
            this.loadPhoneDatabase(message, callbackContext);
            ret = true;
        }


        return ret;
    }

    /**
     * Overload that passes null for the vector and key; the asset import path uses it.
     */
    private boolean loadPhoneDatabaseFile(String message, boolean isInitialLoad) {
        return this.loadPhoneDatabaseFile(null, null, message, isInitialLoad);
    }

    /**
     * Returns false when the message parses to nothing or to an empty record list, and true
     * otherwise. The write happens at the end in a try block that catches and prints any
     * exception, so true only means records were present. For example, an initial load of three
     * records builds a three-element array and makes one bulkInsert call.
     */
    private boolean loadPhoneDatabaseFile(String initVector, String secretKey, String message, boolean isInitialLoad) {
        boolean ret = false;

        Gson gson = new Gson();

        SpamCallerResult res = gson.fromJson(message, SpamCallerResult.class);

        if (res != null && res.getRecords() != null && res.getRecords().size() > 0) {
            List<Long> existingPhones = null;
            List<Long> db_phones = new ArrayList<Long>();

            long total = 0;
            long start = System.currentTimeMillis();

            // Collecting every number and querying them in one call lets each record be sorted
            // into insert or update without a lookup per record.
            if (!isInitialLoad) {
                //get the list of numbers
                for (Record rcrd : res.getRecords()) {
                    db_phones.add(rcrd.getPhoneNumber());
                }

                // existingPhones is assigned only here and read only when isInitialLoad is false,
                // so its null value on the initial path is never used.
                existingPhones = CallersContentProvider.fetchExistingPhones(cordova.getActivity(), db_phones);
            }

            long end = System.currentTimeMillis();
            long elapsedMillis = end - start;
            Log.d("MainActivity", "time spend during fetch for existing phones: " + elapsedMillis);
            Log.d("MainActivity", "is initial load? " + isInitialLoad);

            total += elapsedMillis;

            start = System.currentTimeMillis();

            ArrayList<ContentProviderOperation> ops_list = new ArrayList<ContentProviderOperation>();

            //the bulk insert values
            List<ContentValues> mValueList = new ArrayList<>();

            //generate it once for all records
            String curdate = DBEngineManager.getDateTimeNow();

            for (Record rcrd : res.getRecords()) {
                // Only the fields copied into ContentValues below reach the database. Columns left
                // out of the values take whatever default the table defines.
                CallerIdentity callerId = new CallerIdentity();
                callerId.phoneNumber = rcrd.getPhoneNumber();
                callerId.isBlocked = false;
                callerId.lastUpdated = null;
                callerId.averageRiskFactor = rcrd.getAverageRiskFactor().intValue();
                callerId.isLoaded = false;
                callerId.isUserSubmission = false;
                callerId.reportMessage = null;

                callerId.city = rcrd.getCity();
                callerId.state = rcrd.getState();
                callerId.name = rcrd.getName();
                callerId.callType = rcrd.getCallType();

                boolean recordExist = false;

                if (!isInitialLoad) {
                    //check if the number exist then perform an update
                    recordExist = existingPhones.contains(callerId.phoneNumber);
                }

                ContentValues mNewValues = new ContentValues();

                // A new number gets a full row. The initial load gathers the rows for one
                // bulkInsert; later loads add an insert operation to the same batch as the
                // updates.
                if (!recordExist) {
                    mNewValues.put("phoneNumber", callerId.phoneNumber);
                    mNewValues.put("averageRiskFactor", callerId.averageRiskFactor);
                    mNewValues.put("lastUpdated", curdate);
                    mNewValues.put("city", callerId.city);
                    mNewValues.put("state", callerId.state);
                    mNewValues.put("name", callerId.name);
                    mNewValues.put("callType", callerId.callType);

                    if (!isInitialLoad) {
                        ops_list.add(ContentProviderOperation
                                .newInsert(CallersContentProvider.URI_PERSONS)
                                .withValues(mNewValues)
                                .build());
                    } else {
                        //add the value
                        mValueList.add(mNewValues);
                    }
                } else {
                    // Reads the stored row so that isUserSubmission and reportMessage are written
                    // back unchanged while the source fields are refreshed from the record.
                    CallerIdentity exist = CallersContentProvider.fetchCallerByPhone(cordova.getActivity(), callerId.phoneNumber);

                    mNewValues.put("averageRiskFactor", callerId.averageRiskFactor);
                    mNewValues.put("isLoaded", 1);
                    mNewValues.put("isUserSubmission", exist.isUserSubmission ? 1 : 0);
                    mNewValues.put("lastUpdated", curdate);
                    mNewValues.put("reportMessage", exist.reportMessage);

                    mNewValues.put("city", callerId.city);
                    mNewValues.put("state", callerId.state);
                    mNewValues.put("name", callerId.name);
                    mNewValues.put("callType", callerId.callType);

                    // The update targets one row by appending the phone number as the id. For
                    // example, number 5551234567 gives URI_PERSONS followed by "/5551234567".
                    Uri phoneUri = ContentUris.withAppendedId(CallersContentProvider.URI_PERSONS, callerId.phoneNumber);

                    ops_list.add(ContentProviderOperation
                            .newUpdate(phoneUri)
                            .withValues(mNewValues)
                            .build());
                }
            }
            end = System.currentTimeMillis();
            elapsedMillis = end - start;
            total += elapsedMillis;
            Log.d("MainActivity", "time spend during iteration " + elapsedMillis);

            start = System.currentTimeMillis();

            try {
                // The initial load skips the existence checks above and relies on one bulkInsert
                // of every row.
                if (isInitialLoad) {
                    ContentValues[] mValueArray = mValueList.toArray(new ContentValues[mValueList.size()]);

                    Log.d("MainActivity", "the total content values from caller: " + mValueArray.length);
                    Log.d("MainActivity", "the total content values from caller values: " + mValueList.size());

                    cordova.getActivity().getContentResolver().bulkInsert(CallersContentProvider.URI_PERSONS, mValueArray);
                } else {
                    // applyBatch finds the provider by this authority string, so it must match the
                    // authority CallersContentProvider is registered under.
                    cordova.getActivity().getContentResolver().applyBatch("org.apache.cordova.uspbcallerid.provider", ops_list);
                }
            } catch (Exception err) {
                err.printStackTrace();
            }

            end = System.currentTimeMillis();
            elapsedMillis = end - start;
            total += elapsedMillis;
            Log.d("MainActivity", "time spend during bulk insert/update operation is " + elapsedMillis);

            ret = true;
        }

        return ret;
    }

    /**
     * Counts stored numbers off the UI thread and returns the count as an integer success value.
     */
    private void totalPhoneRecords(String message, CallbackContext callbackContext) {
        final CallbackContext context = callbackContext;
        final Activity activity = cordova.getActivity();

        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                int total = CallersContentProvider.fetchTotalPhones(activity);

                context.success(total);
            }
        });
    }

    /**
     * The message is a JSON record set from JavaScript, loaded as a non-initial load so existing
     * numbers are updated. Success is sent whatever the load returns.
     */
    private void loadPhoneDatabase(String message, CallbackContext callbackContext) {
        final CallbackContext context = callbackContext;
        final Activity activity = cordova.getActivity();
        final String mess = message;

        cordova.getThreadPool().execute(new Runnable() {
            public void run() {

                // The stored vector and key are read before the load and passed along with the
                // message.
                String init_vector = MobileApiHelper.FetchPhoneCallersIv(activity);
                String secret_key = MobileApiHelper.FetchPhoneCallersKey(activity);

                loadPhoneDatabaseFile(init_vector, secret_key, mess, false);

                context.success();
            }
        });
    }


    /**
     * Stores the message through MobileApiHelper on the thread pool and replies "OK".
     */
    private void setPhoneCallersKey(String message, CallbackContext callbackContext) {
        final CallbackContext context = callbackContext;
        final Activity activity = cordova.getActivity();
        final String mess = message;

        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                MobileApiHelper.StorePhoneCallersKey(activity, mess);

                context.success("OK");
            }
        });
    }

    /**
     * Joins the asset's lines with no separators, which suits single-document JSON. Returns null
     * on any IOException, such as a missing asset. Gson parses a null string to null, so
     * loadPhoneDatabaseFile then returns false.
     */
    public static String readAssetFile(Context context, String filename) {
        try {
            StringBuffer asset = new StringBuffer();
            String line;

            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(filename)));

            do {
                line = reader.readLine();
                if (line != null) asset.append(line);
            } while (line != null);
            reader.close();
            return asset.toString();
        } catch (IOException ioe) {
        }
        return null;
    }

    /**
     * The message is a file name inside the phonedb asset folder, as listed by fetchPhoneDbFiles.
     * For example, "a.uspbdb" is read from "phonedb/a.uspbdb" and loaded as an initial load, with
     * no existence checks.
     */
    private void importPhoneDbFile(String message, CallbackContext callbackContext) {
        final CallbackContext context = callbackContext;
        final Activity activity = cordova.getActivity();
        final String mess = message;

        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                long elapsedMillis = -1;
                long start = System.currentTimeMillis();

                try {
                    String filepath = "phonedb/" + mess;

                    String data = readAssetFile(activity, filepath);

                    loadPhoneDatabaseFile(data, true);
                } catch (Exception exd) {
                    Log.d("MainActivity", "caught exception: " + exd);
                } finally {


                    long end = System.currentTimeMillis();
                    elapsedMillis = end - start;

                    // The reply is the file name and the elapsed milliseconds, for example
                    // "a.uspbdb 1532", whether or not the load worked.
                    String result = mess + " " + elapsedMillis;

                    context.success(result);
                }
            }
        });
    }

    /**
     * Returns the names of files ending in ".uspbdb" in the phonedb asset folder. When listing
     * fails, an empty array is still sent as success.
     */
    private void fetchPhoneDbFiles(String message, CallbackContext callbackContext) {
        final CallbackContext context = callbackContext;
        final Activity activity = cordova.getActivity();

        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                JSONArray asset_files = new JSONArray();
                AssetManager assetManager = activity.getAssets();

                try {

                    String[] files = assetManager.list("phonedb");

                    for (String file : files) {
                        if (file.endsWith(".uspbdb"))
                            asset_files.put(file);
                    }
                } catch (IOException ioe) {
                }

                context.success(asset_files);
            }
        });
    }

    private void isDeviceSupported(String message, CallbackContext callbackContext) {
        // API level 23 (M) is where runtime permission checks begin, and the other handlers use
        // the same threshold.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            callbackContext.success("device is supported");
        } else {
            callbackContext.error("device not supported");
        }
    }

    /**
     * Success means the request was issued, not that it was granted. Grant results arrive later
     * under the request codes above; when both permissions are missing they go in one request,
     * since Android runs one at a time, under READ_PHONE_STATE's code.
     */
    private void requestCallerIDPermission(String message, CallbackContext callbackContext) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int hasReadPhoneStatePermission = cordova.getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            int hasAnswerPhonePermission = cordova.getActivity().checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS);
            if (hasReadPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
                cordova.getActivity().requestPermissions(hasAnswerPhonePermission != PackageManager.PERMISSION_GRANTED
                        ? new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS}
                        : new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_PERMISSION_READ_PHONE_STATE);
            } else if (hasAnswerPhonePermission != PackageManager.PERMISSION_GRANTED) {
                cordova.getActivity().requestPermissions(new String[]{Manifest.permission.ANSWER_PHONE_CALLS}, REQUEST_CODE_PERMISSION_ANSWER_PHONE_CALLS);
            }

            // Success is sent even when both permissions were already granted and nothing was
            // requested.
            callbackContext.success("requested permission");
        } else {
            callbackContext.error("requested permission failed due to device support");
        }
    }

    /**
     * Only READ_PHONE_STATE is checked here; ANSWER_PHONE_CALLS does not affect the result.
     */
    private void isCallerIDEnabled(String message, CallbackContext callbackContext) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int hasReadPhoneStatePermission = cordova.getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (hasReadPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
                callbackContext.error("READ_PHONE_STATE not available");
                return;
            }

            callbackContext.success("caller id enabled");
        } else {
            callbackContext.error("device not supported");
        }
    }
}
