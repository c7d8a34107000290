/*
 * Ranges for beacons through the Estimote BeaconManager and posts a high-priority notification
 * when the first beacon in a ranging result changes to one that maps to a known spot. startRanging
 * prompts for Bluetooth, location permission or GPS as needed, then starts one region per
 * beaconListModel entry once the service connects, and stopRanging ends them. The listener
 * installed in onCreate keeps the last seen beacon in the shared Utilities instance's
 * currentBeacon and hands a changed beacon to checkandnavigateToActivity. That method resolves the
 * beacon's UUID, major and minor through beaconListModel and homelocationsList and calls
 * showNotification, whose tap opens SplashScreenActivity with the beacon's identifiers as extras.
 */
package com.ts.mowgli.Application;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.service.BeaconManager;
import com.ts.mowgli.Activities.SplashScreenActivity;
import com.ts.mowgli.Helpers.Utilities;
import com.ts.mowgli.Models.HomeLocationModel;
import com.ts.mowgli.R;

import java.util.List;
import java.util.UUID;

public class BeaconRangingApplication extends Application {
    private BeaconManager beaconManager;
    private Activity currentActivity;
    /**
     * Request code passed both to the Bluetooth enable prompt and to the location permission
     * request, so a result handler receives 1 for either one.
     */
    private final static int REQUEST_ENABLE_BT = 1;

    /**
     * Every context use (resources, preferences, notifications, dialogs, permission requests) goes
     * through the passed Activity, and the ranging listener is attached only in onCreate, so
     * onCreate must run before startRanging for any discovery to be handled.
     */
    public BeaconRangingApplication(Activity currentActivity) {
        this.currentActivity = currentActivity;
        beaconManager = new BeaconManager(currentActivity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Utilities.getSharedInstance().isApplicationOpened = true;
        beaconManager.setRangingListener(new BeaconManager.BeaconRangingListener() {
            @Override
            public void onBeaconsDiscovered(BeaconRegion region, List<Beacon> list) {
                Log.e("Discovered Beacon", "->" + list.size());
                if (!list.isEmpty()){
                    Log.e("nearestBeacon", "->" + list.get(0).getProximityUUID());
                    SharedPreferences sharedPreferences=currentActivity.getApplicationContext().getSharedPreferences(Utilities.getSharedInstance().BeaconPref,
                            Context.MODE_PRIVATE);
                    // First sighting since start, or since the region last came back empty: the
                    // beacon is stored, then notified only if it differs from the one saved in
                    // preferences.
                    if (Utilities.getSharedInstance().currentBeacon == null) {
                        Utilities.getSharedInstance().currentBeacon = list.get(0);
                        Log.e("CurrentBeacon", "->" + Utilities.getSharedInstance().currentBeacon.getProximityUUID());
                        // With no UUID saved the UUID test is skipped, but major and minor are
                        // still compared against the default 0, so a beacon with major 100
                        // notifies while one with major 0 and minor 0 does not; a malformed saved
                        // UUID string makes UUID.fromString throw.
                        if ((!sharedPreferences.getString(Utilities.getSharedInstance().PrefBeaconUUid,"").isEmpty() && list.get(0).getProximityUUID().compareTo(UUID.fromString(sharedPreferences.getString(Utilities.getSharedInstance().PrefBeaconUUid,"")))!=0)
                                || list.get(0).getMajor() != sharedPreferences.getInt(Utilities.getSharedInstance().PrefBeaconMajor,0)
                                || list.get(0).getMinor() != sharedPreferences.getInt(Utilities.getSharedInstance().PrefBeaconMinor, 0)){
                            checkandnavigateToActivity(list);
                        }
                    } else {
                        // Later results notify only when UUID, major or minor differs from
                        // currentBeacon, so the same beacon reported on every ranging cycle posts
                        // a single notification.
                        if (Utilities.getSharedInstance().currentBeacon.getProximityUUID().compareTo(list.get(0).getProximityUUID()) != 0
                                || Utilities.getSharedInstance().currentBeacon.getMajor() != list.get(0).getMajor()
                                || Utilities.getSharedInstance().currentBeacon.getMinor() != list.get(0).getMinor()) {
                            Utilities.getSharedInstance().currentBeacon = list.get(0);
                            checkandnavigateToActivity(list);
                        }
                    }
                } else {
                    // An empty result for a region whose UUID matches currentBeacon clears it, so
                    // the next sighting goes through the first-sighting branch again; an empty
                    // result for any other region leaves currentBeacon as it is.
                    if (list.isEmpty() && region.getProximityUUID() != null) {
                        if (Utilities.getSharedInstance().currentBeacon != null && region.getProximityUUID().compareTo(Utilities.getSharedInstance().currentBeacon.getProximityUUID()) == 0) {
                            Log.e("Discovered", "empty beacons->" + list.size());
                            Utilities.getSharedInstance().currentBeacon = null;
                        }
                    }
                }
            }
        });
    }

    /**
     * To check whether nearby Beacon exist in list and show a notification for the matching spot
     *
     * @param listBeacon
     */
    private void checkandnavigateToActivity(List<Beacon> listBeacon) {
        // Matches on UUID first; an entry whose own major and minor equal the beacon's resolves to
        // a top-level spot by location_id, otherwise its sublocations are searched for a
        // major/minor match and resolved among the sub_spots of every home location. Each match
        // calls showNotification, and since all share one notification id, the last match is the
        // one left showing.
        for (int i = 0; i < Utilities.getSharedInstance().beaconListModel.size(); i++) {
            if (listBeacon.get(0).getProximityUUID().compareTo(UUID.fromString(Utilities.getSharedInstance().beaconListModel.get(i).getUuid())) == 0) {
                if (listBeacon.get(0).getMinor() == Utilities.getSharedInstance().beaconListModel.get(i).getMinor()
                        && listBeacon.get(0).getMajor() == Utilities.getSharedInstance().beaconListModel.get(i).getMajor()) {
                    for (HomeLocationModel locationData : Utilities.getSharedInstance().homelocationsList) {
                        if (locationData.getLocation_id() == Utilities.getSharedInstance().beaconListModel.get(i).getLocation_id()) {
                            String message=String.format(currentActivity.getResources().getString(R.string.notification_message1_text), locationData.getSpot_name());
                            String title=String.format(currentActivity.getResources().getString(R.string.notification_title_text),locationData.getSpot_name());
                            // Assumes the spot has at least one image; the first image's name
                            // selects the mipmap shown as the big picture.
                            showNotification(title, message, listBeacon.get(0).getProximityUUID(), listBeacon.get(0).getMajor(), listBeacon.get(0).getMinor(), locationData.getSpot_images().get(0).getImage());
                        }
                    }
                } else {
                    for (int k = 0; k < Utilities.getSharedInstance().beaconListModel.get(i).getSublocations().size(); k++) {
                        if (listBeacon.get(0).getMinor() == Utilities.getSharedInstance().beaconListModel.get(i).getSublocations().get(k).getMinor() &&
                                listBeacon.get(0).getMajor() == Utilities.getSharedInstance().beaconListModel.get(i).getSublocations().get(k).getMajor()) {
                            for (HomeLocationModel locationData : Utilities.getSharedInstance().homelocationsList) {
                                // Home locations without sub-spots are skipped so the inner loop
                                // never iterates a null list.
                                if (locationData.getSub_spots() == null) {
                                    continue;
                                }
                                for (HomeLocationModel moreSubLocationData : locationData.getSub_spots()) {
                                    if (moreSubLocationData.getLocation_id() == Utilities.getSharedInstance().beaconListModel.get(i).getSublocations().get(k).getLocation_id()) {
                                        String message=String.format(currentActivity.getResources().getString(R.string.notification_message1_text), moreSubLocationData.getSpot_name());
                                        // The title names the parent spot while the message names
                                        // the matched sub-spot.
                                        String title=String.format(currentActivity.getResources().getString(R.string.notification_title_text),locationData.getSpot_name());
                                        showNotification(title,message, listBeacon.get(0).getProximityUUID(), listBeacon.get(0).getMajor(), listBeacon.get(0).getMinor(), moreSubLocationData.getSpot_images().get(0).getImage());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * To show notification when beacons are discovered
     *
     * @param proximityUUID
     * @param major
     * @param minor
     * @param imageNmae
     */
    private void showNotification(String title, String message, UUID proximityUUID, int major, int minor, String imageNmae) {
        // The image is looked up by name among the mipmap resources of the activity's package;
        // getIdentifier returns 0 when no resource has that name.
        Bitmap bitmap = BitmapFactory.decodeResource(currentActivity.getResources(), currentActivity.getResources().getIdentifier(imageNmae, "mipmap", currentActivity.getPackageName())
        );

        NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle()
                .setSummaryText(message)
                .bigPicture(bitmap);
        // With CLEAR_TOP and SINGLE_TOP, if SplashScreenActivity is already in the task,
        // activities above it are cleared and it receives this intent rather than a new instance
        // being created.
        Intent notifyIntent = new Intent(currentActivity, SplashScreenActivity.class);
        notifyIntent.putExtra("uuid", proximityUUID.toString());
        notifyIntent.putExtra("major", major);
        notifyIntent.putExtra("minor", minor);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent whose uuid, major and minor extras are overwritten with the latest
        // beacon's.
        PendingIntent pendingIntent = PendingIntent.getActivity(currentActivity, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(currentActivity)
                        .setSmallIcon(R.mipmap.app_icon)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setStyle(notiStyle)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setContentIntent(pendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 makes each new notification replace the previous one instead of adding
        // another.
        mNotificationManager.notify(1, mBuilder.build());
    }

    /**
     * To start ranging to select beacons uuid and enable blue tooth
     */
    public void startRanging() {
        // A null adapter means the device has no Bluetooth; only a toast is shown, and the method
        // still goes on to connect and range.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(currentActivity, "Your Device does not support bluetooth", Toast.LENGTH_SHORT).show();
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The enable prompt's result arrives in currentActivity's onActivityResult;
                // ranging below is not held back waiting for it.
                currentActivity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }
        // Permission and GPS prompts are skipped entirely when the screen recorded in
        // currentActivityDetails has a class name ending in HomeActivity.
        if (!Utilities.getSharedInstance().currentActivityDetails.getLocalClassName().endsWith("HomeActivity")) {
            // A permission that was denied, is not granted and has no rationale goes to the app
            // settings dialog. Until a denial is recorded, the direct request below is made.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Utilities.getSharedInstance().Permissiondenied
                    && !ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    && ActivityCompat.checkSelfPermission(currentActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Utilities.getSharedInstance().showMessageOKCancel(currentActivity, currentActivity.getResources().getString(R.string.title_location_permission),
                        currentActivity.getResources().getString(R.string.message_location_permission), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final Intent i = new Intent();
                                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri urii = Uri.fromParts("package", currentActivity.getPackageName(), null);
                                i.setData(urii);
                                currentActivity.startActivity(i);
                            }
                        });
            } else {
                // Fine location is requested only on Android M and up, with no denial recorded and
                // neither fine nor coarse location granted; every other case reaching here checks
                // GPS instead and asks the user to turn it on if it is off.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Utilities.getSharedInstance().Permissiondenied
                        && ActivityCompat.checkSelfPermission(currentActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(currentActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(currentActivity, new String[]
                            {Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_ENABLE_BT);

                } else {
                    if (!Utilities.getSharedInstance().isGPSEnabled(currentActivity)) {
                        Utilities.getSharedInstance().requestGpsEnable(currentActivity);
                    }
                }
            }
        }
        // Regions can only be started once the service is connected, so starting them is deferred
        // to this callback; it runs whatever the Bluetooth and permission steps above did.
        beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
            @Override
            public void onServiceReady() {
                for (int i = 0; i < Utilities.getSharedInstance().beaconListModel.size(); i++) {
                    // Major and minor are null, so each region covers every beacon carrying that
                    // entry's UUID; a malformed uuid string makes UUID.fromString throw here.
                    beaconManager.startRanging(new BeaconRegion(Utilities.getSharedInstance().beaconListModel.get(i).getRegion_name(), UUID.fromString(Utilities.getSharedInstance().beaconListModel.get(i).getUuid()), null, null));
                }
            }
        });
    }

    /**
     * Rebuilds each region from beaconListModel instead of keeping the ones started, so the list
     * must still hold the same entries as in startRanging for every started region to be stopped.
     */
    public void stopRanging() {
        for (int i = 0; i < Utilities.getSharedInstance().beaconListModel.size(); i++) {
            beaconManager.stopRanging(new BeaconRegion(Utilities.getSharedInstance().beaconListModel.get(i).getRegion_name(), UUID.fromString(Utilities.getSharedInstance().beaconListModel.get(i).getUuid()), null, null));
        }
    }


}
