/*
 * Retrofit interface that fetches the category tree, or the products of one category by id,
 * returning raw JSON asynchronously.
 */
package ng.slots.android.webservices;

import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface CatalogCategoryApi {


    String PREFIX = "/catalogcategories/";

    @GET(PREFIX + "tree/")
    void getTree(Callback<JsonElement> callback);

    @GET(PREFIX + "{category_id}/products/")
    void getCategoryProducts(@Path("category_id") String categoryId, Callback<JsonElement> callback);
}
