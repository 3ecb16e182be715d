/*
 * Binds PaymentMethods to rows inflated from the layout id given to the constructor. That layout
 * must contain a TextView with id title. The method set as the row's tag lets a click handler read
 * back which option was picked.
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
import ng.slots.android.models.orm.PaymentMethod;

/**
 * Shows one PaymentMethod per row, with its title and a radio button. Each row is tagged with its
 * method.
 */
public class PaymentMethodAdapter extends ArrayAdapter<PaymentMethod> {
    private int resource;

    public PaymentMethodAdapter(Context context, int resource, List<PaymentMethod> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused as is, and its title and tag are overwritten below. A new row
        // is inflated without attaching it to the parent.
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        PaymentMethod paymentMethod = getItem(position);
        ((TextView) v.findViewById(R.id.title)).setText(paymentMethod.getTitle());
        v.setTag(paymentMethod);
        return v;
    }
}
