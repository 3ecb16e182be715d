/*
 * Callback for two product actions: viewing a product and adding it to the cart.
 */
package ng.slots.android.interfaces;

import ng.slots.android.models.orm.Product;

public interface CustomClickListener {

    void viewProduct(Product product);

    void addToCart(Product product);

}
