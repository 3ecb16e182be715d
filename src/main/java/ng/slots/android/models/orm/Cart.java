/*
 * Sugar ORM record for a cart filled from JSON. fromJson reads the quote id and the two counters,
 * then turns each element of the "items" array into a Product through Product.fromJson and appends
 * it to items. getTotalPrice derives the cart total from that list alone and ignores the stored
 * counters.
 */
package ng.slots.android.models.orm;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.orm.SugarRecord;

import java.util.ArrayList;

import ng.slots.android.interfaces.IJsonable;

public class Cart extends SugarRecord<Cart> implements IJsonable {

    int quoteId;
    int itemsCount;
    int itemsQuantity;
    ArrayList<Product> items = new ArrayList<>();

    @Override
    public void fromJson(JsonObject jsonObject) {
        // Every key read here must be present: Gson's get returns null for a missing member, so
        // the chained getAsInt or getAsJsonArray throws NullPointerException out of fromJson.
        quoteId = jsonObject.get("quote_id").getAsInt();
        itemsCount = jsonObject.get("items_count").getAsInt();
        itemsQuantity = jsonObject.get("items_qty").getAsInt();

        JsonArray itemsJson = jsonObject.get("items").getAsJsonArray();
        JsonObject itemJson;
        Product item;
        // Items are appended to the existing list rather than replacing it, so calling fromJson
        // twice on one Cart lists every product twice.
        for (int x = 0; x < itemsJson.size(); x++) {
            itemJson = itemsJson.get(x).getAsJsonObject();
            item = new Product();
            item.fromJson(itemJson);
            items.add(item);
        }
    }

    @Override
    public JsonObject toJson() {
        return null;
    }

    // Getters

    public int getQuoteId() {
        return quoteId;
    }

    public int getItemsCount() {
        return itemsCount;
    }

    public int getItemsQuantity() {
        return itemsQuantity;
    }

    public ArrayList<Product> getItems() {
        return items;
    }

    public double getTotalPrice() {
        double totalPrice = 0.00;

        double price;
        for (Product item : items) {
            // A special price counts only when above zero; e.g. price 100, special 80, quantity 2
            // adds 160, while special 0 adds 200.
            price = item.getSpecialPrice() > 0.00 ? item.getSpecialPrice() : item.getPrice();
            totalPrice += price * item.getQuantity();
        }
        return totalPrice;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("quoteId = ").append(quoteId).append("\n")
                .append("itemsCount = ").append(itemsCount).append("\n")
                .append("itemsQty = ").append(itemsQuantity);
        return builder.toString();

    }
}
