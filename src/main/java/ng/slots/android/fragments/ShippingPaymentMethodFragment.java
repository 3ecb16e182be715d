/*
 * Runs the second checkout step: it sends the chosen address to the server, lists the shipping and
 * payment methods the server returns, and places the order. onCreateView wires the views and calls
 * setShippingAndBilling. Its success callback runs parseShippingMethods and then
 * parsePaymentMethods, which fill both lists, default to the first shipping method and update the
 * grand total. Row clicks and that default write into the shared checkout facade, and placeOrder
 * reads the facade back to validate and build the request. After a successful order the local cart
 * is cleared, the cart may be swapped for a new server cart, and the user moves to a payment web
 * view or the success screen.
 */
package ng.slots.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;

import java.util.ArrayList;
import java.util.HashMap;

import ng.slots.android.R;
import ng.slots.android.SlotsApplication;
import ng.slots.android.activities.NavigationActivity;
import ng.slots.android.adapters.PaymentMethodAdapter;
import ng.slots.android.adapters.ShippingMethodAdapter;
import ng.slots.android.models.orm.PaymentMethod;
import ng.slots.android.models.orm.ShippingMethod;
import ng.slots.android.utils.AppLog;
import ng.slots.android.utils.ResponseHandler;
import ng.slots.android.utils.StringUtils;
import ng.slots.android.utils.UIUtils;
import ng.slots.android.webservices.CartApi;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShippingPaymentMethodFragment extends Fragment{

    /**
     * Each list shows its own empty view until methods arrive from the address request.
     */
    private ListView shippingListView, paymentListView;

    /**
     * These hold the last checked radio button in each list, so a new tap can uncheck it. Both are
     * null until the first tap in that list.
     */
    private RadioButton lastSelectedRadioButton, lastShippingSelectedRadioButton;

    private TextView grandTotalTv;

    private ArrayList<ShippingMethod> shippingMethods;

    private ArrayList<PaymentMethod> paymentMethods;

    private PaymentMethodAdapter paymentMethodAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shipping_payment_method, container, false);
        shippingListView = (ListView)view.findViewById(R.id.shipping_methods);
        shippingListView.setEmptyView(view.findViewById(R.id.empty));

        paymentListView = (ListView)view.findViewById(R.id.payment_methods);
        paymentListView.setEmptyView(view.findViewById(R.id.payment_methods_empty));

        Button placeOrderBtn = (Button)view.findViewById(R.id.place_order);
        placeOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeOrder();
            }
        });

        grandTotalTv = (TextView)view.findViewById(R.id.grand_total);
        // This shows the cart total without shipping until a shipping method is chosen or set as
        // default.
        grandTotalTv.setText(StringUtils.toCurrency(SlotsApplication.getCheckoutFacade().getCart().getTotalPrice()));

        // The address request starts as soon as the view exists, because both method lists come
        // from its response.
        setShippingAndBilling();
        return view;
    }

    private void placeOrder() {
        // Shipping is checked before payment, so with neither set only the shipping toast appears
        // and no request is sent.
        if(SlotsApplication.getCheckoutFacade().getShippingMethod() == null) UIUtils.makeToast(getActivity(), "Select a shipping method");
        else if(SlotsApplication.getCheckoutFacade().getPaymentMethod() == null) UIUtils.makeToast(getActivity(), "Select a payment method");
        else{
            NavigationActivity.getInstance().showProgressDialog();
            CartApi api = SlotsApplication.getWebServiceInstance(CartApi.class);
            // The request body comes from the facade's getParams, so the address, shipping and
            // payment selections must already be stored there.
            api.placeOrder(SlotsApplication.getCart().getQuoteId(), SlotsApplication.getCheckoutFacade().getParams(), new Callback<JsonElement>() {
                @Override
                public void success(JsonElement model, Response response) {
                    JsonObject jsonObject = model.getAsJsonObject();
                    // A missing data object, order object or increment_id throws inside this block
                    // and ends in the error toast rather than leaving the callback. Either way,
                    // the progress dialog is dismissed after the block.
                    try {
                        if (ResponseHandler.isSuccessResponse(jsonObject)) {
                            JsonObject dataJsonObject = jsonObject.getAsJsonObject("data");
                            String orderId = dataJsonObject.getAsJsonObject("order").get("increment_id").getAsString();
                            logOrderPlacedEvent(orderId);
                            // The local cart is cleared first. syncCart then switches to a new
                            // cart id only when the response carries one.
                            NavigationActivity.getInstance().clearCart();
                            syncCart(jsonObject);
                            // The "accessbank" payment code opens the payment web view with the
                            // order id, email and order total with shipping. Any other code goes
                            // to the order success screen.
                            if (SlotsApplication.getCheckoutFacade().getPaymentMethod().getCode().equals("accessbank")) {
                                Bundle bundle = new Bundle();
                                bundle.putString("order_id", orderId);
                                bundle.putString("email", SlotsApplication.getCurrentUser().getEmail());
                                // The amount is the cart total plus the selected shipping price.
                                // For example, 5000 plus 1500 gives 6500, which is then turned
                                // into a string.
                                bundle.putString("amount", String.valueOf(SlotsApplication.getCheckoutFacade().getCart().getTotalPrice() +
                                        SlotsApplication.getCheckoutFacade().getShippingMethod().getPrice()));
                                Fragment fragment = new AccessBankPaymentWebview();
                                fragment.setArguments(bundle);
                                NavigationActivity.getInstance().switchFragmentTo(fragment, AccessBankPaymentWebview.class.getSimpleName());
                            } else if (dataJsonObject != null) {
                                Bundle bundle = new Bundle();
                                // The success screen receives the order's increment id under this
                                // key.
                                bundle.putString("order_message", orderId);
                                Fragment fragment = new OrderSuccessFragment();
                                fragment.setArguments(bundle);
                                NavigationActivity.getInstance().switchFragmentTo(fragment, OrderSuccessFragment.class.getSimpleName());
                            }
                        }
                    }catch(Exception ex){
                        UIUtils.makeToast(getActivity(), "An error occurred while checking order status.");
                        AppLog.e("PLACE_ORDER_ERROR", ex.getMessage());
                        ex.printStackTrace();
                    }
                    NavigationActivity.getInstance().dismissProgressDialog();
                }

                @Override
                public void failure(RetrofitError error) {
                    UIUtils.makeToast(getActivity(), "Unable to place order. Please try again.");
                    NavigationActivity.getInstance().dismissProgressDialog();
                    error.printStackTrace();
                    AppLog.e("PLACE_ORDER_ERROR", error.getMessage());
                }
            });
        }
    }

    /**
     * Any exception while building or sending the analytics event is reported to Mint and caught
     * here, so placeOrder goes on with clearing and syncing the cart.
     */
    private void logOrderPlacedEvent(String orderId){
        try{
            HashMap<String, Object> map = new HashMap<>();
            map.put("userEmail", SlotsApplication.getCurrentUser().getEmail());
            map.put("orderId", orderId);
            Mint.logEvent("orderPlaced", MintLogLevel.Info, map);
        }catch(Exception ex){
            ex.printStackTrace();
            Mint.logException(ex);
        }
    }

    private void syncCart(JsonObject jsonObject){
        JsonObject dataJsonObject = jsonObject.getAsJsonObject("data");

        if(dataJsonObject != null) {
            // An absent or JSON-null new_cart_id counts as 0 and leaves the user's cart id
            // unchanged. A value such as 42 updates the user's cart id and triggers a cart sync in
            // the activity.
            int newCartId = (dataJsonObject.get("new_cart_id") == null || dataJsonObject.get("new_cart_id").isJsonNull()) ? 0 : dataJsonObject.get("new_cart_id").getAsInt();
            if(newCartId != 0) {
                SlotsApplication.getCurrentUser().updateCartId(newCartId);
                NavigationActivity.getInstance().syncCart();
            }
        }
    }

    private void setShippingAndBilling(){
        NavigationActivity.getInstance().showProgressDialog();
        CartApi api = SlotsApplication.getWebServiceInstance(CartApi.class);
        HashMap<String, Object> params = new HashMap<>();
        // An address must already be in the facade when this screen opens, and the same map is
        // sent as both shipping and billing address.
        params.put("shipping_address", SlotsApplication.getCheckoutFacade().getShippingAddress().toMap());
        params.put("billing_address", SlotsApplication.getCheckoutFacade().getShippingAddress().toMap());

        api.setAddress(SlotsApplication.getCart().getQuoteId(), params, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement model, Response response) {
                JsonObject jsonObject = model.getAsJsonObject();
                // Shipping is parsed first because parsePaymentMethods reads the shippingMethods
                // list to choose the default.
                if(ResponseHandler.isSuccessResponse(jsonObject)){
                    parseShippingMethods(jsonObject);
                    parsePaymentMethods(jsonObject);
                }
                NavigationActivity.getInstance().dismissProgressDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                UIUtils.makeToast(getActivity(), "Unable to set shipping and billing address. Please try again.");
                NavigationActivity.getInstance().dismissProgressDialog();
                error.printStackTrace();
                AppLog.e("SET_ADDRESSES_ERROR", error.getMessage());
            }
        });
    }

    private void parseShippingMethods(JsonObject jsonObject){
        JsonArray shippingJsonArray = jsonObject.getAsJsonObject("data").getAsJsonArray("shipping_methods");
        // The list is replaced even when the array is missing, so the size check in
        // parsePaymentMethods sees an empty list rather than null.
        shippingMethods = new ArrayList<>();
        if(shippingJsonArray != null) {
            for (int i = 0; i < shippingJsonArray.size(); i++){
                ShippingMethod shippingMethod = new ShippingMethod();
                shippingMethod.fromJson(shippingJsonArray.get(i).getAsJsonObject());
                shippingMethods.add(shippingMethod);
            }

            // The adapter and click handler are attached only when the array exists; otherwise the
            // list keeps its empty view.
            initShippingMethods();
        }
    }

    private void parsePaymentMethods(JsonObject jsonObject){
        JsonArray paymentJsonArray = jsonObject.getAsJsonObject("data").getAsJsonArray("payment_methods");
        paymentMethods = new ArrayList<>();
        if(paymentJsonArray != null) {
            for (int i = 0; i < paymentJsonArray.size(); i++){
                PaymentMethod paymentMethod = new PaymentMethod();
                paymentMethod.fromJson(paymentJsonArray.get(i).getAsJsonObject());
                paymentMethods.add(paymentMethod);
            }
            // The default shipping method is set only here, so it needs both a payment_methods
            // array in the response and at least one shipping method. For example, a cart total of
            // 5000 with a first shipping price of 1500 shows 6500.
            if(shippingMethods.size() > 0) {//set default shipping method for checkout facade
                SlotsApplication.getCheckoutFacade().setShippingMethod(shippingMethods.get(0));
                grandTotalTv.setText(StringUtils.toCurrency(SlotsApplication.getCheckoutFacade().getCart().getTotalPrice() +
                        SlotsApplication.getCheckoutFacade().getShippingMethod().getPrice()));
            }
            initPaymentMethods();
        }
    }

    private void initShippingMethods(){
        final ShippingMethodAdapter shippingMethodAdapter = new ShippingMethodAdapter(getActivity(), R.layout.shipping_item, shippingMethods);
        shippingListView.setAdapter(shippingMethodAdapter);
        shippingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unchecking the previous button keeps at most one shipping row visibly selected.
                if(lastShippingSelectedRadioButton != null) lastShippingSelectedRadioButton.setChecked(false);
                // This relies on the adapter tagging each row with its ShippingMethod.
                ShippingMethod shippingMethod = (ShippingMethod)view.getTag();
                SlotsApplication.getCheckoutFacade().setShippingMethod(shippingMethod);
                // The total is recomputed from the cart on each tap rather than adjusted. On a
                // 5000 cart, switching from a 1500 method to a 2000 method shows 7000, not 8500.
                grandTotalTv.setText(StringUtils.toCurrency(SlotsApplication.getCheckoutFacade().getCart().getTotalPrice() +
                        shippingMethod.getPrice()));
                lastShippingSelectedRadioButton = (RadioButton) view.findViewById(R.id.checkbox);
                lastShippingSelectedRadioButton.setChecked(true);
            }
        });
    }

    private void initPaymentMethods(){
        paymentMethodAdapter = new PaymentMethodAdapter(getActivity(), R.layout.payment_method_item, paymentMethods);
        paymentListView.setAdapter(paymentMethodAdapter);
        paymentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The payment choice does not change the grand total; only the facade and the
                // radio buttons are updated.
                if(lastSelectedRadioButton != null) lastSelectedRadioButton.setChecked(false);
                // The row tag must hold the PaymentMethod that the adapter bound to the row.
                SlotsApplication.getCheckoutFacade().setPaymentMethod((PaymentMethod)view.getTag());
                lastSelectedRadioButton = (RadioButton) view.findViewById(R.id.checkbox);
                lastSelectedRadioButton.setChecked(true);
            }
        });
    }
}
