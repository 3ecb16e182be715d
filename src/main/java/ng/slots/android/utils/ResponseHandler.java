/*
 * Decides whether a Gson JSON reply reports success by comparing its "status" field with SUCCESS.
 */
package ng.slots.android.utils;

import com.google.gson.JsonObject;

public class ResponseHandler {

    public static String SUCCESS = "success";

    public static boolean isSuccessResponse(JsonObject json) {
        boolean isSuccess = false;
        AppLog.d("TO_STRING", json.toString());
        // A missing or non-string status field throws here; the exception is caught and printed,
        // and the result stays false.
        try {
            isSuccess = json.get("status").getAsString().equals(SUCCESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

}
