/*
 * Drives the store's navigation activity through its browsing paths and checks what each screen
 * shows. Most tests start from home(), which launches the activity and waits until the product
 * grid, the category drawer and the banner JSON are all set; later steps reuse the activity kept
 * in the field. Drawer clicks and searches go through helpers that act on the real views, and
 * gridCount waits for the grid of the new screen before reading its size. Other tests launch with
 * the extras a tapped push message carries, or make the test server give a different answer once.
 */
package ng.slots.android;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.mikepenz.iconics.IconicsDrawable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ng.slots.android.activities.NavigationActivity;
import ng.slots.android.fragments.CategoryFragment;
import ng.slots.android.fragments.HomeFragment;
import ng.slots.android.fragments.ProductFragment;
import ng.slots.android.fragments.WebviewFragment;
import ng.slots.android.models.orm.Product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing the store from the home screen and the drawer, calling to order and going home. */
public class BrowseTest extends AppTestCase {

    /**
     * Set by home() or by a test's own launch and read by clickDrawer, gridCount and search, so
     * those helpers only work after one of them has run.
     */
    private NavigationActivity activity;

    /**
     * Returns only once the grid adapter, the drawer adapter and the banner JSON are all set, so a
     * test never reads one of them before it exists.
     */
    private NavigationActivity home() {
        activity = launch();
        GridView grid = (GridView) activity.findViewById(R.id.grid_view);
        ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.left_drawer);
        await(() -> grid.getAdapter() != null && drawer.getExpandableListAdapter() != null
                && activity.getSlidersJson() != null);
        return activity;
    }

    /** Clicks the drawer's group with that name, or its child when a child's name is given too. */
    private void clickDrawer(String group, String child) {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.left_drawer);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Scans every group and does not stop at a match, so a label carried by two groups would
        // be handled once for each.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Each row is built fresh with no recycled view, only to read its label from text1 and
            // to serve as the clicked view.
            View row = adapter.getGroupView(g, false, null, list);
            if (!((TextView) row.findViewById(android.R.id.text1)).getText().toString().equals(group)) continue;
            if (child == null) {
                // Passes the group's flat position and the group index as the id, the way a tap on
                // the group row reaches the list's click handling.
                list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
            }
            // The child != null guard skips the child scan entirely when only a group was named.
            for (int c = 0; child != null && c < adapter.getChildrenCount(g); c++) {
                View childRow = adapter.getChildView(g, c, false, null, list);
                if (((TextView) childRow.findViewById(android.R.id.text1)).getText().toString().equals(child)) {
                    // Expanding first gives the child a row in the flat list, so
                    // getFlatListPosition can map its packed position to a real row before the
                    // click.
                    list.expandGroup(g);
                    list.performItemClick(childRow, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
                }
            }
        }
        // The condition already holds; the call follows the click, as after most actions in these
        // tests, before the caller reads the new screen.
        await(() -> true);
    }

    /** Waits for the category or search grid and returns its product count. */
    private int gridCount() {
        GridView grid = (GridView) activity.findViewById(R.id.grid_view);
        // The grid has no adapter until the category's products are set, so the count is read only
        // after the wait.
        await(() -> grid.getAdapter() != null);
        return grid.getAdapter().getCount();
    }

    @Test
    public void drawerOpensCategoriesFromGroupsChildrenAndExpandedGroups() {
        home();
        clickDrawer("Tablets", null);
        assertTrue(content() instanceof CategoryFragment);
        assertEquals("Tablets", text(R.id.category_name));
        assertEquals(1, gridCount());

        clickDrawer("Phones", "Smartphones");
        assertEquals("Smartphones", text(R.id.category_name));
        assertEquals(2, gridCount());

        // The first click on a parent only expands it; a click on the expanded group opens it.
        clickDrawer("Accessories", null);
        assertEquals("Smartphones", text(R.id.category_name));
        clickDrawer("Accessories", null);
        assertEquals("Accessories", text(R.id.category_name));
        assertEquals(2, gridCount());

        // Wearables has no products: the grid's adapter holds a count of 0 and the empty view is
        // shown instead.
        clickDrawer("Wearables", null);
        assertEquals(0, gridCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void infoEntriesShowTheirBundledPages() {
        home();
        // Each label must match the drawer text exactly, since clickDrawer compares with equals.
        String[] pages = {"Trade In", "Delivery Rates", "Screen Insurance", "Warranty Policy", "Our Branches", "How To Pay", "About Us"};
        for (String page : pages) {
            clickDrawer(page, null);
            assertTrue(content() instanceof WebviewFragment);
            WebView webView = (WebView) content().getView();
            // The page name is also the assert message, so a failure names the entry whose bundled
            // HTML lacks the matching h2 heading.
            assertTrue(page, shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<h2>" + page + "</h2>"));
        }
    }

    private void search(String query) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, true);
        await(() -> true);
    }

    @Test
    public void searchListsMatchingProductsOrTheEmptyView() {
        home();
        // Results reuse the category header with a fixed prefix; "nova" matches two products and
        // "walkman" none, which brings up the empty view.
        search("nova");
        assertEquals("Search Results | nova", text(R.id.category_name));
        assertEquals(2, gridCount());
        search("walkman");
        assertEquals("Search Results | walkman", text(R.id.category_name));
        assertEquals(0, gridCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void productImageInTheGridOpensTheProductScreen() {
        home();
        GridView grid = (GridView) activity.findViewById(R.id.grid_view);
        // The latest products come newest first: 106 is the case on sale at 2800.
        View cell = grid.getAdapter().getView(1, null, grid);
        // The click goes to the image inside the cell, not the cell itself, because the image is
        // what opens the product screen.
        click(cell.findViewById(R.id.product_image));
        assertTrue(content() instanceof ProductFragment);
        assertEquals("Rugged Phone Case", text(R.id.product_name));
        // Prices show the naira sign, thousands grouping and two decimals: 2800 becomes ₦2,800.00.
        assertEquals("₦2,800.00", text(R.id.product_price));
        assertEquals("Shock proof", text(R.id.product_short_description));
        // Only the trimmed text is compared, so leading or trailing whitespace in the description
        // view does not matter.
        assertEquals("A case that survives a fall of two metres.", text(R.id.product_description).trim());
    }

    private Intent push(String type, int id, String title) {
        // Builds the extras a tapped push message's intent carries: type, an int entity_id and
        // title.
        return new Intent().putExtra("type", type).putExtra("entity_id", id).putExtra("title", title);
    }

    @Test
    public void productOpenedByIdAloneIsFetched() {
        // The title "Nova X2" is shorter than the product's full name, so waiting for the full
        // name shows the screen was filled by a fetch by id, not from the title extra.
        activity = launch(push("product", 102, "Nova X2"));
        assertTrue(content() instanceof ProductFragment);
        await(() -> text(R.id.product_name).equals("Nova X2 Pro Smartphone"));
        assertEquals("₦142,000.00", text(R.id.product_price));
        assertTrue(activity.findViewById(R.id.add_to_cart).isEnabled());
    }

    @Test
    public void productThatCannotBeFetchedDisablesAddToCart() {
        activity = launch(push("product", 999, "Gone"));
        // The add button turning disabled is the sign that the fetch for id 999 failed.
        await(() -> !activity.findViewById(R.id.add_to_cart).isEnabled());
        // The replaced home screen's banners answer can come later and show its own toast.
        assertTrue(ShadowToast.showedToast("Unable to load product"));
    }

    @Test
    public void bannersOpenTheirCategoryOrProduct() {
        home();
        SliderLayout slider = (SliderLayout) activity.findViewById(R.id.slider);
        // Passing false jumps straight to the slide without animating, so getCurrentSlider returns
        // it at once for the click.
        slider.setCurrentPosition(0, false);
        click(slider.getCurrentSlider().getView());
        assertTrue(content() instanceof CategoryFragment);
        assertEquals("Smartphones", text(R.id.category_name));
        assertEquals(2, gridCount());

        activity.goHome();
        await(() -> true);
        // goHome puts a home screen back in place, so the slider is looked up again instead of
        // reusing the reference from before.
        slider = (SliderLayout) activity.findViewById(R.id.slider);
        // Banner 0 leads to a category and banner 1 to a product, so both kinds of banner target
        // are covered.
        slider.setCurrentPosition(1, false);
        click(slider.getCurrentSlider().getView());
        assertTrue(content() instanceof ProductFragment);
        await(() -> text(R.id.product_name).equals("Nova X1 Smartphone"));
        assertEquals("₦79,500.00", text(R.id.product_price));
    }

    @Test
    public void homeFetchesAgainAfterARefusedOrEmptyAnswer() {
        // The banners request first gets an error status and the latest products request a success
        // with no data; the later requests in this test get the normal answers.
        server.answerOnce.put("GET mobile/banners", "{\"status\":\"error\"}");
        server.answerOnce.put("GET products/latest", "{\"status\":\"success\"}");
        activity = launch();
        // The dialog shown during the first load is kept and waited on; it must close even though
        // both answers were unusable.
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());

        // Going home again makes the screen fetch a second time, now with the normal answers.
        activity.goHome();
        await(() -> true);
        GridView grid = (GridView) activity.findViewById(R.id.grid_view);
        await(() -> grid.getAdapter() != null && activity.getSlidersJson() != null && !progress.isShowing());
        // Six latest products and the Smartphones banner show that both failed fetches were made
        // again and succeeded.
        assertEquals(6, grid.getAdapter().getCount());
        SliderLayout slider = (SliderLayout) activity.findViewById(R.id.slider);
        slider.setCurrentPosition(0, false);
        assertEquals("Smartphones", slider.getCurrentSlider().getDescription());
    }

    @Test
    public void recycledGridCellDropsTheLastProductsPicture() throws Exception {
        home();
        GridView grid = (GridView) activity.findViewById(R.id.grid_view);
        // Position 0 is bound with no recycled view, so its image starts as the icon placeholder
        // until the product's picture arrives.
        View cell = grid.getAdapter().getView(0, null, grid);
        ImageView image = (ImageView) cell.findViewById(R.id.product_image);
        // Picasso hands its images to the main thread after a delay on the looper's clock.
        for (int i = 0; i < 50 && image.getDrawable() instanceof IconicsDrawable; i++) {
            // Each round sleeps 100 ms of real time for the loader's threads and advances the main
            // looper by 300 ms; at most 50 rounds give about 5 s of real time and 15 s of looper
            // time.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        assertFalse(image.getDrawable() instanceof IconicsDrawable);
        ((Product) grid.getAdapter().getItem(1)).getImages().clear();
        grid.getAdapter().getView(1, cell, grid);
        assertTrue(image.getDrawable() instanceof IconicsDrawable);
    }

    @Test
    public void callToOrderDialsTheStore() {
        home();
        click(activity.findViewById(R.id.call_to_order));
        Intent call = shadowOf(activity).getNextStartedActivity();
        // Call to order asks for a direct call with ACTION_CALL, not for the dialer, to the
        // store's tel: number.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:015550100", call.getDataString());
    }

    @Test
    public void logoGoesHomeAndClearsTheBackStack() {
        home();
        clickDrawer("Tablets", null);
        gridCount();
        clickDrawer("Gaming", null);
        gridCount();
        // Each category opened from the drawer adds one back stack entry; gridCount waits for each
        // to load before the next click, giving two entries.
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
        // The logo empties the whole back stack rather than popping one entry, and the home grid
        // is back in the view tree.
        click(activity.findViewById(R.id.logo));
        assertTrue(content() instanceof HomeFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(activity.findViewById(R.id.grid_view) == null);
    }
}
