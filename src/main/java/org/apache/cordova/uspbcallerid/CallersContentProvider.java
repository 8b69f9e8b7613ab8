/*
 * Serves the CallerIdentities SQLite table through a ContentProvider rooted at URI_PERSONS. It
 * inserts rows one at a time, in bulk or in batches, queries the whole table or one phone number,
 * and updates by phone number; delete and getType throw. onCreate also creates DBEngineManager's
 * singleton, which that class's database methods need before they act. The static helpers at the
 * bottom go through the ContentResolver and this provider's query, turning rows into a count, a
 * list of numbers or a CallerIdentity.
 */
package org.apache.cordova.uspbcallerid;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CallersContentProvider extends ContentProvider {

    public static final String AUTHORITY = "org.apache.cordova.uspbcallerid.provider";
    public static final String SCHEME = "content://";
    public static final String PERSONS = SCHEME + AUTHORITY + "/person";
    /**
     * PERSON_BASE is the table URI plus a slash; query uses it to tell a row URI such as
     * ".../person/0123456789" from the table URI ".../person".
     */
    public static final String PERSON_BASE = PERSONS + "/";
    public static final Uri URI_PERSONS = Uri.parse(PERSONS);
    private USPhoneBookDatabaseHelper mDbHelper = null;

    /**
     * Per-thread flag that is true only while applyBatch runs on that thread; its finally block
     * clears it.
     */
    private final ThreadLocal<Boolean> mApplyingBatch = new ThreadLocal<Boolean>() {
        @Override
        public Boolean initialValue() {
            return false;
        }
    };
    /**
     * Per-thread set of URIs to notify after a batch; applyBatch installs a fresh set before each
     * batch.
     */
    private final ThreadLocal<Set<Uri>> mChangedUris = new ThreadLocal<Set<Uri>>() {
        @Override
        public Set<Uri> initialValue() {
            return new HashSet<Uri>();
        }
    };

    private boolean applyingBatch() {
        return mApplyingBatch.get() != null && mApplyingBatch.get();
    }

    /**
     * All operations share one transaction, and each apply receives the results so far, so an
     * operation can refer back to an earlier result. If one throws, setTransactionSuccessful is
     * skipped and endTransaction rolls back the whole batch. The finally block still clears the
     * flag and sends the notifications.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = mDbHelper.getInstance(getContext()).getWritableDatabase();
        mChangedUris.set(new HashSet<Uri>());
        db.beginTransaction();
        try {
            mApplyingBatch.set(true);
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
            mApplyingBatch.set(false);
            onOperationComplete();
        }
    }

    private void onOperationComplete() {
        for (Uri uri : mChangedUris.get()) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    /**
     * All rows go in one transaction: insertOrThrow throws on a failed row, and so does the id
     * check, so one bad row rolls back the whole array and the exception propagates with no
     * notification. values must be non-null because its length is logged first. An empty array
     * returns 0 and sends no notification.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        Log.d("MainActivity", "bulkInsert values length: " + values.length);
        SQLiteDatabase db = mDbHelper.getInstance(getContext()).getWritableDatabase();
        db.beginTransaction();
        int numInserted;
        try {
            for (ContentValues cv : values) {
                long newID = db.insertOrThrow("CallerIdentities", null, cv);
                if (newID <= 0) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
            db.setTransactionSuccessful();
            numInserted = values.length;
        } finally {
            db.endTransaction();
        }
        if (numInserted > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return numInserted;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insert returns -1 on failure instead of throwing, and the check below turns that into an
        // SQLException. On success the returned URI ends in the SQLite row id, and observers of
        // the passed uri are notified.
        long rowID = mDbHelper.getInstance(getContext()).getWritableDatabase().insert("CallerIdentities", null, values);

        //---if added successfully---
        if (rowID > 0)
        {
            Uri _uri = ContentUris.withAppendedId(URI_PERSONS, rowID);
            getContext().getContentResolver().notifyChange(uri, null);
            return _uri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Returning true reports the provider as loaded; the helper built here is the mDbHelper that
     * every other method uses.
     */
    @Override
    public boolean onCreate() {
        Context context = getContext();
        mDbHelper = new USPhoneBookDatabaseHelper(context);
        DBEngineManager.getInstance(context);

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c;
        // If this is a row query, limit the result set to the passed in row.
        if (uri.toString().startsWith(PERSON_BASE)) {
            // The row branch ignores projection, selection, arguments and sort order. It reads a
            // fixed column list for the row whose phoneNumber equals the last path segment,
            // returning at most one row.
            String rowID = uri.getLastPathSegment();
            String[] columns = new String[] {
                    "phoneNumber",
                    "averageRiskFactor",
                    "isUserSubmission",
                    "isLoaded",
                    "isBlocked",
                    "callType",
                    "name",
                    "city",
                    "state",
                    "reportMessage"
            };
            String where = "phoneNumber=?";
            String[] whereArgs = {rowID};
            c = mDbHelper.getInstance(getContext()).getReadableDatabase().query(
                    "CallerIdentities",
                    columns, where,
                    whereArgs, null,
                    null,
                    null,
                    "1");
            // Both branches register their cursors on URI_PERSONS, so a change notified on that
            // URI reaches them.
            c.setNotificationUri(getContext().getContentResolver(), URI_PERSONS);
        } else {
            // The table branch passes projection and selection through unchanged; sortOrder is not
            // forwarded, so row order is whatever SQLite returns.
            c = mDbHelper.getInstance(getContext()).getReadableDatabase().query(
                    "CallerIdentities",
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null);
            c.setNotificationUri(getContext().getContentResolver(), URI_PERSONS);
        }
        return c;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // selection and selectionArgs are ignored and the last path segment always picks the row,
        // so updating URI_PERSONS itself filters on phoneNumber "person". It returns the number of
        // rows changed and sends no notification.
        String where = "phoneNumber=?";
        String phoneNumber = uri.getLastPathSegment();
        String[] whereArgs = { phoneNumber };
        return mDbHelper.getInstance(getContext()).getWritableDatabase().update("CallerIdentities", values, where, whereArgs);
    }

    /**
     * count(*) goes through the table branch of query; the first column of the single result row
     * is the total.
     */
    public static int fetchTotalPhones(Activity activity)
    {
        // query contacts
        String PROJECTION[] = new String[] {
                "count(*) AS count"
        };
        Cursor cursor = activity.getContentResolver().query(URI_PERSONS, PROJECTION, null, null, null);
        cursor.moveToFirst();
        // process results
        int total = cursor.getInt(0);
        cursor.close();
        return total;
    }

    /**
     * Returns those of the given numbers that have a row, in cursor order, and leaves out the
     * rest. The IN list is joined as text, but since the values are Longs, only digits and a minus
     * sign enter the SQL.
     */
    public static List<Long> fetchExistingPhones(Activity activity, List<Long> phoneNumbers)
    {
        // init
        List<Long> existingPhones = new ArrayList<Long>();
        List<String> stringPhones = new ArrayList<String>();
        for (Long phone : phoneNumbers) {
            stringPhones.add(String.valueOf(phone));
        }

        // query contacts
        String[] PROJECTION = new String[] {
                "phoneNumber"
        };

        String parsedPhones = "'";
        for (Long phone : phoneNumbers) {
            if (parsedPhones.length() > 0) {
                parsedPhones += "','";
            }

            parsedPhones += phone;
        }

        parsedPhones += "'";
        String where = "phoneNumber IN (" + parsedPhones + ")";
        Cursor cursor = activity.getContentResolver().query(URI_PERSONS, PROJECTION, where, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                existingPhones.add(cursor.getLong(
                        cursor.getColumnIndex("phoneNumber")));
            }
            cursor.close();
        } else {
            cursor.close();
        }

        // process results
        return existingPhones;
    }

    /**
     * phoneNumber must be non-null; it is unboxed into the path so the row branch of query matches
     * it. lastUpdated is not read.
     */
    public static CallerIdentity fetchCallerByPhone(Activity activity, Long phoneNumber)
    {
        Cursor cursor = null;
        CallerIdentity returnValue = null;

        // The try lets finally close the cursor even if a read throws. The URI ends in the number,
        // so query takes its row branch.
        try {
            // build the Uri for the contact
            Uri phoneUri = ContentUris.withAppendedId(URI_PERSONS, phoneNumber);

            // fetch the contact
            cursor = activity.getContentResolver().query(phoneUri, null, null, null, null);
            // moveToFirst is false on an empty cursor, so the result stays null when no row has
            // this number.
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0)
            {
                // process results
                returnValue = new CallerIdentity();
                returnValue.callType = cursor.getString(cursor.getColumnIndex("callType"));
                returnValue.name = cursor.getString(cursor.getColumnIndex("name"));
                returnValue.city = cursor.getString(cursor.getColumnIndex("city"));
                returnValue.state = cursor.getString(cursor.getColumnIndex("state"));
                // Only a stored integer 1 reads as true; any other flag value reads as false.
                returnValue.isBlocked = cursor.getInt(cursor.getColumnIndex("isBlocked")) == 1;
                returnValue.isLoaded = cursor.getInt(cursor.getColumnIndex("isLoaded")) == 1;
                returnValue.isUserSubmission = cursor.getInt(cursor.getColumnIndex("isUserSubmission")) == 1;
                returnValue.averageRiskFactor = cursor.getInt(cursor.getColumnIndex("averageRiskFactor"));
                returnValue.phoneNumber = cursor.getLong(cursor.getColumnIndex("phoneNumber"));
                returnValue.reportMessage = DBEngineManager.getDateFromString(cursor.getString(cursor.getColumnIndex("reportMessage")));
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return returnValue;
    }
}
