/*
 * Starts a HostActivity under Robolectric and loads the app's start page, so that Cordova's
 * PluginManager is set up; it then takes the plugin registered as USPhoneBookCallerID. exec passes
 * an action and a one-element JSON argument array to the plugin and returns a result once the
 * callback has received one. waitFor pumps the main looper, which lets work posted back to the
 * main thread finish while the test waits.
 */
package org.apache.cordova.uspbcallerid;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.Robolectric;

/**
 * Test helper: a Cordova app under Robolectric, with the plugin loaded by Cordova's own
 * PluginManager from res/xml/config.xml, and actions run as cordova.exec runs them.
 */
public class CordovaHost {

    /** CordovaActivity, with its protected web view reachable from the tests. */
    public static class HostActivity extends CordovaActivity {
        CordovaWebView webView() {
            return appView;
        }
    }

    public final HostActivity activity;
    public final CordovaPlugin plugin;

    public CordovaHost() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        activity.loadUrl("file:///android_asset/www/index.html");
        plugin = activity.webView().getPluginManager().getPlugin("USPhoneBookCallerID");
    }

    /** Runs one action with its one string argument; null when the plugin does not handle it. */
    public PluginResult exec(String action, String arg) throws Exception {
        final AtomicReference<PluginResult> result = new AtomicReference<>();
        // The callback only records the result and does not send it to the web view, so the test
        // can read it directly.
        CallbackContext callback = new CallbackContext("USPhoneBookCallerID1", activity.webView()) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                result.set(pluginResult);
            }
        };
        // A false return means the plugin does not handle the action; otherwise the result may
        // arrive after execute returns, hence the wait.
        if (!plugin.execute(action, new JSONArray().put(arg).toString(), callback)) {
            return null;
        }
        // If no result comes within the 15 seconds, null is returned.
        waitFor(() -> result.get() != null);
        return result.get();
    }

    /** Idles the main looper until the condition holds, for at most 15 seconds. */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long until = System.currentTimeMillis() + 15000;
        // The condition is checked before each idle, so one that already holds returns at once; on
        // timeout the method simply returns, and the caller's asserts see the unmet condition.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
