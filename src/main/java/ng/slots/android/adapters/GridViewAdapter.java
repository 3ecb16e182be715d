/*
 * Shows each product as a grid cell with its name, first image, price and add-to-cart button, and
 * forwards image and button taps to the CustomClickListener set through setListener. A special
 * price of exactly 0 means no sale: the regular price is centered in black, and the sale label and
 * special price are hidden. Any other special price is shown beside the regular price, which moves
 * to the left, is struck through and turns gray. Both branches set every layout rule, paint flag,
 * color and visibility they touch, so a recycled cell shows no price styling from its previous
 * product.
 */
package ng.slots.android.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.FontAwesome;
import com.squareup.picasso.Picasso;

import java.util.List;

import ng.slots.android.R;
import ng.slots.android.interfaces.CustomClickListener;
import ng.slots.android.models.orm.Product;
import ng.slots.android.utils.StringUtils;

public class GridViewAdapter extends ArrayAdapter<Product> {
    private Context context;
    private List list;
    private CustomClickListener listener;

    public GridViewAdapter(Context context, int resource, List<Product> objects) {
        super(context, resource, objects);
        this.context = context;
        this.list = objects;
    }

    public void setListener(CustomClickListener listener){
        this.listener = listener;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Product product = getItem(position);

        if (v == null) {
            v = inflater.inflate(R.layout.product_item, null);
        }

        TextView productName = (TextView) v.findViewById(R.id.product_name);
        productName.setText(product.getName());

        TextView productPrice = (TextView) v.findViewById(R.id.product_price);
        TextView productSpecialPrice = (TextView) v.findViewById(R.id.special_price);
        TextView onSale = (TextView) v.findViewById(R.id.on_sale);

        if(product.getSpecialPrice() == 0) {
            onSale.setVisibility(View.GONE);
            // These are the view's own params, changed in place and then set back so the view is
            // laid out again.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) productPrice.getLayoutParams();

            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            // A rule value of 0 removes that rule, undoing the left alignment that the sale branch
            // adds.
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);

            productPrice.setLayoutParams(params);
            // Clearing the flag removes any strike-through left from a sale cell.
            productPrice.setPaintFlags(productPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            productPrice.setTextColor(Color.BLACK);
            productSpecialPrice.setVisibility(View.GONE);
        } else {
            productSpecialPrice.setText(StringUtils.toCurrency(product.getSpecialPrice()));

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) productPrice.getLayoutParams();

            // Clearing the centering first keeps it from fighting the left alignment left over
            // from a non-sale cell.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

            productPrice.setLayoutParams(params);
            // OR-ing the flag adds strike-through and keeps the paint's other flags.
            productPrice.setPaintFlags(productPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            productPrice.setTextColor(Color.GRAY);
            productSpecialPrice.setVisibility(View.VISIBLE);
            onSale.setVisibility(View.VISIBLE);
        }

        ImageView productImage = (ImageView) v.findViewById(R.id.product_image);

        // Only the first image is shown, with an icon placeholder while it loads. With no images,
        // a null path cancels a recycled cell's load and shows just the placeholder.
        Picasso.with(context).load(product.getImages().isEmpty() ? null : product.getImages().get(0))
                .placeholder(new IconicsDrawable(context, FontAwesome.Icon.faw_image)).into(productImage);

        // Handlers are attached only if a listener was set before this cell was bound; each bind
        // replaces them, so taps act on the product the cell now shows.
        if(listener != null) {
            productImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.viewProduct(product);
                }
            });
        }

        Button addToCart = (Button) v.findViewById(R.id.add_to_cart);

        if(listener != null) {
            addToCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.addToCart(product);
                }
            });
        }

        // The regular price text is set in both cases; during a sale it appears struck through
        // next to the special price.
        productPrice.setText(StringUtils.toCurrency(product.getPrice()));
        return v;
    }
}
