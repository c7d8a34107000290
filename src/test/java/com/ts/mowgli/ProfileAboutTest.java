/*
 * Robolectric tests of the profile and about screens. setUp resets the process and stores a
 * signed-in user with names, email and password in "UserPref"; the profile reads these when it
 * starts and writes edits back, which the tests check through the same preferences. update fills a
 * set of fields, taps a button and returns the message text, so each validation case is one call.
 * About is checked for its texts and for its policy list opening a web view.
 */
package com.ts.mowgli;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.ts.mowgli.Activities.AboutActivity;
import com.ts.mowgli.Activities.LocationDetailsActivity;
import com.ts.mowgli.Activities.ProfileActivity;
import com.ts.mowgli.Activities.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileAboutTest {
    /**
     * The preferences the app reads; held so tests can read back what the profile saved.
     */
    private SharedPreferences user;

    @Before
    public void setUp() throws Exception {
        AppRun.startProcess();
        user = AppRun.application().getSharedPreferences("UserPref", 0);
        user.edit().putBoolean("isSignedIn", true).putString("firstName", "Ada").putString("lastName", "Byron")
                .putString("emailId", "ada@example.com").putString("password", "castle").commit();
    }

    /**
     * Pairs fields[i] with values[i], so values must be at least as long as fields. The message is
     * read right after the click without settling, so the screen must set it during the click.
     */
    private static String update(Activity profile, int button, int[] fields, String... values) {
        for (int i = 0; i < fields.length; i++) {
            ((EditText) profile.findViewById(fields[i])).setText(values[i]);
        }
        profile.findViewById(button).performClick();
        return AppRun.text(profile, R.id.message_textview);
    }

    @Test
    public void profileEditsNameAndEmailAndChangesThePasswordWithItsChecks() throws Exception {
        Activity profile = AppRun.start(new Intent(AppRun.application(), ProfileActivity.class));
        assertEquals("Ada", AppRun.text(profile, R.id.firstname_editText));
        assertEquals("ada@example.com", AppRun.text(profile, R.id.email_editText));

        int[] names = {R.id.firstname_editText, R.id.lastname_editText, R.id.email_editText};
        // Checks run in order, empty first name then email format; only a fully valid form saves,
        // changing lastName and emailId.
        assertEquals("Please enter your first name", update(profile, R.id.update_profile_button, names, "", "Byron", "ada@example.com"));
        assertEquals("Please enter a valid email", update(profile, R.id.update_profile_button, names, "Augusta", "King", "ada@"));
        assertEquals("Profile updated", update(profile, R.id.update_profile_button, names, "Augusta", "King", "augusta@example.com"));
        assertEquals("King", user.getString("lastName", null));
        assertEquals("augusta@example.com", user.getString("emailId", null));

        profile.findViewById(R.id.change_pwd_button).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.change_pwd_lyt).getVisibility());
        int[] passwords = {R.id.old_pwd_editText, R.id.new_pwd_editText, R.id.confirm_new_pwd_editText};
        // Password checks run in order: empty old password, new pair mismatch, then wrong old
        // password, e.g. "moat" against the stored "castle" fails even with matching new ones.
        assertEquals("Please enter your old password", update(profile, R.id.update_pwd_button, passwords, "", "tower", "tower"));
        assertEquals("The new passwords do not match", update(profile, R.id.update_pwd_button, passwords, "castle", "tower", "towers"));
        assertEquals("The old password is not correct", update(profile, R.id.update_pwd_button, passwords, "moat", "tower", "tower"));
        assertEquals("Password updated", update(profile, R.id.update_pwd_button, passwords, "castle", "tower", "tower"));
        // The stored value must not hold the new password as plain text, yet the next change
        // accepts "tower" as the old password.
        assertFalse(user.getString("password", "tower").contains("tower"));
        assertEquals("Password updated", update(profile, R.id.update_pwd_button, passwords, "tower", "keep", "keep"));

        // With the password pane open, the menu icon returns to the profile layout and resets its
        // tag to "menu" instead of opening the side menu.
        profile.findViewById(R.id.menu_icon).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_lyt).getVisibility());
        assertEquals("menu", profile.findViewById(R.id.menu_icon).getTag());
    }

    @Test
    public void profileComesBackFromASpotThatANotificationOpenedWithItsSideMenu() throws Exception {
        Activity profile = AppRun.start(new Intent(AppRun.application(), ProfileActivity.class));
        // A notification launch over the profile opens the room; its back button returns to the
        // profile, whose side menu must still open.
        Activity room = AppRun.launch(new Intent().putExtra("uuid", "fca31a9e-2adc-4581-807d-14bb4aac4c5d").putExtra("major", 2).putExtra("minor", 1));
        assertTrue(room instanceof LocationDetailsActivity);
        room.findViewById(R.id.back_btn).performClick();
        assertEquals(profile, AppRun.returnToTop());

        profile.findViewById(R.id.menu_icon).performClick();
        // drawFrames lets the sliding pane lay out, which isOpen needs.
        AppRun.drawFrames(profile);
        assertTrue(((SlidingPaneLayout) profile.findViewById(R.id.sliding_pane)).isOpen());
    }

    @Test
    public void aboutShowsTheAppAndOpensItsPoliciesInAWebView() throws Exception {
        Activity about = AppRun.start(new Intent(AppRun.application(), AboutActivity.class));
        assertTrue(AppRun.text(about, R.id.about_description).startsWith("Mowgli is a guide to heritage sites"));
        assertEquals("Version 1.0", AppRun.text(about, R.id.app_version_txt));

        ListView policies = (ListView) about.findViewById(R.id.about_listview);
        // Two policy rows; tapping row 1 opens a web view titled Privacy Policy and loading that
        // page, and its back button returns to About.
        assertEquals(2, policies.getCount());
        policies.performItemClick(policies.getChildAt(1), 1, 1);
        Activity web = AppRun.startNext();
        assertTrue(web instanceof WebViewActivity);
        assertEquals("Privacy Policy", AppRun.text(web, R.id.heading));
        assertEquals("https://www.google.com/policies/privacy/", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        web.findViewById(R.id.back_btn).performClick();
        assertEquals(about, AppRun.returnToTop());
    }
}
