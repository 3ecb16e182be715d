/*
 * Retrofit interface that asynchronously GETs /mobile/banners/ and passes the raw JSON reply to a
 * callback.
 */
package ng.slots.android.webservices;

import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.http.GET;

public interface BannersApi {

    String PREFIX = "/mobile/";

    @GET(PREFIX + "banners/")
    void getBanners(Callback<JsonElement> callback);
}
