/*
 * Checks the first screen the activity shows: with a network, the home fragment with its latest
 * products grid, category drawer, banner slider and guest greeting; without one, an alert and no
 * products or categories.
 */
package ng.slots.android;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.support.v7.widget.Toolbar;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ng.slots.android.activities.NavigationActivity;
import ng.slots.android.fragments.HomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opening the app. */
public class OpenAppTest extends AppTestCase {

    @Test
    public void homeShowsBannersLatestProductsAndTheCategoryDrawer() {
        NavigationActivity activity = launch();
        assertTrue(activity.getApplication() instanceof SlotsApplication);
        assertNotNull(activity.findViewById(R.id.navigation_drawer));
        assertTrue(activity.findViewById(R.id.toolbar) instanceof Toolbar);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);

        GridView grid = (GridView) activity.findViewById(R.id.grid_view);
        ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.left_drawer);
        // The grid, drawer and banners are awaited together so that no count below is read before
        // its data is set.
        await(() -> grid.getAdapter() != null && drawer.getExpandableListAdapter() != null
                && activity.getSlidersJson() != null);
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals(12, drawer.getExpandableListAdapter().getGroupCount());
        // The banner JSON keeps its slides in a data array; two are expected, and the slider shows
        // one of them.
        assertEquals(2, activity.getSlidersJson().getAsJsonArray("data").size());
        assertNotNull(((SliderLayout) activity.findViewById(R.id.slider)).getCurrentSlider());
        // A visitor who has not signed in is greeted as Guest, on a second line.
        assertEquals("Welcome \nGuest", ((TextView) activity.findViewById(R.id.welcome_text)).getText().toString());
    }

    @Test
    public void offlineShowsTheAlertAndFetchesNoProductsOrCategories() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Clearing the active network before launch makes the app find no connection from its
        // first check.
        shadowOf(manager).setActiveNetworkInfo(null);
        NavigationActivity activity = launch();
        // The alert is found among all shown dialogs by type and title, not by being the latest
        // one.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof AlertDialog
                && "No internet connection".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))));
        // Both adapters stay null, so neither the products nor the categories were loaded.
        assertNull(((GridView) activity.findViewById(R.id.grid_view)).getAdapter());
        assertNull(((ExpandableListView) activity.findViewById(R.id.left_drawer)).getExpandableListAdapter());
    }
}
