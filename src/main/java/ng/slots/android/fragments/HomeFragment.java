/*
 * Builds the home screen from two pieces of data cached on the NavigationActivity instance: a
 * product list shown in a grid and a banners JSON shown as an auto-cycling slider.
 * onActivityCreated checks each cache. A filled cache is rendered at once. An empty one is fetched
 * from the web service and, on a success response, stored on the activity and then rendered, so
 * later visits reuse the first fetch. Products are fetched only when a connection is reported,
 * while banners are fetched without that check, and each fetch dismisses the progress dialog in
 * both its callbacks.
 */
package ng.slots.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import ng.slots.android.R;
import ng.slots.android.SlotsApplication;
import ng.slots.android.activities.NavigationActivity;
import ng.slots.android.adapters.GridViewAdapter;
import ng.slots.android.models.orm.Product;
import ng.slots.android.utils.AppLog;
import ng.slots.android.utils.ConnectionUtil;
import ng.slots.android.utils.ResponseHandler;
import ng.slots.android.utils.UIUtils;
import ng.slots.android.webservices.BannersApi;
import ng.slots.android.webservices.ProductsApi;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeFragment extends BaseFragment {

    /**
     * Assigned only in setupSlider, so it stays null when banners never load; onDestroy checks for
     * that.
     */
    private SliderLayout slider;
    private GridView gridView;

    public HomeFragment() {
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looked up first because initProducts writes to it, whether it is called here or later
        // from the products callback; getView() is the layout returned by onCreateView.
        gridView = (GridView) getView().findViewById(R.id.grid_view);
        // Null means no products response has been parsed yet; an empty list counts as loaded and
        // is shown without a new request.
        if (NavigationActivity.getInstance().getProducts() == null) {
            if (ConnectionUtil.isConnected(getActivity())) {
                fetchLatestProducts();
            } else {
                // Products stay null here, so the fetch is tried again the next time
                // onActivityCreated runs.
                UIUtils.noInternetAlert(getActivity());
            }
        } else {
            initProducts();
        }

        // Unlike products, banners are requested with no connection check; an offline request ends
        // in the failure callback, which only logs.
        if (NavigationActivity.getInstance().getSlidersJson() == null) {
            fetchBanners();
        } else {
            setupSlider(NavigationActivity.getInstance().getSlidersJson());
        }
    }

    /**
     * Turns each element of the response's "data" array into one slide with the "banner_url" image
     * and an optional "title" caption, then sets the transition, indicator and timing. Any
     * exception, such as a missing "data" array or "banner_url", stops the loop, shows a toast and
     * logs; slides added before it stay in the slider.
     */
    private void setupSlider(JsonObject jsonObject) {
        try {
            slider = (SliderLayout) getView().findViewById(R.id.slider);
            JsonArray sliders = jsonObject.getAsJsonArray("data");
            for (int i = 0; i < sliders.size(); i++) {
                final JsonObject sliderJson = sliders.get(i).getAsJsonObject();
                // Stays null when "title" is absent or JSON null, so the slide shows no caption.
                String extra = null;
                if (sliderJson.get("title") != null && !sliderJson.get("title").isJsonNull()) {
                    extra = sliderJson.get("title").getAsString();
                }
                TextSliderView textSliderView = new TextSliderView(getActivity());
                textSliderView.description(extra).image(sliderJson.get("banner_url").getAsString()).setScaleType(BaseSliderView.ScaleType.Fit);
                textSliderView.bundle(new Bundle());
                textSliderView.getBundle().putString("extra", extra);
                textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                    @Override
                    public void onSliderClick(BaseSliderView baseSliderView) {
                        // Read when clicked, not when built: "category" opens the category page
                        // with the title and target_id, "product" opens a Product carrying only
                        // target_id as its id, and any other type does nothing.
                        if (sliderJson.get("type").getAsString().equals("category")) {
                            NavigationActivity.getInstance().gotoCategoryPage(sliderJson.get("title").getAsString(),
                                    sliderJson.get("target_id").getAsInt());
                        } else if (sliderJson.get("type").getAsString().equals("product")) {
                            Product product = new Product();
                            product.setProductId(sliderJson.get("target_id").getAsInt());
                            NavigationActivity.getInstance().viewProduct(product, true);
                        }
                    }
                });
                slider.addSlider(textSliderView);
            }

            // Applied after all slides are added; the duration 10000 is in milliseconds, so each
            // slide stays about 10 seconds before the slider moves on.
            slider.setPresetTransformer(SliderLayout.Transformer.Accordion);
            slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            slider.setCustomAnimation(new DescriptionAnimation());
            slider.setDuration(10000);
        } catch (Exception ex) {
            UIUtils.makeToast(getActivity(), "Unable to load slider images");
            ex.printStackTrace();
            AppLog.e(HomeFragment.class.getSimpleName(), ex.getMessage());
        }
    }

    /**
     * Only a success response reaches parseLatestProducts, so any other response leaves the cache
     * null and the grid without an adapter until a later visit fetches again.
     */
    private void fetchLatestProducts() {
        NavigationActivity.getInstance().showProgressDialog();
        ProductsApi api = SlotsApplication.getWebServiceInstance(ProductsApi.class);
        api.getLatest(new Callback<JsonElement>() {
            @Override
            public void success(JsonElement model, Response response) {
                JsonObject jsonObject = model.getAsJsonObject();
                if (ResponseHandler.isSuccessResponse(jsonObject)) {
                    parseLatestProducts(jsonObject);
                }
                NavigationActivity.getInstance().dismissProgressDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                NavigationActivity.getInstance().dismissProgressDialog();
                error.printStackTrace();
                AppLog.e("LATEST_PRODUCTS_ERROR", error.getMessage());
            }
        });
    }

    /**
     * Uses the same progress-dialog handling as fetchLatestProducts; a failure is only logged,
     * leaving the slider with no slides.
     */
    private void fetchBanners() {
        NavigationActivity.getInstance().showProgressDialog();
        BannersApi api = SlotsApplication.getWebServiceInstance(BannersApi.class);
        api.getBanners(new Callback<JsonElement>() {
            @Override
            public void success(JsonElement model, Response response) {
                JsonObject jsonObject = model.getAsJsonObject();
                // Only a success response is cached, so a later visit fetches again after an
                // error.
                if (ResponseHandler.isSuccessResponse(jsonObject)) {
                    NavigationActivity.getInstance().setSlidersJson(jsonObject);
                    // Caching comes first, so if setupSlider fails partway the stored JSON is
                    // still there on the next visit, which renders it again without a request.
                    setupSlider(jsonObject);
                }
                NavigationActivity.getInstance().dismissProgressDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                NavigationActivity.getInstance().dismissProgressDialog();
                error.printStackTrace();
                AppLog.e("BANNERS_ERROR", error.getMessage());
            }
        });
    }

    /**
     * Entries that fail to parse are logged and skipped, so the grid can hold fewer items than the
     * response. The list is cached even when empty, which stops onActivityCreated from fetching
     * again. A response with no "data" array leaves the cache null.
     */
    private void parseLatestProducts(JsonObject jsonObject) {
        if (!jsonObject.has("data") || !jsonObject.get("data").isJsonArray()) return;
        JsonArray productsJson = jsonObject.getAsJsonArray("data");
        ArrayList<Product> products = new ArrayList<>();
        for (int i = 0; i < productsJson.size(); i++) {
            try {
                Product product = new Product();
                product.fromJson(productsJson.get(i).getAsJsonObject());
                products.add(product);
            } catch (Exception ex) {
                ex.printStackTrace();
                AppLog.e("LATEST_PRODUCTS_ERR", ex.getMessage());
            }
        }
        // Stored before initProducts, which reads the list back from the activity rather than
        // taking it as an argument.
        NavigationActivity.getInstance().setProducts(products);
        initProducts();
    }

    /**
     * Builds a new GridViewAdapter over the activity's cached list each time and sets this
     * fragment as its listener; gridView must already be found, which onActivityCreated does
     * before either path calls this.
     */
    private void initProducts() {
        GridViewAdapter adapter = new GridViewAdapter(getActivity(), 0,
                NavigationActivity.getInstance().getProducts());
        adapter.setListener(this);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                UIUtils.makeToast(getActivity(), "Clicked");
            }
        });
    }

    /**
     * Stops the slider's auto cycling; the null check covers the case where no banners were ever
     * rendered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (slider != null)
            slider.stopAutoCycle();
    }
}
