/*
 * Parses one product's JSON into fields. The same parse serves catalog entries and cart lines.
 * Quantity comes from "qty" when present and is 0 otherwise. Image URLs are appended to a list
 * created with the object. toJson yields null, and getId and getProductId both return the product
 * id.
 */
package ng.slots.android.models.orm;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import ng.slots.android.interfaces.IJsonable;

/**
 * Catalog product, or a cart line when "qty" is given. Not stored locally: the product id is its
 * identity.
 */
public class Product implements IJsonable {

    private int productId;
    private String name;
    private double price;
    private double specialPrice;
    private String description;
    private String shortDescription;
    private String imageUrl;
    /**
     * The list is created once per object and fromJson only appends to it. Parsing twice into the
     * same Product therefore lists each image twice, so use a new Product for each JSON object.
     */
    private List<String> images = new ArrayList<>();
    private int quantity;

    @Override
    public void fromJson(JsonObject jsonObject) {
        // Every key read here except "qty" must be present. A missing key makes get return null,
        // and the next call on it throws before later fields are set.
        productId = jsonObject.get("product_id").getAsInt();
        name = jsonObject.get("name").getAsString();
        price = jsonObject.get("price").getAsDouble();
        specialPrice = jsonObject.get("special_price").getAsDouble();
        description = jsonObject.get("description").getAsString();
        shortDescription = jsonObject.get("short_description").getAsString();
        imageUrl = jsonObject.get("image_url").getAsString();
        // The "images" array must be present too, and each element is read as a string URL in
        // server order.
        JsonArray imagesJson = jsonObject.getAsJsonArray("images");
        for (int i = 0; i < imagesJson.size(); i++) {
            images.add(imagesJson.get(i).getAsString());
        }
        // Catalog JSON has no "qty", so quantity stays 0. A cart line carries its quantity, for
        // example 2 for two of one phone.
        quantity = jsonObject.has("qty") ? jsonObject.get("qty").getAsInt() : 0;
    }

    @Override
    public JsonObject toJson() {
        return null;
    }

    /**
     * Returns the same value as getProductId.
     */
    public int getId() {
        return productId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public double getSpecialPrice() {
        return specialPrice;
    }

    public String getDescription() {
        return description;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<String> getImages() {
        return images;
    }

    public int getQuantity() {
        return quantity;
    }
}
