/*
 * Shows the user's stored first name, last name and email, and lets the user edit them or change
 * the password, all saved in a private SharedPreferences file. The profile panel and the
 * change-password panel sit in one layout, and only one is visible at a time. The menu icon's tag
 * records which panel is showing and decides what a tap on the icon does. Each update button
 * checks its fields in a fixed order and writes to preferences only when every check passes.
 * Beacon ranging runs only while the activity is in the foreground.
 */
package com.ts.mowgli.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ts.mowgli.Application.BeaconRangingApplication;
import com.ts.mowgli.Helpers.SuccessFailMessagesDialog;
import com.ts.mowgli.Helpers.Utilities;
import com.ts.mowgli.R;

public class ProfileActivity extends Activity implements View.OnClickListener {

    private Button mUpdateProfileButton, mChangePasswordButton, mUpdatePwdButton;
    private EditText mFirstNameEdittxt, mLastNameEdittxt, mEmailEdittxt, mOldPasswordEdittxt, mNewPwdEdittxt, mConfirmNewPwdtxt;
    private ImageView menuIcon;
    /**
     * mProfileLayout and mChangePwdLyt are switched as a pair, one VISIBLE and the other GONE, and
     * mMessageBarLyt is the view that SuccessFailMessagesDialog shows its messages in.
     */
    private RelativeLayout mMessageBarLyt, mProfileLayout, mChangePwdLyt;
    private SharedPreferences userSharedPreference;
    /**
     * One editor is created in onCreate and reused by both save paths, each of which ends with its
     * own apply().
     */
    private SharedPreferences.Editor editor;
    private BeaconRangingApplication beaconRangingApplication;
    private SuccessFailMessagesDialog sucessFailMessagesDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // The Utilities singleton keeps a reference to the active screen, and every activity
        // overwrites it, so onResume sets it again when this screen returns to the front.
        Utilities.getSharedInstance().currentActivityDetails = this;

        // Setting Status bar color
        Utilities.getSharedInstance().setStatusBarTranslucent(this, ContextCompat.getColor(this, R.color.home_statusbar_gray_clr));

        beaconRangingApplication = new BeaconRangingApplication(this);
        // onCreate is called by hand on this instance, and it runs before onResume first calls
        // startRanging on the same object.
        beaconRangingApplication.onCreate();

        //Xml Casting
        menuIcon = (ImageView) findViewById(R.id.menu_icon);
        mChangePasswordButton = (Button) findViewById(R.id.change_pwd_button);
        mProfileLayout = (RelativeLayout) findViewById(R.id.profile_lyt);
        mChangePwdLyt = (RelativeLayout) findViewById(R.id.change_pwd_lyt);

        mOldPasswordEdittxt = (EditText) findViewById(R.id.old_pwd_editText);
        mNewPwdEdittxt = (EditText) findViewById(R.id.new_pwd_editText);
        mConfirmNewPwdtxt = (EditText) findViewById(R.id.confirm_new_pwd_editText);

        mFirstNameEdittxt = (EditText) findViewById(R.id.firstname_editText);
        mLastNameEdittxt = (EditText) findViewById(R.id.lastname_editText);
        mEmailEdittxt = (EditText) findViewById(R.id.email_editText);

        mUpdateProfileButton = (Button) findViewById(R.id.update_profile_button);
        mUpdatePwdButton = (Button) findViewById(R.id.update_pwd_button);
        mMessageBarLyt = (RelativeLayout) findViewById(R.id.messages_bar_lyt);

        sucessFailMessagesDialog = new SuccessFailMessagesDialog(this);

        //Xml Casting Ends
        mMessageBarLyt.setVisibility(View.GONE);

        // Shared Preference
        userSharedPreference = getSharedPreferences(Utilities.getSharedInstance().UserPref, Context.MODE_PRIVATE);
        editor = userSharedPreference.edit();


        // Data Setting to Edittext From Shared Preference
        mFirstNameEdittxt.setText(userSharedPreference.getString(Utilities.getSharedInstance().PrefFirstName, ""));
        mLastNameEdittxt.setText(userSharedPreference.getString(Utilities.getSharedInstance().PrefLastName, ""));
        mEmailEdittxt.setText(userSharedPreference.getString(Utilities.getSharedInstance().PrefEmailId, ""));

        //Listener Implementation to menu / back Button
        menuIcon.setOnClickListener(this);

        //Listener Implementation to Change Password Button
        mChangePasswordButton.setOnClickListener(this);

        //Listener Implementation to Update Profile
        mUpdateProfileButton.setOnClickListener(this);
        mUpdatePwdButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.menu_icon:
                // The tag is the panel state: "menu" opens the sliding pane and "back" returns
                // from the password panel. This assumes the layout gives the icon an initial tag,
                // because toString is called on it directly.
                if (menuIcon.getTag().toString().equalsIgnoreCase("menu")) {
                    Utilities.getSharedInstance().slidingPaneMethod();
                } else if (menuIcon.getTag().toString().equalsIgnoreCase("back")) {
                    mProfileLayout.setVisibility(View.VISIBLE);
                    menuIcon.setImageResource(R.mipmap.menu_icon);
                    mChangePwdLyt.setVisibility(View.GONE);
                    menuIcon.setTag("menu");

                }
                break;

            case R.id.change_pwd_button:
                // Opening the password panel turns the icon into a back arrow and sets the tag to
                // "back", which the menu_icon case reads on the next tap.
                mProfileLayout.setVisibility(View.GONE);
                mChangePwdLyt.setVisibility(View.VISIBLE);
                menuIcon.setImageResource(R.mipmap.back_arrow_icon);
                menuIcon.setTag("back");
                break;

            case R.id.update_profile_button:
                // The checks run in order and only the first failure is shown. For example, with
                // an empty first name and a malformed email, only the first-name message appears.
                if (mFirstNameEdittxt.getText().length() == 0) {
                    sucessFailMessagesDialog.showMessage(getResources().getString(R.string.message_firstname_empty), false, mMessageBarLyt);

                } else if (mLastNameEdittxt.getText().length() == 0) {
                    sucessFailMessagesDialog.showMessage(getResources().getString(R.string.message_lastname_empty), false, mMessageBarLyt);

                } else if (mEmailEdittxt.getText().length() == 0) {
                    sucessFailMessagesDialog.showMessage(getResources().getString(R.string.message_email_empty), false, mMessageBarLyt);

                } else if (!Utilities.getSharedInstance().isValidEmail(mEmailEdittxt.getText().toString())) {
                    sucessFailMessagesDialog.showMessage(getResources().getString(R.string.message_email_valid), false, mMessageBarLyt);

                } else {
                    // The success message is shown before the values are queued. apply() writes
                    // asynchronously, so the file may not yet hold the new values when the message
                    // appears.
                    sucessFailMessagesDialog.showMessage(getResources().getString(R.string.message_profile_updated), true, mMessageBarLyt);

                    // Saving the data to Shared Preference
                    editor.putString(Utilities.getSharedInstance().PrefFirstName, mFirstNameEdittxt.getText().toString());
                    editor.putString(Utilities.getSharedInstance().PrefLastName, mLastNameEdittxt.getText().toString());
                    editor.putString(Utilities.getSharedInstance().PrefEmailId, mEmailEdittxt.getText().toString());
                    editor.apply();
                }
                break;

            case R.id.update_pwd_button:
                if (mOldPasswordEdittxt.getText().length() == 0) {
                    sucessFailMessagesDialog.showMessage(getResources().getString(R.string.message_old_pwd_empty), false, mMessageBarLyt);

                } else if (mNewPwdEdittxt.getText().length() == 0) {
                    sucessFailMessagesDialog.showMessage(getResources().getString(R.string.message_new_pwd_empty), false, mMessageBarLyt);

                } else if (mConfirmNewPwdtxt.getText().length() == 0) {
                    sucessFailMessagesDialog.showMessage(getResources().getString(R.string.message_confirm_pwd_empty), false, mMessageBarLyt);

                } else if (!mNewPwdEdittxt.getText().toString().equals(mConfirmNewPwdtxt.getText().toString())) {
                    sucessFailMessagesDialog.showMessage(getResources().getString(R.string.message_pwd_notmatched), false, mMessageBarLyt);

                } else if (!Utilities.getSharedInstance().matchesStoredPassword(mOldPasswordEdittxt.getText().toString(), userSharedPreference.getString(Utilities.getSharedInstance().PrefPassword, ""))) {
                    sucessFailMessagesDialog.showMessage(getResources().getString(R.string.message_old_pwdnotmatched), false, mMessageBarLyt);

                } else {
                    sucessFailMessagesDialog.showMessage(getResources().getString(R.string.message_pwd_updated), true, mMessageBarLyt);

                    // Saving the data to Shared Preference
                    editor.putString(Utilities.getSharedInstance().PrefPassword, Utilities.getSharedInstance().hashPassword(mConfirmNewPwdtxt.getText().toString()));
                    editor.apply();

                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Utilities.getSharedInstance().currentActivityDetails = this;
        //Side Menu Implementation
        Utilities.getSharedInstance().slidingPaneInitialization(1);
        // Ranging starts here and stops in onPause, so it runs only while this screen is resumed.
        beaconRangingApplication.startRanging();

    }

    @Override
    protected void onPause() {
        super.onPause();
        beaconRangingApplication.stopRanging();
    }


}
