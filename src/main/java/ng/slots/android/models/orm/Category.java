package ng.slots.android.models.orm;

import com.google.gson.JsonObject;

import ng.slots.android.interfaces.IJsonable;

/**
 * Catalog category from the server's category tree. Its children are read by the caller.
 */
public class Category implements IJsonable {

    private String id;
    private String name;

    @Override
    public void fromJson(JsonObject jsonObject) {
        id = jsonObject.get("category_id").getAsString();
        name = jsonObject.get("name").getAsString();
    }

    @Override
    public JsonObject toJson() {
        return null;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
