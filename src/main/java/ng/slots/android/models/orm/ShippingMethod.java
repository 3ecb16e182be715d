/*
 * Plain value object for one shipping option, not persisted through Sugar ORM. fromJson reads six
 * keys into the fields and toMap writes the same six back under the same names. A parsed object
 * therefore round-trips into a parameter map.
 */
package ng.slots.android.models.orm;

import com.google.gson.JsonObject;

import java.util.HashMap;

import ng.slots.android.interfaces.IJsonable;
import ng.slots.android.interfaces.IMappable;

public class ShippingMethod implements IJsonable, IMappable {

    private String code;
    private String carrier;
    private String carrierTitle;
    private String method;
    private String methodTitle;
    private double price;

    public String getCode() {
        return code;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getCarrierTitle() {
        return carrierTitle;
    }

    public String getMethod() {
        return method;
    }

    public String getMethodTitle() {
        return methodTitle;
    }

    public double getPrice() {
        return price;
    }

    @Override
    public void fromJson(JsonObject jsonObject) {
        // No try here, unlike CustomerAddress: a missing key throws NullPointerException to the
        // caller, leaving the fields before it already overwritten.
        code = jsonObject.get("code").getAsString();
        carrier = jsonObject.get("carrier").getAsString();
        carrierTitle = jsonObject.get("carrier_title").getAsString();
        method = jsonObject.get("method").getAsString();
        methodTitle = jsonObject.get("method_title").getAsString();
        price = jsonObject.get("price").getAsDouble();

    }

    @Override
    public JsonObject toJson() {
        return null;
    }

    @Override
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("carrier", carrier);
        params.put("carrier_title", carrierTitle);
        params.put("method", method);
        params.put("method_title", methodTitle);
        // price goes in as a boxed Double, not as text.
        params.put("price", price);
        return params;
    }
}
