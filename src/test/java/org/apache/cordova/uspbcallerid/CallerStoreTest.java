/*
 * Checks the local caller store from both sides: DBEngineManager's static helpers, which take and
 * return CallerIdentity, and CallersContentProvider, reached by URI through a ContentResolver.
 * setUp builds a plain activity for its Context and resolver and resets the database, so each test
 * starts empty. The tests rely on phoneNumber being unique: a second row with the same number
 * throws SQLException. The bulk insert and batch tests use this to show that a failure undoes the
 * rows written before it.
 */
package org.apache.cordova.uspbcallerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallerStoreTest {

    private Activity activity;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        resolver = activity.getContentResolver();
        DBEngineManager.resetDatabase(activity);
    }

    /**
     * Provider-side row keyed by phoneNumber, with a fixed city and state.
     */
    private static ContentValues caller(long phone, String name, int risk) {
        ContentValues values = new ContentValues();
        values.put("phoneNumber", phone);
        values.put("name", name);
        values.put("averageRiskFactor", risk);
        values.put("city", "Reno");
        values.put("state", "NV");
        return values;
    }

    /**
     * Engine-side record with risk 1 and blocked set, so the fetch after addCaller can check that
     * those fields survive the round trip.
     */
    private static CallerIdentity identity(long phone, String name, String reportMessage) {
        CallerIdentity identity = new CallerIdentity();
        identity.phoneNumber = phone;
        identity.name = name;
        identity.averageRiskFactor = 1;
        identity.isBlocked = true;
        identity.reportMessage = reportMessage;
        return identity;
    }

    @Test
    public void engineAddsFetchesUpdatesDeletesAndResets() {
        // Only a positive result is checked from addCaller.
        assertTrue(DBEngineManager.addCaller(activity, identity(5550000001L, "Ann", "Robocall")) > 0);
        CallerIdentity stored = DBEngineManager.fetchCallerIdentityByPhone(activity, 5550000001L);
        assertEquals("Ann", stored.name);
        assertEquals(1, stored.averageRiskFactor);
        assertTrue(stored.isBlocked);
        assertEquals("Robocall", stored.reportMessage);
        // The provider's own fetch sees the row the engine wrote, report message included.
        assertEquals("Robocall", CallersContentProvider.fetchCallerByPhone(activity, 5550000001L).reportMessage);

        // updateCaller accepts the number as a long or a string and returns the count of changed
        // rows: 1 for the stored number, 0 for 5550000009, which has no row.
        assertEquals(1, DBEngineManager.updateCaller(activity, 5550000001L, identity(5550000001L, "Ann Lee", null)));
        assertEquals("Ann Lee", DBEngineManager.fetchCallerIdentityByPhone(activity, "5550000001").name);
        assertEquals(0, DBEngineManager.updateCaller(activity, "5550000009", identity(5550000009L, "Nobody", null)));

        // deleteCallersByPhone reports whether a row was removed, so the second call for the same
        // number returns false.
        assertTrue(DBEngineManager.deleteCallersByPhone(activity, "5550000001"));
        assertFalse(DBEngineManager.deleteCallersByPhone(activity, "5550000001"));
        assertNull(DBEngineManager.fetchCallerIdentityByPhone(activity, 5550000001L));

        DBEngineManager.addCaller(activity, identity(5550000002L, "Bo", null));
        DBEngineManager.resetDatabase(activity);
        // After resetDatabase the count is 0, even though Bo was just added.
        assertEquals(0, CallersContentProvider.fetchTotalPhones(activity));
    }

    @Test
    public void providerInsertsQueriesAndUpdates() {
        assertNotNull(resolver.insert(CallersContentProvider.URI_PERSONS, caller(5550000001L, "Ann", 0)));
        resolver.insert(CallersContentProvider.URI_PERSONS, caller(5550000002L, "Bo", 2));

        // The ? is bound to 2 and the projection has one column, so the cursor holds only Bo's
        // name.
        Cursor risky = resolver.query(CallersContentProvider.URI_PERSONS, new String[] {"name"},
                "averageRiskFactor=?", new String[] {"2"}, null);
        assertEquals(1, risky.getCount());
        assertEquals(1, risky.getColumnCount());
        risky.moveToFirst();
        assertEquals("Bo", risky.getString(0));
        risky.close();

        // PERSON_BASE followed by a number addresses one row; query and update on it touch only
        // that number.
        Uri row = Uri.parse(CallersContentProvider.PERSON_BASE + "5550000001");
        Cursor one = resolver.query(row, null, null, null, null);
        assertEquals(1, one.getCount());
        one.close();

        ContentValues change = new ContentValues();
        change.put("name", "Ann Lee");
        assertEquals(1, resolver.update(row, change, null, null));
        assertEquals("Ann Lee", CallersContentProvider.fetchCallerByPhone(activity, 5550000001L).name);

        assertEquals(2, CallersContentProvider.fetchTotalPhones(activity));
        // fetchExistingPhones returns only those of the given numbers that have a row, here
        // 5550000002.
        assertEquals(Arrays.asList(5550000002L),
                CallersContentProvider.fetchExistingPhones(activity, Arrays.asList(5550000002L, 5550000003L)));
        assertNull(CallersContentProvider.fetchCallerByPhone(activity, 5550000003L));
    }

    @Test
    public void bulkInsertIsAllOrNothing() {
        resolver.insert(CallersContentProvider.URI_PERSONS, caller(5550000001L, "Ann", 0));
        // The second value repeats Ann's number, so Bo's insert, which comes first, has to be
        // rolled back too; the count stays 1.
        ContentValues[] values = {caller(5550000002L, "Bo", 1), caller(5550000001L, "Ann again", 1)};
        try {
            resolver.bulkInsert(CallersContentProvider.URI_PERSONS, values);
            fail("a duplicate number must fail the bulk insert");
        } catch (SQLException expected) {
        }
        assertEquals(1, CallersContentProvider.fetchTotalPhones(activity));

        // Sent alone, Bo's row is stored and bulkInsert returns 1.
        assertEquals(1, resolver.bulkInsert(CallersContentProvider.URI_PERSONS, new ContentValues[] {values[0]}));
        assertEquals(2, CallersContentProvider.fetchTotalPhones(activity));
    }

    @Test
    public void applyBatchRunsInOneTransaction() throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(CallersContentProvider.URI_PERSONS).withValues(caller(5550000001L, "Ann", 0)).build());
        // Two inserts of the same number: the second fails, and the count of 0 shows that the
        // first was undone as well.
        ops.add(ContentProviderOperation.newInsert(CallersContentProvider.URI_PERSONS).withValues(caller(5550000001L, "Ann", 0)).build());
        try {
            resolver.applyBatch(CallersContentProvider.AUTHORITY, ops);
            fail("the second insert of one number must fail the batch");
        } catch (SQLException expected) {
        }
        assertEquals(0, CallersContentProvider.fetchTotalPhones(activity));

        // With the duplicate removed, the insert and then the update by row URI both run, and
        // applyBatch returns one result per operation.
        ops.remove(1);
        ContentValues change = new ContentValues();
        change.put("name", "Ann Lee");
        ops.add(ContentProviderOperation.newUpdate(Uri.parse(CallersContentProvider.PERSON_BASE + "5550000001")).withValues(change).build());
        assertEquals(2, resolver.applyBatch(CallersContentProvider.AUTHORITY, ops).length);
        assertEquals("Ann Lee", CallersContentProvider.fetchCallerByPhone(activity, 5550000001L).name);
    }
}
