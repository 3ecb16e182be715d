/*
 * Retrofit interface that asynchronously GETs the states list from /addresses/states/ and hands
 * the raw JSON to a callback.
 */
package ng.slots.android.webservices;

import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.http.GET;

public interface AddressApi {

    String PREFIX = "/addresses/";

    @GET(PREFIX + "states/")
    void getStates(Callback<JsonElement> callback);
}
