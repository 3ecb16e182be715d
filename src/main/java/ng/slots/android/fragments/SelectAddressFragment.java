/*
 * Lets a logged-in customer pick one of their saved addresses, fetched from the server, as the
 * checkout shipping address. onCreateView builds the list and starts fetchAddresses, but only for
 * a logged-in user. A successful response goes to parseAddresses, which fills the addresses field
 * and calls initAddresses to attach the adapter and the click handler. Picking a row stores that
 * address on the shared checkout facade and moves on to the shipping and payment method screen.
 * The add button opens the form for a new address instead.
 */
package ng.slots.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import ng.slots.android.R;
import ng.slots.android.SlotsApplication;
import ng.slots.android.activities.NavigationActivity;
import ng.slots.android.adapters.AddressAdapter;
import ng.slots.android.models.orm.CustomerAddress;
import ng.slots.android.models.orm.User;
import ng.slots.android.utils.AppLog;
import ng.slots.android.utils.ResponseHandler;
import ng.slots.android.utils.UIUtils;
import ng.slots.android.webservices.CustomersApi;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SelectAddressFragment extends Fragment{

    /**
     * The empty view stays visible until an adapter with items is set. That covers a guest user
     * and a response without a data array.
     */
    private ListView listView;

    /**
     * Replaced with a fresh list on each successful fetch, and it holds only addresses with a
     * non-zero region id.
     */
    private ArrayList<CustomerAddress> addresses;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_address, container, false);
        listView = (ListView)view.findViewById(R.id.addresses);
        listView.setEmptyView(view.findViewById(R.id.empty));
        view.findViewById(R.id.add_new_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationActivity.getInstance().switchFragmentTo(new AddShippingAddressFragment(), AddShippingAddressFragment.class.getSimpleName());
            }
        });
        // A guest sends no request, so the list never gets an adapter and only the empty view
        // shows.
        if(User.isLoggedIn()){
            fetchAddresses();
        }
        return view;
    }

    private void fetchAddresses() {
        // Both callbacks dismiss the dialog. A response that is not a success response still
        // dismisses it but leaves the list as it was.
        NavigationActivity.getInstance().showProgressDialog();
        CustomersApi api = SlotsApplication.getWebServiceInstance(CustomersApi.class);
        api.getAddresses(String.valueOf(SlotsApplication.getCurrentUser().getCustomerId()), new Callback<JsonElement>() {
            @Override
            public void success(JsonElement model, Response response) {
                JsonObject jsonObject = model.getAsJsonObject();
                if(ResponseHandler.isSuccessResponse(jsonObject)){
                    parseAddresses(jsonObject);
                }
                NavigationActivity.getInstance().dismissProgressDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                UIUtils.makeToast(getActivity(), "Unable to load shipping states. Please try again.");
                NavigationActivity.getInstance().dismissProgressDialog();
                error.printStackTrace();
                AppLog.e("SELECT_ADDRESSES_ERROR", error.getMessage());
            }
        });
    }

    private void parseAddresses(JsonObject jsonObject) {
        // All stored CustomerAddress records are deleted before the server list is parsed.
        CustomerAddress.deleteAll(CustomerAddress.class);
        JsonArray jsonArray = jsonObject.getAsJsonArray("data");
        addresses = new ArrayList<>();
        if(jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++){
                CustomerAddress address = new CustomerAddress();
                address.fromJson(jsonArray.get(i).getAsJsonObject());
                // An address whose region id is 0 is left out. For example, of three entries with
                // region ids 12, 0 and 7, two rows are shown.
                if(address.getRegionId() != 0) addresses.add(address);
            }

            initAddresses();
        }
    }

    private void initAddresses(){
        listView.setAdapter(new AddressAdapter(getActivity(), R.layout.address_item, addresses));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The address is read from the row's tag rather than from the position, so the
                // adapter must tag each row view with its CustomerAddress.
                CustomerAddress customerAddress = (CustomerAddress)view.getTag();
                SlotsApplication.getCheckoutFacade().setShippingAddress(customerAddress);
                NavigationActivity.getInstance().switchFragmentTo(new ShippingPaymentMethodFragment(), ShippingPaymentMethodFragment.class.getSimpleName());
            }
        });
    }
}
