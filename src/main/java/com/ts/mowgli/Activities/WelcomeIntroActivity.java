/*
 * Chooses, on each launch, between the intro screen and the sign-in options. PrefManager's
 * first-launch flag is cleared as soon as the intro is shown, so the intro appears at most once.
 * Both paths end in launchSigninOptions.
 */
package com.ts.mowgli.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ts.mowgli.Helpers.PrefManager;
import com.ts.mowgli.R;

/**
 * The welcome screen of the first launch; later launches go straight on to the sign-in options.
 * A beacon's "uuid", "major" and "minor" extras are handed on, so that the spot opens after sign-in.
 */
public class WelcomeIntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefManager prefManager = new PrefManager(this);
        if (!prefManager.isFirstTimeLaunch()) {
            launchSigninOptions();
            return;
        }
        // Cleared before the user taps the button, so leaving the intro without tapping still
        // counts as having seen it.
        prefManager.setFirstTimeLaunch(false);
        setContentView(R.layout.activity_welcome_intro);
        findViewById(R.id.get_started_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchSigninOptions();
            }
        });
    }

    private void launchSigninOptions() {
        startActivity(new Intent(this, SigninOptionsActivity.class).putExtras(getIntent()));
        finish();
    }
}
