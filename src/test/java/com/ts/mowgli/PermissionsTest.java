/*
 * Robolectric tests of the location and storage permission flow. setUp resets the process and
 * marks the user signed in, so launch(null) lands on home, which asks for fine location. Tests
 * grant or deny permissions on the shadow application, hand the answer back by calling
 * onRequestPermissionsResult with request code 1, then check the flags on Utilities' shared
 * instance, the dialogs shown and the settings screens their OK buttons open. lastRequest and
 * okOpens read what Robolectric recorded on the activity.
 */
package com.ts.mowgli;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.ts.mowgli.Activities.HomeActivity;
import com.ts.mowgli.Activities.ProfileActivity;
import com.ts.mowgli.Helpers.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    @Before
    public void setUp() throws Exception {
        AppRun.startProcess();
        AppRun.application().getSharedPreferences("UserPref", 0).edit().putBoolean("isSignedIn", true).commit();
    }

    private static String[] lastRequest(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // An empty array when nothing was requested, so indexing [0] fails the test with an index
        // error rather than a null pointer.
        return request == null ? new String[0] : request.requestedPermissions;
    }

    /**
     * Taps OK on the dialog on show and returns the action of the screen it opens.
     */
    private static String okOpens(Activity activity) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Settling lets the click's handler start its activity; if none started,
        // getNextStartedActivity gives null and the call below throws.
        AppRun.settle();
        return shadowOf(activity).getNextStartedActivity().getAction();
    }

    @Test
    public void homeAsksForLocationThenPointsADeniedUserToSettings() throws Exception {
        Activity home = AppRun.launch(null);
        assertTrue(home instanceof HomeActivity);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, lastRequest(home)[0]);

        // A denial sets Permissiondenied; the next launch shows a dialog whose OK opens the app's
        // details settings rather than asking again.
        home.onRequestPermissionsResult(1, lastRequest(home), new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(Utilities.getSharedInstance().Permissiondenied);
        Activity again = AppRun.launch(null);
        assertEquals("Mowgli needs location access to find the beacons near you. Allow it in the app settings.", AppRun.dialogMessage());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, okOpens(again));
    }

    @Test
    public void homeTakesTheFirstAnswerToItsLocationRequest() throws Exception {
        Activity home = AppRun.launch(null);
        shadowOf(AppRun.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A grant clears the flag and creates the Mowgli/Videos folder under external storage.
        home.onRequestPermissionsResult(1, lastRequest(home), new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(Utilities.getSharedInstance().Permissiondenied);
        assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "Mowgli/Videos").isDirectory());

        // A denial that the system would let the app ask about again is not asked about again.
        AppRun.startProcess();
        // Fresh process with fine location denied; the rationale is set only for coarse location,
        // not for the fine one that was asked.
        shadowOf(AppRun.application()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        home = AppRun.launch(null);
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        // After this denial the flag is set and the last recorded request is still the first one,
        // for fine location.
        home.onRequestPermissionsResult(1, lastRequest(home), new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(Utilities.getSharedInstance().Permissiondenied);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, lastRequest(home)[0]);
    }

    @Test
    public void otherScreensAskForLocationBeforePointingToSettings() throws Exception {
        // Screens other than home ask for location themselves and show no settings dialog first.
        Activity profile = AppRun.start(new Intent(AppRun.application(), ProfileActivity.class));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, lastRequest(profile)[0]);
        assertNull(AppRun.dialogMessage());
    }

    @Test
    public void grantedLocationWithGpsOffAsksToTurnItOn() throws Exception {
        shadowOf(AppRun.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) AppRun.application().getSystemService(Context.LOCATION_SERVICE);
        // With the permission granted but the GPS provider off, home asks to turn location on and
        // OK opens the location source settings.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity home = AppRun.launch(null);
        assertEquals("Turn on location so that Mowgli can find the beacons near you.", AppRun.dialogMessage());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, okOpens(home));
    }

    @Test
    public void detailsAskForStorageAndAGrantAllowsDownloads() throws Exception {
        shadowOf(AppRun.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity home = AppRun.launch(null);
        ((ListView) home.findViewById(R.id.home_locations_listview)).getChildAt(0).performClick();
        Activity details = AppRun.startNext();
        // Details asks for storage and keeps canProceedToDownload false until a grant is reported;
        // the grant sets it and creates the videos folder.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, lastRequest(details)[0]);
        assertTrue(!Utilities.getSharedInstance().canProceedToDownload);

        shadowOf(AppRun.application()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        details.onRequestPermissionsResult(1, lastRequest(details), new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(Utilities.getSharedInstance().canProceedToDownload);
        assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "Mowgli/Videos").isDirectory());
    }
}
