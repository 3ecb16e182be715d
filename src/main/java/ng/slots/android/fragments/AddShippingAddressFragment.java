/*
 * Lets the user add a shipping address. It loads the state list from the server into a spinner,
 * checks that the text fields are filled, then posts the address for the current customer and goes
 * back on success. The Validator, built in onCreate and triggered by the add button, drives the
 * flow through onValidationSucceeded or onValidationFailed. statesMap is filled while parsing the
 * states and turns the spinner's display name back into the state id the request needs, so states
 * must load before the address can be sent.
 */
package ng.slots.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ng.slots.android.R;
import ng.slots.android.SlotsApplication;
import ng.slots.android.activities.NavigationActivity;
import ng.slots.android.models.orm.CustomerAddress;
import ng.slots.android.utils.AppLog;
import ng.slots.android.utils.ConnectionUtil;
import ng.slots.android.utils.ResponseHandler;
import ng.slots.android.utils.UIUtils;
import ng.slots.android.webservices.AddressApi;
import ng.slots.android.webservices.CustomersApi;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddShippingAddressFragment extends Fragment implements Validator.ValidationListener {



    @NotEmpty
    private EditText firstnameEditText;
    @NotEmpty
    private EditText lastnameEditText;
    @NotEmpty
    private EditText telephoneEditText;
    @NotEmpty
    private EditText streetEditText;
    @NotEmpty
    private EditText cityEditText;
    private Spinner stateSpinner;
    private Validator validator;
    private ArrayList<CustomerAddress> addresses;
    private ListView listView;
    private ArrayAdapter<String> adapter;
    /**
     * Maps each state's display name to its key from the server's data object. With {"12":"Kano"},
     * "Kano" maps to "12". If two states share a name, the later id overwrites the earlier, while
     * the spinner still lists both.
     */
    private HashMap statesMap = new HashMap();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Validator reads the annotated fields of this fragment and reports back to it.
        // onCreate runs before onCreateView, so the Validator exists before the button can be
        // clicked.
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_shipping, container, false);
        firstnameEditText = (EditText) view.findViewById(R.id.firstname);
        lastnameEditText = (EditText) view.findViewById(R.id.lastname);
        telephoneEditText = (EditText) view.findViewById(R.id.telephone);
        streetEditText = (EditText) view.findViewById(R.id.street);
        cityEditText = (EditText) view.findViewById(R.id.city);
        stateSpinner = (Spinner) view.findViewById(R.id.state);

        // The click only starts validation, and all further work happens in the listener
        // callbacks.
        view.findViewById(R.id.add_new_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validator.validate();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // States are fetched on every onActivityCreated, so a recreated view loads them again.
        fetchStates();
    }

    private void fetchStates() {
        // Both callbacks dismiss the dialog shown here. A reply that is not a success closes it
        // silently and leaves the spinner empty.
        NavigationActivity.getInstance().showProgressDialog();
        AddressApi api = SlotsApplication.getWebServiceInstance(AddressApi.class);
        api.getStates(new Callback<JsonElement>() {
            @Override
            public void success(JsonElement model, Response response) {
                JsonObject jsonObject = model.getAsJsonObject();
                if(ResponseHandler.isSuccessResponse(jsonObject)) {
                    parseStates(jsonObject);
                }

                NavigationActivity.getInstance().dismissProgressDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                UIUtils.makeToast(getActivity(), "Unable to load shipping states");
                NavigationActivity.getInstance().dismissProgressDialog();
                error.printStackTrace();
                AppLog.e("GET_STATES_ERROR", error.getMessage());
            }
        });
    }

    /**
     * The reply's data object must exist, and each value must be a primitive, or getAsString
     * throws. Keys are ids and values are names, added to the spinner in the order Gson returns
     * the entries.
     */
    private void parseStates(JsonObject jsonObject) {
        JsonObject dataObject = jsonObject.getAsJsonObject("data");
        Iterator<Map.Entry<String, JsonElement>> iterator = dataObject.entrySet().iterator();
        List<String> spinnerArray = new ArrayList<String>();
        while(iterator.hasNext()){
            Map.Entry<String, JsonElement> entry = iterator.next();
            String state = entry.getValue().getAsString();
            statesMap.put(state, entry.getKey());
            spinnerArray.add(state);
        }

        // The same row layout serves both the closed spinner and its dropdown.
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.states_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(R.layout.states_spinner_item);

        stateSpinner.setAdapter(adapter);

    }

    @Override
    public void onValidationSucceeded() {
        // With no states loaded the spinner has nothing selected.
        if(stateSpinner.getSelectedItem() == null) UIUtils.makeToast(getActivity(), "Unable to load shipping states");
        else if(ConnectionUtil.isConnected(getActivity()))addShippingAddress();
        else UIUtils.noInternetAlert(getActivity());
    }

    /**
     * The state goes out as both its name and its id. With "Kano" selected, state is "Kano" and
     * state_id is "12". The lookup finds a value because the selected name came from the same
     * parse that filled statesMap.
     */
    private void addShippingAddress() {
        NavigationActivity.getInstance().showProgressDialog();

        CustomersApi customersApi = SlotsApplication.getWebServiceInstance(CustomersApi.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("firstname", firstnameEditText.getText().toString());
        params.put("lastname", lastnameEditText.getText().toString());
        params.put("city", cityEditText.getText().toString());
        params.put("street", streetEditText.getText().toString());
        params.put("telephone", telephoneEditText.getText().toString());
        params.put("state", stateSpinner.getSelectedItem().toString());
        params.put("state_id", statesMap.get(stateSpinner.getSelectedItem().toString()).toString());
        params.put("default", "1");

        // The address is posted under the current user's customer id. A success reply goes back
        // through the activity. Any other reply leaves the form as it is with no message, and the
        // dialog is dismissed in both cases.
        customersApi.addAddress(SlotsApplication.getCurrentUser().getCustomerId(), params, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                if(ResponseHandler.isSuccessResponse(jsonObject)) {
                    getActivity().onBackPressed();
                }

                NavigationActivity.getInstance().dismissProgressDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                UIUtils.makeToast(getActivity(), "Unable to add shipping address. Please try again.");
                NavigationActivity.getInstance().dismissProgressDialog();
                error.printStackTrace();
                AppLog.e("ADD_SHIPPING_ADDRESS_ERROR", error.getMessage());
            }
        });
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each error is shown inline on its EditText when it has one. Errors on other views appear
        // as a long toast.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(getActivity());

            // Display error messages ;)
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        }
    }


}
