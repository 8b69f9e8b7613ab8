/*
 * Sends PHONE_STATE broadcasts to the app under Robolectric and checks which
 * CallIdentifierActivity intent each step starts. Ringing opens the screen with keep true, and
 * answering, ending or missing the call starts it again with keep false so that it closes. Each
 * test sends its broadcasts in the order a real call produces them.
 */
package org.apache.cordova.uspbcallerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
    }

    /** Sends PHONE_STATE as Android does, then runs the main looper past the receiver's delay. */
    private Intent phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        app.sendBroadcast(intent);
        // idleFor advances the main looper clock by two seconds and runs anything posted with a
        // delay up to then. getNextStartedActivity then gives the intent this step caused, or null
        // if there was none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowApp.getNextStartedActivity();
    }

    private static void assertScreen(Intent intent, boolean keep) {
        assertEquals("com.usphonebook.mobile", intent.getComponent().getPackageName());
        assertEquals(CallIdentifierActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("+15551234567", intent.getStringExtra("phone"));
        // The default is the opposite of the expected value, so a missing keep extra fails the
        // check.
        assertEquals(keep, intent.getBooleanExtra("keep", !keep));
    }

    @Test
    public void ringingOpensTheScreenAndAnsweringAndEndingCloseIt() {
        assertScreen(phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15551234567"), true);
        assertScreen(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "+15551234567"), false);
        assertScreen(phoneState(TelephonyManager.EXTRA_STATE_IDLE, "+15551234567"), false);
    }

    @Test
    public void aMissedCallClosesTheScreen() {
        assertScreen(phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15551234567"), true);
        // The second broadcast of one state, without the number, is no new step.
        assertNull(phoneState(TelephonyManager.EXTRA_STATE_RINGING, null));
        assertScreen(phoneState(TelephonyManager.EXTRA_STATE_IDLE, null), false);
    }

    @Test
    public void badNumbersAndOutgoingCallsShowNothing() {
        // Malformed numbers, one too short, one too long with spaces and one with a letter, show
        // no screen on either ringing or idle.
        for (String number : new String[] {"555-1234", "+1 555 123 45678", "555123456x"}) {
            assertNull(phoneState(TelephonyManager.EXTRA_STATE_RINGING, number));
            assertNull(phoneState(TelephonyManager.EXTRA_STATE_IDLE, number));
        }
        // Off-hook straight from idle without a number is an outgoing call; neither it nor its end
        // starts the screen.
        assertNull(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null));
        assertNull(phoneState(TelephonyManager.EXTRA_STATE_IDLE, null));
    }
}
