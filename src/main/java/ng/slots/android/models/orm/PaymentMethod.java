/*
 * Parses a payment option's code and title from its JSON. toJson gives null, so this type only
 * reads JSON.
 */
package ng.slots.android.models.orm;

import com.google.gson.JsonObject;

import ng.slots.android.interfaces.IJsonable;

/**
 * Payment option from the server, like ShippingMethod not stored locally.
 */
public class PaymentMethod implements IJsonable {

    private String code;
    private String title;

    @Override
    public void fromJson(JsonObject jsonObject) {
        // Both keys must be present. A missing key makes get return null, and the getAsString call
        // then throws.
        code = jsonObject.get("code").getAsString();
        title = jsonObject.get("title").getAsString();
    }

    @Override
    public JsonObject toJson() {
        return null;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }
}
