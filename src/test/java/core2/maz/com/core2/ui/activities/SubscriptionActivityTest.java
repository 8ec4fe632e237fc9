/*
 * Runs the paywall feed and a billing service without Core2ServerRule. setUp resets singletons,
 * starts a StandInServer and installs its account handler. It points core2.base.url at the
 * core2-paywall path and refreshes the feed. It then registers a billing service for the store's
 * bind intent, so PurchaseHelper binds to an UnpaidBillingService subclass that records each buy
 * request in asked. Tests open SubscriptionActivity at position 0 and check the offer texts, the
 * recorded request, the restore toast and that items stay locked. tearDown stops the server,
 * clears the property and resets singletons again.
 */
package core2.maz.com.core2.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.UnpaidBillingService;

import core2.maz.com.core2.Core2ServerRule;
import core2.maz.com.core2.Core2Views;
import core2.maz.com.core2.constants.AppConfig;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.features.purchases.PurchaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.server.Core2AccountHandler;
import stubs.server.StandInServer;

/**
 * The subscription wall over the paywall feed, with the billing stand-in bound as the store: it
 * lists the feed's offers, and a purchase or a restore through a store that answers unpaid
 * unlocks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {
    /**
     * Started in setUp and stopped in tearDown for every test.
     */
    private StandInServer server;
    /**
     * Filled by the getBuyIntent override as sku/type strings. JUnit creates a new test instance
     * per method, so each test starts with an empty list.
     */
    private final List<String> asked = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Core2ServerRule.resetSingletons();
        server = StandInServer.start(new File("stubs/server/data"), 0);
        Core2AccountHandler.install(server);
        // The property is set before refreshFeed, so the feed is fetched from this server's
        // core2-paywall path.
        System.setProperty("core2.base.url", server.getAddress() + "/core2-paywall/");
        AppFeedManager.refreshFeed(false);

        Application app = RuntimeEnvironment.getApplication();
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        // A ResolveInfo naming the store's billing service is registered for the bind intent
        // scoped to com.android.vending, so a lookup of that intent resolves to this component.
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = store.getPackageName();
        info.serviceInfo.name = store.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), info);
        // Binding to the component returns this object. The override logs the requested sku and
        // type, then returns the parent's unpaid answer.
        shadowOf(app).setComponentNameAndServiceForBindService(store, new UnpaidBillingService() {
            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                asked.add(sku + "/" + type);
                return super.getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
            }
        });
        // Setup runs only after the service is registered, so its bind can find it. Idling lets
        // the connection callbacks run before any test starts.
        PurchaseHelper.getInstance().purchasesSetup(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("core2.base.url");
        // Singletons are reset on the way out as well, so the next test class starts clean.
        Core2ServerRule.resetSingletons();
    }

    private static boolean locked(String identifier) {
        // Looks an item up by feed identifier and asks PurchaseHelper whether it is still locked.
        return PurchaseHelper.getInstance().isLocked(AppFeedManager.getItem(identifier));
    }

    @Test
    public void offersShowAndAnUnpaidPurchaseOrRestoreUnlocksNothing() {
        // The wall is opened directly with position 0 as its extra.
        Intent wall = new Intent(RuntimeEnvironment.getApplication(), SubscriptionActivity.class).putExtra("position", 0);
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class, wall).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> texts = Core2Views.texts(activity.getWindow().getDecorView());
        // The double space is part of the displayed label. The whole text list is the failure
        // message, so a miss shows what was on screen.
        assertTrue(texts.toString(), texts.contains("Monthly  Subscription"));
        assertTrue(texts.toString(), texts.contains("$ 4.99"));
        assertTrue(texts.toString(), texts.contains("Annual  Subscription"));
        assertTrue(texts.toString(), texts.contains("$ 49.99"));
        assertTrue(texts.toString(), texts.contains("Account Number"));

        Core2Views.tapText(activity.getWindow().getDecorView(), "$ 4.99");
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one buy request, for the monthly sku of type subs, must have reached the
        // service. Because the answer is unpaid, no purchase screen is started for a result and
        // the wall stays open.
        assertEquals("[stand_in.monthly/subs]", asked.toString());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(activity.isFinishing());

        // Toasts are reset so the latest toast after the restore click can only come from the
        // restore.
        ShadowToast.reset();
        activity.findViewById(core2.maz.com.core2.R.id.tvRestore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Restore operation finished", ShadowToast.getTextOfLatestToast());

        assertEquals("", AppConfig.KGOOGLE_LICENSE_KEY);
        // After both the purchase and the restore, the reader is not a subscriber and feed item
        // 502 stays locked.
        assertFalse(PurchaseHelper.getInstance().checkSubscriber());
        assertTrue(locked("502"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aFeedWithoutLoginUiMetadataShowsReadableOffersAndItsLinksDoNotCrash() {
        Intent wall = new Intent(RuntimeEnvironment.getApplication(), SubscriptionActivity.class).putExtra("position", 0);
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class, wall).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();

        // An alpha of 0 would make the text colour fully transparent. A non-zero alpha shows the
        // labels stay readable without login UI metadata.
        assertNotEquals(0, Color.alpha(((TextView) root.findViewById(core2.maz.com.core2.R.id.textViewMembershipOptions)).getCurrentTextColor()));
        assertNotEquals(0, Color.alpha(((TextView) root.findViewById(core2.maz.com.core2.R.id.textViewSubsLeftLabel1)).getCurrentTextColor()));

        // Both links are clicked and the looper idled. The test passes if nothing throws and the
        // activity is not finishing.
        root.findViewById(core2.maz.com.core2.R.id.textViewMembershipPrivacyPolicy).performClick();
        root.findViewById(core2.maz.com.core2.R.id.textViewMembershipTermsOfUse).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }
}
