/*
 * Exercises the signed-in shopping flow: adding products, editing and deleting cart rows, and
 * checking out through address, shipping and payment screens to a placed order. signedIn()
 * launches the activity, waits for the home grid, signs in through the account action and waits
 * until the application holds a cart, which each test calls first. The toolbar badge shows the
 * cart's total item quantity and serves as the signal that a cart change has landed, with the test
 * server's own record of the cart checked at key points.
 */
package ng.slots.android;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import ng.slots.android.activities.NavigationActivity;
import ng.slots.android.fragments.AddShippingAddressFragment;
import ng.slots.android.fragments.HomeFragment;
import ng.slots.android.fragments.OrderSuccessFragment;
import ng.slots.android.fragments.SelectAddressFragment;
import ng.slots.android.fragments.ShippingPaymentMethodFragment;
import ng.slots.android.fragments.ShoppingCartFragment;
import ng.slots.android.models.orm.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Adding to the cart when signed in, the cart, checkout and the order. */
public class CartTest extends AppTestCase {

    /**
     * Set by signedIn(), which each test calls before anything else.
     */
    private NavigationActivity activity;

    private void signedIn() {
        activity = launch();
        GridView grid = (GridView) activity.findViewById(R.id.grid_view);
        await(() -> grid.getAdapter() != null);
        select(R.id.action_account);
        signIn("ada@example.com", "secret");
        // Every later step adds to the cart or reads it, so the test waits until the application
        // has one.
        await(() -> SlotsApplication.getCart() != null);
    }

    /**
     * Looks the id up inside the given view, so ids repeated in every cart row resolve to that
     * row's own text.
     */
    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void addAndWait(int productId, String name, int quantity, String badge) {
        // The badge shows the running total quantity, so callers pass what it should read after
        // this add: 1 after one phone, then 3 after two chargers.
        activity.addToCart(productId, name, quantity);
        await(() -> badge.equals(badge()));
    }

    /** The cart screen's row for a position, bound as the list binds it. */
    private View row(int position) {
        // Each call binds a new view with no recycled one, so a row read after a change reflects
        // the adapter's current data.
        ListView list = (ListView) activity.findViewById(R.id.cart_items);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void addToCartFromTheGridAndTheProductScreen() {
        signedIn();
        GridView grid = (GridView) activity.findViewById(R.id.grid_view);
        // Position 1 of the latest grid is product 106, the one the server cart is checked for
        // below.
        click(grid.getAdapter().getView(1, null, grid).findViewById(R.id.add_to_cart));
        await(() -> "1".equals(badge()));

        // Adding the same product again from its own screen raises the existing line to 2 rather
        // than adding a second line, as the single-entry server map shows.
        click(grid.getAdapter().getView(1, null, grid).findViewById(R.id.product_image));
        click(activity.findViewById(R.id.add_to_cart));
        await(() -> "2".equals(badge()));
        assertEquals(Collections.singletonMap(106, 2), server.cart(SlotsApplication.getCurrentUser().getCartId()));
    }

    @Test
    public void outOfStockProductIsRefused() {
        signedIn();
        GridView grid = (GridView) activity.findViewById(R.id.grid_view);
        // Position 0 is the out-of-stock product; the refusal leaves no badge, which badge()
        // reports as null.
        click(grid.getAdapter().getView(0, null, grid).findViewById(R.id.add_to_cart));
        await(() -> "This product is currently out of stock.".equals(lastToast()));
        assertNull(badge());
    }

    @Test
    public void cartRowsQuantitiesTotalsAndDeletion() {
        signedIn();
        addAndWait(101, "Nova X1 Smartphone", 1, "1");
        addAndWait(105, "Fast Charger 25W", 2, "3");
        // The cart icon in the toolbar, with its badge.
        click(menuItem(R.id.action_cart).getActionView());
        assertTrue(content() instanceof ShoppingCartFragment);
        View first = row(0);
        assertEquals("Nova X1 Smartphone", text(first, R.id.product_name));
        assertEquals("₦79,500.00", text(first, R.id.product_price));
        assertEquals("1", text(first, R.id.product_qty));
        // The chargers' line is 2 × 6,500 = 13,000; with the phone's 79,500 the cart total is
        // 92,500.
        assertEquals("₦13,000.00", text(row(1), R.id.product_total_price));
        assertEquals("₦92,500.00", text(activity.getWindow().getDecorView(), R.id.cart_total_price));

        EditText quantity = (EditText) first.findViewById(R.id.product_qty);
        quantity.setText("0");
        // The Enter key submits the edit; zero is refused with a toast and the field goes back to
        // the last good quantity, 1.
        quantity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("You cannot set quantity to 0", lastToast());
        assertEquals("1", quantity.getText().toString());

        quantity.setText("2");
        quantity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Setting the phone to 2 raises the badge from 3 to 4 and the total to 2 × 79,500 + 13,000
        // = 172,000, with the phone's row at 159,000.
        await(() -> "4".equals(badge()));
        assertEquals("₦172,000.00", text(activity.getWindow().getDecorView(), R.id.cart_total_price));
        assertEquals("₦159,000.00", text(row(0), R.id.product_total_price));

        // Deleting the chargers' row drops their two items, leaving badge 2 and one row; deleting
        // the last row clears the badge and the server cart.
        click(row(1).findViewById(R.id.delete_btn));
        await(() -> "2".equals(badge()));
        assertEquals(1, ((ListView) activity.findViewById(R.id.cart_items)).getAdapter().getCount());
        click(row(0).findViewById(R.id.delete_btn));
        await(() -> badge() == null);
        assertEquals(Collections.emptyMap(), server.cart(SlotsApplication.getCurrentUser().getCartId()));
        // An empty cart swaps the header text for the empty-cart string and hides the totals
        // summary.
        assertEquals(activity.getString(R.string.empty_cart_header), text(activity.getWindow().getDecorView(), R.id.shopping_cart_header));
        assertEquals(View.GONE, activity.findViewById(R.id.cart_summary).getVisibility());

        click(activity.findViewById(R.id.continue_shopping));
        assertTrue(content() instanceof HomeFragment);
    }

    @Test
    public void emptyCartShowsTheEmptyHeaderAndNoSummary() {
        signedIn();
        // Opening the cart right after sign-in, with nothing added, gives the same empty state the
        // deletions above end in.
        select(R.id.action_cart);
        assertEquals(activity.getString(R.string.empty_cart_header), text(activity.getWindow().getDecorView(), R.id.shopping_cart_header));
        assertEquals(View.GONE, activity.findViewById(R.id.cart_summary).getVisibility());
    }

    @Test
    public void addressFormWithNoStatesToChooseSaysSo() {
        // The states request answers once with an empty data object, so the form has no state to
        // choose.
        server.answerOnce.put("GET addresses/states", "{\"status\":\"success\",\"data\":{}}");
        signedIn();
        activity.switchFragmentTo(new AddShippingAddressFragment(), AddShippingAddressFragment.class.getSimpleName());
        await(() -> true);
        Spinner states = (Spinner) activity.findViewById(R.id.state);
        await(() -> states.getAdapter() != null);
        // Every text field is filled so that the missing state is the only thing the submit can
        // fail on.
        for (int id : new int[]{R.id.firstname, R.id.lastname, R.id.telephone, R.id.street, R.id.city}) {
            ((EditText) activity.findViewById(id)).setText("Ada");
        }
        click(activity.findViewById(R.id.add_new_address));
        // Not the last toast: the replaced home screen's banners answer can toast during the click's idle.
        assertTrue(ShadowToast.showedToast("Unable to load shipping states"));
    }

    @Test
    public void checkoutToAnOrderWithANewAddress() {
        signedIn();
        // Kept to show afterwards that placing the order gives the user a new cart id.
        int oldCartId = SlotsApplication.getCurrentUser().getCartId();
        // Product 104 costs 58,000, the cart total used in the grand total below.
        addAndWait(104, "Tab 8 Tablet", 1, "1");
        select(R.id.action_cart);
        click(activity.findViewById(R.id.checkout));
        assertTrue(content() instanceof SelectAddressFragment);
        ListView addresses = (ListView) activity.findViewById(R.id.addresses);
        await(() -> addresses.getAdapter() != null);
        // The saved address with region id 0 is left out.
        assertEquals(1, addresses.getAdapter().getCount());

        // The form opens from this screen, and saving it returns here with the new address in the
        // list.
        click(activity.findViewById(R.id.add_new_address));
        assertTrue(content() instanceof AddShippingAddressFragment);
        Spinner states = (Spinner) activity.findViewById(R.id.state);
        await(() -> states.getAdapter() != null);
        // Submitting the empty form marks the required fields; city is checked as one of them.
        click(activity.findViewById(R.id.add_new_address));
        assertEquals("This field is required", ((EditText) activity.findViewById(R.id.city)).getError().toString());
        ((EditText) activity.findViewById(R.id.firstname)).setText("Ada");
        ((EditText) activity.findViewById(R.id.lastname)).setText("Obi");
        ((EditText) activity.findViewById(R.id.telephone)).setText("08030000002");
        ((EditText) activity.findViewById(R.id.street)).setText("3 Aminu Kano Crescent");
        ((EditText) activity.findViewById(R.id.city)).setText("Wuse");
        // The second state entry is the one whose region reads Abuja FCT on the saved address.
        states.setSelection(1);
        click(activity.findViewById(R.id.add_new_address));
        await(() -> content() instanceof SelectAddressFragment);
        ListView list = (ListView) activity.findViewById(R.id.addresses);
        // Waits for the refreshed list to hold both addresses; the new one is at position 1.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View newAddress = list.getAdapter().getView(1, null, list);
        assertEquals("Abuja FCT", text(newAddress, R.id.region));

        // Choosing an address moves on to the shipping and payment screen.
        list.performItemClick(newAddress, 1, 1);
        await(() -> true);
        assertTrue(content() instanceof ShippingPaymentMethodFragment);
        ListView shipping = (ListView) activity.findViewById(R.id.shipping_methods);
        ListView payment = (ListView) activity.findViewById(R.id.payment_methods);
        await(() -> payment.getAdapter() != null);
        assertEquals(2, shipping.getAdapter().getCount());
        // Cart total 58000 plus the first shipping method's 1500, chosen by default.
        assertEquals("₦59,500.00", text(activity.getWindow().getDecorView(), R.id.grand_total));

        // No payment method has been chosen yet, so placing the order is refused with a toast.
        click(activity.findViewById(R.id.place_order));
        // The same late banners toast can follow this click.
        assertTrue(ShadowToast.showedToast("Select a payment method"));

        // Payment method 0 is chosen here; method 1 leads to the card payment screen in
        // PaymentAndPushTest.
        payment.performItemClick(payment.getAdapter().getView(0, null, payment), 0, 0);
        click(activity.findViewById(R.id.place_order));
        await(() -> content() instanceof OrderSuccessFragment);
        assertEquals("Your order number is: 100000001.", text(activity.getWindow().getDecorView(), R.id.order_message));
        // After the order the badge is gone and a fresh cart is made whose quote id differs from
        // the old cart id and is stored on the logged-in user.
        assertNull(badge());
        await(() -> SlotsApplication.getCart().getQuoteId() != oldCartId);
        assertNotEquals(oldCartId, User.getLoggedInUser().getCartId());
        assertEquals(SlotsApplication.getCart().getQuoteId(), User.getLoggedInUser().getCartId());

        // Back from the success screen lands on home with an empty back stack, not on the checkout
        // screens.
        activity.onBackPressed();
        await(() -> true);
        assertTrue(content() instanceof HomeFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
