/*
 * Robolectric tests of where a launch lands: the welcome on first run, sign-in options after it,
 * home once signed in, and a room's details when the launch intent carries beacon extras. setUp
 * only resets the process through AppRun, so each test sets whatever preferences it needs before
 * calling launch. beacon builds intents with "uuid", "major" and "minor" extras; with the shared
 * UUID, different major numbers pick different spots or rooms, and an unknown major falls back to
 * home.
 */
package com.ts.mowgli;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.ts.mowgli.Activities.HomeActivity;
import com.ts.mowgli.Activities.LocationDetailsActivity;
import com.ts.mowgli.Activities.SigninOptionsActivity;
import com.ts.mowgli.Activities.WelcomeIntroActivity;
import com.ts.mowgli.Models.HomeLocationModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * All beacon tests use this UUID; major and minor choose the spot or room under it.
     */
    private static final String CASTLE_UUID = "fca31a9e-2adc-4581-807d-14bb4aac4c5d";

    @Before
    public void setUp() throws Exception {
        AppRun.startProcess();
    }

    private static Intent beacon(String uuid, int major, int minor) {
        return new Intent().putExtra("uuid", uuid).putExtra("major", major).putExtra("minor", minor);
    }

    private static void signIn() {
        SharedPreferences.Editor editor = AppRun.application().getSharedPreferences("UserPref", 0).edit();
        // commit() writes at once, so the next launch already sees the signed-in flag.
        editor.putBoolean("isSignedIn", true).commit();
    }

    @Test
    public void firstLaunchWelcomesThenOffersSignInAndLaterLaunchesSkipTheWelcome() throws Exception {
        Activity welcome = AppRun.launch(null);
        assertTrue(welcome instanceof WelcomeIntroActivity);

        // Get started finishes the welcome and opens sign-in options; a later launch skips the
        // welcome and goes straight to options.
        welcome.findViewById(R.id.get_started_button).performClick();
        assertTrue(AppRun.startNext() instanceof SigninOptionsActivity);
        assertTrue(welcome.isFinishing());

        assertTrue(AppRun.launch(null) instanceof SigninOptionsActivity);
    }

    @Test
    public void signedInLaunchGoesHome() throws Exception {
        signIn();
        assertTrue(AppRun.launch(null) instanceof HomeActivity);
    }

    @Test
    public void notificationOpensTheBeaconsRoomOnceGoogleSignInSucceeds() throws Exception {
        // The beacon extras are carried through the welcome and sign-in steps: major 4, minor 1
        // ends on "Library".
        AppRun.launch(beacon(CASTLE_UUID, 4, 1)).findViewById(R.id.get_started_button).performClick();
        Activity options = AppRun.startNext();

        options.findViewById(R.id.google_main_layout).performClick();
        Intent signInHub = shadowOf(options).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signInHub.getComponent().getClassName());
        // RESULT_OK with a default account is a successful Google result; the screen then opens
        // the room, finishes itself and records the user as signed in.
        shadowOf(options).receiveResult(signInHub, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault()));

        Activity room = AppRun.startNext();
        assertTrue(room instanceof LocationDetailsActivity);
        assertEquals("Library", ((HomeLocationModel) room.getIntent().getSerializableExtra("homelocationInfo")).getSpot_name());
        assertTrue(options.isFinishing());
        assertTrue(AppRun.application().getSharedPreferences("UserPref", 0).getBoolean("isSignedIn", false));
    }

    @Test
    public void notificationOpensTheBeaconsRoomOnceEmailSignInSucceeds() throws Exception {
        // Major 2, minor 1 through email sign-in ends on "Billiard Room".
        AppRun.launch(beacon(CASTLE_UUID, 2, 1)).findViewById(R.id.get_started_button).performClick();
        AppRun.startNext().findViewById(R.id.signin_main_layout).performClick();
        Activity signIn = AppRun.startNext();
        ((EditText) signIn.findViewById(R.id.email_editText)).setText("ada@example.com");
        ((EditText) signIn.findViewById(R.id.password_editText)).setText("castle");
        signIn.findViewById(R.id.signin_button).performClick();

        Activity room = AppRun.startNext();
        assertTrue(room instanceof LocationDetailsActivity);
        assertEquals("Billiard Room", ((HomeLocationModel) room.getIntent().getSerializableExtra("homelocationInfo")).getSpot_name());
    }

    @Test
    public void notificationWhenSignedInOpensTheSpotOrHomeForAnUnknownBeacon() throws Exception {
        signIn();
        // Once signed in, a known beacon opens its spot with no sign-in step; major 42 matches no
        // spot, so the launch falls back to home.
        Activity castle = AppRun.launch(beacon(CASTLE_UUID, 1, 1));
        assertEquals("Ardgillan Castle", AppRun.text(castle, R.id.location_name));

        assertTrue(AppRun.launch(beacon(CASTLE_UUID, 42, 1)) instanceof HomeActivity);
    }
}
