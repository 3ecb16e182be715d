/*
 * Retrofit interface that POSTs a string map to /push/register/ and returns the raw JSON reply to
 * a callback.
 */
package ng.slots.android.webservices;

import com.google.gson.JsonElement;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface PushApi {

    String PREFIX = "/push/";

    @POST(PREFIX + "register/")
    void register(@Body HashMap<String, String>body, Callback<JsonElement> callback);
}
