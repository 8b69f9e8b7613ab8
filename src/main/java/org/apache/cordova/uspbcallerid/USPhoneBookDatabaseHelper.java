/*
 * SQLite open helper for the "USPhoneBook" database at schema version 1. On first open, onCreate
 * builds the CallerIdentities table, keyed by phone number. getInstance hands out one helper built
 * on the application context, shared for the life of the process.
 */
package org.apache.cordova.uspbcallerid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class USPhoneBookDatabaseHelper extends SQLiteOpenHelper {
    private Context mCtx = null;

    /**
     * Created on the first getInstance call; later calls return it and ignore their context.
     */
    private static USPhoneBookDatabaseHelper mInstance = null;

    private static final String DATABASE_NAME = "USPhoneBook";
    private static final int DATABASE_VERSION = 1;

    public USPhoneBookDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mCtx = context;
    }

    public static USPhoneBookDatabaseHelper getInstance(Context ctx) {
        // Use the application context, which will ensure that you 
        // don't accidentally leak an Activity's context.
        if (mInstance == null) {
            mInstance = new USPhoneBookDatabaseHelper(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * SQLite accepts these MySQL-style type names through its type affinity rules. Because
     * phoneNumber is the primary key, inserting a number that is already stored fails with a
     * constraint error.
     */
    public static void createTables(final SQLiteDatabase db) {
        final String tbl_CallerIdentities = "CREATE TABLE `CallerIdentities` (\n" +
                "  `phoneNumber` int(11) NOT NULL,\n" +
                "  `averageRiskFactor` unsigned int(11) NOT NULL DEFAULT 0,\n" +
                "  `isBlocked` tinyint(1) NOT NULL DEFAULT 0,\n" +
                "  `isLoaded` tinyint(1) NOT NULL DEFAULT 0,\n" +
                "  `isUserSubmission` tinyint(1) NOT NULL DEFAULT 0,\n" +
                "  `lastUpdated` datetime DEFAULT NULL,\n" +
                "  `name` text DEFAULT NULL,\n" +
                "  `city` text DEFAULT NULL,\n" +
                "  `state` text DEFAULT NULL,\n" +
                "  `callType` text DEFAULT NULL,\n" +
                "  `reportMessage` text DEFAULT NULL,\n" +
                "  PRIMARY KEY (`phoneNumber`)\n" +
                ")";

        db.execSQL(tbl_CallerIdentities);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * Android calls this only when DATABASE_VERSION is higher than the stored version, and the
     * body makes no schema changes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
