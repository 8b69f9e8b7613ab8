/*
 * Turns PHONE_STATE broadcasts into call events for a subclass. onReceive maps the state extra to
 * a TelephonyManager call state and passes it, with the incoming number, to onCallStateChanged.
 * That method compares the state with the one from the previous broadcast and calls exactly one of
 * the six abstract hooks. The previous state, start time, direction and number are updated only on
 * a real change, and lastState is written last so every branch still sees the state before this
 * broadcast.
 */
package org.apache.cordova.uspbcallerid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

/**
 * Follows the call state carried by PHONE_STATE broadcasts and reports each call's steps to the
 * subclass. Android creates a new receiver for every broadcast, so the state of the call in
 * progress is kept in static fields.
 */
public abstract class PhoneCallReceiver extends BroadcastReceiver {

    /**
     * Starts at idle, so the first ringing or off-hook broadcast counts as a change; it also
     * decides whether an idle step means a missed call or an ended one.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;
    private static boolean isIncoming;
    private static String savedNumber;

    protected abstract void onIncomingCallReceived(Context c, String number, Date start);

    protected abstract void onIncomingCallAnswered(Context c, String number, Date start);

    protected abstract void onIncomingCallEnded(Context c, String number, Date start, Date end);

    protected abstract void onOutgoingCallStarted(Context c, String number, Date start);

    protected abstract void onOutgoingCallEnded(Context c, String number, Date start, Date end);

    protected abstract void onMissedCall(Context c, String number, Date start);

    @Override
    public void onReceive(Context context, Intent intent) {
        String stateExtra = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

        // Any state extra other than ringing or off-hook, including a missing one, is treated as
        // idle.
        int state = TelephonyManager.CALL_STATE_IDLE;
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateExtra)) {
            state = TelephonyManager.CALL_STATE_RINGING;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateExtra)) {
            state = TelephonyManager.CALL_STATE_OFFHOOK;
        }

        onCallStateChanged(context, state, number);
    }

    /**
     * A repeated state is no step of the call (Android may send one state twice, with and without
     * the number), so only changes are reported.
     */
    private void onCallStateChanged(Context context, int state, String number) {
        if (state == lastState) {
            return;
        }

        // A new call starts from idle; later broadcasts of the same call may lack the number.
        if (number != null || lastState == TelephonyManager.CALL_STATE_IDLE) {
            // Example: RINGING with +15551234567, then IDLE without a number. The idle step keeps
            // the saved number because lastState is ringing, so onMissedCall still receives it.
            savedNumber = number;
        }

        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                // The start time is taken at ringing, so a missed call reports when it began to
                // ring; answering replaces it with the answer time.
                callStartTime = new Date();
                onIncomingCallReceived(context, savedNumber, callStartTime);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Off-hook straight from idle is a call this phone dialled.
                if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                    isIncoming = false;
                    callStartTime = new Date();
                    onOutgoingCallStarted(context, savedNumber, callStartTime);
                } else {
                    callStartTime = new Date();
                    onIncomingCallAnswered(context, savedNumber, callStartTime);
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // Idle straight after ringing means the call was never answered. Otherwise
                // isIncoming, set at ringing or at an outgoing off-hook, picks which ended hook
                // runs.
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    onMissedCall(context, savedNumber, callStartTime);
                } else if (isIncoming) {
                    onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
                } else {
                    onOutgoingCallEnded(context, savedNumber, callStartTime, new Date());
                }
                break;
        }

        // Updated after the switch so the branches above compare against the previous state, not
        // the new one.
        lastState = state;
    }
}
