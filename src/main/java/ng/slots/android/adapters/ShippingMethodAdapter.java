/*
 * Binds ShippingMethods to rows inflated from the given layout, which must hold TextViews with ids
 * title and price. The price is formatted by StringUtils.toCurrency, so 1500 shows as "₦1,500.00".
 * The tag lets a click handler read back the chosen method.
 */
package ng.slots.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ng.slots.android.R;
import ng.slots.android.models.orm.ShippingMethod;
import ng.slots.android.utils.StringUtils;

/**
 * Shows one ShippingMethod per row, with its title and price and a radio button. Each row is
 * tagged with its method.
 */
public class ShippingMethodAdapter extends ArrayAdapter<ShippingMethod> {
    private int resource;

    public ShippingMethodAdapter(Context context, int resource, List<ShippingMethod> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused and fully rebound below. A new one is inflated without
        // attaching it, because the list attaches it.
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        ShippingMethod shippingMethod = getItem(position);
        ((TextView) v.findViewById(R.id.title)).setText(shippingMethod.getMethodTitle());
        ((TextView) v.findViewById(R.id.price)).setText(StringUtils.toCurrency(shippingMethod.getPrice()));
        v.setTag(shippingMethod);
        return v;
    }
}
