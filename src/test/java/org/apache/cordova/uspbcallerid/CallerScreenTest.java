/*
 * Drives CallIdentifierActivity under Robolectric against the local database only. Each test
 * resets the database, inserts callers through CallersContentProvider, opens the screen with phone
 * and keep extras, and reads its text views once both lookups have finished. The static helpers
 * open, text and lookUp are also used by OnlineLookupTest.
 */
package org.apache.cordova.uspbcallerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.usphonebook.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The caller-ID screen with no stored token: both lookups fall back to the local database. */
@RunWith(RobolectricTestRunner.class)
public class CallerScreenTest {

    /**
     * Builds the launch intent with the phone and keep extras and runs the activity through
     * Robolectric's setup, which takes it from create to resumed.
     */
    static ActivityController<CallIdentifierActivity> open(String phone, boolean keep) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallIdentifierActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("keep", keep);
        return Robolectric.buildActivity(CallIdentifierActivity.class, intent).setup();
    }

    static String text(CallIdentifierActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the screen and waits until both lookups have shown their answers. */
    static CallIdentifierActivity lookUp(String phone) throws InterruptedException {
        CallIdentifierActivity activity = open(phone, true).get();
        // The check passes only when the risk label is non-empty, the name no longer starts with
        // the in-progress text Lookuping up, and the address is non-empty. waitFor gives up after
        // 15 seconds, so a lookup that never finishes makes the asserts fail on whatever is shown.
        CordovaHost.waitFor(() -> !text(activity, R.id.spamTextView).isEmpty()
                && !text(activity, R.id.nameTextView).startsWith("Lookuping up")
                && !text(activity, R.id.addressTextView).isEmpty());
        return activity;
    }

    private static void store(long phone, String name, String city, String state, String callType, int risk) {
        ContentValues values = new ContentValues();
        values.put("phoneNumber", phone);
        values.put("name", name);
        values.put("city", city);
        values.put("state", state);
        values.put("callType", callType);
        values.put("averageRiskFactor", risk);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallersContentProvider.URI_PERSONS, values);
    }

    @Test
    public void aStoredNumberShowsItsRiskNameAddressAndCallType() throws Exception {
        DBEngineManager.resetDatabase(RuntimeEnvironment.getApplication());
        store(5551234560L, "Springfield Pharmacy", "Springfield", "IL", "Mobile ", 0);
        store(5551234561L, "Survey Line", "", "NY", null, 1);
        store(5551234562L, "", "Dallas", null, "Landline", 2);
        // Rows give the label, background colour, name, address and phone line for risks 0, 1 and
        // 2. An empty city or a null state leaves no comma, an empty name becomes Unknown Caller,
        // a null call type adds nothing, and the trailing space in Mobile does not appear.
        String[][] expected = {
            {"Safe", "#19840e", "Springfield Pharmacy", "Springfield, IL", "(555) 123-4560 Mobile"},
            {"Medium Risk", "#ff6803", "Survey Line", "NY", "(555) 123-4561"},
            {"High Risk", "#c71414", "Unknown Caller", "Dallas", "(555) 123-4562 Landline"},
        };
        for (int i = 0; i < expected.length; i++) {
            // The number is built by appending i; for example, i = 2 gives +15551234562, which the
            // screen matches to the stored 5551234562.
            CallIdentifierActivity activity = lookUp("+1555123456" + i);
            assertEquals(expected[i][0], text(activity, R.id.spamTextView));
            // The colour is read from the view's background, which the screen sets as a
            // ColorDrawable.
            assertEquals(Color.parseColor(expected[i][1]),
                    ((ColorDrawable) activity.findViewById(R.id.spamTextView).getBackground()).getColor());
            assertEquals(expected[i][2], text(activity, R.id.nameTextView));
            assertEquals(expected[i][3], text(activity, R.id.addressTextView));
            assertEquals(expected[i][4], text(activity, R.id.phoneTextView));
        }
    }

    @Test
    public void anUnknownNumberShowsUnknownCaller() throws Exception {
        DBEngineManager.resetDatabase(RuntimeEnvironment.getApplication());
        CallIdentifierActivity activity = lookUp("+15559870000");
        assertEquals("Unknown", text(activity, R.id.spamTextView));
        assertEquals("Unknown Caller", text(activity, R.id.nameTextView));
        assertEquals("Address Unavailable", text(activity, R.id.addressTextView));
        assertEquals("(555) 987-0000", text(activity, R.id.phoneTextView));

        // An empty number has no local record either.
        CallIdentifierActivity empty = lookUp("");
        assertEquals("Unknown", text(empty, R.id.spamTextView));
        assertEquals("Unknown Caller", text(empty, R.id.nameTextView));
    }

    @Test
    public void keepFalseClosesTheScreen() {
        // With keep false, the activity is already finishing once setup returns.
        assertTrue(open("+15551234567", false).get().isFinishing());

        ActivityController<CallIdentifierActivity> shown = open("+15551234567", true);
        assertFalse(shown.get().isFinishing());
        // A later intent with keep false also closes a screen that is already shown, so one number
        // can open the screen and then dismiss it.
        shown.newIntent(new Intent().putExtra("phone", "+15551234567").putExtra("keep", false));
        assertTrue(shown.get().isFinishing());
    }
}
