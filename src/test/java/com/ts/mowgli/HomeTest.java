/*
 * Robolectric tests for the signed-in home screen and the screens its side menu reaches: the
 * location list and its search, the favourites and visited-spots lists, and moving between menu
 * entries. Each test starts from setUp, which resets the process through AppRun, marks the user
 * signed in and launches the app, so the launch lands on HomeActivity. The helpers read or drive
 * views by id, then let AppRun settle or start the next screen before the test asserts on it.
 */
package com.ts.mowgli;

import android.app.Activity;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ts.mowgli.Activities.AboutActivity;
import com.ts.mowgli.Activities.HomeActivity;
import com.ts.mowgli.Activities.LocationDetailsActivity;
import com.ts.mowgli.Activities.ProfileActivity;
import com.ts.mowgli.Helpers.Utilities;
import com.ts.mowgli.Models.HomeLocationModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    /**
     * The home screen launched in setUp; every test begins from it.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        AppRun.startProcess();
        // commit() writes at once, so the flag is in place before launch; without it the launch
        // goes to a sign-in screen instead of HomeActivity.
        AppRun.application().getSharedPreferences("UserPref", 0).edit().putBoolean("isSignedIn", true).commit();
        home = AppRun.launch(null);
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.home_locations_listview);
    }

    private static String rowName(Activity activity, int row) {
        // Reads the model from the adapter rather than the row view, so the cast fails if the
        // adapter holds anything but HomeLocationModel.
        return ((HomeLocationModel) list(activity).getAdapter().getItem(row)).getSpot_name();
    }

    private void search(String text) throws Exception {
        ((EditText) home.findViewById(R.id.search_edittext)).setText(text);
        // Settling after typing lets the filtered list be in place before its count is read.
        AppRun.settle();
    }

    /**
     * Opens the side menu and taps its entry; returns the screen that the entry opens, if any.
     */
    private static Activity menu(Activity screen, int entry) throws Exception {
        // drawFrames lets the sliding pane lay out, which isOpen needs. Entries are side-menu
        // children by position: 0 home, 1 profile, 2 favourites, 3 visited spots, 4 about.
        screen.findViewById(R.id.menu_icon).performClick();
        AppRun.drawFrames(screen);
        assertTrue(((SlidingPaneLayout) screen.findViewById(R.id.sliding_pane)).isOpen());
        ((ViewGroup) screen.findViewById(R.id.side_menu)).getChildAt(entry).performClick();
        // Gives null when the entry starts no new screen, as entry 0 does.
        return AppRun.startNext();
    }

    @Test
    public void homeListSearchesByNameOrCityAndOpensOnlyTheFirstSpot() throws Exception {
        assertTrue(home instanceof HomeActivity);
        // Four spots in all. "DUBLIN" matches three by city whatever the case, "castle" one by
        // name, and "zzz" none, which shows the no-results text.
        assertEquals(4, list(home).getCount());
        assertEquals("Ardgillan Castle", rowName(home, 0));

        home.findViewById(R.id.search_icon).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.search_layout).getVisibility());
        search("DUBLIN");
        assertEquals(3, list(home).getCount());
        search("castle");
        assertEquals(1, list(home).getCount());
        search("zzz");
        assertEquals(0, list(home).getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.search_no_results_text).getVisibility());
        // A second tap on the search icon clears the filter: all four rows return and the
        // no-results text is hidden again.
        home.findViewById(R.id.search_icon).performClick();
        AppRun.settle();
        assertEquals(4, list(home).getCount());
        assertEquals(View.GONE, home.findViewById(R.id.search_no_results_text).getVisibility());

        // Row 1 only shows a dialog; row 0 opens its details with the spot's name.
        list(home).getChildAt(1).performClick();
        assertEquals("Guides for this place are coming soon.", AppRun.dialogMessage());
        list(home).getChildAt(0).performClick();
        Activity details = AppRun.startNext();
        assertTrue(details instanceof LocationDetailsActivity);
        assertEquals("Ardgillan Castle", AppRun.text(details, R.id.place_name));

        // The first back closes details and returns home; the second, on home, only shows the
        // toast, and a further back press finishes home.
        assertEquals(home, AppRun.back());
        AppRun.back();
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void favouritesListSpotsAndRoomsAndShowTheEmptyStateWhenTheLastHeartIsCleared() throws Exception {
        // Favourites holds one spot and one room, in that order.
        Activity favourites = menu(home, 2);
        assertEquals("Favourites", AppRun.text(favourites, R.id.heading));
        assertEquals(2, list(favourites).getCount());
        assertEquals("Ardgillan Castle", rowName(favourites, 0));
        assertEquals("Billiard Room", rowName(favourites, 1));

        // A spot may come without sub-spots at all.
        Utilities.getSharedInstance().homelocationsList.get(1).setSub_spots(null);
        // Clearing a heart removes its row at once; with one row left the empty-state image stays
        // hidden.
        list(favourites).getChildAt(1).findViewById(R.id.favourite_icon).performClick();
        AppRun.settle();
        assertEquals(1, list(favourites).getCount());
        assertEquals(View.GONE, favourites.findViewById(R.id.no_data_found_img).getVisibility());

        list(favourites).getChildAt(0).findViewById(R.id.favourite_icon).performClick();
        AppRun.settle();
        // Clearing the last heart hides the list itself and shows the empty-state image.
        assertEquals(View.GONE, list(favourites).getVisibility());
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.no_data_found_img).getVisibility());
    }

    @Test
    public void visitedSpotsListEverySpotInItsOwnRows() throws Exception {
        Activity visited = menu(home, 3);
        assertEquals("Visited Spots", AppRun.text(visited, R.id.heading));
        assertEquals(4, list(visited).getCount());
        // Visited rows carry no heart, and tapping one starts no screen.
        View row = list(visited).getChildAt(3);
        assertNull(row.findViewById(R.id.favourite_icon));
        assertEquals("Trinity College", ((android.widget.TextView) row.findViewById(R.id.spot_name)).getText().toString());
        row.performClick();
        assertNull(AppRun.startNext());
    }

    @Test
    public void sideMenuReachesEveryScreenAndMarksTheCurrentOne() throws Exception {
        Activity profile = menu(home, 1);
        assertTrue(profile instanceof ProfileActivity);
        // The current screen's entry is selected in its own side menu.
        assertTrue(((ViewGroup) profile.findViewById(R.id.side_menu)).getChildAt(1).isSelected());

        Activity about = menu(profile, 4);
        assertTrue(about instanceof AboutActivity);
        // Going from one menu screen to another finishes the one left, so only home stays below.
        assertTrue(profile.isFinishing());

        // From About the home entry starts nothing new; returnToTop then yields home.
        assertNull(menu(about, 0));
        assertEquals(home, AppRun.returnToTop());

        // Favourites and visited spots are told apart by boolean extras on the intent; back
        // returns home between them.
        assertEquals(true, menu(home, 2).getIntent().getBooleanExtra("favouritescreen", false));
        AppRun.back();
        assertEquals(true, menu(home, 3).getIntent().getBooleanExtra("visitedspots", false));
        AppRun.back();
        // The home entry on home starts nothing and does not finish home.
        assertTrue(menu(home, 0) == null && !home.isFinishing());
    }
}
