/*
 * Sugar ORM record holding a cart reference, product id, quantity and price.
 */
package ng.slots.android.models.orm;

import com.orm.SugarRecord;

public class CartItem extends SugarRecord<CartItem> {
    Cart cart;
    int productId;
    int quantity;
    double price;
}
