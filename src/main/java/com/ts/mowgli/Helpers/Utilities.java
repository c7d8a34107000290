/*
 * Holds the app's process-wide state in one lazily created instance, together with the helpers the
 * screens call on it. Many helpers act on currentActivityDetails rather than on a passed Activity,
 * so a screen must set that field before calling loadDatatoFields, getImageFromString, the
 * download methods or the side-menu methods. The spot and beacon lists read from assets feed the
 * adapters, beacon matching and favourites. mVideoDownloadArray tracks running downloads:
 * downloadVideoToLocal adds to it and stopDownload removes from it. Sign-in writes the user
 * preferences and stores a salted password hash.
 */
package com.ts.mowgli.Helpers;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.SlidingPaneLayout;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.dd.CircularProgressButton;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ts.mowgli.Activities.AboutActivity;
import com.ts.mowgli.Activities.HomeActivity;
import com.ts.mowgli.Activities.LocationDetailsActivity;
import com.ts.mowgli.Activities.ProfileActivity;
import com.ts.mowgli.Models.BeaconModel;
import com.ts.mowgli.Models.HomeLocationModel;
import com.ts.mowgli.Models.VideoDownloadModel;
import com.ts.mowgli.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * State and helpers shared by every screen: the spot and beacon data, the signed-in user's
 * preferences, the running downloads and the side menu.
 */
public class Utilities {
    /**
     * Created on first use by getSharedInstance and reused afterwards, so all screens share these
     * lists and flags.
     */
    private static Utilities sharedInstance;

    /**
     * The screen on top; each screen sets it when it is created or resumed.
     */
    public Activity currentActivityDetails;

    // Preference files and keys
    public final String UserPref = "UserPref";
    /**
     * Keys in the UserPref file. signInAndNavigate sets boolsignInSharedid to true, and
     * PrefPassword holds the output of hashPassword rather than the plain password.
     */
    public final String boolsignInSharedid = "isSignedIn";
    public final String PrefFirstName = "firstName";
    public final String PrefLastName = "lastName";
    public final String PrefEmailId = "emailId";
    public final String PrefPassword = "password";
    public final String PrefdownloadDialg = "downloadDialogShown";
    public final String BeaconPref = "BeaconPref";
    public final String PrefBeaconUUid = "beaconUuid";
    public final String PrefBeaconMajor = "beaconMajor";
    public final String PrefBeaconMinor = "beaconMinor";

    /**
     * The download folder, under external storage.
     */
    public final String VideosPath = "Mowgli/Videos";

    public boolean isApplicationOpened, Permissiondenied, storagePermissiondenied, canProceedToDownload, isIndividualLocation;
    public Beacon currentBeacon;

    /**
     * Replaced wholesale by loadDatatoFields, so anything holding an earlier reference keeps the
     * old list. The list is empty until that method runs.
     */
    public ArrayList<HomeLocationModel> homelocationsList = new ArrayList<>();
    public ArrayList<BeaconModel> beaconListModel = new ArrayList<>();
    /**
     * One entry per download started by downloadVideoToLocal. An entry's presence here is also
     * what keeps its progress polling alive.
     */
    public ArrayList<VideoDownloadModel> mVideoDownloadArray = new ArrayList<>();

    public static Utilities getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new Utilities();
        }
        return sharedInstance;
    }

    /**
     * Reads the spots and beacons that ship in assets/spots.json, replacing what the lists held.
     */
    public void loadDatatoFields() {
        // Needs currentActivityDetails to be set, since the asset manager comes from it.
        // Try-with-resources closes the stream even when parsing fails.
        try (InputStream data = currentActivityDetails.getAssets().open("spots.json")) {
            ObjectMapper mapper = new ObjectMapper();
            // The file must be a JSON object with "spots" and "beacons" arrays. Each array is
            // converted straight into the model classes, with JSON keys matched to their property
            // names.
            JsonNode root = mapper.readTree(data);
            homelocationsList = mapper.convertValue(root.get("spots"), new TypeReference<ArrayList<HomeLocationModel>>() {
            });
            beaconListModel = mapper.convertValue(root.get("beacons"), new TypeReference<ArrayList<BeaconModel>>() {
            });
        } catch (IOException e) {
            // An I/O error can only arise before either list is assigned, so on such an error both
            // lists keep what they held.
            Log.e("loadDatatoFields", e.toString());
        }
    }

    public int getImageFromString(String imageName) {
        // getIdentifier returns 0 when no mipmap has that name, and loadImageFromGlide shows its
        // placeholder for that id.
        return currentActivityDetails.getResources().getIdentifier(imageName, "mipmap", currentActivityDetails.getPackageName());
    }

    /**
     * The spot or sub-spot with that id in homelocationsList, or null.
     */
    private HomeLocationModel findSpot(int locationId) {
        // Each top-level spot is checked before its sub-spots, and only one level of sub-spots is
        // searched. The first id match wins.
        for (HomeLocationModel spot : homelocationsList) {
            if (spot.getLocation_id() == locationId) {
                return spot;
            }
            if (spot.getSub_spots() != null) {
                for (HomeLocationModel subSpot : spot.getSub_spots()) {
                    if (subSpot.getLocation_id() == locationId) {
                        return subSpot;
                    }
                }
            }
        }
        return null;
    }

    public void updateFavourite(Activity activity, int locationId, ImageView favouriteIcon) {
        HomeLocationModel spot = findSpot(locationId);
        if (spot != null) {
            // Flips the flag on the shared model itself, so every screen reading homelocationsList
            // sees the change. An unknown id changes neither the model nor the icon.
            spot.setFavourite(!spot.getFavourite());
            favouriteIcon.setImageResource(spot.getFavourite() ? R.mipmap.selected_fav_icon : R.mipmap.about_screen_fav_icon);
            favouriteIcon.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.zoomin_out));
        }
    }

    /**
     * Opens the spot that the beacon stands in, matched as BeaconRangingApplication matches it: by
     * UUID, then the entry's own major and minor, else those of its sublocations. Without a match
     * the home screen opens.
     */
    public void navToSpecificScreenonNotification(Activity activity, UUID uuid, int minor, int major) {
        HomeLocationModel spot = null;
        // No loop stops at a match, so when several entries match, the last one decides the spot.
        // A later match whose location_id is not found sets spot back to null.
        for (BeaconModel beacon : beaconListModel) {
            if (uuid.compareTo(UUID.fromString(beacon.getUuid())) == 0) {
                if (beacon.getMinor() == minor && beacon.getMajor() == major) {
                    spot = findSpot(beacon.getLocation_id());
                } else {
                    for (BeaconModel subBeacon : beacon.getSublocations()) {
                        if (subBeacon.getMinor() == minor && subBeacon.getMajor() == major) {
                            spot = findSpot(subBeacon.getLocation_id());
                        }
                    }
                }
            }
        }
        Intent intent;
        if (spot != null) {
            intent = new Intent(activity, LocationDetailsActivity.class);
            // The whole spot goes in as the extra, so the details screen receives this model
            // rather than an id.
            intent.putExtra("homelocationInfo", spot);
        } else {
            intent = new Intent(activity, HomeActivity.class);
        }
        // No flags are set, so the opened screen goes on top of the caller's task.
        activity.startActivity(intent);
    }

    /**
     * No sign-in server is named, so the sign-in is local: the user is recorded as signed in, then
     * the home screen opens, or the beacon's spot when a notification started the sign-in. The
     * sign-in screens leave the back stack.
     */
    public void signInAndNavigate(Activity activity, String loginType, String email, String password) {
        // apply writes in the background, but later reads through the preferences already see the
        // new values in memory.
        SharedPreferences.Editor editor = activity.getSharedPreferences(UserPref, Context.MODE_PRIVATE).edit();
        editor.putBoolean(boolsignInSharedid, true);
        editor.putString(PrefEmailId, email);
        editor.putString(PrefPassword, hashPassword(password));
        editor.apply();
        Intent intent = activity.getIntent();
        // A uuid extra means the sign-in began from a beacon notification. Missing minor or major
        // extras are read as 0.
        if (intent.hasExtra("uuid")) {
            navToSpecificScreenonNotification(activity, UUID.fromString(intent.getStringExtra("uuid")), intent.getIntExtra("minor", 0), intent.getIntExtra("major", 0));
        } else {
            Intent home = new Intent(activity, HomeActivity.class);
            // Clearing the task leaves home as the only screen, so pressing back exits the app
            // instead of returning to sign-in.
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(home);
        }
        activity.finish();
    }

    /**
     * What the preferences keep of a password: a random salt and the PBKDF2 hash of the password
     * under it, never the password itself.
     */
    public String hashPassword(String password) {
        // A fresh 16-byte salt is made on every call, so hashing the same password twice gives
        // different strings. Checks must therefore go through matchesStoredPassword rather than
        // comparing new hashes.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return hashPassword(password, salt);
    }

    /**
     * True when the password hashes, under the salt kept with the stored hash, to that hash. A
     * password stored before passwords were hashed is still compared as it was kept.
     */
    public boolean matchesStoredPassword(String password, String stored) {
        if (!stored.contains(":")) {
            return password.equals(stored);
        }
        try {
            // The salt is the Base64 text before the colon. Re-hashing with it and comparing the
            // whole "salt:hash" string checks the hash part.
            return hashPassword(password, Base64.decode(stored.split(":")[0], Base64.NO_WRAP)).equals(stored);
        } catch (IllegalArgumentException e) {
            // No salt is stored.
            return false;
        }
    }

    private String hashPassword(String password, byte[] salt) {
        try {
            // Runs PBKDF2 with HMAC-SHA1 for 10000 iterations and yields a 256-bit (32-byte) key.
            // Changing the iteration count or the key length makes every stored hash stop
            // matching.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            // Salt and hash are Base64 without line breaks, joined by a colon. A 16-byte salt
            // encodes to 24 characters and the 32-byte hash to 44.
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // GeneralSecurityException covers a missing algorithm or a bad key spec. It is
            // rethrown unchecked, so callers need no catch.
            throw new IllegalStateException(e);
        }
    }

    public boolean isValidEmail(CharSequence email) {
        // Null gives false instead of a NullPointerException from the matcher.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public void transparentStatusbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the layout draw under the status bar, which is then made transparent. Below
            // Lollipop nothing changes.
            currentActivityDetails.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            currentActivityDetails.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public void setStatusBarTranslucent(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    public String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string when the package can't be found, so callers can display the
            // result without a null check.
            return "";
        }
    }

    /**
     * Sizes a list that sits inside a scrolling screen to show all its rows.
     */
    public void setListViewHeightBasedOnItems(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Rows are measured with no constraint, so each reports its natural height. The adapter
        // builds a fresh view for every row rather than reusing one.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(unspecified, unspecified);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds the rows plus one divider between each pair. Three 48 px rows with 2 px dividers
        // give 144 + 2 × 2 = 148, and an empty list gives 0.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    public void hideSoftKeyBoard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Without a focused view there is no window token to pass, so nothing is hidden.
        if (focus != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void freeMemory() {
        Runtime.getRuntime().gc();
    }

    /**
     * A message with one button; iconId 0 shows no icon.
     */
    public void showAlertDialog(Activity activity, String title, String message, String buttonText, int iconId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(buttonText, null);
        if (iconId != 0) {
            builder.setIcon(iconId);
        }
        builder.show();
    }

    public void showMessageOKCancel(Activity activity, String title, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Loads a drawable resource with the no-image placeholder, which also stays when the id names
     * no image.
     */
    public void loadImageFromGlide(Context context, int resourceId, ImageView imageView) {
        Glide.with(context).load(resourceId).dontAnimate()
                .placeholder(R.mipmap.full_place_no_image)
                .error(R.mipmap.full_place_no_image)
                .into(imageView);
    }

    public boolean isGPSEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network location being on doesn't count.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void requestGpsEnable(final Activity activity) {
        showMessageOKCancel(activity, activity.getString(R.string.title_gps_settings), activity.getString(R.string.message_gps_settings),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings. The caller is not told whether GPS
                        // was turned on, so it has to call isGPSEnabled again afterwards.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
    }

    private File downloadFolder() {
        return new File(Environment.getExternalStorageDirectory(), VideosPath);
    }

    public void createFolders() {
        File folder = downloadFolder();
        if (!folder.exists()) {
            // mkdirs creates the parent folder and the Videos folder together when neither exists.
            folder.mkdirs();
        }
    }

    /**
     * The name a downloaded file is stored under: the last part of its URL.
     */
    public String getVideoIdentifierName(String url) {
        // With no slash, lastIndexOf gives -1 and the whole string is returned. "media/tour.mp4"
        // gives "tour.mp4".
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public List<File> getListFiles(File directory) {
        File[] files = directory.listFiles();
        // listFiles returns null when the path isn't a readable directory. That case becomes an
        // empty list, and the returned list can be modified.
        return files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
    }

    /**
     * The index of the running download of that URL in mVideoDownloadArray, or -1.
     */
    public int checkDownloadingFile(String url) {
        for (int i = 0; i < mVideoDownloadArray.size(); i++) {
            // The match ignores case, and the first matching entry wins.
            if (url.equalsIgnoreCase(mVideoDownloadArray.get(i).getVideoUrl())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Enqueues the URL with DownloadManager into the download folder under fileName, and keeps the
     * entry's progress, and its row's button when it has one, up to date while it runs.
     * LocationDetailsActivity's receiver ends the entry when the download completes.
     */
    public void downloadVideoToLocal(String url, CircularProgressButton progressButton, ImageView downloadIcon, String fileName, boolean isForCheck) {
        final DownloadManager downloadManager = (DownloadManager) currentActivityDetails.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        // The file is saved under fileName in the same folder that createFolders makes.
        request.setDestinationUri(Uri.fromFile(new File(downloadFolder(), fileName)));

        final VideoDownloadModel download = new VideoDownloadModel();
        download.setVideoUrl(url);
        // enqueue returns the id that is later used to query progress and, in stopDownload, to
        // cancel.
        download.setEnqueue(downloadManager.enqueue(request));
        download.setmCircularProgressBtn(progressButton);
        download.setmDownloadImgView(downloadIcon);
        mVideoDownloadArray.add(download);
        // Rows without a button still get a tracked entry, just with no visible progress. The
        // button and the icon are expected to be passed together.
        if (progressButton != null) {
            progressButton.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.INVISIBLE);
        }

        // Polling runs on the main thread so that the progress button can be updated directly.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The polling ends once the entry leaves mVideoDownloadArray, either through
                // stopDownload or on completion.
                if (!mVideoDownloadArray.contains(download)) {
                    return;
                }
                Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(download.getEnqueue()));
                if (cursor.moveToFirst()) {
                    long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    long soFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    // The total size is unknown (-1 or 0) until the server reports it, and
                    // skipping that case avoids dividing by zero. 250 of 1000 bytes stores 25.
                    if (total > 0) {
                        download.setLastUpdated((int) (soFar * 100 / total));
                        if (download.getmCircularProgressBtn() != null) {
                            download.getmCircularProgressBtn().setProgress(download.getLastUpdated());
                        }
                    }
                }
                cursor.close();
                // Reschedules itself every 500 ms. The cursor is closed first, so each poll
                // releases its query.
                handler.postDelayed(this, 500);
            }
        });
    }

    /**
     * Removes the URL's download from DownloadManager and from the list, and resets its row.
     */
    public void stopDownload(String url) {
        int index = checkDownloadingFile(url);
        if (index > -1) {
            // The entry is removed from the list first, which also ends its progress polling on
            // the next run.
            VideoDownloadModel download = mVideoDownloadArray.remove(index);
            ((DownloadManager) currentActivityDetails.getSystemService(Context.DOWNLOAD_SERVICE)).remove(download.getEnqueue());
            if (download.getmCircularProgressBtn() != null) {
                download.getmCircularProgressBtn().setProgress(0);
                download.getmCircularProgressBtn().setVisibility(View.INVISIBLE);
                download.getmDownloadImgView().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Marks the current screen's entry in the side menu and makes each entry open its screen:
     * 0 home, 1 profile, 2 favourites, 3 visited spots, 4 about.
     */
    public void slidingPaneInitialization(final int index) {
        final Activity activity = currentActivityDetails;
        ViewGroup menu = (ViewGroup) activity.findViewById(R.id.side_menu);
        // The side_menu children must be in the order listed above, since a child's index is its
        // entry number.
        for (int i = 0; i < menu.getChildCount(); i++) {
            final int entry = i;
            menu.getChildAt(i).setSelected(i == index);
            menu.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((SlidingPaneLayout) activity.findViewById(R.id.sliding_pane)).closePane();
                    // Tapping the current screen's entry only closes the pane.
                    if (entry != index) {
                        openMenuEntry(activity, entry, index);
                    }
                }
            });
        }
    }

    /**
     * The home list is the screen under every other menu screen, so Home closes the current one;
     * the others open above the home list, in place of the current one.
     */
    private void openMenuEntry(Activity activity, int entry, int current) {
        if (entry != 0) {
            // Favourites and visited spots both open HomeActivity with a flag extra. Entry 0
            // starts nothing.
            Intent intent = new Intent(activity, entry == 1 ? ProfileActivity.class : entry == 4 ? AboutActivity.class : HomeActivity.class);
            if (entry == 2) {
                intent.putExtra("favouritescreen", true);
            } else if (entry == 3) {
                intent.putExtra("visitedspots", true);
            }
            activity.startActivity(intent);
        }
        // From profile (1), tapping favourites (2) opens HomeActivity with favouritescreen and
        // finishes profile. From home (0), tapping about (4) opens About, and home stays below it.
        if (current != 0) {
            activity.finish();
        }
    }

    /**
     * Opens the side menu, or closes it when it is open.
     */
    public void slidingPaneMethod() {
        // Must be called on a screen whose layout contains sliding_pane, found through
        // currentActivityDetails.
        SlidingPaneLayout slidingPane = (SlidingPaneLayout) currentActivityDetails.findViewById(R.id.sliding_pane);
        if (slidingPane.isOpen()) {
            slidingPane.closePane();
        } else {
            slidingPane.openPane();
        }
    }
}
