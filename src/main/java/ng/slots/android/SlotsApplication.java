/*
 * Holds app-wide state. On start it records itself as the static instance, sets up the analytics
 * tracker and restores the user when User reports a login. The current user, checkout facade and
 * cart sit in static fields, so every screen that uses the getters and setters shares the same
 * objects. getWebServiceInstance builds a Retrofit service for any API interface, pointed at the
 * production base URL, with a 60-second read timeout and the auth interceptor. loginUser saves a
 * user parsed from a JSON response, makes it current and then refreshes the navigation screen, so
 * that screen must already exist.
 */
package ng.slots.android;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonObject;
import com.orm.SugarApp;
import com.splunk.mint.Mint;
import com.squareup.okhttp.OkHttpClient;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import ng.slots.android.activities.NavigationActivity;
import ng.slots.android.facades.CheckoutFacade;
import ng.slots.android.models.orm.Cart;
import ng.slots.android.models.orm.User;
import ng.slots.android.webservices.AuthRequestInterceptor;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class SlotsApplication extends SugarApp {
    public static String PRODUCTION_API_KEY = "YOUR_API_KEY";
    public static String PRODUCTION_API_USER = "api_client";
    public static String PRODUCTION_API_BASE_URL = "https://api.store.example/";

    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    private static SlotsApplication instance;
    public static User user;
    private static CheckoutFacade checkoutFacade;
    private static Cart cart;

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Identifies the analytics tracker to use.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    public static User getCurrentUser() {
        return user;
    }

    public static void setUser(User user) {
        SlotsApplication.user = user;
    }

    public static CheckoutFacade getCheckoutFacade() {
        return checkoutFacade;
    }

    public static void setCheckoutFacade(CheckoutFacade checkoutFacade) {
        SlotsApplication.checkoutFacade = checkoutFacade;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance() works for code run during the rest of startup.
        instance = this;

        // Called here so exception reporting and automatic activity tracking are on before any
        // screen starts.
        getTracker();

        if (User.isLoggedIn()) {
            user = User.getLoggedInUser();
        }
    }

    public static SlotsApplication getInstance(){
        return instance;
    }

    /**
     * Each call builds a new OkHttp client and RestAdapter, so nothing is shared between the
     * services it returns; the result is a proxy for the given Retrofit interface.
     */
    public static <T> T getWebServiceInstance(Class<T> webServiceClass) {

        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(60000, TimeUnit.MILLISECONDS);

        //Retrofit
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(PRODUCTION_API_BASE_URL)
                .setClient(new OkClient(okHttpClient))
                .setRequestInterceptor(new AuthRequestInterceptor())
                .setLogLevel(RestAdapter.LogLevel.BASIC).build();

        return restAdapter.create(webServiceClass);
    }

    /**
     * The JSON must carry a "data" object. The user is saved before it becomes current, and
     * NavigationActivity.getInstance() must be non-null or the last two calls throw.
     */
    public static void loginUser(JsonObject jsonUser) {
        User newUser = new User();
        newUser.fromJson(jsonUser.get("data").getAsJsonObject());
        newUser.save();
        // From here on, crash reports are tagged with the user's email.
        Mint.setUserIdentifier(newUser.getEmail());
        setUser(newUser);
        NavigationActivity.getInstance().syncCart();
        NavigationActivity.getInstance().setUserInDrawer();
    }

    /**
     * Returns the shared analytics tracker, creating it on first use.
     * @return tracker
     */
    synchronized public Tracker getTracker() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        // The dispatch period is applied on every call; only creating the tracker is guarded by
        // the null check below.
        analytics.setLocalDispatchPeriod(1800);
        // Because the method is synchronized, two threads can't both create a tracker, and later
        // calls return the same one.
        if (tracker == null) {
            tracker = analytics.newTracker(getString(R.string.ganalytics_tracking_id));
            tracker.enableExceptionReporting(true);
            tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(true);
        }

        return tracker;
    }

    public static Cart getCart() {
        return cart;
    }

    public static void setCart(Cart cart) {
        SlotsApplication.cart = cart;
    }

    public static void destroyFacebookSession(Context context) {
        // The SDK is initialized before logging out, so the logout call works even when no earlier
        // Facebook call has run.
        FacebookSdk.sdkInitialize(context);
        LoginManager.getInstance().logOut();
    }

}
