/*
 * Hosts the shop's main screen: a toolbar with search, cart badge and account/logout items, a
 * navigation drawer of categories loaded from the server, and a content frame whose fragments the
 * navigation methods swap. On create it starts crash reporting and push registration, shows the
 * home fragment, syncs the cart for a logged-in user and loads the category tree, then opens a
 * product or category when the launching intent carries type, entity_id and title extras. The
 * navigation methods share currentFragment, a key made of a fragment class name plus a suffix, so
 * a request for the screen already shown is ignored. Cart calls go through CartApi and feed the
 * count into the menu badge, which needs onCreateOptionsMenu to have stored the menu first. A
 * static instance lets other classes reach the activity, and a pending product remembers what a
 * logged-out user tried to add so addPendingProduct can add it later.
 */
package ng.slots.android.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.mikepenz.iconics.typeface.FontAwesome;
import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ng.slots.android.R;
import ng.slots.android.SlotsApplication;
import ng.slots.android.adapters.CustomExpandableListAdapter;
import ng.slots.android.fragments.CategoryFragment;
import ng.slots.android.fragments.HomeFragment;
import ng.slots.android.fragments.OrderSuccessFragment;
import ng.slots.android.fragments.PaymentFailureFragment;
import ng.slots.android.fragments.PaymentPendingFragment;
import ng.slots.android.fragments.PaymentSuccessFragment;
import ng.slots.android.fragments.ProductFragment;
import ng.slots.android.fragments.SearchFragment;
import ng.slots.android.fragments.ShoppingCartFragment;
import ng.slots.android.fragments.WebviewFragment;
import ng.slots.android.models.orm.Cart;
import ng.slots.android.models.orm.Category;
import ng.slots.android.models.orm.Product;
import ng.slots.android.models.orm.User;
import ng.slots.android.services.RegistrationIntentService;
import ng.slots.android.utils.AppLog;
import ng.slots.android.utils.ConnectionUtil;
import ng.slots.android.utils.ResponseHandler;
import ng.slots.android.utils.UIUtils;
import ng.slots.android.webservices.CartApi;
import ng.slots.android.webservices.CatalogCategoryApi;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Handles both drawer click callbacks itself; each callback reads the clicked view's tag as the
 * Category to open.
 */
@SuppressLint("NewApi")
public class NavigationActivity extends BaseActivity implements
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
	/**
	 * Found in onCreate and looked up again by getDrawerLayout if it is still null.
	 */
	DrawerLayout drawerLayout;
	/**
	 * Parallel to childItem: entry i of childItem holds the subcategories of groupItem entry i.
	 * parseCategoryTree only appends to both lists and never clears them.
	 */
	ArrayList<Category> groupItem = new ArrayList<Category>();
	ArrayList<ArrayList<Category>> childItem = new ArrayList<ArrayList<Category>>();

	private static final String CALL_TO_ORDER_NUMBER = "015550100";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final String TAG = NavigationActivity.class.getSimpleName();
	ActionBarDrawerToggle actionBarDrawerToggle;
	private FragmentManager fragmentManager;
	private ProgressDialog progressDialog;
	private CustomExpandableListAdapter adapter;
	/**
	 * Number of requests that called showProgressDialog and have not yet called
	 * dismissProgressDialog; the dialog closes only when this returns to zero.
	 */
	private int webServiceCallInProgress = 0;
	/**
	 * Set in onCreate and returned by getInstance; holds the most recently created activity.
	 */
	private static NavigationActivity instance;
	private int cartCount = 0;
	/**
	 * Key of the screen on show, compared by every navigation method; the empty string means no
	 * known screen, so the next request always proceeds.
	 */
	private String currentFragment = "";
	private List<Product> products;
	private Menu menu;
	private MenuItem logoutItem;
	private JsonObject slidersJson;
	/**
	 * Product a logged-out user tried to add; 0 and the empty name mean none is pending.
	 */
	private int pendingProductId = 0;
	private String pendingProductName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starts the crash-reporting session on a separate thread, so onCreate carries on without
		// waiting for it.
		new Thread(new Runnable() {

			@Override
			public void run() {
				//Initialize mint application.
				Mint.initAndStartSession(NavigationActivity.this, "YOUR_MINT_API_KEY");
			}
		}).start();

		// Check device for Play Services APK.
		if (checkPlayServices()) {
			// The registration service starts only when Play Services is available on the device.
			Intent intent = new Intent(this, RegistrationIntentService.class);
			startService(intent);
		}
		if (User.isLoggedIn()){
			User user = SlotsApplication.getCurrentUser();
			UIUtils.makeToast(this,String.format("Welcome %s (%s)",user.getFirstname(),user.getEmail()));
		}
		// Set before the layout is built, so other classes calling getInstance from here on get
		// this activity.
		instance = this;

		progressDialog = new ProgressDialog(this);
		// Not cancelable, so the user cannot dismiss the loading dialog while requests are still
		// counted.
		progressDialog.setCancelable(false);
		setContentView(R.layout.activity_navigation);
		drawerLayout = (DrawerLayout) findViewById(R.id.navigation_drawer);
		fragmentManager = getSupportFragmentManager();
		// The home fragment is added without a back-stack entry, so it is the base screen that
		// Back returns to.
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, new HomeFragment()).commit();
		setUpToolbarAndNavDrawer();

		// When offline, neither the cart nor the categories are loaded, and the drawer list stays
		// empty because initDrawer runs only after a parsed category tree.
		if (ConnectionUtil.isConnected(this)) {
			if (User.isLoggedIn()) {
				syncCart();
			}
			fetchCategories();
		} else {
			UIUtils.noInternetAlert(this);
		}

		// All three extras must be present. For type "product" with entity_id 42, a Product
		// holding only id 42 is opened with isPush true; type "category" opens that category by
		// title and id; "home" or any other type leaves the home fragment.
		if (getIntent().hasExtra("type") && getIntent().hasExtra("entity_id") && getIntent().hasExtra("title")){
			String type = getIntent().getStringExtra("type");
			// getIntExtra gives 0 when the extra is absent or not an int.
			int entityId = getIntent().getIntExtra("entity_id",0);
			String title = getIntent().getStringExtra("title");
			switch (type) {
				case "product":
					Product product = new Product();
					product.setProductId(entityId);
					viewProduct(product, true);
					break;
				case "category":
					gotoCategoryPage(title, entityId);
					break;
				case "home":
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK.
	 * Logs a message if the device is not supported.
	 */
	private boolean checkPlayServices() {
		// Returns false for any result other than SUCCESS, and logs only when the error is not one
		// the user can recover from.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Log.i(TAG, "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	private void setUpToolbarAndNavDrawer() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(Color.WHITE);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true);
		// Binds the toolbar's navigation icon to the drawer; app_name serves as both the open and
		// the close description.
		actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
				toolbar, R.string.app_name, R.string.app_name);
		drawerLayout.setDrawerListener(actionBarDrawerToggle);

		drawerLayout.findViewById(R.id.call_to_order).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// ACTION_CALL places the call directly instead of opening the dialer,
						// which Android allows only with the CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL);
						intent.setData(Uri.parse(String.format("tel:%s",
								CALL_TO_ORDER_NUMBER)));
						startActivity(intent);
					}
				});

		toolbar.findViewById(R.id.logo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goHome();
			}
		});

		getSupportActionBar().setTitle("");
		setUserInDrawer();

		// Called after the listener is attached, so the toolbar icon matches the drawer's current
		// open or closed state.
		actionBarDrawerToggle.syncState();
	}

	/**
	 * Called from setup, onResume and logout; shows the current user's first name, or "Guest" when
	 * no user is set. Does nothing before the layout is inflated.
	 */
	public void setUserInDrawer() {
		if (drawerLayout != null) {
			TextView welcomeTv = (TextView) drawerLayout
					.findViewById(R.id.welcome_text);
            if (SlotsApplication.getCurrentUser() != null){
				welcomeTv.setText("Welcome \n"
						+ SlotsApplication.getCurrentUser().getFirstname());
			}
            else {
				welcomeTv.setText("Welcome \n" + "Guest");
			}
		}
	}

	private void fetchCategories() {
		// Each callback below calls dismissProgressDialog exactly once, which keeps the request
		// counter balanced.
		showProgressDialog();
		CatalogCategoryApi api = SlotsApplication
				.getWebServiceInstance(CatalogCategoryApi.class);
		api.getTree(new Callback<JsonElement>() {

			@Override
			public void success(JsonElement jsonElement, Response response) {
				JsonObject jsonObject = jsonElement.getAsJsonObject();
				// A response that is not a success still dismisses the dialog but leaves the
				// drawer unbuilt.
				if (ResponseHandler.isSuccessResponse(jsonObject)) {
					parseCategoryTree(jsonObject);
				}
				dismissProgressDialog();
			}

			@Override
			public void failure(RetrofitError error) {
				dismissProgressDialog();
				error.printStackTrace();

				AppLog.e("CATEGORY_TREE_ERROR", error.getMessage());
			}
		});
	}

	private void parseCategoryTree(JsonObject jsonObject) {
		// Expects a "data" array of parent objects, each with a "children" array that may be
		// empty. For data [A with children [A1, A2], B with children []], groupItem becomes [A, B]
		// and childItem becomes [[A1, A2], []].
		JsonArray categories = jsonObject.getAsJsonArray("data");
		for (int i = 0; i < categories.size(); i++) {
			JsonObject json = categories.get(i).getAsJsonObject();
			Category parentCategory = new Category();
			parentCategory.fromJson(json);
			groupItem.add(parentCategory);
			ArrayList<Category> child = new ArrayList<Category>();
			JsonArray children = json.getAsJsonArray("children");
			for (int j = 0; j < children.size(); j++) {
				JsonObject childJsonObject = children.get(j).getAsJsonObject();
				Category childCategory = new Category();
				childCategory.fromJson(childJsonObject);
				child.add(childCategory);
			}
			childItem.add(child);
		}

		// The drawer is built only after both lists are filled; each call makes a new adapter over
		// the same lists.
		initDrawer();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// Kept for updateCartBadge and clearCart, which read the cart item from it.
		this.menu = menu;

		logoutItem = menu.findItem(R.id.action_logout);
		// The logout item is visible only when a user is logged in; its title is drawn in black
		// through a span.
		if (!User.isLoggedIn()) {
			logoutItem.setVisible(false);
		} else {
			SpannableString s = new SpannableString("Logout");
			s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s.length(), 0);
			logoutItem.setTitle(s);
		}

		MenuItem cartItem = menu.findItem(R.id.action_cart);
		// Draws the cart icon with a count of 0 and hides the badge text until setCartCount shows
		// a real count.
		ActionItemBadge.update(this, cartItem,
				FontAwesome.Icon.faw_shopping_cart, ActionItemBadge.BadgeStyle.RED, 0);
		cartItem.getActionView().findViewById(R.id.menu_badge_text)
				.setVisibility(View.GONE);

		SearchView searchView = (SearchView) menu.findItem(R.id.action_search)
				.getActionView();
		if (searchView != null) {
			searchView.setIconifiedByDefault(false);
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

				@Override
				public boolean onQueryTextSubmit(String s) {
					Fragment searchFragment = new SearchFragment();
					Bundle args = new Bundle();
					args.putString("search_query", s);
					searchFragment.setArguments(args);
					// The key includes the query, so searching "phone" gives
					// "SearchFragmentphone": a new query opens a new result screen, while
					// repeating the shown query does nothing.
					switchFragmentTo(searchFragment, SearchFragment.class
							.getSimpleName() + s);
					setKeyboardVisibility(false);
					return true;
				}

				@Override
				public boolean onQueryTextChange(String s) {
					// Returning false leaves SearchView's default handling of typed text in place.
					return false;
				}
			});
		}

		return true;
	}

	public void showProgressDialog() {
		// Overlapping requests share one dialog. With two requests the counter reaches 2; the
		// first dismissal leaves it at 1 and the dialog open, and the second brings it to 0 and
		// closes it.
		webServiceCallInProgress++;

		if (!progressDialog.isShowing()) {
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		webServiceCallInProgress--;

		if (progressDialog.isShowing() && webServiceCallInProgress == 0) {
			progressDialog.dismiss();
		}
		// The keyboard is hidden after every dismissal, whether or not the dialog closed.
		setKeyboardVisibility(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case android.R.id.home:
			goHome();
			break;
		case R.id.action_cart:
			switchFragmentTo(new ShoppingCartFragment(),
					ShoppingCartFragment.class.getSimpleName());
			break;
		case R.id.action_account:
			// Opens login only for a logged-out user; for a logged-in user the tap is consumed and
			// nothing happens.
			if (!User.isLoggedIn()) {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			}
			break;
		case R.id.action_logout:
			logout();
			// Hidden here; onResume shows it again once a user is logged in.
			item.setVisible(false);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	private void logout() {
		// Leaves the cart screen first, since that cart belongs to the user being logged out.
		if (currentFragment.equals(ShoppingCartFragment.class.getSimpleName())) {
			goHome();
		}
		UIUtils.makeToast(this, "Logging out...", Toast.LENGTH_LONG);
		UIUtils.makeToast(this, "Logged out successfully ...");
		User.logout();
		// Resets the badge while the stored menu still holds the cart item, before the app-wide
		// cart and user are cleared.
		clearCart();
		SlotsApplication.setCart(null);
		SlotsApplication.setUser(null);
		SlotsApplication.destroyFacebookSession(getApplicationContext());
		setUserInDrawer();
	}

	private void initDrawer() {
		ExpandableListView drawerList = (ExpandableListView) findViewById(R.id.left_drawer);

		// The adapter receives the same list objects this activity filled, not copies made here.
		adapter = new CustomExpandableListAdapter(this, groupItem, childItem);

		// A null indicator removes the list's default expand arrows.
		drawerList.setGroupIndicator(null);

		drawerList.setAdapter(adapter);
		drawerList.setOnChildClickListener(this);
		drawerList.setOnGroupClickListener(this);
	}

	/**
	 * Needs a current user with a cart id. On success the "data" object is parsed into a Cart and
	 * stored app-wide; a failure only shows a toast.
	 */
	public void syncCart() {
		if (ConnectionUtil.isConnected(this)) {
			CartApi cartApi = SlotsApplication
					.getWebServiceInstance(CartApi.class);
			cartApi.getCart(SlotsApplication.getCurrentUser().getCartId(),
					new Callback<JsonElement>() {

						@Override
						public void success(JsonElement jsonElement,
											Response response) {
							Cart cart = new Cart();
							cart.fromJson(jsonElement.getAsJsonObject()
									.get("data")
									.getAsJsonObject());
							// A quantity of zero leaves the badge at whatever count it already
							// shows.
							if (cart.getItemsQuantity() > 0) {
								setCartCount(cart.getItemsQuantity());
							}
							SlotsApplication.setCart(cart);
						}

						@Override
						public void failure(RetrofitError error) {
							UIUtils.makeToast(NavigationActivity.this,
									"Unable to sync cart...");
							error.printStackTrace();
						}
					});
		} else {
			UIUtils.noInternetAlert(this);
		}

	}

	/**
	 * For a logged-in user, posts product_id and qty as strings: product 17 with quantity 2 sends
	 * {"product_id": "17", "qty": "2"}. The success path updates the badge, stores the returned
	 * cart and logs the event.
	 */
	public void addToCart(final Product product, final int quantity) {
		if (ConnectionUtil.isConnected(this)) {
			if (User.isLoggedIn()) {
				UIUtils.makeToast(this, "Adding to cart...");
				CartApi cartApi = SlotsApplication
						.getWebServiceInstance(CartApi.class);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("product_id", String.valueOf(product.getProductId()));
				params.put("qty", String.valueOf(quantity));

				cartApi.addToCart(SlotsApplication.getCurrentUser().getCartId(),
						params, new Callback<JsonElement>() {

							@Override
							public void success(JsonElement jsonElement,
												Response response) {
								UIUtils.makeToast(NavigationActivity.this,
										"Added to cart...");
								Cart cart = new Cart();
								cart.fromJson(jsonElement.getAsJsonObject()
										.get("data")
										.getAsJsonObject());
								if (cart.getItemsQuantity() > 0) {
									setCartCount(cart.getItemsQuantity());
								}
								SlotsApplication.setCart(cart);

								logAddToCartEvent(product.getProductId(),
										product.getName(), quantity);
							}

							@Override
							public void failure(RetrofitError error) {
								handleAddToCartError(error);
							}
						});
			} else {
				// Only one product can be pending; a later attempt before login replaces it.
				pendingProductId = product.getProductId();
				pendingProductName = product.getName();
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
		} else {
			UIUtils.noInternetAlert(this);
		}

	}

	/**
	 * Same flow as the Product overload, keyed by id and name; addPendingProduct uses this one.
	 */
	public void addToCart(final int productId, final String productName, final int quantity) {
		if (ConnectionUtil.isConnected(this)) {
			if (User.isLoggedIn()) {
				UIUtils.makeToast(this, "Adding to cart...");
				CartApi cartApi = SlotsApplication
						.getWebServiceInstance(CartApi.class);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("product_id", String.valueOf(productId));
				params.put("qty", String.valueOf(quantity));

				cartApi.addToCart(SlotsApplication.getCurrentUser().getCartId(),
						params, new Callback<JsonElement>() {

							@Override
							public void success(JsonElement jsonElement,
												Response response) {
								UIUtils.makeToast(NavigationActivity.this,
										"Added to cart...");
								Cart cart = new Cart();
								cart.fromJson(jsonElement.getAsJsonObject()
										.get("data")
										.getAsJsonObject());
								if (cart.getItemsQuantity() > 0) {
									setCartCount(cart.getItemsQuantity());
								}
								SlotsApplication.setCart(cart);

								logAddToCartEvent(productId, productName, quantity);
							}

							@Override
							public void failure(RetrofitError error) {
								handleAddToCartError(error);
							}
						});
			} else {
				pendingProductId = productId;
				pendingProductName = productName;
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
		} else {
			UIUtils.noInternetAlert(this);
		}

	}

	/**
	 * Any exception while building or sending the event is caught and reported to Mint, so the
	 * add-to-cart success callback always finishes.
	 */
	private void logAddToCartEvent(int productId, String productName, int quantity) {
		try{
			HashMap<String,Object> data = new HashMap<String, Object>();
			data.put("productId", productId);
			data.put("productName",productName);
			data.put("quantity",quantity);
			data.put("userEmail",User.getLoggedInUser().getEmail());
			Mint.logEvent("addToCart",MintLogLevel.Info,data);
		}catch (Exception ex){
			ex.printStackTrace();
			Mint.logException(ex);
		}

	}

	private void handleAddToCartError(RetrofitError error) {
		// Network failures carry no response body
		if (error.getResponse() != null) {
			// Reads the error response body as bytes and turns it into a string for JSON parsing.
			String json = new String(((TypedByteArray) error.getResponse()
					.getBody()).getBytes());
			try {
				JSONObject jsonObject = new JSONObject(json);
				// getString throws JSONException when there is no code field; that case falls
				// through to the generic message.
				String errorCode = jsonObject.getString("code");
				// A code equal to the one compared here shows the out-of-stock toast and returns;
				// any other code or an unreadable body ends in the generic toast.
				if (errorCode.equals("1022")) {
					UIUtils.makeToast(this,
							"This product is currently out of stock.");
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		UIUtils.makeToast(this, "Unable to add item to cart...");
		error.printStackTrace();
	}

	private void increaseCartCount(int quantity) {
		// Adds to the count, where setCartCount replaces it.
		cartCount = cartCount + quantity;
		updateCartBadge();
	}

	public void setCartCount(int quantity) {
		cartCount = quantity;
		updateCartBadge();
	}

	private void updateCartBadge() {
		// Relies on the menu stored by onCreateOptionsMenu.
		MenuItem cartItem = menu.findItem(R.id.action_cart);
		ActionItemBadge.update(this, cartItem,
				FontAwesome.Icon.faw_shopping_cart, ActionItemBadge.BadgeStyle.RED, cartCount);
	}

	/**
	 * Resets the count and hides the badge text instead of redrawing the badge with 0.
	 */
	public void clearCart() {
		cartCount = 0;
		MenuItem cartItem = menu.findItem(R.id.action_cart);
		cartItem.getActionView().findViewById(R.id.menu_badge_text)
				.setVisibility(View.GONE);
	}

	/**
	 * Switches only when the key differs from currentFragment. A null key never equals the current
	 * key, so it always switches, but it is not recorded, not sent as an analytics screen view and
	 * not added to the back stack. A non-null key becomes the analytics screen name.
	 */
	public void switchFragmentTo(Fragment fragment, String newFragment) {
		if (!currentFragment.equals(newFragment)) {
			if (newFragment != null) {
				currentFragment = newFragment;
				Tracker tracker = SlotsApplication.getInstance().getTracker();
				tracker.setScreenName(newFragment);
				tracker.send(new HitBuilders.ScreenViewBuilder().build());
			}

			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction().replace(R.id.content_frame, fragment);
			if (newFragment != null) {
				// The entry lets Back return to the previous screen.
				fragmentTransaction.addToBackStack(null);
			}
			fragmentTransaction.commit();
			closeDrawer();
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
								int groupPosition, int childPosition, long id) {
		// The child view's tag must hold its Category.
		Category category = (Category) v.getTag();
		viewCategory(category);
		return true;
	}

	public void gotoCategoryPage(Category category) {
		// Key is the class name plus the category name, so reopening the shown category is
		// ignored; the id is passed as a string from getId.
		String newFragment = CategoryFragment.class.getSimpleName()
				+ category.getName();
		if (!currentFragment.equals(newFragment)) {
			currentFragment = newFragment;
			Fragment categoryFragment = new CategoryFragment();
			Bundle args = new Bundle();
			args.putString("category_id", category.getId());
			args.putString("category_name", category.getName());
			categoryFragment.setArguments(args);
			fragmentManager.beginTransaction()
					.replace(R.id.content_frame, categoryFragment)
					.addToBackStack(null).commit();
			closeDrawer();
		}
	}

	/**
	 * Used for intent extras: the numeric id is stored as a string, matching the other overload's
	 * argument type.
	 */
	public void gotoCategoryPage(String categoryName, int id) {
		String newFragment = CategoryFragment.class.getSimpleName()
				+ categoryName;
		if (!currentFragment.equals(newFragment)) {
			currentFragment = newFragment;
			Fragment categoryFragment = new CategoryFragment();
			Bundle args = new Bundle();
			args.putString("category_id", String.valueOf(id));
			args.putString("category_name", categoryName);
			categoryFragment.setArguments(args);
			fragmentManager.beginTransaction()
					.replace(R.id.content_frame, categoryFragment)
					.addToBackStack(null).commit();
			closeDrawer();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the logout item when the user comes back logged in, for example after the login
		// screen opened from the account item.
		if (logoutItem != null && User.isLoggedIn()) {
			SpannableString s = new SpannableString("Logout");
			s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s.length(), 0);
			logoutItem.setTitle(s);
			logoutItem.setVisible(true);
		}
		setUserInDrawer();
	}

	/**
	 * Null until the first onCreate has run.
	 */
	public static NavigationActivity getInstance() {
		return instance;
	}

	/**
	 * A push request passes only the product id with is_push true; otherwise name, prices,
	 * descriptions and image URL go along too. The key is the class name plus the product's getId
	 * value.
	 */
	public void viewProduct(Product product, boolean isPush) {
		Fragment productFragment = new ProductFragment();
		Bundle args = new Bundle();
		args.putInt("product_id", product.getProductId());

		if (!isPush) {
			args.putString("product_name", product.getName());
			args.putDouble("product_price", product.getPrice());
			args.putDouble("special_price", product.getSpecialPrice());
			args.putString("product_desc", product.getDescription());
			args.putString("product_short_desc", product.getShortDescription());
			args.putString("product_image_url", product.getImageUrl());
		}

		args.putBoolean("is_push", isPush);
		productFragment.setArguments(args);
		switchFragmentTo(productFragment, ProductFragment.class.getSimpleName()
				+ product.getId());
	}

	public void goHome() {
		String newFragment = HomeFragment.class.getSimpleName();
		if (!currentFragment.equals(newFragment)) {
			// Clears the key rather than storing the home key, so the next navigation request
			// always proceeds.
			currentFragment = "";
			fragmentManager.beginTransaction()
					.replace(R.id.content_frame, new HomeFragment()).commit();
			// Home is placed without a back-stack entry and the stack is then cleared, so Back
			// from home goes to the activity's default handling.
			clearFragmentStack();
			closeDrawer();
		}
	}

	public void clearFragmentStack() {
		// Each popBackStack call with a null name and the inclusive flag targets the whole stack,
		// not one entry.
		for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
			fragmentManager.popBackStack(null,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	private void closeDrawer() {
		DrawerLayout drawer = getDrawerLayout();
		if (drawer != null) {
			drawer.closeDrawers();
		}
	}

	private DrawerLayout getDrawerLayout() {
		// Looks the layout up again if it has not been found yet.
		if (drawerLayout == null) {
			drawerLayout = (DrawerLayout) findViewById(R.id.navigation_drawer);
		}
		return drawerLayout;
	}

	@Override
	public void onBackPressed() {
		// After an order or payment result, back leads home instead of the previous screen
		if (currentFragment.equals(OrderSuccessFragment.class.getSimpleName())
				|| currentFragment.equals(PaymentSuccessFragment.class
				.getSimpleName())
				|| currentFragment.equals(PaymentFailureFragment.class
						.getSimpleName())
				|| currentFragment.equals(PaymentPendingFragment.class.getSimpleName())) {
			goHome();
		} else {
			// Clears the key so the screen Back returns to can be opened again by a later
			// navigation request.
			currentFragment = "";
			closeDrawer();
			super.onBackPressed();
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
								int groupPosition, long id) {
		// Opens the category when the group is already expanded or has no subcategories. A group
		// with children expands on its first tap; its second tap collapses it and opens its page.
		// Returning false lets the list toggle expansion either way.
		if (parent.isGroupExpanded(groupPosition)
				|| adapter.getChildrenCount(groupPosition) == 0) {
			Category category = (Category) v.getTag();
			viewCategory(category);
		}
		return false;
	}

	private void viewCategory(Category category) {
		// These categories show static content in a web view
		if (category.getName().trim().equalsIgnoreCase("trade in")
				|| category.getName().trim()
				.equalsIgnoreCase("delivery rates")
				|| category.getName().trim()
				.equalsIgnoreCase("screen insurance")
				|| category.getName().trim()
				.equalsIgnoreCase("warranty policy")
				|| category.getName().trim().equalsIgnoreCase("our branches")
				|| category.getName().trim().equalsIgnoreCase("how to pay")
				|| category.getName().trim().equalsIgnoreCase("about us")) {
			Fragment fragment = new WebviewFragment();
			Bundle bundle = new Bundle();
			// The type and the key use the lowercased name, untrimmed: "About Us" gives type
			// "about us" and key "WebviewFragmentabout us".
			bundle.putString("type", category.getName().toLowerCase());
			fragment.setArguments(bundle);
			switchFragmentTo(fragment, WebviewFragment.class.getSimpleName()
					+ category.getName().toLowerCase());
		} else {
			gotoCategoryPage(category);
		}
	}

	public List<Product> getProducts() {
		return products;
	}

	public void setProducts(ArrayList<Product> products) {
		this.products = products;
	}

	public int getPendingProductId() {
		return pendingProductId;
	}

	public void addPendingProduct() {
		// Adds quantity 1 and clears the pending fields at once; the request's callback uses the
		// values captured at the call, so clearing does not affect it.
		addToCart(pendingProductId, pendingProductName,1);
		pendingProductId =0;
		pendingProductName="";
	}

	/**
	 * Showing toggles the keyboard in forced mode. Hiding needs the focused view's window token,
	 * so nothing is hidden when no view has focus.
	 */
	public void setKeyboardVisibility(boolean isVisible) {
		InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(isVisible) {
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		} else {
			if(getCurrentFocus()!= null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	public JsonObject getSlidersJson() {
		return slidersJson;
	}

	/**
	 * Held on the activity so other classes can store the slider data and read it back.
	 */
	public void setSlidersJson(JsonObject slidersJson) {
		this.slidersJson = slidersJson;
	}

	public void popBackStack() {
		// Pops every back-stack entry in one call, returning to the base fragment.
		fragmentManager.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
}
