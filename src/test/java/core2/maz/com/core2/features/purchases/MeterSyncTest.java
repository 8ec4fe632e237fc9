package core2.maz.com.core2.features.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import core2.maz.com.core2.Core2ServerRule;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.features.usersync.MeterSynUtils;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.managers.PersistentManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.server.Core2AccountHandler;
import stubs.server.StandInServer;

/**
 * The meter of a reader is kept by the user-sync server: after a sync the app counts the items the
 * server has counted (here two, from another device), which reaches the paywall feed's
 * registration wall (registerAfter 2) with one free view left.
 */
@RunWith(RobolectricTestRunner.class)
public class MeterSyncTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        Core2ServerRule.resetSingletons();
        server = StandInServer.start(new File("stubs/server/data"), 0);
        Core2AccountHandler.install(server);
        System.setProperty("core2.base.url", server.getAddress() + "/core2-paywall/");
        AppFeedManager.refreshFeed(false);
        MeteringManager.clearCtaCahce(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("core2.base.url");
        Core2ServerRule.resetSingletons();
    }

    private JsonObject post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getAddress() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return new Gson().fromJson(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
    }

    @Test
    public void viewCountFollowsTheMeterServer() throws Exception {
        JsonObject user = post("/user_sync/api/v2/app_users", "{\"app_user\":{\"email\":\"meter@example.com\",\"password\":\"secret1\"}}");
        String token = user.get("auth_token").getAsString();
        String userId = user.get("user_id").getAsString();
        post("/user_sync/api/v1/app_users/" + userId + "/meters", "{\"auth_token\":\"" + token + "\",\"contents\":[\"502\",\"504\"]}");

        MeteringManager.updateViewCount("505");
        assertEquals(2, MeteringManager.getRemaningFreeAccessCount());

        PersistentManager.setTempUserAuthToken(token);
        PersistentManager.setTempUserId(userId);
        MeterSynUtils.callRequestForGetMeterSyn();
        long end = System.currentTimeMillis() + 10000;
        while (!MeteringManager.isAlreadyContentViewed("504") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertTrue(MeteringManager.isAlreadyContentViewed("502"));
        assertEquals(1, MeteringManager.getRemaningFreeAccessCount());
        assertTrue("registration wall", MeteringManager.isViewedCountEqualToRegisterAfter());
    }
}
