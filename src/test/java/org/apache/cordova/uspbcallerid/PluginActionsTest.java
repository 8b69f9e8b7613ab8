/*
 * Calls each action of the USPhoneBookCallerID plugin through CordovaHost, the way cordova.exec
 * would, after resetting the local database. Results are checked by status ordinal and message
 * text. The import and merge tests use the bundled asset callers.uspbdb, which yields three
 * records, and the merge test builds on what the import stores.
 */
package org.apache.cordova.uspbcallerid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.net.Uri;

import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PluginActionsTest {

    /**
     * PluginResult.getStatus returns an int, so the OK enum is compared by its ordinal.
     */
    private static final int OK = PluginResult.Status.OK.ordinal();

    private CordovaHost host;

    @Before
    public void setUp() {
        host = new CordovaHost();
        DBEngineManager.resetDatabase(host.activity);
    }

    private String total() throws Exception {
        // The count comes back as message text; for example, 3 after one import.
        return host.exec("totalPhoneRecords", "").getMessage();
    }

    @Test
    public void cordovaLoadsThePluginFromConfigXml() {
        assertTrue(host.plugin instanceof USPhoneBookCallerID);
    }

    @Test
    public void isDeviceSupported() throws Exception {
        PluginResult result = host.exec("isDeviceSupported", "");
        assertEquals(OK, result.getStatus());
        assertEquals("device is supported", result.getStrMessage());
        assertTrue(CallIdentifierHelper.isDeviceSupported());
    }

    @Test
    public void requestCallerIDPermissionAsksForWhatIsNotGranted() throws Exception {
        ShadowActivity shadow = shadowOf(host.activity);
        String[] both = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS};
        host.exec("requestCallerIDPermission", "");
        // With neither permission granted, both are requested under code 144, by the action and by
        // promptForPermission alike.
        assertEquals(144, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(both, shadow.getLastRequestedPermission().requestedPermissions);
        CallIdentifierHelper.promptForPermission(host.activity);
        assertEquals(144, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(both, shadow.getLastRequestedPermission().requestedPermissions);

        // Once ANSWER_PHONE_CALLS is granted, the action asks only for READ_PHONE_STATE, still
        // under 144.
        shadow.grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        PluginResult result = host.exec("requestCallerIDPermission", "");
        assertEquals(OK, result.getStatus());
        assertEquals("requested permission", result.getStrMessage());
        assertEquals(144, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE},
                shadow.getLastRequestedPermission().requestedPermissions);

        // With READ_PHONE_STATE granted and ANSWER_PHONE_CALLS denied, promptForPermission returns
        // true and asks only for the missing one, under 145.
        shadow.denyPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        shadow.grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(CallIdentifierHelper.promptForPermission(host.activity));
        assertEquals(145, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] {Manifest.permission.ANSWER_PHONE_CALLS},
                shadow.getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void isCallerIDEnabledFollowsReadPhoneState() throws Exception {
        PluginResult denied = host.exec("isCallerIDEnabled", "");
        // Without READ_PHONE_STATE, the action still handles the call and answers with ERROR
        // status.
        assertEquals(PluginResult.Status.ERROR.ordinal(), denied.getStatus());
        assertEquals("READ_PHONE_STATE not available", denied.getStrMessage());

        shadowOf(host.activity).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PluginResult granted = host.exec("isCallerIDEnabled", "");
        assertEquals(OK, granted.getStatus());
        assertEquals("caller id enabled", granted.getStrMessage());
    }

    @Test
    public void fetchPhoneDbFilesListsTheBundledFiles() throws Exception {
        PluginResult result = host.exec("fetchPhoneDbFiles", "");
        assertEquals(OK, result.getStatus());
        // The message is a JSON array of file names, here the single bundled asset.
        assertEquals("[\"callers.uspbdb\"]", result.getMessage());
    }

    @Test
    public void importPhoneDbFileStoresTheAssetsRecords() throws Exception {
        PluginResult result = host.exec("importPhoneDbFile", "callers.uspbdb");
        assertEquals(OK, result.getStatus());
        // The message is the file name, a space and digits; the digits themselves are not checked.
        assertTrue(result.getStrMessage(), result.getStrMessage().matches("callers\\.uspbdb \\d+"));
        assertEquals("3", total());

        CallerIdentity caller = CallersContentProvider.fetchCallerByPhone(host.activity, 5551230002L);
        assertEquals("Prize Notice", caller.name);
        assertEquals("Dallas", caller.city);
        assertEquals("TX", caller.state);
        assertEquals("Mobile", caller.callType);
        assertEquals(2, caller.averageRiskFactor);
        // Records from the initial import have isLoaded false; loadPhoneDatabase sets it on the
        // records it updates.
        assertFalse(caller.isLoaded);
    }

    @Test
    public void importIsAllOrNothingAndAMissingAssetStoresNothing() throws Exception {
        // A missing asset still answers with its name first and stores no rows.
        assertTrue(host.exec("importPhoneDbFile", "missing.uspbdb").getStrMessage().startsWith("missing.uspbdb "));
        assertEquals("0", total());

        host.exec("importPhoneDbFile", "callers.uspbdb");
        // A second initial load repeats every number: its bulk insert fails and stores nothing,
        // and the action still answers.
        PluginResult again = host.exec("importPhoneDbFile", "callers.uspbdb");
        assertEquals(OK, again.getStatus());
        assertEquals("3", total());
    }

    @Test
    public void loadPhoneDatabaseMergesRecords() throws Exception {
        host.exec("importPhoneDbFile", "callers.uspbdb");
        ContentValues user = new ContentValues();
        user.put("isBlocked", 1);
        user.put("isUserSubmission", 1);
        user.put("reportMessage", "Asked for a card number");
        host.activity.getContentResolver().update(Uri.parse(CallersContentProvider.PERSON_BASE + "5551230001"), user, null, null);

        // The first record uses the short keys p, n, s, t and r, plus city, and the second uses
        // the full column names, so both forms are read. 5551230001 matches an imported row and is
        // updated, while 5551239999 is new, so the total goes from 3 to 4.
        PluginResult result = host.exec("loadPhoneDatabase",
                "{\"records\":[{\"p\":5551230001,\"n\":\"Card Services\",\"city\":\"Tulsa\",\"s\":\"OK\",\"t\":\"VoIP\",\"r\":2},"
                        + "{\"phoneNumber\":5551239999,\"name\":\"New Caller\",\"state\":\"WA\",\"averageRiskFactor\":1}]}");
        assertEquals(OK, result.getStatus());
        assertEquals("4", total());

        CallerIdentity updated = CallersContentProvider.fetchCallerByPhone(host.activity, 5551230001L);
        assertEquals("Card Services", updated.name);
        assertEquals("Tulsa", updated.city);
        assertEquals("OK", updated.state);
        assertEquals("VoIP", updated.callType);
        assertEquals(2, updated.averageRiskFactor);
        // The merge overwrites the imported fields and sets isLoaded, but keeps the isBlocked,
        // isUserSubmission and reportMessage values set by the update above.
        assertTrue(updated.isLoaded);
        assertTrue(updated.isBlocked);
        assertTrue(updated.isUserSubmission);
        assertEquals("Asked for a card number", updated.reportMessage);

        CallerIdentity added = CallersContentProvider.fetchCallerByPhone(host.activity, 5551239999L);
        assertEquals("New Caller", added.name);
        assertEquals(1, added.averageRiskFactor);
        // A record new to the table is inserted with isLoaded false.
        assertFalse(added.isLoaded);
    }

    @Test
    public void setPhoneCallersKeyStoresKeyAndIv() throws Exception {
        // The single argument is split at the space into key and IV, which MobileApiHelper stores
        // and returns separately.
        PluginResult result = host.exec("setPhoneCallersKey", "k3y 1v");
        assertEquals(OK, result.getStatus());
        assertEquals("OK", result.getStrMessage());
        assertEquals("k3y", MobileApiHelper.FetchPhoneCallersKey(host.activity));
        assertEquals("1v", MobileApiHelper.FetchPhoneCallersIv(host.activity));
    }

    @Test
    public void anUnknownActionIsNotHandled() throws Exception {
        // For an action name the plugin does not handle, execute returns false, which exec reports
        // as null.
        assertNull(host.exec("deletePhoneRecords", ""));
    }
}
