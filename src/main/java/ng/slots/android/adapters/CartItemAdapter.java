/*
 * Shows each cart product as a row with its image, name, unit price, line total and an editable
 * quantity. Edits and deletions go to the ShoppingCartFragment set through
 * setShoppingCartFragment. Pressing Enter in the quantity field checks the text: "0" is refused
 * and reset to 1, a number that parses goes to updateCartItem, and any exception resets the field
 * to the stored quantity. The unit price is the special price when it is above zero, otherwise the
 * regular price.
 */
package ng.slots.android.adapters;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ng.slots.android.R;
import ng.slots.android.fragments.ShoppingCartFragment;
import ng.slots.android.models.orm.Product;
import ng.slots.android.utils.AppLog;
import ng.slots.android.utils.StringUtils;
import ng.slots.android.utils.UIUtils;

public class CartItemAdapter extends ArrayAdapter<Product> {
    private Context context;
    /**
     * Set after construction; until it is set, taps on the delete button are ignored.
     */
    private ShoppingCartFragment shoppingCartFragment;

    public CartItemAdapter(Context context, int resource, List<Product> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Product product = getItem(position);

        if (v == null) {
            v = inflater.inflate(R.layout.cart_item, null);
        }

        ImageView productImage = (ImageView) v.findViewById(R.id.product_image);
        ImageView deleteProductImage = (ImageView) v.findViewById(R.id.delete_btn);

        TextView productName = (TextView) v.findViewById(R.id.product_name);
        TextView productPrice = (TextView) v.findViewById(R.id.product_price);
        TextView productTotalPrice = (TextView) v.findViewById(R.id.product_total_price);

        EditText productQty = (EditText) v.findViewById(R.id.product_qty);

        // Each bind installs a new listener that replaces the old one, so a recycled row always
        // acts on the product it now shows.
        productQty.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the Enter key-down is handled and consumed; any other key returns false, so
                // typing into the field works normally.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    EditText editText = (EditText) v;

                    // The check compares the exact string, so any other text goes on to the parse
                    // below.
                    if (editText.getText().toString().equals("0")) {
                        UIUtils.makeToast(context, "You cannot set quantity to 0");
                        editText.setText("1");
                    } else {
                        // Any failure, such as empty, non-numeric or out-of-int-range text, is
                        // logged and not rethrown, and the field goes back to the cart's quantity.
                        try {
                            shoppingCartFragment.updateCartItem(product, Integer.parseInt(editText.getText().toString()));
                        } catch (Exception e) {
                            UIUtils.makeToast(context, "Enter a valid quantity");
                            editText.setText(String.valueOf(product.getQuantity()));
                            e.printStackTrace();
                            AppLog.e(CartItemAdapter.class.getSimpleName(), e.getMessage());
                        }
                    }
                    return true;
                }
                return false;
            }
        });


        deleteProductImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shoppingCartFragment != null) {
                    shoppingCartFragment.deleteProductFromCart(product.getProductId());
                }
            }
        });

        Picasso.with(context).load(product.getImageUrl()).into(productImage);
        productName.setText(product.getName());
        // Reset on every bind, so a recycled row doesn't keep a quantity typed for another
        // product.
        productQty.setText(String.valueOf(product.getQuantity()));

        // For example, price 500, special price 450 and quantity 3 show 450 and a total of 1350;
        // with a special price of 0, the row shows 500 and a total of 1500.
        double price = product.getSpecialPrice() > 0 ? product.getSpecialPrice() : product.getPrice();

        productPrice.setText(StringUtils.toCurrency(price));
        productTotalPrice.setText(StringUtils.toCurrency(product.getQuantity() * price));

        // Tagged so code holding the row can read its product with getTag().
        v.setTag(product);
        return v;
    }

    public void setShoppingCartFragment(ShoppingCartFragment shoppingCartFragment) {
        this.shoppingCartFragment = shoppingCartFragment;
    }
}
