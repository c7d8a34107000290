/*
 * Gives the user four sign-in routes: Facebook, Google, email sign-in and email sign-up. Facebook
 * goes through a LoginButton whose results come back through a CallbackManager, and Google goes
 * through a sign-in intent started with RC_SIGN_IN. onActivityResult sends each returned result to
 * the right handler based on the request code. Both social routes fill the shared user field and
 * pass its email to Utilities.signInAndNavigate. The email routes open NewSigninAcivity with a
 * "signin" extra that tells it which mode to use.
 */
package com.ts.mowgli.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ts.mowgli.Helpers.Utilities;
import com.ts.mowgli.Models.User;
import com.ts.mowgli.R;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OnConnectionFailedListener is required because the GoogleApiClient is built with
 * enableAutoManage(this, this), which reports connection failures to this activity.
 */
public class SigninOptionsActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    private TextView facebookIcon, googleIcon, emailIcon, termsOfService;
    private RelativeLayout facebookMainLayout, emailSigninMainLayout, signupMainLayout, googleMainLayout;
    private LoginButton fbLoginButton;
    private CallbackManager mCallBackManager;
    private String TAG = "Sign Options Activity";
    private SignInButton googleSignin;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Only this request code is treated as a Google result, and every other code is passed to the
     * Facebook callback manager.
     */
    private static final int RC_SIGN_IN = 7;
    private GoogleSignInOptions gso;
    /**
     * The user field is replaced by whichever social callback last succeeded, and
     * onButtonShowPopupWindowClick reads its email.
     */
    private User user;
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Utilities.getSharedInstance().currentActivityDetails = this;
        Utilities.getSharedInstance().transparentStatusbar();
        setContentView(R.layout.activity_signin_options);

        //XMl Casting
        facebookIcon = (TextView) findViewById(R.id.facebook_icon);
        googleIcon = (TextView) findViewById(R.id.google_icon);
        emailIcon = (TextView) findViewById(R.id.email_icon);
        facebookMainLayout = (RelativeLayout) findViewById(R.id.facebook_main_layout);
        googleMainLayout = (RelativeLayout) findViewById(R.id.google_main_layout);
        emailSigninMainLayout = (RelativeLayout) findViewById(R.id.signin_main_layout);
        signupMainLayout = (RelativeLayout) findViewById(R.id.signup_main_layout);
        fbLoginButton = (LoginButton) findViewById(R.id.facebook_login_button);
        googleSignin = (SignInButton) findViewById(R.id.google_sign_in_button);
        termsOfService = (TextView) findViewById(R.id.terms_of_service);

        // Even with the email permission, Facebook may return no email, which
        // getDetailsFromFacebook handles with a has("email") check.
        List<String> permissions = new ArrayList<>();
        permissions.add("public_profile");
        permissions.add("email");
        fbLoginButton.setReadPermissions(permissions);

        // The manager must exist before registerCallback below, and onActivityResult forwards
        // non-Google results to it so the Facebook callback fires.
        mCallBackManager = CallbackManager.Factory.create();
        //Xml Casting Ends

        //Setting Fonts to TextViews
        facebookIcon.setText(R.string.fa_icon_facebook);
        googleIcon.setText(R.string.fa_icon_google);
        emailIcon.setText(R.string.fa_icon_email);

        // API 24 and later use the overload with a mode flag; older versions only have the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            termsOfService.setText(Html.fromHtml("By Signing up, I agree to <font color='red'><u>Terms of Service, Privacy Policy</u></font>", Html.FROM_HTML_MODE_COMPACT));
        } else {
            termsOfService.setText(Html.fromHtml("By Signing up, I agree to <font color='red'><u>Terms of Service, Privacy Policy</u></font"));
        }
        //Setting Fonts for TextViews Ends

        //Listeners
        facebookMainLayout.setOnClickListener(this);
        googleMainLayout.setOnClickListener(this);
        emailSigninMainLayout.setOnClickListener(this);
        signupMainLayout.setOnClickListener(this);
        fbLoginButton.setOnClickListener(this);
        // Button listeners
        googleSignin.setOnClickListener(this);
        //Listeners Ends

        //Google Configuration
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();


        // Set the scopes of the sign-in button.
        googleSignin.setScopes(gso.getScopeArray());

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

        //Google configuration ends
        fbLoginButton.registerCallback(mCallBackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                getDetailsFromFacebook();
            }

            @Override
            public void onCancel() {
                // do nothing.
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, error.toString());
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        Utilities.getSharedInstance().freeMemory();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.facebook_main_layout:
                // Clicking the real LoginButton lets the callback registered in onCreate receive
                // the login result.
                fbLoginButton.performClick();
                break;
            case R.id.google_main_layout:
            case R.id.google_sign_in_button:
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
                break;
            case R.id.signin_main_layout:
                //To display Email activity with type as signin
                Intent signinIntent = new Intent(SigninOptionsActivity.this, NewSigninAcivity.class);
                signinIntent.putExtra("signin", "SIGN IN");
                // Only the sign-in route copies this activity's incoming extras onto the new
                // intent; the sign-up route passes just the mode.
                signinIntent.putExtras(getIntent());
                startActivity(signinIntent);
                break;
            case R.id.signup_main_layout:
                //To display Email activity with type as signup
                Intent signupIntent = new Intent(SigninOptionsActivity.this, NewSigninAcivity.class);
                signupIntent.putExtra("signin", "SIGN UP");
                startActivity(signupIntent);
                break;

        }
    }

    private void getDetailsFromFacebook() {

        // With no current access token, no request is made and nothing happens.
        if (AccessToken.getCurrentAccessToken() != null) {
            GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {

                    Log.e(TAG, object.toString());
                    try {
                        user = new User();
                        user.setFb_id(AccessToken.getCurrentAccessToken().getUserId());
                        // getString throws JSONException when a key is missing. A missing
                        // first_name, last_name or gender therefore reaches the catch before
                        // navigation, so sign-in does not proceed. Email is optional.
                        user.setFirst_name(object.getString("first_name"));
                        user.setLast_name(object.getString("last_name"));
                        user.setGender(object.getString("gender"));
                        if (object.has("email")) {
                            user.setEmail(object.getString("email"));
                        }
                        // Navigation starts before the user is serialised, so a serialisation
                        // failure after this point is only logged.
                        onButtonShowPopupWindowClick("fb");
                        ObjectMapper mapper = new ObjectMapper();
                        JSONObject jObj = new JSONObject(mapper.writeValueAsString(user));
                        Log.e(TAG, jObj.toString());

                    } catch (JSONException | JsonProcessingException e1) {
                        Log.e("JSONException ", "| JsonProcessingException " + e1.toString());
                    }
                }
            });

            Bundle parameters = new Bundle();
            // The requested field list matches the keys read in onCompleted, and the Graph API
            // returns only the fields that are asked for.
            parameters.putString("fields", "id,first_name,last_name,email,gender");
            request.setParameters(parameters);
            request.executeAsync();
        }
    }


    // Logs the SHA key hash of every signing certificate and returns the last one
    @SuppressLint("PackageManagerGetSignatures")
    public String displayKeyHash(Activity context) {
        String sign = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                sign = new String(Base64.encode(md.digest(), 0));
                Log.i("Key Hash=========", sign);
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return sign;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // getSignInResultFromIntent reads the Google sign-in outcome from the returned intent,
            // and handleSignInResult acts on it.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else {
            mCallBackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            // Signed in successfully
            GoogleSignInAccount acct = result.getSignInAccount();
            // A new User is created on every success. When the account or its display name is
            // null, the fields stay unset and a null email reaches navigation.
            user = new User();
            if (acct != null && acct.getDisplayName() != null) {
                user.setFirst_name(acct.getDisplayName());
                user.setEmail(acct.getEmail());
                user.setFb_id(acct.getId());
                Log.e(TAG, user.getEmail() + user.getFb_id() + user.getFirst_name());
            }
            // This call is made on every successful sign-in, whether or not the account details
            // were copied into user.
            onButtonShowPopupWindowClick("google");
        } else {
            // Sign-in failed
            Toast.makeText(this, "Login Failed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    private void onButtonShowPopupWindowClick(String loginType) {
        // The email passed here can be null, from Facebook without an email or Google without a
        // display name. The last argument is always an empty string.
        Utilities.getSharedInstance().signInAndNavigate(SigninOptionsActivity.this, loginType, user.getEmail(), "");


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check lets onDestroy run even when no popup was ever created.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
