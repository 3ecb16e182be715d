/*
 * Fills a list row with one customer address's name, street, city, region and telephone, reusing
 * recycled rows. Each row is tagged with its address, so code holding the row can get the address
 * back with getTag().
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
import ng.slots.android.models.orm.CustomerAddress;

public class AddressAdapter extends ArrayAdapter<CustomerAddress> {
    private Context context;
    private List<CustomerAddress> list;
    private int resource;

    public AddressAdapter(Context context, int resource, List<CustomerAddress> objects) {
        super(context, resource, objects);
        this.context = context;
        this.list = objects;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reads from the list given to the constructor, so position must be below that list's
        // size.
        CustomerAddress address = list.get(position);

        // A recycled row is reused as it is; every text field is overwritten below, so no text
        // from an earlier address remains.
        if (v == null) {
            // Because the parent is null, the layout attributes on the row's root element are not
            // applied.
            v = inflater.inflate(resource, null);
        }

        TextView addressName = (TextView) v.findViewById(R.id.name);
        addressName.setText(address.getName());

        TextView addressStreet = (TextView) v.findViewById(R.id.street);
        addressStreet.setText(address.getStreet());

        TextView addressCity = (TextView) v.findViewById(R.id.city);
        addressCity.setText(address.getCity());

        TextView addressRegion = (TextView) v.findViewById(R.id.region);
        addressRegion.setText(address.getRegion());

        TextView addressTelephone = (TextView) v.findViewById(R.id.telephone);
        addressTelephone.setText(address.getTelephone());
        v.setTag(address);

        return v;
    }
}
