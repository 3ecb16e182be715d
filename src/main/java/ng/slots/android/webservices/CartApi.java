/*
 * Retrofit interface for a cart's items, details, delivery address and checkout, each addressed by
 * the cart id in the path. Every call is asynchronous and returns raw JSON through its callback.
 */
package ng.slots.android.webservices;

import com.google.gson.JsonElement;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface CartApi {

    /**
     * A fixed int cart id, in the form the int-typed cart_id parameters below take.
     */
    int TEMP_CART = 690;

    String PREFIX = "/cart/";

    /**
     * Takes the cart id as a String, while the other methods take an int; both are substituted
     * into the path the same way.
     */
    @GET(PREFIX + "{cart_id}/items")
    void getCartItems(@Path("cart_id") String cartId, Callback<JsonElement> callback);

    @POST(PREFIX + "{cart_id}/items")
    void addToCart(@Path("cart_id") int cartId, @Body HashMap<String, String> body, Callback<JsonElement> callback);

    /**
     * Uses the same items path as addToCart but with PUT, and the body values may be of mixed
     * types.
     */
    @PUT(PREFIX + "{cart_id}/items")
    void updateCart(@Path("cart_id") int cartId, @Body HashMap<String, Object> body, Callback<JsonElement> callback);

    /**
     * Removes one product from a cart; both ids fill path segments, so no body is sent.
     */
    @DELETE(PREFIX + "{cart_id}/items/{product_id}")
    void deleteItem(@Path("cart_id") int cartId, @Path("product_id") int productId, Callback<JsonElement> callback);

    @GET(PREFIX + "{cart_id}")
    void getCart(@Path("cart_id") int cartId, Callback<JsonElement> callback);

    @POST(PREFIX + "{cart_id}/checkout")
    void placeOrder(@Path("cart_id") int cartId, @Body HashMap<String, String> body, Callback<JsonElement> callback);

    /**
     * The body is a raw HashMap, serialized by whatever converter the adapter is configured with.
     */
    @POST(PREFIX + "{cart_id}/address")
    void setAddress(@Path("cart_id") int cartId, @Body HashMap address, Callback<JsonElement> callback);
}
