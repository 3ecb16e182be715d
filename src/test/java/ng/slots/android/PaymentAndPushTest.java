/*
 * Covers the card payment screen's form and result pages, push message delivery and taps, push
 * token registration and the notification helper. Payment results reach the payment WebView's
 * client through direct onPageFinished calls in gatewayFinishes. Push messages are delivered by
 * starting the listener service with a receive intent, and their notifications are found by title
 * and tapped through their pending intents. A shadow of the Play Services check, applied to one
 * test only, decides whether launching the activity starts the registration service.
 */
package ng.slots.android;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

import ng.slots.android.activities.NavigationActivity;
import ng.slots.android.fragments.AccessBankPaymentWebview;
import ng.slots.android.fragments.CategoryFragment;
import ng.slots.android.fragments.HomeFragment;
import ng.slots.android.fragments.PaymentFailureFragment;
import ng.slots.android.fragments.PaymentPendingFragment;
import ng.slots.android.fragments.PaymentSuccessFragment;
import ng.slots.android.fragments.ProductFragment;
import ng.slots.android.services.RegistrationIntentService;
import ng.slots.android.services.SlotGcmListenerService;
import ng.slots.android.utils.NotificationUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Card payment, push messages, push registration and notifications. */
public class PaymentAndPushTest extends AppTestCase {

    /** This test's own: a device with Play Services, which Robolectric's host has not. */
    @Implements(className = "com.google.android.gms.common.GooglePlayServicesUtil", isInAndroidSdk = false)
    public static class ShadowPlayServicesPresent {
        @Implementation
        public static int isGooglePlayServicesAvailable(Context context) {
            // Returning 0 reports Play Services as available; the shadow only acts in tests that
            // name it in their Config.
            return 0;
        }
    }

    private NavigationActivity activity;

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private ShadowNotificationManager notifications() {
        // The notification manager's shadow records each posted notification, which the push tests
        // count and search.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Lets the gateway's page reach the payment screen's page client, after the form's own load. */
    private void gatewayFinishes(String url) {
        // The current content must be the payment fragment, whose root view is the WebView.
        WebView webView = (WebView) content().getView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The form's own load is reported first and the gateway URL second, in the order a real
        // load would report them.
        client.onPageFinished(webView, "about:blank");
        client.onPageFinished(webView, url);
        await(() -> true);
    }

    private void continueShoppingLeadsHome() {
        click(activity.findViewById(R.id.continue_shopping));
        assertTrue(content() instanceof HomeFragment);
    }

    @Test
    public void cardPaymentFillsTheFormAndShowsTheGatewaysResults() {
        activity = launch();
        await(() -> ((GridView) activity.findViewById(R.id.grid_view)).getAdapter() != null);
        select(R.id.action_account);
        signIn("ada@example.com", "secret");
        await(() -> SlotsApplication.getCart() != null);
        activity.addToCart(105, "Fast Charger 25W", 2);
        // Two chargers make a cart of 2 × 6,500 = 13,000.
        await(() -> "2".equals(badge()));
        select(R.id.action_cart);
        click(activity.findViewById(R.id.checkout));
        ListView addresses = (ListView) activity.findViewById(R.id.addresses);
        await(() -> addresses.getAdapter() != null);
        // The first saved address is taken as it is, skipping the new address form.
        addresses.performItemClick(addresses.getAdapter().getView(0, null, addresses), 0, 0);
        await(() -> true);
        ListView payment = (ListView) activity.findViewById(R.id.payment_methods);
        await(() -> payment.getAdapter() != null);
        // Payment method 1 is the card method, which opens the gateway payment screen.
        payment.performItemClick(payment.getAdapter().getView(1, null, payment), 1, 1);
        click(activity.findViewById(R.id.place_order));
        await(() -> content() instanceof AccessBankPaymentWebview);

        // The form HTML given to loadDataWithBaseURL is read back to check what the gateway will
        // be sent.
        String form = shadowOf((WebView) content().getView()).getLastLoadDataWithBaseURL().data;
        // The order total: the cart's 13000 and the default shipping method's 1500.
        for (String value : new String[]{"ada@example.com", "100000001", "14500.0", "YOUR_MERCHANT_ID",
                activity.getString(R.string.access_gateway_url), activity.getString(R.string.access_gatekey),
                "value=\"" + activity.getString(R.string.access_currency_code) + "\""}) {
            // The value is also the assert message, so a failure shows which field is missing.
            assertTrue(value, form.contains(value));
        }
        // No double-bracket token is left anywhere in the form.
        assertTrue(!form.contains("[["));

        // The success URL carries the order id as a query parameter.
        gatewayFinishes(activity.getString(R.string.production_success) + "?order=100000001");
        assertTrue(content() instanceof PaymentSuccessFragment);
        assertEquals("Your order number is: 100000001.", text(R.id.order_message));
        continueShoppingLeadsHome();

        String[] results = {"production_failed", "production_cancelled", "production_pending"};
        // Each result is shown on a fresh payment screen built from arguments, and its URL comes
        // from the string resource of the same name.
        for (String result : results) {
            Bundle args = new Bundle();
            args.putString(AccessBankPaymentWebview.ORDER_ID, "100000001");
            args.putString(AccessBankPaymentWebview.EMAIL, "ada@example.com");
            args.putString(AccessBankPaymentWebview.AMOUNT, "13000.0");
            Fragment webview = new AccessBankPaymentWebview();
            webview.setArguments(args);
            activity.switchFragmentTo(webview, AccessBankPaymentWebview.class.getSimpleName());
            await(() -> true);
            gatewayFinishes(activity.getString(activity.getResources().getIdentifier(result, "string", activity.getPackageName())));
            // Pending has its own screen that back leads home from; failed and cancelled share one
            // fragment and differ only in header.
            if (result.equals("production_pending")) {
                assertTrue(content() instanceof PaymentPendingFragment);
                activity.onBackPressed();
                await(() -> true);
                assertTrue(content() instanceof HomeFragment);
            } else {
                assertTrue(content() instanceof PaymentFailureFragment);
                assertEquals(result.equals("production_failed") ? "Payment Failed" : "Payment Cancelled", text(R.id.payment_header));
                continueShoppingLeadsHome();
            }
        }

        // With only the order id and no result, the failure screen shows the Payment Failed
        // header.
        Bundle orderOnly = new Bundle();
        orderOnly.putString(PaymentFailureFragment.ORDER_ID, "100000001");
        Fragment failure = new PaymentFailureFragment();
        failure.setArguments(orderOnly);
        activity.switchFragmentTo(failure, PaymentFailureFragment.class.getSimpleName());
        await(() -> true);
        assertEquals("Payment Failed", text(R.id.payment_header));
    }

    private Notification receivePush(Bundle data) {
        // The count before delivery lets the wait notice the new notification even when earlier
        // ones are present.
        int posted = notifications().size();
        Intent delivery = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(data);
        // Delivers the message as a receive intent to the listener service, created and started
        // once by hand.
        Robolectric.buildService(SlotGcmListenerService.class, delivery).create().startCommand(0, 1);
        await(() -> notifications().size() > posted);
        for (Notification notification : notifications().getAllNotifications()) {
            // Matched by title because several notifications can be present at once; no match
            // fails the test.
            if (data.getString("title").equals(notification.extras.getString(Notification.EXTRA_TITLE))) return notification;
        }
        throw new AssertionError("no notification titled " + data.getString("title"));
    }

    /** Taps the notification: its intent starts the activity it names. */
    private static Intent tap(Notification notification) throws Exception {
        // Sending the pending intent records the started activity on the application's shadow,
        // read back as the next started activity.
        notification.contentIntent.send();
        return shadowOf(app()).getNextStartedActivity();
    }

    private static Bundle push(String type, String entityId, String title) {
        // All values are strings here; the id becomes an int only in the intent the app builds for
        // the tap.
        Bundle data = new Bundle();
        data.putString("from", "store");
        data.putString("type", type);
        data.putString("entity_id", entityId);
        data.putString("title", title);
        data.putString("message", "New in store");
        return data;
    }

    @Test
    public void pushMessagesOpenTheirProductOrCategory() throws Exception {
        // Both messages wait in the shade; each opens its own target.
        Notification product = receivePush(push("product", "104", "Tab 8"));
        Notification category = receivePush(push("category", "20", "Tablets"));
        // The tapped intent is given to launch, which opens the category screen it names.
        activity = launch(tap(category));
        assertTrue(content() instanceof CategoryFragment);
        assertEquals("Tablets", text(R.id.category_name));
        GridView grid = (GridView) activity.findViewById(R.id.grid_view);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);

        // The product notification still holds its own intent after the category one was used.
        Intent open = tap(product);
        assertEquals(NavigationActivity.class.getName(), open.getComponent().getClassName());
        activity = launch(open);
        assertTrue(content() instanceof ProductFragment);
        await(() -> text(R.id.product_name).equals("Tab 8 Tablet"));

        // A non-numeric category id reaches the intent as the int 0, not as the getIntExtra
        // default of -1.
        Notification broken = receivePush(push("category", "tablets", "Tablets deal"));
        assertEquals(0, tap(broken).getIntExtra("entity_id", -1));
    }

    @Test
    @Config(shadows = ShadowPlayServicesPresent.class)
    public void withPlayServicesThePushTokenIsRegistered() {
        activity = launch();
        // With the shadow in force, launching the activity starts the registration service; the
        // test then runs it by hand.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(RegistrationIntentService.class, started).create().startCommand(0, 1);
        // The server keeps each registered token; exactly one arrives, 32 characters long.
        await(() -> server.pushTokens.size() == 1);
        assertEquals(32, server.pushTokens.get(0).length());
    }

    @Test
    public void withoutPlayServicesNoTokenIsRegistered() {
        activity = launch();
        // Without the shadow no service is started at launch.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void notificationsOpenTheirIntentAndTheStickyOneStays() {
        Intent intent = new Intent(app(), NavigationActivity.class).putExtra("type", "home");
        NotificationUtil.makeStickyNotification("Order shipped", "On its way", app(), intent);
        Notification sticky = notifications().getNotification(NotificationUtil.NOTIFICATION_ID);
        assertEquals("Order shipped", sticky.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("On its way", sticky.extras.getString(Notification.EXTRA_TEXT));
        // Masking with stays keeps just these two bits, so equality with stays needs both flags
        // set.
        int stays = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        assertEquals(stays, sticky.flags & stays);
        // The pending intent keeps the intent passed in, with its type extra.
        assertEquals("home", shadowOf(sticky.contentIntent).getSavedIntent().getStringExtra("type"));

        NotificationUtil.makeNotification("Sale", "Half price today", app(), intent);
        // Both helpers post under the same NOTIFICATION_ID, so the plain notification replaces the
        // sticky one and the count stays at 1.
        assertEquals(1, notifications().size());
        Notification plain = notifications().getNotification(NotificationUtil.NOTIFICATION_ID);
        assertEquals("Half price today", plain.extras.getString(Notification.EXTRA_TEXT));
        // A masked value of 0 means neither staying flag is set, so the plain notification can be
        // cleared.
        assertEquals(0, plain.flags & stays);
    }
}
