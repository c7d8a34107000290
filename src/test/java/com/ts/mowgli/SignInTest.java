/*
 * Robolectric tests of the sign-in options screen and its email, Google and Facebook routes. setUp
 * resets the process, marks the first launch done through PrefManager and launches without the
 * signed-in flag, so options is the sign-in options screen. openEmailScreen taps one of its rows,
 * type and submit drive the email form and check its message bar, and results are read back from
 * "UserPref". The Facebook test installs FacebookGraphStandIn as the JVM's https handler so the
 * profile request after login gets a fixed answer, and builds the login result by reflection.
 */
package com.ts.mowgli;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.ts.mowgli.Activities.HomeActivity;
import com.ts.mowgli.Activities.NewSigninAcivity;
import com.ts.mowgli.Helpers.PrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The sign-in options screen launched in setUp.
     */
    private Activity options;

    @Before
    public void setUp() throws Exception {
        AppRun.startProcess();
        // Without this the launch would show the welcome screen first.
        new PrefManager(AppRun.application()).setFirstTimeLaunch(false);
        options = AppRun.launch(null);
    }

    private Activity openEmailScreen(int row) throws Exception {
        options.findViewById(row).performClick();
        // Each row opens the email screen in its own mode, sign in or sign up.
        return AppRun.startNext();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Taps the screen's button and returns the message bar's text, checking its colour: green for
     * success, red for failure.
     */
    private static String submit(Activity activity, int button, boolean success) {
        activity.findViewById(button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.messages_bar_lyt).getVisibility());
        // The background must be a ColorDrawable or the cast fails; its colour is compared with
        // the resolved resource colour.
        int colour = ((ColorDrawable) activity.findViewById(R.id.error_message_lyt).getBackground()).getColor();
        assertEquals(activity.getResources().getColor(success ? R.color.succ_green_color : R.color.fail_red_color), colour);
        return AppRun.text(activity, R.id.message_textview);
    }

    private static SharedPreferences userPreferences() {
        return AppRun.application().getSharedPreferences("UserPref", 0);
    }

    @Test
    public void emailSignInChecksItsFieldsThenSignsInForGood() throws Exception {
        Activity signIn = openEmailScreen(R.id.signin_main_layout);
        assertEquals("Sign in with Email", AppRun.text(signIn, R.id.siginin_with_email_text));
        assertEquals(View.GONE, signIn.findViewById(R.id.firstname_editText).getVisibility());

        // Email checks run in order: empty, then format ("ada.example.com" has no @), then an
        // empty password.
        assertEquals("Please enter your email", submit(signIn, R.id.signin_button, false));
        type(signIn, R.id.email_editText, "ada.example.com");
        assertEquals("Please enter a valid email", submit(signIn, R.id.signin_button, false));
        type(signIn, R.id.email_editText, "ada@example.com");
        assertEquals("Please enter your password", submit(signIn, R.id.signin_button, false));

        type(signIn, R.id.password_editText, "castle");
        signIn.findViewById(R.id.signin_button).performClick();
        Intent home = shadowOf(signIn).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Home opens with FLAG_ACTIVITY_CLEAR_TASK, so back cannot return to sign-in, and the
        // sign-in screen finishes.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(signIn.isFinishing());
        assertEquals("ada@example.com", userPreferences().getString("emailId", null));
        // The password is stored, but not as plain text.
        assertFalse(userPreferences().getString("password", "castle").contains("castle"));

        // In a fresh process the saved sign-in sends launch straight home.
        AppRun.startProcess();
        assertTrue(AppRun.launch(null) instanceof HomeActivity);
    }

    @Test
    public void signUpAndForgotPasswordCheckTheirOwnFields() throws Exception {
        Activity signUp = openEmailScreen(R.id.signup_main_layout);
        assertEquals("Sign up with Email", AppRun.text(signUp, R.id.siginin_with_email_text));
        // Sign up checks first name, then last name, before the email and password fields it
        // shares with sign in.
        assertEquals("Please enter your first name", submit(signUp, R.id.signin_button, false));
        type(signUp, R.id.firstname_editText, "Ada");
        assertEquals("Please enter your last name", submit(signUp, R.id.signin_button, false));
        type(signUp, R.id.lastname_editText, "Byron");
        type(signUp, R.id.email_editText, "ada@example.com");
        type(signUp, R.id.password_editText, "castle");
        signUp.findViewById(R.id.signin_button).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());

        // The "signin" extra opens the screen in sign-in mode, from which the forgot link switches
        // to a form with only an email field.
        Activity forgot = AppRun.start(new Intent(AppRun.application(), NewSigninAcivity.class).putExtra("signin", "SIGN IN"));
        forgot.findViewById(R.id.forgot_password_text).performClick();
        assertEquals("Forgot Password", AppRun.text(forgot, R.id.siginin_with_email_text));
        assertEquals(View.GONE, forgot.findViewById(R.id.password_text_input_lyt).getVisibility());
        type(forgot, R.id.email_editText, "ada@");
        assertEquals("Please enter a valid email", submit(forgot, R.id.signin_button, false));
        type(forgot, R.id.email_editText, "ada@example.com");
        forgot.findViewById(R.id.signin_button).performClick();
        // A valid email only shows a toast; no screen is started.
        assertEquals("A link to reset your password has been sent to your email", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void googleSignInThatFailsSaysLoginFailed() throws Exception {
        options.findViewById(R.id.google_main_layout).performClick();
        ShadowActivity.IntentForResult signInHub = shadowOf(options).getNextStartedActivityForResult();
        // A cancelled status from the sign-in hub is reported by toast and leaves the user signed
        // out.
        shadowOf(options).receiveResult(signInHub.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(CommonStatusCodes.CANCELED)));
        assertEquals("Login Failed", ShadowToast.getTextOfLatestToast());
        assertFalse(userPreferences().getBoolean("isSignedIn", false));
    }

    @Test
    public void facebookSignInReadsTheProfileAndSignsIn() throws Exception {
        // Installed before the click so the profile request after login is answered by
        // FacebookGraphStandIn.
        FacebookGraphStandIn.install();
        options.findViewById(R.id.facebook_main_layout).performClick();
        ShadowActivity.IntentForResult login = shadowOf(options).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", login.intent.getComponent().getClassName());

        // What Facebook's login screen returns once the user has logged in.
        Parcelable request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("token-4242", "100000000000000", "4242",
                Arrays.asList("public_profile", "email"), null, null, null, null, null);
        // createTokenResult is not public, so reflection with setAccessible builds the result the
        // login screen would return.
        Method createTokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        createTokenResult.setAccessible(true);
        shadowOf(options).receiveResult(login.intent, Activity.RESULT_OK, new Intent()
                .putExtra("com.facebook.LoginFragment:Result", (Parcelable) createTokenResult.invoke(null, request, token)));

        // After the result the app reads the profile, opens home, marks the user signed in and
        // stores the email from "/me".
        assertTrue(AppRun.startNext() instanceof HomeActivity);
        assertTrue(userPreferences().getBoolean("isSignedIn", false));
        assertEquals("ada@example.com", userPreferences().getString("emailId", null));
    }

    /**
     * Stands in for Facebook's Graph server, which a run here cannot reach: "me" is Ada's profile,
     * anything else an empty object.
     */
    static final class FacebookGraphStandIn extends HttpURLConnection {
        /**
         * URL.setURLStreamHandlerFactory may be set only once per JVM and throws an Error on a
         * second call, so this flag makes repeated installs do nothing; install is synchronized
         * for concurrent callers.
         */
        private static boolean installed;

        static synchronized void install() {
            if (!installed) {
                // Returning null leaves other protocols to the default handlers; from here on
                // every https URL in this JVM, in later tests too, opens this class.
                URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL url) {
                        return new FacebookGraphStandIn(url);
                    }
                });
                installed = true;
            }
        }

        FacebookGraphStandIn(URL url) {
            super(url);
        }

        @Override
        public int getResponseCode() {
            // Every request reports success; there is no error path.
            return HTTP_OK;
        }

        @Override
        public InputStream getInputStream() {
            // Only paths ending in "/me" get the profile JSON; any other call gets an empty
            // object.
            String body = getURL().getPath().endsWith("/me")
                    ? "{\"id\":\"4242\",\"first_name\":\"Ada\",\"last_name\":\"Byron\",\"gender\":\"female\",\"email\":\"ada@example.com\"}"
                    : "{}";
            return new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public void connect() {
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
