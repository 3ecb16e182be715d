/*
 * Shows one product's name, price, descriptions and image with an add-to-cart button. onCreate
 * copies the arguments into fields. onCreateView binds the views and then either renders those
 * fields through initUI or, when IS_PUSH is set, requests the product by productId and renders
 * after the response overwrites the fields. The fields are shared by initUI, the request callback
 * and the add-to-cart listener, and a failed request disables the button.
 */
package ng.slots.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.splunk.mint.Mint;
import com.squareup.picasso.Picasso;

import ng.slots.android.R;
import ng.slots.android.SlotsApplication;
import ng.slots.android.activities.NavigationActivity;
import ng.slots.android.models.orm.Product;
import ng.slots.android.utils.AppLog;
import ng.slots.android.utils.ResponseHandler;
import ng.slots.android.utils.StringUtils;
import ng.slots.android.utils.UIUtils;
import ng.slots.android.webservices.ProductsApi;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProductFragment extends Fragment {

    /**
     * Argument keys read in onCreate; a missing key gives 0 for the id and prices, false for
     * IS_PUSH and null for the strings, as Bundle does.
     */
    public static final String PRODUCT_ID = "product_id";
    public static final String PRODUCT_NAME = "product_name";
    public static final String PRODUCT_DESC = "product_desc";
    public static final String PRODUCT_SHORT_DESC = "product_short_desc";
    public static final String PRODUCT_PRICE = "product_price";
    public static final String PRODUCT_IMAGE_URL = "product_image_url";
    public static final String SPECIAL_PRICE = "special_price";
    public static final String IS_PUSH = "is_push";
    private TextView productNameView, descriptionView, shortDescriptionView, priceView;
    private Button addToCartBtn;
    private ImageView imageView;
    private double productPrice;
    /**
     * When above zero it replaces productPrice in the displayed price; zero or below shows
     * productPrice.
     */
    private double specialPrice;
    private String productImageUrl;
    private String productName;
    private String productDescription;
    private String productShortDescription;
    /**
     * True sends onCreateView to fetchProduct instead of rendering the argument values.
     */
    private boolean isPush;
    private int productId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments every field keeps its default, so isPush is false and initUI runs with
        // null texts and a zero price.
        if (args != null) {
            productId = args.getInt(PRODUCT_ID);
            productName = args.getString(PRODUCT_NAME);
            productDescription = args.getString(PRODUCT_DESC);
            productShortDescription = args.getString(PRODUCT_SHORT_DESC);
            productPrice = args.getDouble(PRODUCT_PRICE);
            productImageUrl = args.getString(PRODUCT_IMAGE_URL);
            specialPrice = args.getDouble(SPECIAL_PRICE);
            isPush = args.getBoolean(IS_PUSH);
        }
    }

    /**
     * Loads the product details from the server by its id.
     */
    private void fetchProduct() {
        NavigationActivity.getInstance().showProgressDialog();
        ProductsApi api = SlotsApplication.getWebServiceInstance(ProductsApi.class);
        api.getDetail(productId, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement model, Response response) {
                // On success the fetched values replace the fields and initUI redraws the screen.
                // Otherwise, or on any exception, which is logged to Mint, add-to-cart is disabled
                // as after a network failure.
                try {
                    JsonObject jsonObject = model.getAsJsonObject();
                    if (ResponseHandler.isSuccessResponse(jsonObject)) {
                        Product product = new Product();
                        // The product must sit under "data" as an object; otherwise the exception
                        // goes to the catch below.
                        product.fromJson(jsonObject.get("data").getAsJsonObject());
                        productName = product.getName();
                        productDescription = product.getDescription();
                        productShortDescription = product.getShortDescription();
                        productPrice = product.getPrice();
                        specialPrice = product.getSpecialPrice();
                        productImageUrl = product.getImageUrl();
                        initUI();
                    } else {
                        addToCartBtn.setEnabled(false);
                        UIUtils.makeToast(getActivity(), "Unable to load product");
                    }
                    // Dismissed on both branches; the catch dismisses it as well because an
                    // exception skips this line.
                    NavigationActivity.getInstance().dismissProgressDialog();
                } catch (Exception ex) {
                    addToCartBtn.setEnabled(false);
                    UIUtils.makeToast(getActivity(), "Unable to load product");
                    NavigationActivity.getInstance().dismissProgressDialog();
                    ex.printStackTrace();
                    Mint.logException(ex);
                    AppLog.e(ProductFragment.class.getSimpleName(), ex.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Disables add-to-cart and shows the same toast as a non-success response, so both
                // paths leave the screen in one state.
                if (addToCartBtn != null)
                    addToCartBtn.setEnabled(false);
                NavigationActivity.getInstance().dismissProgressDialog();
                error.printStackTrace();
                AppLog.e("PRODUCTS_DETAIL_ERROR", error.getMessage());
                UIUtils.makeToast(getActivity(), "Unable to load product");
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product, container, false);
        productNameView = (TextView) view.findViewById(R.id.product_name);
        descriptionView = (TextView) view.findViewById(R.id.product_description);
        shortDescriptionView = (TextView) view.findViewById(R.id.product_short_description);
        priceView = (TextView) view.findViewById(R.id.product_price);
        imageView = (ImageView) view.findViewById(R.id.product_image);
        addToCartBtn = (Button) view.findViewById(R.id.add_to_cart);
        addToCartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always adds quantity 1; productId and productName are read at click time, so
                // after a fetch the fetched name is used.
                NavigationActivity.getInstance().addToCart(productId, productName, 1);
            }
        });
        // Runs after every view and the listener are bound, because both initUI and the fetch
        // callbacks write to them.
        if (!isPush)
            initUI();
        else
            fetchProduct();
        return view;
    }

    private void initUI() {
        productNameView.setText(productName);
        // For example, a price of 5000 with a special price of 4500 shows 4500; with a special
        // price of 0 it shows 5000.
        double displayPrice = specialPrice > 0 ? specialPrice : productPrice;
        priceView.setText(StringUtils.toCurrency(displayPrice));
        descriptionView.setText(Html.fromHtml(productDescription));
        shortDescriptionView.setText(Html.fromHtml(productShortDescription));
        // A null URL skips the load, so the image view keeps whatever the layout gives it.
        if (productImageUrl != null)
            Picasso.with(getActivity()).load(productImageUrl).into(imageView);
    }

}
