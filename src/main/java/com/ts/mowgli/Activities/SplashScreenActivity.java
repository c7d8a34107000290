/*
 * Shows a splash screen, then routes the user on from onResume. Shared data is reloaded on every
 * resume. Navigation is immediate when the launch intent carries a "uuid" extra and the app is
 * already open, and otherwise follows a two-second timer. Signed-in users go to the notification
 * target or home. Everyone else goes to the welcome intro with any uuid, minor and major extras
 * passed along, and the splash finishes itself.
 */
package com.ts.mowgli.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.ts.mowgli.Helpers.Utilities;
import com.ts.mowgli.R;

import java.util.UUID;

public class SplashScreenActivity extends AppCompatActivity {
    private SharedPreferences userSharedPreference;
    /**
     * The handler posts the delayed navigation on the thread that created it, and onPause clears
     * every pending post with a null token.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utilities.getSharedInstance().currentActivityDetails = this;
        setContentView(R.layout.activity_splash_screen);
        Utilities.getSharedInstance().transparentStatusbar();
        userSharedPreference = getSharedPreferences(Utilities.getSharedInstance().UserPref, Context.MODE_PRIVATE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Utilities.getSharedInstance().loadDatatoFields();
        Log.e("staticdatasize", "->" + Utilities.getSharedInstance().homelocationsList.size());
        Log.e("beaconListSize", "->" + Utilities.getSharedInstance().beaconListModel.size());
        // Both conditions are needed to skip the timer. A uuid launch on a cold start still waits
        // the full delay.
        if (getIntent().hasExtra("uuid") && Utilities.getSharedInstance().isApplicationOpened) {
            navigateToScreen();
        } else {
            handler.postDelayed(new Runnable() {

                /*
                 * Showing splash screen with a timer.
                 */

                @Override
                public void run() {
                    navigateToScreen();

                }
            }, 2000);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume posts the timer again.
        handler.removeCallbacksAndMessages(null);
    }


    private void navigateToScreen() {
        // The flag defaults to false, so a user with no stored sign-in state is sent to the
        // welcome intro.
        if (userSharedPreference.getBoolean(Utilities.getSharedInstance().boolsignInSharedid, false))
        {
            if (getIntent().hasExtra("uuid")) {
                // UUID.fromString throws IllegalArgumentException on a malformed uuid extra. A
                // missing minor or major arrives as 0.
                Utilities.getSharedInstance().navToSpecificScreenonNotification(this, UUID.fromString(getIntent().getStringExtra("uuid")), getIntent().getIntExtra("minor", 0), getIntent().getIntExtra("major", 0));
            } else {
                Intent mainIntent = new Intent(SplashScreenActivity.this,
                        HomeActivity.class);
                startActivity(mainIntent);
            }
        }
        else
        {
            Intent mainIntent = new Intent(SplashScreenActivity.this,
                    WelcomeIntroActivity.class);
            if ( getIntent().hasExtra("uuid"))
            {
                // The beacon extras are copied so the intro flow still holds them once this
                // activity finishes.
                mainIntent.putExtra("uuid", getIntent().getStringExtra("uuid"));
                mainIntent.putExtra("minor", getIntent().getIntExtra("minor", 0));
                mainIntent.putExtra("major", getIntent().getIntExtra("major", 0));

            }
            startActivity(mainIntent);
        }

        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }


}
