/*
 * Retrofit interface for customer login, register, fbLogin and address calls under /customers/.
 * The POST calls send a string map as the JSON body, and each call returns the raw JSON reply to
 * its callback.
 */
package ng.slots.android.webservices;

import com.google.gson.JsonElement;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface CustomersApi {

    String PREFIX = "/customers/";

    @POST(PREFIX + "authenticate/")
    void login(@Body HashMap<String, String>body, Callback<JsonElement> callback);

    @POST(PREFIX + "register/")
    void register(@Body HashMap<String, String>body, Callback<JsonElement> callback);

    @POST(PREFIX + "fblogin/")
    void fbLogin(@Body HashMap<String, String>body, Callback<JsonElement> callback);

    /**
     * addAddress takes the customer id as an int and getAddresses as a String; both fill the same
     * customer_id path segment.
     */
    @POST(PREFIX + "{customer_id}/addresses/")
    void addAddress(@Path("customer_id")int customerId, @Body HashMap<String, String>body, Callback<JsonElement> callback);

    @GET(PREFIX + "{customer_id}/addresses/")
    void getAddresses(@Path("customer_id")String customerId, Callback<JsonElement> callback);

}
