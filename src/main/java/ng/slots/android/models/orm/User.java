/*
 * Sugar ORM record for the signed-in customer, where the table itself is the login state. A stored
 * User row means someone is logged in, getLoggedInUser returns the first row, and logout deletes
 * all rows. fromJson fills the fields from a login response object. updateCartId is the one method
 * here that writes a changed field back to the database.
 */
package ng.slots.android.models.orm;

import com.google.gson.JsonObject;
import com.orm.SugarRecord;
import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;

import java.util.List;

import ng.slots.android.SlotsApplication;
import ng.slots.android.interfaces.IJsonable;

public class User extends SugarRecord<User> implements IJsonable {
    private String firstname;
    private String lastname;
    private String email;
    private int customerId;
    private int cartId;


    @Override
    public void fromJson(JsonObject jsonObject) {
        // All five keys are required; any missing one throws NullPointerException out of fromJson.
        email = jsonObject.get("email").getAsString();
        customerId = jsonObject.get("customer_id").getAsInt();
        firstname = jsonObject.get("firstname").getAsString();
        lastname = jsonObject.get("lastname").getAsString();
        cartId = jsonObject.get("cart_id").getAsInt();

    }

    @Override
    public JsonObject toJson() {
        return null;
    }

    public static boolean isLoggedIn() {
        // A null where clause and arguments count every User row.
        return count(User.class, null, null) > 0;
    }

    public static User getLoggedInUser() {
        List<User> users = listAll(User.class);
        User loggedInUser;

        // Returns null when no row exists; if several rows exist, only the first one from listAll
        // is used.
        if (users.isEmpty()) {
            loggedInUser = null;
        } else {
            loggedInUser = users.get(0);
        }

        return loggedInUser;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getEmail() {
        return email;
    }

    public int getCustomerId() {
        return customerId;
    }

    public static void logout() {
        // Any exception from looking up the current user or logging the event is caught and
        // reported, so the delete below still runs and logout always clears the table.
        try {
            Mint.logEvent("logout", MintLogLevel.Info, "userEmail", SlotsApplication.getCurrentUser().getEmail());
        } catch (Exception ex) {
            ex.printStackTrace();
            Mint.logException(ex);
        }
        deleteAll(User.class);
    }

    public String getName() {
        return String.format("%s %s", firstname, lastname);
    }

    public int getCartId() {
        return cartId;
    }

    public void setCartId(int cartId) {
        // Changes only the in-memory value; use updateCartId to persist it.
        this.cartId = cartId;
    }

    public void updateCartId(int cartId) {
        this.cartId = cartId;
        this.save();
    }
}
