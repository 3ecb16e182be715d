/*
 * Contract for models that fill their fields from a Gson JsonObject and produce one.
 */
package ng.slots.android.interfaces;

import com.google.gson.JsonObject;

public interface IJsonable {
    void fromJson(JsonObject jsonObject);
    JsonObject toJson();

}
