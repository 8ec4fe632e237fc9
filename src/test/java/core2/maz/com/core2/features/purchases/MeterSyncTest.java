/*
 * Seeds a reader's meter directly over HTTP on the server rule's user-sync endpoints, then signs
 * that reader in through the app's settings and checks both directions of the sync. call is the
 * raw client: it posts JSON when given a body, otherwise sends a GET, and parses the reply as a
 * JSON object. The locked story is reached through LockedContentTest.openInsiderStory, and the
 * waits poll through the rule's waitFor.
 */
package core2.maz.com.core2.features.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import core2.maz.com.core2.Core2ServerRule;
import core2.maz.com.core2.Core2Views;
import core2.maz.com.core2.R;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.ui.activities.SettingActivity;
import core2.maz.com.core2.ui.login.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The meter of a reader is kept by the user-sync server: signing in from settings reads back the
 * items counted on another device (two, leaving one of the paywall feed's three free views), and
 * a locked story read while signed in is posted to the reader's meter.
 */
@RunWith(RobolectricTestRunner.class)
public class MeterSyncTest {
    @Rule
    public Core2ServerRule server = new Core2ServerRule("core2-paywall");

    /**
     * A body is written only when json is non-null; setDoOutput makes HttpURLConnection send a
     * POST, and with null the request stays a GET. An error status makes getInputStream throw,
     * which fails the test.
     */
    private JsonObject call(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getAddress() + path).openConnection();
        if (json != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new Gson().fromJson(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
    }

    @Test
    public void signInReadsTheMeterBackAndCountedViewsArePosted() throws Exception {
        // Creates the account on the server, whose reply carries the user_id and auth_token used
        // to address its meter.
        JsonObject user = call("/user_sync/api/v2/app_users", "{\"app_user\":{\"email\":\"meter@example.com\",\"password\":\"secret1\"}}");
        String meters = "/user_sync/api/v1/app_users/" + user.get("user_id").getAsString() + "/meters";
        String token = user.get("auth_token").getAsString();
        // Records two items as already viewed on the server; with three free views that leaves
        // one.
        call(meters, "{\"auth_token\":\"" + token + "\",\"contents\":[\"502\",\"504\"]}");

        MainActivity main = Core2ServerRule.openMain();
        main.findViewById(R.id.iv_setting).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The log-in entry is found by its visible label, taken from the string resource, not by a
        // view id.
        Core2Views.tapText(settings.getWindow().getDecorView(), settings.getString(R.string.login_log_in));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.editTextLoginEmail)).setText("meter@example.com");
        ((EditText) login.findViewById(R.id.editTextLoginPassword)).setText("secret1");
        login.findViewById(R.id.textViewLogInWithEmail).performClick();
        // 504 was counted only on the server, so seeing it viewed locally shows the meter was read
        // back; the remaining count is then 3 − 2 = 1.
        server.waitFor("the meter of the reader", 15000, () -> MeteringManager.isAlreadyContentViewed("504"));
        assertEquals(1, MeteringManager.getRemaningFreeAccessCount());

        LockedContentTest.openInsiderStory(main);
        // Opening the locked story 521 while signed in should add a third entry to the server's
        // meter. The GET passes the token as a query parameter, and a failure is rethrown
        // unchecked because the lambda cannot throw checked exceptions.
        server.waitFor("the posted meter", 10000, () -> {
            try {
                return call(meters + "?auth_token=" + token, null).getAsJsonArray("contents").size() == 3;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertTrue(MeteringManager.isAlreadyContentViewed("521"));
    }
}
