package ng.slots.android;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import ng.slots.android.activities.LoginActivity;
import ng.slots.android.activities.NavigationActivity;
import store.StoreServer;

import static org.junit.Assert.assertEquals;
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

    /** The screen now shown in the activity's content frame. */
    protected Fragment content() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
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

    protected MenuItem menuItem(int id) {
        return ((Toolbar) controller.get().findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** Selects a toolbar menu item as a tap on it would. */
    protected void select(int id) {
        controller.get().onOptionsItemSelected(menuItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in through the login screen that the app has just started, and returns to the app. */
    protected LoginActivity signIn(String email, String password) {
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        click(login.findViewById(R.id.login));
        await(() -> login.isFinishing() || ShadowToast.showedToast("Invalid email or password")
                || ShadowToast.showedToast("Unable to login. Please try again."));
        controller.pause().resume();
        return login;
    }

    /** The cart badge's text, or null while it is hidden. */
    protected String badge() {
        TextView text = (TextView) menuItem(R.id.action_cart).getActionView().findViewById(R.id.menu_badge_text);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    protected static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
