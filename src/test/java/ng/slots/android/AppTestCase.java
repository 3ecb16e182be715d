package ng.slots.android;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import ng.slots.android.activities.NavigationActivity;
import store.StoreServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the store stand-in server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected StoreServer server;
    protected ActivityController<NavigationActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = StoreServer.start();
        SlotsApplication.PRODUCTION_API_BASE_URL = server.baseUrl();
        // The app keeps its session in static fields, which outlive one test's application.
        SlotsApplication.setUser(null);
        SlotsApplication.setCart(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected NavigationActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(NavigationActivity.class, intent).setup();
        return controller.get();
    }

    protected NavigationActivity launch() {
        return launch(null);
    }

    /** Runs the main looper until the condition holds, as the app's web calls come back. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
