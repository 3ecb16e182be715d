/*
 * Shows search results for the query passed in the arguments, in a grid that reuses the category
 * layout with a "Search Results | query" header and an empty view. Results are held in this
 * fragment's own products field, so a new view for the same fragment instance redraws them without
 * a request. A request is made only when products is null and a connection is reported, and only a
 * success response is parsed.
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
import ng.slots.android.webservices.ProductsApi;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchFragment extends BaseFragment {
    public static final String SEARCH_QUERY = "search_query";

    private String searchQuery = "";
    private GridView gridView;
    /**
     * Null until a success response is parsed, and it stays null after a failure or a non-success
     * response, so the next onCreateView requests again.
     */
    private List<Product> products;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            searchQuery = arguments.getString(SEARCH_QUERY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        gridView = (GridView) view.findViewById(R.id.grid_view);
        // GridView shows the empty view when its adapter has no items, so a search with zero
        // parsed products shows it.
        gridView.setEmptyView(view.findViewById(R.id.empty));
        TextView headerTv = (TextView) view.findViewById(R.id.category_name);
        // For example, the query "shoes" gives "Search Results | shoes".
        headerTv.setText("Search Results | " + searchQuery);
        if (products == null) {
            if (ConnectionUtil.isConnected(getActivity())) {
                fetchSearchResults();
            } else {
                UIUtils.noInternetAlert(getActivity());
            }
        } else {
            initProducts();
        }
        return view;
    }

    private void fetchSearchResults() {
        NavigationActivity.getInstance().showProgressDialog();
        ProductsApi api = SlotsApplication.getWebServiceInstance(ProductsApi.class);
        api.search(searchQuery, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement model, Response response) {
                JsonObject jsonObject = model.getAsJsonObject();
                if (ResponseHandler.isSuccessResponse(jsonObject)) {
                    parseSearchResults(jsonObject);
                }
                NavigationActivity.getInstance().dismissProgressDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                NavigationActivity.getInstance().dismissProgressDialog();
                error.printStackTrace();
                AppLog.e("SEARCH_RESULTS_ERROR", error.getMessage());
            }
        });
    }

    private void parseSearchResults(JsonObject jsonObject) {
        // Gson returns null for a missing "data" member; then products becomes an empty list but
        // no adapter is set, and a later onCreateView shows that empty list without a new request.
        JsonArray productsJson = jsonObject.getAsJsonArray("data");
        products = new ArrayList<>();
        if (productsJson != null) {
            for (int i = 0; i < productsJson.size(); i++) {
                // An entry that fails to parse is logged and skipped, so the grid can hold fewer
                // results than the response.
                try {
                    Product product = new Product();
                    product.fromJson(productsJson.get(i).getAsJsonObject());
                    products.add(product);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AppLog.e("SEARCH_RESULTS_ERR", ex.getMessage());
                }
            }
            initProducts();
        }
    }

    /**
     * Builds a new adapter over the field each time, with this fragment as its listener; gridView
     * must be bound first, which onCreateView does.
     */
    private void initProducts() {
        GridViewAdapter adapter = new GridViewAdapter(getActivity(), 0, products);
        adapter.setListener(this);
        gridView.setAdapter(adapter);
    }
}
