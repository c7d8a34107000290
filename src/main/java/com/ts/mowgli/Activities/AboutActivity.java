/*
 * Shows the About screen: an HTML-formatted description, the app version, and a two-row list.
 * Tapping a row opens WebViewActivity with the matching URL and title, taken from the parallel
 * urls and options arrays. The screen registers itself as the current activity in the shared
 * Utilities and runs its own BeaconRangingApplication instance, which ranges only between onResume
 * and onPause. The menu icon opens the sliding pane.
 */
package com.ts.mowgli.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ts.mowgli.Adapters.AboutListAdapter;
import com.ts.mowgli.Application.BeaconRangingApplication;
import com.ts.mowgli.Helpers.Utilities;
import com.ts.mowgli.R;

public class AboutActivity extends Activity implements View.OnClickListener {

    //UI
    private ImageView menuIcon;
    private ListView aboutListview;
    private TextView aboutDescription;
    private TextView mAppVersionTxtView;

    /**
     * Parallel to options: position i in the list opens urls[i] titled options[i], so both arrays
     * must keep the same length and order.
     */
    private String[] urls = new String[]{"https://www.google.com/policies/terms/", "https://www.google.com/policies/privacy/"};
    private String[] options = new String[]{"Terms of Service", "Privacy Policy"};
    private BeaconRangingApplication beaconRangingApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Utilities.getSharedInstance().currentActivityDetails = this;
        // The activity builds its own ranging helper and calls onCreate on it by hand; onResume
        // and onPause then start and stop ranging on this same instance.
        beaconRangingApplication = new BeaconRangingApplication(AboutActivity.this);
        beaconRangingApplication.onCreate();
        Utilities.getSharedInstance().setStatusBarTranslucent(this, ContextCompat.getColor(this, R.color.home_statusbar_gray_clr));

        menuIcon = (ImageView) findViewById(R.id.menu_icon);
        aboutListview = (ListView) findViewById(R.id.about_listview);
        aboutDescription = (TextView) findViewById(R.id.about_description);
        mAppVersionTxtView = (TextView) findViewById(R.id.app_version_txt);
        String abtDescription = getResources().getString(R.string.about_text_description);
        // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists only from API 24 (N); older
        // devices fall back to the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            aboutDescription.setText(Html.fromHtml(abtDescription, Html.FROM_HTML_MODE_COMPACT));
        } else {
            aboutDescription.setText(Html.fromHtml(abtDescription));
        }

        mAppVersionTxtView.setText(String.format(getString(R.string.app_version_txt), Utilities.getSharedInstance().getAppVersion(getApplicationContext())));

        aboutListview.setAdapter(new AboutListAdapter());
        // Runs after setAdapter, so the list already has its adapter when its height is set.
        Utilities.getSharedInstance().setListViewHeightBasedOnItems(aboutListview);
        aboutListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(AboutActivity.this, WebViewActivity.class);
                // A position of 2 or more would throw ArrayIndexOutOfBoundsException, since both
                // arrays hold two entries.
                intent.putExtra("webview url", urls[position]);
                intent.putExtra("title", options[position]);
                startActivity(intent);
            }
        });


        menuIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_icon:
                Utilities.getSharedInstance().slidingPaneMethod();
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on every resume because another activity may have replaced the shared
        // reference while this one was in the background; 4 is the pane index passed for this
        // screen.
        Utilities.getSharedInstance().currentActivityDetails = this;
        Utilities.getSharedInstance().slidingPaneInitialization(4);
        beaconRangingApplication.startRanging();
    }

    @Override
    protected void onPause() {
        super.onPause();
        beaconRangingApplication.stopRanging();
    }

}
