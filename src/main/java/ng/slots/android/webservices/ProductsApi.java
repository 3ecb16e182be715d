/*
 * Retrofit interface that fetches the latest products, searches by query, or loads one product's
 * details by id, all returning raw JSON asynchronously.
 */
package ng.slots.android.webservices;

import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface ProductsApi {

    String PREFIX = "/products/";

    @GET(PREFIX + "latest/")
    void getLatest(Callback<JsonElement> callback);

    @GET(PREFIX + "search/{query}")
    void search(@Path("query") String query, Callback<JsonElement> callback);

    @GET(PREFIX + "{productId}")
    void getDetail(@Path("productId") int productId, Callback<JsonElement> callback);

}
