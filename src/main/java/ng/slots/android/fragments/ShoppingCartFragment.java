/*
 * Shows the items of the app-wide cart with its total, and lets the user change quantities, delete
 * items or start checkout. If the cart is empty when the view is created, the summary is hidden
 * and no adapter is built. Otherwise the adapter receives this fragment through
 * setShoppingCartFragment. updateCartItem and deleteProductFromCart send a change to the server
 * and pass a successful response to updateCartView. That method replaces the global cart, updates
 * the cart badge and total, and refreshes the list. Checkout installs a fresh checkout facade for
 * the current cart and opens address selection.
 */
package ng.slots.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;

import java.util.ArrayList;
import java.util.HashMap;

import ng.slots.android.R;
import ng.slots.android.SlotsApplication;
import ng.slots.android.activities.NavigationActivity;
import ng.slots.android.adapters.CartItemAdapter;
import ng.slots.android.facades.CheckoutFacade;
import ng.slots.android.models.orm.Cart;
import ng.slots.android.models.orm.Product;
import ng.slots.android.utils.AppLog;
import ng.slots.android.utils.ResponseHandler;
import ng.slots.android.utils.StringUtils;
import ng.slots.android.utils.UIUtils;
import ng.slots.android.webservices.CartApi;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShoppingCartFragment extends Fragment {

    /**
     * Null when the screen opened with an empty cart, in which case refreshCart does nothing.
     */
    CartItemAdapter cartItemAdapter;
    /**
     * Also null when the cart was empty on open, which is why updateCartView checks it before
     * writing the total.
     */
    TextView totalPriceTv;
    Button checkOutBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopping_cart, container, false);
        TextView headerTv = (TextView)view.findViewById(R.id.shopping_cart_header);
        Button continueBtn = (Button)view.findViewById(R.id.continue_shopping);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue shopping simply returns to the previous screen.
                getActivity().onBackPressed();
            }
        });
        ListView listView = (ListView)view.findViewById(R.id.cart_items);
        listView.setEmptyView(view.findViewById(R.id.empty));
        View cartSummary = view.findViewById(R.id.cart_summary);
        // The empty check runs only when the view is created; later changes reach the layout
        // through updateCartView.
        if(isCartEmpty()){
            headerTv.setText(getString(R.string.empty_cart_header));
            cartSummary.setVisibility(View.GONE);
        }else {
            cartSummary.setVisibility(View.VISIBLE);
            cartItemAdapter = new CartItemAdapter(getActivity(), 0, SlotsApplication.getCart().getItems());
            cartItemAdapter.setShoppingCartFragment(this);
            listView.setAdapter(cartItemAdapter);
            totalPriceTv = (TextView) view.findViewById(R.id.cart_total_price);
            totalPriceTv.setText(StringUtils.toCurrency(SlotsApplication.getCart().getTotalPrice()));
            checkOutBtn = (Button) view.findViewById(R.id.checkout);
            checkOutBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new facade is created on every click, so shipping or payment choices from
                    // an earlier checkout are not carried over.
                    CheckoutFacade checkoutFacade = new CheckoutFacade(getActivity());
                    checkoutFacade.setCart(SlotsApplication.getCart());
                    SlotsApplication.setCheckoutFacade(checkoutFacade);
                    logCheckoutEvent();
                    NavigationActivity.getInstance().switchFragmentTo(new SelectAddressFragment(), SelectAddressFragment.class.getSimpleName());
                }
            });
        }
        return view;
    }

    private void logCheckoutEvent(){
        try{
            HashMap<String, Object> map = new HashMap<>();
            // An exception while collecting these values, such as from a null cart or user, is
            // reported to Mint and caught, so checkout still opens address selection.
            map.put("cartId", SlotsApplication.getCart().getQuoteId());
            map.put("totalPrice", SlotsApplication.getCart().getTotalPrice());
            map.put("itemsCount", SlotsApplication.getCart().getItemsCount());
            map.put("itemsQuantity", SlotsApplication.getCart().getItemsQuantity());
            map.put("userEmail", SlotsApplication.getCurrentUser().getEmail());
            Mint.logEvent("checkout", MintLogLevel.Info, map);
        }catch(Exception ex){
            ex.printStackTrace();
            Mint.logException(ex);
        }
    }

    private void refreshCart() {
        // Empties the adapter and refills it from the global cart, which updateCartView has just
        // replaced.
        if(cartItemAdapter != null){
            cartItemAdapter.clear();
            cartItemAdapter.addAll(new ArrayList());
            cartItemAdapter.notifyDataSetChanged();
            cartItemAdapter.addAll(SlotsApplication.getCart().getItems());
            cartItemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void deleteProductFromCart(int productId){
        try {
            NavigationActivity.getInstance().showProgressDialog();
            CartApi api = SlotsApplication.getWebServiceInstance(CartApi.class);
            // The callbacks run after the request. The surrounding try only catches exceptions
            // raised while starting the request, such as from a null cart.
            api.deleteItem(SlotsApplication.getCart().getQuoteId(), productId, new Callback<JsonElement>() {
                @Override
                public void success(JsonElement model, Response response) {
                    JsonObject jsonObject = model.getAsJsonObject();
                    if (ResponseHandler.isSuccessResponse(jsonObject)) {
                        updateCartView(jsonObject);
                    }
                    NavigationActivity.getInstance().dismissProgressDialog();
                }

                @Override
                public void failure(RetrofitError error) {
                    UIUtils.makeToast(getActivity(), "Unable to delete product from cart.");
                    NavigationActivity.getInstance().dismissProgressDialog();
                    error.printStackTrace();
                    AppLog.e("DELETE_CART_ITEM_ERROR", error.getMessage());
                }
            });
        }catch (Exception ex){
            AppLog.e("DELETE_CART_ITEM_ERROR", ex.getMessage());
            ex.printStackTrace();
            UIUtils.makeToast(getActivity(), "Unable to update  product in cart.");
        }

    }

    public boolean isCartEmpty(){
        // True when there is no cart at all or its item list is empty. A non-null cart must have a
        // non-null item list.
        return (SlotsApplication.getCart() == null || SlotsApplication.getCart().getItems().isEmpty());
    }

    public void updateCartItem(Product product, int qty){
        try {
            NavigationActivity.getInstance().showProgressDialog();
            CartApi api = SlotsApplication.getWebServiceInstance(CartApi.class);
            HashMap<String, Object> params = new HashMap<>();
            params.put("product_id", product.getProductId());
            // The qty is sent exactly as passed in; this method does not add it to the current
            // quantity.
            params.put("qty", qty);

            api.updateCart(SlotsApplication.getCart().getQuoteId(), params, new Callback<JsonElement>() {
                @Override
                public void success(JsonElement model, Response response) {
                    JsonObject jsonObject = model.getAsJsonObject();
                    if (ResponseHandler.isSuccessResponse(jsonObject)) {
                        updateCartView(jsonObject);
                    }
                    NavigationActivity.getInstance().dismissProgressDialog();
                }

                @Override
                public void failure(RetrofitError error) {
                    UIUtils.makeToast(getActivity(), "Unable to update  product in cart.");
                    NavigationActivity.getInstance().dismissProgressDialog();
                    error.printStackTrace();
                    AppLog.e("UPDATE_CART_ITEM_ERROR", error.getMessage());
                }
            });
        }catch (Exception ex){
            AppLog.e("UPDATE_CART_ITEM_ERROR", ex.getMessage());
            ex.printStackTrace();
            UIUtils.makeToast(getActivity(), "Unable to update  product in cart.");
        }

    }

    private void updateCartView(JsonObject jsonObject){
        Cart cart = new Cart();
        // The data object from the response becomes the new app-wide cart, replacing the old one
        // entirely rather than merging into it.
        cart.fromJson(jsonObject.get("data").getAsJsonObject());
        SlotsApplication.setCart(cart);
        // The total unit count picks the branch. A cart holding 2 units sets the badge to 2, while
        // 0 units clears the cart and switches the screen to its empty layout.
        if(cart.getItemsQuantity() > 0) {
            NavigationActivity.getInstance().setCartCount(cart.getItemsQuantity());
            if(totalPriceTv != null) totalPriceTv.setText(StringUtils.toCurrency(SlotsApplication.getCart().getTotalPrice()));
        }else{
            NavigationActivity.getInstance().clearCart();
            // As for a cart that is empty when the screen opens.
            ((TextView) getView().findViewById(R.id.shopping_cart_header)).setText(getString(R.string.empty_cart_header));
            getView().findViewById(R.id.cart_summary).setVisibility(View.GONE);
        }
        // Runs in both branches, so the list always ends up showing the new cart's items.
        refreshCart();
    }
}
