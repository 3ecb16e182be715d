/*
 * Shows the products of one catalog category in a grid. The category name and id come from the
 * arguments, or keep the field defaults when there are none. On the first view creation, the
 * products are fetched from the server when online, and later view creations reuse the list
 * already held. Each item of the reply's data array becomes a Product, and any that fail to parse
 * are skipped. The list then goes to a GridViewAdapter whose click listener is this fragment.
 */
package ng.slots.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import ng.slots.android.R;
import ng.slots.android.SlotsApplication;
import ng.slots.android.activities.NavigationActivity;
import ng.slots.android.adapters.GridViewAdapter;
import ng.slots.android.models.orm.Product;
import ng.slots.android.utils.AppLog;
import ng.slots.android.utils.ConnectionUtil;
import ng.slots.android.utils.ResponseHandler;
import ng.slots.android.utils.UIUtils;
import ng.slots.android.webservices.CatalogCategoryApi;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CategoryFragment extends BaseFragment {

    public static final String CATEGORY_NAME = "category_name";
    public static final String CATEGORY_ID = "category_id";
    /**
     * These defaults apply only with no arguments at all. If arguments lack a key,
     * Bundle.getString returns null and replaces the default.
     */
    private String categoryName = "Category Products";
    private String categoryId = "15";
    private GridView gridView;
    private List<Product> products;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if(arguments != null) {
            categoryName = arguments.getString(CATEGORY_NAME);
            categoryId = arguments.getString(CATEGORY_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        gridView = (GridView) view.findViewById(R.id.grid_view);
        // The GridView shows this empty view while it has no adapter or the adapter is empty.
        gridView.setEmptyView(view.findViewById(R.id.empty));
        TextView categoryTv = (TextView) view.findViewById(R.id.category_name);
        categoryTv.setText(categoryName);

        // A null list means no fetch has filled it on this instance yet. When the view is rebuilt
        // after returning from the back stack, the kept list is shown without a new request. When
        // offline, the alert shows and the grid stays empty.
        if(products == null) {
            if (ConnectionUtil.isConnected(getActivity())) fetchCategoryProducts();
            else UIUtils.noInternetAlert(getActivity());
        }else initProducts();

        return view;
    }

    private void fetchCategoryProducts() {
        NavigationActivity.getInstance().showProgressDialog();
        CatalogCategoryApi api = SlotsApplication.getWebServiceInstance(CatalogCategoryApi.class);
        api.getCategoryProducts(categoryId, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement model, Response response) {
                JsonObject jsonObject = model.getAsJsonObject();
                // A reply that is not a success leaves products null, so the next view creation
                // fetches again.
                if (ResponseHandler.isSuccessResponse(jsonObject)) {
                    parseCategoryProducts(jsonObject);
                }
                NavigationActivity.getInstance().dismissProgressDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                NavigationActivity.getInstance().dismissProgressDialog();
                error.printStackTrace();
                AppLog.e("LATEST_PRODUCTS_ERROR", error.getMessage());
                UIUtils.makeToast(getActivity(), "Unable to load category products");
            }
        });
    }

    private void parseCategoryProducts(JsonObject jsonObject) {
        JsonArray productsJson = jsonObject.getAsJsonArray("data");
        // The list is replaced before the null check. A reply with no data array therefore leaves
        // products empty rather than null, and the grid is not updated until the next view
        // creation.
        products = new ArrayList<>();

        if (productsJson != null) {

            // Each item is parsed on its own, so one bad item is logged and skipped. Five items
            // with one failing give a grid of four.
            for (int i=0;i < productsJson.size();i++) {
                try {
                    Product product = new Product();
                    product.fromJson(productsJson.get(i).getAsJsonObject());
                    products.add(product);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AppLog.e("LATEST_PRODUCTS_ERR", ex.getMessage());
                }
            }
            initProducts();
        }
    }

    private void initProducts() {
        // The adapter gets 0 as its resource id. Setting this fragment as its listener routes grid
        // clicks to the BaseFragment handlers.
        GridViewAdapter adapter = new GridViewAdapter(getActivity(), 0, products);
        adapter.setListener(this);
        gridView.setAdapter(adapter);
    }

}
