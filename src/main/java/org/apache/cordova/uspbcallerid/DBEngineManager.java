/*
 * Reads and writes the CallerIdentities SQLite table directly through the database helper, without
 * the content provider, and formats the timestamp saved in lastUpdated. Every data method is
 * static and synchronized on the class, so calls from different threads run one at a time. Each
 * data method checks _instance before it touches the database. Rows map to CallerIdentity field by
 * field, with the boolean flags stored as 1 or 0.
 */
package org.apache.cordova.uspbcallerid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.icu.text.SimpleDateFormat;
import android.os.Build;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DBEngineManager {

    /**
     * getInstance sets _instance once, and it is the gate that every data method checks.
     */
    private static DBEngineManager _instance;
    private static Context _context;
    private static final String CALLERS_TABLE = "CallerIdentities";

    /**
     * Created once, when CallersContentProvider starts; until then every operation returns its
     * default.
     */
    public static synchronized DBEngineManager getInstance(Context ctx) {
        if (_instance == null) {
            _instance = new DBEngineManager();
            // Keeps the application context rather than the one passed in, so an Activity passed
            // here is not held by the static field.
            _context = ctx.getApplicationContext();
        }
        return _instance;
    }

    /**
     * Both branches give local time as "yyyy-MM-dd HH:mm:ss", 24-hour and zero-padded. API 24 and
     * up use android.icu SimpleDateFormat, which exists only from that level; older devices format
     * a Calendar with String.format.
     */
    public static String getDateTimeNow(){
        String formatted = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date now = new Date();
            formatted = sdf.format(now);
        }
        else {
            Calendar c = Calendar.getInstance(Locale.US);
            formatted = String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS", c);
        }

        return formatted;
    }

    /**
     * Returns the stored text as it is.
     */
    public static String getDateFromString(String dateString){
        return dateString;
    }

    /**
     * phone must be non-null; it is turned into text and looked up through the String overload.
     */
    public static synchronized CallerIdentity fetchCallerIdentityByPhone(Context ctx, Long phone) {
        return fetchCallerIdentityByPhone(ctx, phone.toString());
    }

    /**
     * Queries for the one row whose phoneNumber equals phone, using the same columns and one-row
     * limit as the provider's row query. It returns null when no row matches or when no instance
     * exists.
     */
    public static synchronized CallerIdentity fetchCallerIdentityByPhone(Context ctx, String phone)
    {
        SQLiteDatabase db;
        Cursor cursor = null;
        CallerIdentity identity = null;

        if (_instance != null) {
            db = USPhoneBookDatabaseHelper.getInstance(ctx).getReadableDatabase();
            try {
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
                String[] whereArgs = {phone};
                cursor = db.query(
                        "CallerIdentities",
                        columns,
                        where,
                        whereArgs,
                        null,
                        null,
                        null,
                        "1");

                if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0)
                {
                    identity = new CallerIdentity();
                    identity.callType = cursor.getString(cursor.getColumnIndex("callType"));
                    identity.name = cursor.getString(cursor.getColumnIndex("name"));
                    identity.city = cursor.getString(cursor.getColumnIndex("city"));
                    identity.state = cursor.getString(cursor.getColumnIndex("state"));
                    identity.isBlocked = cursor.getInt(cursor.getColumnIndex("isBlocked")) == 1;
                    identity.isLoaded = cursor.getInt(cursor.getColumnIndex("isLoaded")) == 1;
                    identity.isUserSubmission = cursor.getInt(cursor.getColumnIndex("isUserSubmission")) == 1;
                    identity.averageRiskFactor = cursor.getInt(cursor.getColumnIndex("averageRiskFactor"));
                    identity.phoneNumber = cursor.getLong(cursor.getColumnIndex("phoneNumber"));
                    identity.reportMessage = getDateFromString(cursor.getString(cursor.getColumnIndex("reportMessage")));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        return identity;
    }

    /**
     * Writes every CallerIdentity field except lastUpdated, which is stamped with getDateTimeNow,
     * and stores the booleans as 1 or 0. It returns the new row id, or -1 when SQLite reports a
     * failed insert. It also returns -1, without writing, when no instance exists.
     */
    public static synchronized long addCaller(Context ctx, CallerIdentity callerIdentity){
        SQLiteDatabase db = null;
        long insertReturn = -1;

        if (_instance != null) {
            ContentValues content = new ContentValues();
            content.put("phoneNumber", callerIdentity.phoneNumber);
            content.put("averageRiskFactor", callerIdentity.averageRiskFactor);
            content.put("isBlocked", callerIdentity.isBlocked == true ? 1 : 0);
            content.put("isLoaded", callerIdentity.isLoaded== true ? 1 : 0);
            content.put("isUserSubmission", callerIdentity.isUserSubmission == true ? 1 : 0);
            content.put("lastUpdated", getDateTimeNow());
            content.put("reportMessage", callerIdentity.reportMessage);
            content.put("city", callerIdentity.city);
            content.put("state", callerIdentity.state);
            content.put("name", callerIdentity.name);
            content.put("callType", callerIdentity.callType);

            //insert into database
            db = USPhoneBookDatabaseHelper.getInstance(ctx).getWritableDatabase();
            insertReturn = db.insert(CALLERS_TABLE, null, content);
        }
        return insertReturn;
    }

    /**
     * phone must be non-null; the call goes through the String overload using the number's text
     * form.
     */
    public static synchronized long updateCaller(Context ctx, Long phone, CallerIdentity callerIdentity) {
        return updateCaller(ctx, phone.toString(), callerIdentity);
    }

    /**
     * Rewrites every column except phoneNumber in the rows matching phoneNumber, so the key itself
     * never changes here. It returns the count of rows changed, which is 0 when none match, or -1
     * when no instance exists.
     */
    public static synchronized long updateCaller(Context ctx, String phoneNumber, CallerIdentity callerIdentity){
        SQLiteDatabase db = null;
        long updateReturn = -1;

        if (_instance != null) {
            ContentValues content = new ContentValues();
            content.put("averageRiskFactor", callerIdentity.averageRiskFactor);
            content.put("isBlocked", callerIdentity.isBlocked == true ? 1 : 0);
            content.put("isLoaded", callerIdentity.isLoaded== true ? 1 : 0);
            content.put("isUserSubmission", callerIdentity.isUserSubmission == true ? 1 : 0);
            content.put("lastUpdated", getDateTimeNow());
            content.put("reportMessage", callerIdentity.reportMessage);
            content.put("city", callerIdentity.city);
            content.put("state", callerIdentity.state);
            content.put("name", callerIdentity.name);
            content.put("callType", callerIdentity.callType);

            //update database
            db = USPhoneBookDatabaseHelper.getInstance(ctx).getWritableDatabase();
            String where = "phoneNumber=?";
            String[] whereArgs = { phoneNumber };
            updateReturn = db.update(CALLERS_TABLE, content, where, whereArgs);
        }
        return updateReturn;
    }

    /**
     * True only when at least one row with this number was removed; also false when no instance
     * exists.
     */
    public static synchronized boolean deleteCallersByPhone(Context ctx, String phoneNumber) {
        SQLiteDatabase db;
        boolean deleted = false;

        if (_instance != null) {
            db = USPhoneBookDatabaseHelper.getInstance(ctx).getWritableDatabase();
            String where = "phoneNumber=?";
            String[] whereArgs = { phoneNumber };
            int count = db.delete(CALLERS_TABLE, where, whereArgs);
            deleted = count > 0;
        }
        return deleted;
    }

    /**
     * Drops CallerIdentities and rebuilds it through USPhoneBookDatabaseHelper.createTables, so
     * every stored caller is lost; it does nothing when no instance exists.
     */
    public static synchronized void resetDatabase(Context ctx) {
        SQLiteDatabase db;
        if (_instance != null) {
            db = USPhoneBookDatabaseHelper.getInstance(ctx).getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS CallerIdentities");
            USPhoneBookDatabaseHelper.createTables(db);
        }
    }
}
