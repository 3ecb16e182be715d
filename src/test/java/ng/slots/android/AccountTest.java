/*
 * Robolectric tests of the account flow on NavigationActivity, run against the test store server
 * that AppTestCase starts. Each test begins in home() and drives toolbar items and the login and
 * registration screens, building each screen from the intent its caller recorded. It then checks
 * the stored User, SlotsApplication's user and cart, the welcome text, the cart badge and the
 * server's own cart.
 */
package ng.slots.android;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import ng.slots.android.activities.LoginActivity;
import ng.slots.android.activities.NavigationActivity;
import ng.slots.android.activities.RegisterActivity;
import ng.slots.android.models.orm.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding to the cart as a guest, signing in, registering and signing out. */
public class AccountTest extends AppTestCase {

    private NavigationActivity activity;

    /**
     * The wait lasts until the product grid has an adapter and there is no current user. Each test
     * then starts as a guest with the catalog loaded, after AppTestCase has cleared the static
     * session.
     */
    private void home() {
        activity = launch();
        GridView grid = (GridView) activity.findViewById(R.id.grid_view);
        await(() -> grid.getAdapter() != null && SlotsApplication.getCurrentUser() == null);
    }

    /**
     * The greeting holds a line break between "Welcome " and the name, as in "Welcome \nAda".
     */
    private String welcome() {
        return ((TextView) activity.findViewById(R.id.welcome_text)).getText().toString();
    }

    @Test
    public void accountItemSignsInTheGuest() {
        home();
        // Logout is hidden for a guest and becomes visible after sign-in.
        assertFalse(menuItem(R.id.action_logout).isVisible());
        // For a guest, the Account item starts LoginActivity. signIn then builds that screen from
        // the recorded intent.
        select(R.id.action_account);
        LoginActivity login = signIn("ada@example.com", "secret");
        // Finishing shows that the success branch ran, which finishes the login screen after
        // signIn.
        assertTrue(login.isFinishing());
        assertTrue(User.isLoggedIn());
        assertEquals("ada@example.com", User.getLoggedInUser().getEmail());
        await(() -> SlotsApplication.getCart() != null);
        // The cart comes from a later web call, hence the wait. It must be the quote whose id is
        // the signed-in user's cart id.
        assertEquals(SlotsApplication.getCurrentUser().getCartId(), SlotsApplication.getCart().getQuoteId());
        assertEquals("Welcome \nAda", welcome());
        assertTrue(menuItem(R.id.action_logout).isVisible());
    }

    @Test
    public void refusedOrEmptyLoginSignsNobodyIn() {
        home();
        select(R.id.action_account);
        LoginActivity login = signIn("ada@example.com", "wrong");
        assertEquals("Invalid email or password", lastToast());
        assertFalse(login.isFinishing());
        ((EditText) login.findViewById(R.id.password)).setText("");
        click(login.findViewById(R.id.login));
        assertEquals("This field is required", ((EditText) login.findViewById(R.id.password)).getError().toString());
        assertFalse(User.isLoggedIn());
        assertEquals("Welcome \nGuest", welcome());
    }

    @Test
    public void guestAddToCartAddsThePendingProductOnceSignedIn() {
        home();
        GridView grid = (GridView) activity.findViewById(R.id.grid_view);
        // The newest product first: 107, out of stock; 106 is the phone case.
        click(grid.getAdapter().getView(1, null, grid).findViewById(R.id.add_to_cart));
        // A guest's add-to-cart only records the product as pending. Nothing reaches a cart until
        // someone signs in.
        assertEquals(106, activity.getPendingProductId());
        signIn("ada@example.com", "secret");
        // After sign-in, addPendingProduct puts 106 into the new cart. The badge shows 1, the
        // server cart maps 106 to 1, and the pending id drops back to 0.
        await(() -> "1".equals(badge()));
        int cartId = SlotsApplication.getCurrentUser().getCartId();
        assertEquals(Collections.singletonMap(106, 1), server.cart(cartId));
        assertEquals(0, activity.getPendingProductId());
    }

    @Test
    public void registeringSignsTheNewCustomerIn() {
        home();
        select(R.id.action_account);
        // Robolectric records started activities rather than running them. Each screen is
        // therefore built from the intent its caller left.
        Intent toLogin = shadowOf(activity).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        click(login.findViewById(R.id.register));
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();

        // An empty form fails validation on all four fields. The email error is checked, and no
        // one is signed in.
        click(register.findViewById(R.id.register));
        assertEquals("This field is required", ((EditText) register.findViewById(R.id.email)).getError().toString());
        assertFalse(User.isLoggedIn());

        ((EditText) register.findViewById(R.id.firstname)).setText("Chinedu");
        ((EditText) register.findViewById(R.id.lastname)).setText("Eze");
        ((EditText) register.findViewById(R.id.email)).setText("chinedu@example.com");
        ((EditText) register.findViewById(R.id.password)).setText("pass1234");
        click(register.findViewById(R.id.register));
        // RegisterFragment finishes RegisterActivity only after a success response and
        // LoginActivity.signIn.
        await(register::isFinishing);
        assertEquals("chinedu@example.com", User.getLoggedInUser().getEmail());
        assertEquals("Welcome \nChinedu", welcome());
    }

    @Test
    public void logoutForgetsTheUserAndTheCart() {
        home();
        select(R.id.action_account);
        signIn("ada@example.com", "secret");
        await(() -> SlotsApplication.getCart() != null);
        // One line of quantity 2 makes the badge read "2" once the cart has been refreshed.
        activity.addToCart(103, "Basic 105 Feature Phone", 2);
        await(() -> "2".equals(badge()));

        // Logout clears the stored User, the current user and the cart. It also hides the badge,
        // greets a guest and hides the logout item again.
        select(R.id.action_logout);
        assertFalse(User.isLoggedIn());
        assertNull(SlotsApplication.getCurrentUser());
        assertNull(SlotsApplication.getCart());
        assertNull(badge());
        assertEquals("Welcome \nGuest", welcome());
        assertFalse(menuItem(R.id.action_logout).isVisible());
    }

    @Test
    public void savedUserIsRestoredAtStartAndGreeted() {
        // The user is saved as a login response would carry it. Then the application's onCreate
        // runs again, so startup finds the stored user.
        JsonObject data = new JsonObject();
        data.addProperty("email", "ada@example.com");
        data.addProperty("customer_id", 1);
        data.addProperty("firstname", "Ada");
        data.addProperty("lastname", "Obi");
        data.addProperty("cart_id", 501);
        User saved = new User();
        saved.fromJson(data);
        saved.save();
        ((SlotsApplication) RuntimeEnvironment.getApplication()).onCreate();

        activity = launch();
        // On restore, the app toasts the first name and email and loads the saved cart 501 from
        // the server.
        assertEquals("Welcome Ada (ada@example.com)", lastToast());
        assertEquals("Welcome \nAda", welcome());
        await(() -> SlotsApplication.getCart() != null);
        assertEquals(501, SlotsApplication.getCart().getQuoteId());
    }
}
