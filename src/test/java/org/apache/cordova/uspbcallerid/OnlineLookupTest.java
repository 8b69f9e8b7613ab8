/*
 * Runs the caller-ID screen with a token stored through MobileApiHelper while a CallerLookupStub
 * HTTPS server answers the lookups. The server's data and keystore paths come from the stub.data
 * and stub.keystore system properties. Each test starts the server and resets the local database,
 * then reads the screen through CallerScreenTest.lookUp and text. The tests show that the API's
 * answer takes precedence over a local record, that an empty answer falls back to it, and that a
 * refused access token is renewed with the refresh token.
 */
package org.apache.cordova.uspbcallerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.ContentValues;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpsServer;
import com.usphonebook.mobile.R;

import callerlookup.CallerLookupStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The caller-ID screen with a stored token, against the stand-in of the caller lookup API. */
@RunWith(RobolectricTestRunner.class)
public class OnlineLookupTest {

    private CallerLookupStub api;
    private Activity app;

    @Before
    public void setUp() throws Exception {
        api = new CallerLookupStub(System.getProperty("stub.data"), System.getProperty("stub.keystore"));
        api.start();
        app = Robolectric.buildActivity(Activity.class).setup().get();
        DBEngineManager.resetDatabase(app);
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void aKnownNumberShowsTheApisAnswer() throws Exception {
        // issueToken gives a JSON object with access_token and refresh_token keys, as the
        // stale-token test shows, and StoreAuthToken saves it for the screen to use.
        MobileApiHelper.StoreAuthToken(app, api.issueToken());
        CallIdentifierActivity screen = CallerScreenTest.lookUp("+15552220001");
        assertEquals("High Risk", CallerScreenTest.text(screen, R.id.spamTextView));
        assertEquals("Ann Marie Lee", CallerScreenTest.text(screen, R.id.nameTextView));
        // The API address is shown on two lines: the street parts first, then city, state and zip.
        assertEquals("12 Main St\nSpringfield IL 62701", CallerScreenTest.text(screen, R.id.addressTextView));
        assertEquals("(555) 222-0001 Mobile", CallerScreenTest.text(screen, R.id.phoneTextView));
    }

    private void storeLocally() {
        ContentValues local = new ContentValues();
        local.put("phoneNumber", 5552229999L);
        local.put("name", "Local Name");
        local.put("averageRiskFactor", 2);
        app.getContentResolver().insert(CallersContentProvider.URI_PERSONS, local);
        // The token is stored after the local row, so the screen goes online for a number it also
        // has locally.
        MobileApiHelper.StoreAuthToken(app, api.issueToken());
    }

    @Test
    public void aNumberTheApiDoesNotKnowIsUnknownEvenIfStoredLocally() throws Exception {
        storeLocally();

        CallIdentifierActivity screen = CallerScreenTest.lookUp("+15552229999");
        // The API's answer wins over the local risk 2 record: none of the local data appears.
        assertEquals("Unknown", CallerScreenTest.text(screen, R.id.spamTextView));
        assertEquals("Unknown Caller", CallerScreenTest.text(screen, R.id.nameTextView));
        assertEquals("Address Unavailable", CallerScreenTest.text(screen, R.id.addressTextView));
    }

    @Test
    public void emptyAnswersFallBackToTheLocalRecord() throws Exception {
        storeLocally();
        // The normal server is stopped, and a second server built with the same keystore answers
        // every path with status 200 and, through the length -1, no body.
        api.stop();
        HttpsServer empty = CallerLookupStub.listen(System.getProperty("stub.keystore"));
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        try {
            CallIdentifierActivity screen = CallerScreenTest.lookUp("+15552229999");
            // With no usable answer from the API, the local record's risk 2 label and name are
            // shown.
            assertEquals("High Risk", CallerScreenTest.text(screen, R.id.spamTextView));
            assertEquals("Local Name", CallerScreenTest.text(screen, R.id.nameTextView));
        } finally {
            // Stopped in finally so that a failing assert does not leave the server listening.
            empty.stop(0);
        }
    }

    @Test
    public void aStaleAccessTokenIsRefreshedStoredAndRetried() throws Exception {
        JsonObject stale = JsonParser.parseString(api.issueToken()).getAsJsonObject();
        // The real refresh token is kept and only the access token is replaced, so the lookup has
        // to go through the refresh before it can succeed.
        stale.addProperty("access_token", "stale");
        MobileApiHelper.StoreAuthToken(app, stale.toString());

        CallIdentifierActivity screen = CallerScreenTest.lookUp("+15552220002");
        assertEquals("Safe", CallerScreenTest.text(screen, R.id.spamTextView));
        assertEquals("Bob Stone", CallerScreenTest.text(screen, R.id.nameTextView));
        assertEquals("Austin TX", CallerScreenTest.text(screen, R.id.addressTextView));
        assertEquals("(555) 222-0002 Landline", CallerScreenTest.text(screen, R.id.phoneTextView));

        // Both tokens read back from storage differ from the ones stored before, so the refreshed
        // pair was written back.
        MobileApiToken stored = MobileApiHelper.GetApiAuthTokenFromStorage(app);
        assertNotEquals("stale", stored.getAccessToken());
        assertNotEquals(stale.get("refresh_token").getAsString(), stored.getRefreshToken());
    }
}
