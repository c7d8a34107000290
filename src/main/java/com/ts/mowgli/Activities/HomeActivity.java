/*
 * Serves three list screens from one activity: the home location list, Favourites and Visited
 * Spots. An intent extra chooses the screen, and the choice is kept in isScreenType (0, 1, 2). The
 * rows come from the shared Utilities homelocationsList through a HomeLocationListAdapter, which a
 * search box filters as the user types. onResume reloads that list if it has been emptied, walks
 * the location permission and GPS checks, starts beacon ranging and sets the sliding pane entry
 * for the screen type; onPause stops ranging. On Favourites, checkAndDisplayNoList swaps the list
 * for an empty-state image when no rows are left.
 */
package com.ts.mowgli.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ts.mowgli.Adapters.HomeLocationListAdapter;
import com.ts.mowgli.Application.BeaconRangingApplication;
import com.ts.mowgli.Helpers.Utilities;
import com.ts.mowgli.R;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so the time of the last back press outlives any one instance; it drives the
     * press-twice-to-exit check in onBackPressed.
     */
    private static long back_pressed;
    //UI
    private ListView homeLocationsListview;
    private ImageView menuIcon, searchIcon, closeIcon;
    private EditText searchEdittext;
    private TextView mHeadingTxtView, mNoSearchResultsTxt;
    private RelativeLayout searchLayout;
    private Activity currentActivity;
    private Animation slideDownAnim;
    private ImageView mNoFavouritesFoundImage;
    //Adapters
    private HomeLocationListAdapter locationsListAdapter;
    //Flag
    private int isScreenType;
    private BeaconRangingApplication beaconRangingApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Utilities.getSharedInstance().currentActivityDetails = this;
        currentActivity = this;
        Utilities.getSharedInstance().setStatusBarTranslucent(this, ContextCompat.getColor(this, R.color.home_statusbar_gray_clr));
        beaconRangingApplication = new BeaconRangingApplication(HomeActivity.this);
        beaconRangingApplication.onCreate();

        homeLocationsListview = (ListView) findViewById(R.id.home_locations_listview);
        menuIcon = (ImageView) findViewById(R.id.menu_icon);
        searchIcon = (ImageView) findViewById(R.id.search_icon);
        mNoFavouritesFoundImage = (ImageView) findViewById(R.id.no_data_found_img);
        closeIcon = (ImageView) findViewById(R.id.close_icon);
        searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
        mHeadingTxtView = (TextView) findViewById(R.id.heading);
        mNoSearchResultsTxt = (TextView) findViewById(R.id.search_no_results_text);
        searchEdittext = (EditText) findViewById(R.id.search_edittext);

        mHeadingTxtView.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);
        mHeadingTxtView.setText("");
        searchIcon.setVisibility(View.VISIBLE);
        closeIcon.setVisibility(View.GONE);

        Log.e("staticdatasize", "->" + Utilities.getSharedInstance().homelocationsList.size());

        // Only the presence of an extra picks the screen, checked in this order: favouritescreen
        // gives 1, visitedspots gives 2, and anything else gives 0 for the home list. The value
        // also picks the sliding pane index in onResume.
        if (getIntent().hasExtra("favouritescreen")) {
            isScreenType = 1;
            mHeadingTxtView.setText("Favourites");
        } else if (getIntent().hasExtra("visitedspots")) {
            isScreenType = 2;
            mHeadingTxtView.setText("Visited Spots");
        } else {
            isScreenType = 0;
            mHeadingTxtView.setText(R.string.mowgli_heading_text);
        }

        // currentActivityDetails was set to this a few lines above, so the adapter gets this
        // activity as its context.
        locationsListAdapter = new HomeLocationListAdapter(Utilities.getSharedInstance().currentActivityDetails, Utilities.getSharedInstance().homelocationsList, isScreenType);
        homeLocationsListview.setAdapter(locationsListAdapter);
        if (isScreenType == 1) {
            // Called only for Favourites, after the adapter is attached; onResume calls it again
            // on each return to the screen.
            locationsListAdapter.forFavourites();
        }
        searchEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke reruns the adapter's filter on the whole current text; clearing
                // the box, as closing search does, runs it with an empty string.
                locationsListAdapter.getFilter().filter(s.toString(), new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        // The no-results text appears only when the filter returns zero rows and
                        // the favourites empty image is hidden, so an empty favourites screen does
                        // not also show the no-results text.
                        if (count == 0 && mNoFavouritesFoundImage.getVisibility() == View.GONE) {
                            mNoSearchResultsTxt.setVisibility(View.VISIBLE);
                        } else {
                            mNoSearchResultsTxt.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The ripple selector drawable is applied only from API 21 (Lollipop).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            homeLocationsListview.setSelector(R.drawable.background_ripple);
        }
        homeLocationsListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Only the favourites screen reacts to taps, and only when the tapped view's id is
                // the favourite icon.
                if (isScreenType == 1) {
                    if (view.getId() == R.id.favourite_icon) {
                        // On the favourites screen the empty-state check waits 600 ms after the
                        // heart's click, until the row has gone.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkAndDisplayNoList(false);
                            }
                        }, 600);
                    }
                }

            }
        });

        menuIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_icon:
                Utilities.getSharedInstance().hideSoftKeyBoard(HomeActivity.this);
                Utilities.getSharedInstance().slidingPaneMethod();
                break;

            case R.id.search_icon:
                // The heading's visibility doubles as the search state. If it is visible, search
                // is closed and this tap opens it. Otherwise the tap closes search, hides the
                // keyboard and clears the text, which fires onTextChanged and reruns the filter
                // with an empty string.
                if (mHeadingTxtView.getVisibility() == View.VISIBLE) {
                    searchEdittext.requestFocus();
                    mHeadingTxtView.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.VISIBLE);
                    searchIcon.setImageResource(R.mipmap.close_icon);
                    slideDownAnim = AnimationUtils.loadAnimation(this, R.anim.slidefromup_anim);

                } else {
                    Utilities.getSharedInstance().hideSoftKeyBoard(HomeActivity.this);
                    searchLayout.setVisibility(View.GONE);
                    mHeadingTxtView.setVisibility(View.VISIBLE);
                    searchEdittext.setText("");
                    searchIcon.setImageResource(R.mipmap.search_icon);
                }


                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Favourites and Visited Spots simply close; only the home list needs the double press.
        if (isScreenType == 1 || isScreenType == 2) {
            finish();
        } else {
            // Exits only if the previous press was under 2000 ms ago. A press at 10000 ms stores
            // 10000; a second press at 11500 ms exits because 12000 > 11500, while one at 12500 ms
            // only shows the toast again.
            if (back_pressed + 2000 > System.currentTimeMillis()) {
                super.onBackPressed();
                // After the default back handling, a home-category intent with
                // FLAG_ACTIVITY_CLEAR_TOP sends the user to the launcher, and this activity
                // finishes.
                Intent a = new Intent(Intent.ACTION_MAIN);
                a.addCategory(Intent.CATEGORY_HOME);
                a.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(a);
                finish();
            } else Toast.makeText(getBaseContext(), "Press once again to exit!", Toast.LENGTH_SHORT).show();
            // Updated on every press, including the one that exits, so each toast restarts the
            // 2000 ms window.
            back_pressed = System.currentTimeMillis();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Utilities.getSharedInstance().freeMemory();
        // A non-null but empty list is reloaded through loadDatatoFields, and a fresh adapter
        // replaces the old one so the list shows the reloaded data; a null list is left alone.
        if (Utilities.getSharedInstance().homelocationsList != null && Utilities.getSharedInstance().homelocationsList.size() == 0) {
            Utilities.getSharedInstance().loadDatatoFields();
            locationsListAdapter = new HomeLocationListAdapter(Utilities.getSharedInstance().currentActivityDetails, Utilities.getSharedInstance().homelocationsList, isScreenType);
            homeLocationsListview.setAdapter(locationsListAdapter);
        }

        Utilities.getSharedInstance().isApplicationOpened = true;

        //location permission check
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Asks for fine location with request code 1 only when no earlier denial is recorded
            // and neither fine nor coarse location is granted; the repeated SDK check inside is
            // always true here.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && !Utilities.getSharedInstance().Permissiondenied && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //user denied
                Utilities.getSharedInstance().showMessageOKCancel(HomeActivity.this, getResources().getString(R.string.title_location_permission), getResources().getString(R.string.message_location_permission), new DialogInterface.OnClickListener() {
                    // Shown when fine location is still missing and the system would not show a
                    // rationale. The positive action opens this app's system settings page, built
                    // from the package name, where location can be granted by hand.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });

            } else {

                // Reached when neither the request branch nor the settings branch applies, for
                // example once fine location is granted; it asks to turn GPS on if it is off.
                if (!Utilities.getSharedInstance().isGPSEnabled(getApplicationContext())) {
                    Utilities.getSharedInstance().requestGpsEnable(this);
                }

            }
        } else {
            // Before API 23, location is granted at install, so only GPS is checked and the
            // folders are created here; from API 23, folders are created in
            // onRequestPermissionsResult after a grant.
            if (!Utilities.getSharedInstance().isGPSEnabled(getApplicationContext())) {
                Utilities.getSharedInstance().requestGpsEnable(this);
            }
            Utilities.getSharedInstance().createFolders();
        }

        beaconRangingApplication.startRanging();

        // Set again because another activity may have become the shared current activity while
        // this one was paused.
        Utilities.getSharedInstance().currentActivityDetails = this;
        if (isScreenType == 1) {
            // Pane index per screen: 2 for Favourites, 3 for Visited Spots, 0 for the home list.
            Utilities.getSharedInstance().slidingPaneInitialization(2);
            if (locationsListAdapter != null) {
                locationsListAdapter.forFavourites();
            }

            // Checked again on each resume, after forFavourites, so the empty image matches the
            // adapter's current count.
            checkAndDisplayNoList(false);
        } else if (isScreenType == 2) {
            Utilities.getSharedInstance().slidingPaneInitialization(3);
        } else {
            Utilities.getSharedInstance().slidingPaneInitialization(0);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ranging runs only while the screen is in the foreground; onResume starts it again.
        beaconRangingApplication.stopRanging();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Acts only on Favourites. With zero rows it hides the list and, unless isForSearch is true,
     * shows the empty image; with any rows it shows the list and hides the image. Every call here
     * passes false.
     */
    private void checkAndDisplayNoList(boolean isForSearch) {
        if (isScreenType == 1) {
            if (locationsListAdapter.getCount() == 0) {
                //No data found for favourites
                homeLocationsListview.setVisibility(View.GONE);
                if (!isForSearch) {
                    mNoFavouritesFoundImage.setVisibility(View.VISIBLE);
                }

            } else {
                homeLocationsListview.setVisibility(View.VISIBLE);
                mNoFavouritesFoundImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Handles request code 1, the location request. A denial, like any other code, sets
            // Permissiondenied, which stops onResume from asking again.
            if (requestCode == 1) {
                //user clicked Deny
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Utilities.getSharedInstance().Permissiondenied = true;
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On a grant, GPS is checked and the folders are created, matching what
                    // onResume does before API 23.
                    if (!Utilities.getSharedInstance().isGPSEnabled(getApplicationContext())) {
                        Utilities.getSharedInstance().requestGpsEnable(this);
                    }

                    Utilities.getSharedInstance().createFolders();
                }
            } else {
                Utilities.getSharedInstance().Permissiondenied = true;
            }
        }
    }
}
