/*
 * Gives fragments a CustomClickListener that forwards product clicks to NavigationActivity: adding
 * to the cart adds a quantity of one, and viewing opens the product with false as its flag.
 */
package ng.slots.android.fragments;

import android.support.v4.app.Fragment;

import ng.slots.android.activities.NavigationActivity;
import ng.slots.android.interfaces.CustomClickListener;
import ng.slots.android.models.orm.Product;

public class BaseFragment extends Fragment implements CustomClickListener {

    @Override
    public void addToCart(Product product) {
        NavigationActivity.getInstance().addToCart(product, 1);
    }

    @Override
    public void viewProduct(Product product) {
        NavigationActivity.getInstance().viewProduct(product, false);
    }

}
