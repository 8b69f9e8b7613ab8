/*
 * Opens a caller-lookup activity for incoming calls. A ringing call schedules showDialog after a
 * short delay, which is longer when the phone is locked or on older Android. Answered, ended and
 * missed calls call showDialog at once, and outgoing calls do nothing. showDialog drops any number
 * that is not ten digits once "+1" and "+" are removed. It then starts the activity by explicit
 * class name, with task flags chosen by whether this app's process is in the foreground.
 */
package org.apache.cordova.uspbcallerid;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CallReceiver extends PhoneCallReceiver
{

  @Override
	protected void onIncomingCallReceived(final Context c, final String number, Date start)
  {
    Log.d("CallReceiver", "Received incoming phone call from phone number: " + number);
    Handler handler = new Handler();

    // The delay is 25 ms when unlocked and 250 ms behind the keyguard. On API 23 (M) or lower it
    // is 1000 ms whatever the lock state, because that check runs last and overwrites the value.
    // For example, a locked phone on API 26 waits 250 ms.
    int millis = 25;
    KeyguardManager km = (KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);
    boolean isPhoneLocked = km.inKeyguardRestrictedInputMode();
    if (isPhoneLocked) {
      //it is locked
      millis = 250;
    }

    // increase delay for older Android devices
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
      millis = 1000;
    }

    // The Handler is bound to the calling thread's Looper, so showDialog runs on that thread once
    // the delay passes.
    handler.postDelayed(new Runnable() {
      public void run() {
        showDialog(number, c, false);
      }
    }, millis);
	}

  /**
   * The first running process whose name contains this package name decides the result through its
   * importance; the result is false if no process matches.
   */
  private boolean checkIfAppIsRunningInForeground(Context context)
  {
    ActivityManager   mActivityManager  = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> procInfos = mActivityManager.getRunningAppProcesses();

    for (ActivityManager.RunningAppProcessInfo appProcess : procInfos)
    {
        if (appProcess.processName.contains(context.getPackageName()))
        {
            return checkIfAppIsRunningInForegroundByAppImportance(appProcess.importance);
        }
    }
    return false;
  }

  private boolean checkIfAppIsRunningInForegroundByAppImportance(int appImportance)
  {
    switch (appImportance) {
      // default shares the false branch, so any other importance, such as PERCEPTIBLE, counts as
      // not in the foreground.
      default:
      case ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE:
      case ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY:
      case ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
        return false;
      case ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
      case ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE:
        return true;
    }
  }

  public void showDialog(String phoneNumber, Context context, boolean hasAnsweredOnce)
  {
    // ensure we have a phone number to go by...
    if (null == phoneNumber || phoneNumber.isEmpty()) return;

    // clean up any unnecessary characters we might find
    String phoneNumberClean = phoneNumber.replace("+1", "");
    // With the "+1" step above, every "+1" and then every "+" is removed wherever it occurs, not
    // only at the start; "+10123456789" becomes "0123456789", which is ten digits and passes.
    phoneNumberClean = phoneNumberClean.replace("+", "");
    phoneNumberClean = phoneNumberClean.trim();

    // *hard requirement* phone # must be 10 digits
    if (phoneNumberClean.length() != 10) {
      Log.d("MainActivity", "invalid phone number, halting caller id dialog");
      return;
    }

    // ensure is phone # matches regex
    Pattern p = Pattern.compile("[0-9]+");
    // matches() needs the whole string to be digits, so spaces or dashes inside the number stop
    // the dialog here.
    Matcher m = p.matcher(phoneNumberClean);
    if (!m.matches()) {
      Log.d("MainActivity", "detected non-numeric phone number, halting caller id dialog.");
      return;
    }

    Intent intent = new Intent();

    // keep is true only for the ringing call; the phone extra gets the number as received, not the
    // cleaned form.
    intent.putExtra("keep", !hasAnsweredOnce);
    intent.putExtra("phone", phoneNumber);
    intent.setClassName("com.usphonebook.mobile", "org.apache.cordova.uspbcallerid.CallIdentifierActivity");

    int flags = Intent.FLAG_ACTIVITY_NEW_TASK;
    boolean isAppRunningForeground = checkIfAppIsRunningInForeground(context);
    if (!isAppRunningForeground) {
      // we need the FLAG_ACTIVITY_MULTIPLE_TASK flag to spawn a new instance so it doesn't just bring the
      // app to the foreground instead
      flags += Intent.FLAG_ACTIVITY_MULTIPLE_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK;
    }

    // The flags are distinct single bits, so adding them equals OR-ing them.
    intent.addFlags(flags);
    context.startActivity(intent);
  }

	@Override
	protected void onIncomingCallAnswered(final Context c, final String number, Date start)
  {
    Log.d("CallReceiver", "Incoming phone call answered from phone number: " + number);
    showDialog(number, c, true);
	}

	@Override
	protected void onIncomingCallEnded(final Context c, final String number, Date start, Date end)
  {
    showDialog(number, c, true);
	}

	@Override
	protected void onOutgoingCallStarted(Context c, String number, Date start)
	{
	}

	@Override
	protected void onOutgoingCallEnded(Context c, String number, Date start, Date end)
	{
	}

	@Override
	protected void onMissedCall(Context c, String number, Date start)
  {
    Log.d("CallReceiver", "Missing phone call: " + number);
    showDialog(number, c, true);
	}

}
