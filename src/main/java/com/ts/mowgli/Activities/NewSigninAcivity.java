/*
 * Drives one screen through three forms (sign in, sign up and forgot password) by showing and
 * hiding the same set of fields. The mode is kept as a string tag on the main layout.
 * signinOrSignup() reads that tag, draws the form it names (forgot password counts as sign in) and
 * then overwrites the tag with the opposite mode, so after each call the tag names the form that
 * is not on screen. onClick() relies on that inversion, and onCreate() must set the tag before its
 * first signinOrSignup() call because that call reads it.
 */
package com.ts.mowgli.Activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ts.mowgli.Helpers.SuccessFailMessagesDialog;
import com.ts.mowgli.Helpers.Utilities;
import com.ts.mowgli.R;

/**
 * Sign in, sign up and forgot password screen. The tag of the main layout holds the mode
 * the next call to signinOrSignup() switches to.
 */
public class NewSigninAcivity extends AppCompatActivity implements View.OnClickListener {

    private EditText firstNameEdittext, lastNameEdittext, emailEdittext, passwordEdittext;
    private TextView forgotPassword, dontHaveAccount, headingText, alreadyHaveAccount;
    private Button signinOrSignupButton;
    private ImageView backNavigationArrow;
    /**
     * The tag of signinMainLayout is the only mode state on this screen; messageBarLyt is the view
     * every validation message is shown in.
     */
    private RelativeLayout signinMainLayout, messageBarLyt;
    private SuccessFailMessagesDialog sucessFailMessagesDialog;
    private TextInputLayout passwordTextInputLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utilities.getSharedInstance().currentActivityDetails = this;
        setContentView(R.layout.activity_new_signin);
        headingText = (TextView) findViewById(R.id.siginin_with_email_text);
        forgotPassword = (TextView) findViewById(R.id.forgot_password_text);
        dontHaveAccount = (TextView) findViewById(R.id.dont_have_account_text);
        alreadyHaveAccount = (TextView) findViewById(R.id.already_have_account_text);
        firstNameEdittext = (EditText) findViewById(R.id.firstname_editText);
        lastNameEdittext = (EditText) findViewById(R.id.lastname_editText);
        emailEdittext = (EditText) findViewById(R.id.email_editText);
        passwordEdittext = (EditText) findViewById(R.id.password_editText);
        signinOrSignupButton = (Button) findViewById(R.id.signin_button);
        backNavigationArrow = (ImageView) findViewById(R.id.back_arrow);
        signinMainLayout = (RelativeLayout) findViewById(R.id.signin_main_lyt);
        messageBarLyt = (RelativeLayout) findViewById(R.id.messages_bar_lyt);
        sucessFailMessagesDialog = new SuccessFailMessagesDialog(this);
        passwordTextInputLayout = (TextInputLayout) findViewById(R.id.password_text_input_lyt);
        // Hidden at start; SuccessFailMessagesDialog receives this view with each message it
        // shows.
        messageBarLyt.setVisibility(View.GONE);

        Intent intent = getIntent();
        // An extra of exactly "SIGN IN" opens the sign-in form, and any other value opens sign-up.
        // Without the extra, signinOrSignup() reads whatever tag the layout already carries.
        if (intent.hasExtra("signin")) {
            if (intent.getStringExtra("signin").equals("SIGN IN")) {
                // Here the tag names the form to draw now; signinOrSignup() flips it right after
                // drawing.
                signinMainLayout.setTag("SIGNIN");

            } else {
                signinMainLayout.setTag("SIGNUP");

            }
        }

        signinOrSignup();

        backNavigationArrow.setOnClickListener(this);

        signinOrSignupButton.setOnClickListener(this);
        dontHaveAccount.setOnClickListener(this);
        forgotPassword.setOnClickListener(this);
        alreadyHaveAccount.setOnClickListener(this);


    }

    @Override
    protected void onResume() {
        super.onResume();

        Utilities.getSharedInstance().freeMemory();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forgot_password_text:
                // Set before the views change so that a later tap on dontHaveAccount, which calls
                // signinOrSignup(), lands on the sign-in form and brings the password field back.
                signinMainLayout.setTag("FORGOT PASSWORD");
                headingText.setText(R.string.forgot_password);
                firstNameEdittext.setVisibility(View.GONE);
                lastNameEdittext.setVisibility(View.GONE);
                passwordTextInputLayout.setVisibility(View.GONE);
                forgotPassword.setVisibility(View.GONE);
                alreadyHaveAccount.setVisibility(View.VISIBLE);
                signinOrSignupButton.setText(R.string.submit_button_text);
                // Html.fromHtml(String) is deprecated from API 24 (N), so newer devices use the
                // flag form; both render the SIGN IN part in bold.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    dontHaveAccount.setText(Html.fromHtml("Already have an account? <b>SIGN IN</b>", Html.FROM_HTML_MODE_COMPACT));
                    alreadyHaveAccount.setText(Html.fromHtml("Don't have an account? <b>SIGN UP</b>", Html.FROM_HTML_MODE_COMPACT));

                } else {
                    dontHaveAccount.setText(Html.fromHtml("Already have an account? <b>SIGN IN</b>"));
                    alreadyHaveAccount.setText(Html.fromHtml("Don't have an account? <b>SIGN UP</b>"));
                }

                // Of the two links, only dontHaveAccount is left visible, reading "Already have an
                // account? SIGN IN".
                alreadyHaveAccount.setVisibility(View.INVISIBLE);
                dontHaveAccount.setVisibility(View.VISIBLE);


                break;
            case R.id.signin_button:

                // The tag holds the next mode, so "SIGNUP" here means the sign-in form is on
                // screen. Only email and password are checked, in that order, and the first
                // failing check shows its message and stops.
                if (signinMainLayout.getTag().equals("SIGNUP")) {
                    if (emailEdittext.getText().length() == 0) {
                        sucessFailMessagesDialog.showMessage(getResources().getString(R.string.message_email_empty), false, messageBarLyt);
                    } else if (!Utilities.getSharedInstance().isValidEmail(emailEdittext.getText().toString())) {
                        sucessFailMessagesDialog.showMessage(getResources().getString(R.string.message_email_valid), false, messageBarLyt);

                    } else if (passwordEdittext.getText().length() == 0) {
                        sucessFailMessagesDialog.showMessage(getResources().getString(R.string.message_pwd_empty), false, messageBarLyt);

                    } else {
                        // The credentials go to the shared Utilities helper with the "general"
                        // type; whatever happens after sign-in is decided there.
                        Utilities.getSharedInstance().signInAndNavigate(NewSigninAcivity.this, "general", emailEdittext.getText().toString(), passwordEdittext.getText().toString());
                    }
                } else if (signinMainLayout.getTag().equals("SIGNIN")) {

                    if (firstNameEdittext.getText().length() == 0) {
                        sucessFailMessagesDialog.showMessage(getResources().getString(R.string.message_firstname_empty), false, messageBarLyt);

                    } else if (lastNameEdittext.getText().length() == 0) {
                        sucessFailMessagesDialog.showMessage(getResources().getString(R.string.message_lastname_empty), false, messageBarLyt);

                    } else if (emailEdittext.getText().length() == 0) {
                        sucessFailMessagesDialog.showMessage(getResources().getString(R.string.message_email_empty), false, messageBarLyt);

                    } else if (!Utilities.getSharedInstance().isValidEmail(emailEdittext.getText().toString())) {
                        sucessFailMessagesDialog.showMessage(getResources().getString(R.string.message_email_valid), false, messageBarLyt);

                    } else if (passwordEdittext.getText().length() == 0) {
                        sucessFailMessagesDialog.showMessage(getResources().getString(R.string.message_pwd_empty), false, messageBarLyt);

                    } else {
                        // Passing every check opens HomeActivity.
                        Intent mainIntent = new Intent(NewSigninAcivity.this, HomeActivity.class);
                        startActivity(mainIntent);

                    }
                } else {

                    if (emailEdittext.getText().length() == 0) {
                        sucessFailMessagesDialog.showMessage(getResources().getString(R.string.message_email_empty), false, messageBarLyt);

                    } else if (!Utilities.getSharedInstance().isValidEmail(emailEdittext.getText().toString())) {
                        sucessFailMessagesDialog.showMessage(getResources().getString(R.string.message_email_valid), false, messageBarLyt);

                    } else {
                        Toast.makeText(NewSigninAcivity.this, getResources().getString(R.string.message_link_reset_pwd), Toast.LENGTH_SHORT).show();

                    }
                }
                break;
            case R.id.dont_have_account_text:
                // The link's text names the form the stored tag leads to, so a single call
                // switches to it.
                signinOrSignup();
                break;

            case R.id.already_have_account_text:
                // Forces the sign-up form whatever the current tag is.
                signinMainLayout.setTag("SIGNUP");
                signinOrSignup();
                break;

            case R.id.back_arrow:
                finish();
                break;
            default:

                break;
        }

    }

    /**
     * Draws the form named by the tag and then stores the other mode in it. Trace: tag "SIGNIN"
     * draws sign-in and leaves "SIGNUP"; a second call draws sign-up and leaves "SIGNIN". "FORGOT
     * PASSWORD" is treated as sign in. All four fields are cleared on each call, so switching
     * forms drops what was typed.
     */
    private void signinOrSignup() {
        // getTag() returns an Object, so equals compares it with the string literals by content.
        if (signinMainLayout.getTag().equals("SIGNIN") || signinMainLayout.getTag().equals("FORGOT PASSWORD")) {

            firstNameEdittext.setVisibility(View.GONE);
            lastNameEdittext.setVisibility(View.GONE);
            forgotPassword.setVisibility(View.VISIBLE);
            passwordTextInputLayout.setVisibility(View.VISIBLE);
            alreadyHaveAccount.setVisibility(View.GONE);
            firstNameEdittext.setText("");
            lastNameEdittext.setText("");
            emailEdittext.setText("");
            passwordEdittext.setText("");
            headingText.setText(R.string.sign_in_with_email);
            signinOrSignupButton.setText(R.string.signin_button_text);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dontHaveAccount.setText(Html.fromHtml("Don't have an account? <b>SIGN UP</b>", Html.FROM_HTML_MODE_COMPACT));

            } else {
                dontHaveAccount.setText(Html.fromHtml("Don't have an account? <b>SIGN UP</b>"));
            }
            dontHaveAccount.setVisibility(View.INVISIBLE);

            // Written last so that the check above sees the incoming mode.
            signinMainLayout.setTag("SIGNUP");

        } else {
            firstNameEdittext.setVisibility(View.VISIBLE);
            lastNameEdittext.setVisibility(View.VISIBLE);
            forgotPassword.setVisibility(View.GONE);
            passwordTextInputLayout.setVisibility(View.VISIBLE);
            alreadyHaveAccount.setVisibility(View.GONE);
            firstNameEdittext.setText("");
            lastNameEdittext.setText("");
            emailEdittext.setText("");
            passwordEdittext.setText("");
            // Focus goes to the first field of the sign-up form.
            firstNameEdittext.requestFocus();
            headingText.setText(R.string.sign_up_with_email);
            signinOrSignupButton.setText(R.string.signup_button_text);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dontHaveAccount.setText(Html.fromHtml("Already have an account? <b>SIGN IN</b>", Html.FROM_HTML_MODE_COMPACT));

            } else {
                dontHaveAccount.setText(Html.fromHtml("Already have an account? <b>SIGN IN</b>"));
            }
            // From here a submit tap is handled as sign up, and a tap on dontHaveAccount returns
            // to sign in.
            signinMainLayout.setTag("SIGNIN");

        }
    }
}
