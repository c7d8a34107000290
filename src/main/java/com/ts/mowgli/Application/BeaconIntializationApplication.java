/*
 * An application class that loads multidex, starts the Estimote SDK and keeps beacon monitoring
 * running for as long as the process lives. onCreate registers a monitoring listener and a ranging
 * listener, then connects to the beacon service; once the service is ready, startMonitoring
 * registers four regions by identifier and UUID. Entering the "castle" region starts ranging, and
 * ranged beacons are turned into castle-room notifications by their major and minor values;
 * entering any of the other three regions posts a single notification at once. The two listeners
 * share mcurrentBeacon: ranging posts a notification only when the first reported beacon differs
 * from it, and leaving a region clears it and registers monitoring again. Every notification opens
 * SplashScreenActivity with the beacon's uuid, major and minor, and uses the same id, so a new one
 * replaces the old.
 */
package com.ts.mowgli.Application;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.multidex.MultiDex;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.estimote.coresdk.common.config.EstimoteSDK;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.service.BeaconManager;
import com.ts.mowgli.Activities.SplashScreenActivity;
import com.ts.mowgli.Helpers.Utilities;
import com.ts.mowgli.R;

import java.util.List;
import java.util.UUID;

public class BeaconIntializationApplication extends Application {
    /**
     * Created in onCreate and used by both listeners and by startMonitoring.
     */
    private BeaconManager beaconManager;
    /**
     * The beacon last chosen by ranging; null at start and after any region exit, so the next
     * ranging result is treated as new.
     */
    private Beacon mcurrentBeacon;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can load
        // when onCreate needs them.
        MultiDex.install(this);
    }

    @Override public void onCreate() {
        super.onCreate();
        EstimoteSDK.initialize(getApplicationContext(), "YOUR_ESTIMOTE_APP_ID",
                "YOUR_ESTIMOTE_APP_TOKEN");
        // Create a new BeaconManager instance
        beaconManager = new BeaconManager(getApplicationContext());
        // Resets the flag on the Utilities singleton each time the process starts.
        Utilities.getSharedInstance().isApplicationOpened = false;
        // Add Monitoring Listener to notify when entering a region and greet when leaving it.
        beaconManager.setMonitoringListener(new BeaconManager.BeaconMonitoringListener() {
            @Override public void onEnteredRegion(BeaconRegion region, List<Beacon> beaconList) {
                // The identifiers match, ignoring case, the ones registered in startMonitoring.
                if (region.getIdentifier().equalsIgnoreCase("castle")) {
                    // Null major and minor make the ranging region cover every beacon with the
                    // castle UUID, so each room beacon is reported.
                    beaconManager.startRanging(new BeaconRegion(region.getIdentifier(),region.getProximityUUID(),
                            null, null));
                }else if (region.getIdentifier().equalsIgnoreCase("little museum")) {
                    // The uuid, major and minor put into the notification come from the first
                    // beacon the SDK lists for the region.
                    showNotification("New Location: The Little Museum", "You are in The Little Museum",
                            beaconList.get(0).getProximityUUID(),
                            beaconList.get(0).getMajor(),
                            beaconList.get(0).getMinor(),R.mipmap.place_2);
                }else if (region.getIdentifier().equalsIgnoreCase("art museum")) {
                    showNotification("Welcome", "You are in Irish Museum of Modern Art",
                            beaconList.get(0).getProximityUUID(),
                            beaconList.get(0).getMajor(),
                            beaconList.get(0).getMinor(),R.mipmap.place_3);
                }else if (region.getIdentifier().equalsIgnoreCase("trinity")) {
                    showNotification("Welcome", "You are in Trinity College",
                            beaconList.get(0).getProximityUUID(),
                            beaconList.get(0).getMajor(),
                            beaconList.get(0).getMinor(),R.mipmap.place_4);
                }
            }

            @Override public void onExitedRegion(BeaconRegion region) {
                Log.e("Exit Region","--> --");
                // Ranging is stopped for whichever region was left, including regions for which
                // ranging never started.
                beaconManager.stopRanging(new BeaconRegion(region.getIdentifier(),region.getProximityUUID(),
                        null, null));
                Toast.makeText(getApplicationContext(), "Thank you, see you next time.",
                        Toast.LENGTH_SHORT).show();
                // Clearing the current beacon means that on re-entry the first ranged beacon
                // triggers a notification again, even if it is the same one.
                mcurrentBeacon =null;
                startMonitoring();
            }
        });

        beaconManager.setRangingListener(new BeaconManager.BeaconRangingListener() {
            @Override public void onBeaconsDiscovered(BeaconRegion beaconRegion,
                                                      List<Beacon> beacons) {
                Log.e("Discovered Beacon ","intialization->"+beacons.size());
                // Only the first beacon of each ranging result is considered.
                if(!beacons.isEmpty()) {
                    // On the first result only the castle region posts a notification; the change
                    // check below posts for any region.
                    if (mcurrentBeacon == null) {
                        mcurrentBeacon = beacons.get(0);
                        Log.e("CurrentBeacon", "->" + mcurrentBeacon.getProximityUUID());
                        if (beaconRegion.getIdentifier().equalsIgnoreCase("castle")) {
                            simplifyNotification(beacons.get(0));
                        }
                    } else if (mcurrentBeacon.getProximityUUID().compareTo(beacons.get(0).getProximityUUID()) != 0 ||
                            mcurrentBeacon.getMajor() != beacons.get(0).getMajor() ||
                            mcurrentBeacon.getMinor() != beacons.get(0).getMinor()) {
                        mcurrentBeacon=beacons.get(0);
                        simplifyNotification(beacons.get(0));
                    }
                }
            }
        });

        // Connect to Beacon service and start monitoring when ready.
        beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
            @Override public void onServiceReady() {
                Log.e("BeaconList","->"+ Utilities.getSharedInstance().beaconListModel.size());
                // Monitoring can start only after the service is ready, so the regions are
                // registered from this callback.
                startMonitoring();
            }
        });
    }

    /**
     * Each region is set by identifier and UUID with null major and minor, and the monitoring
     * listener tells the regions apart by identifier.
     */
    private void startMonitoring(){
        beaconManager.startMonitoring(new BeaconRegion("castle",
                UUID.fromString("fca31a9e-2adc-4581-807d-14bb4aac4c5d"),
                null, null));
        beaconManager.startMonitoring(new BeaconRegion("little museum",
                UUID.fromString("fca31a9e-2adc-4581-807d-14bb4aac4c5e"),
                null, null));
        beaconManager.startMonitoring(new BeaconRegion("art museum",
                UUID.fromString("fca31a9e-2adc-4581-807d-14bb4aac4c5f"),
                null, null));
        beaconManager.startMonitoring(new BeaconRegion("trinity",
                UUID.fromString("aca31a9e-2adc-4581-807d-14bb4aac4c5f"),
                null, null));
    }


    /**
     * Saves the beacon to the preferences file first, then picks the text and image from major and
     * minor. Only majors 1 to 10 with minor 1 post a notification; for example, major 4 minor 1
     * gives Library, while major 11 or minor 2 is stored but posts nothing.
     */
    public void simplifyNotification(Beacon beacons){
        SharedPreferences beaconSharedPreference = getApplicationContext()
                .getSharedPreferences(Utilities.getSharedInstance().BeaconPref,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = beaconSharedPreference.edit();
        editor.putString(Utilities.getSharedInstance().PrefBeaconUUid,beacons.getProximityUUID().toString());
        editor.putInt(Utilities.getSharedInstance().PrefBeaconMajor,beacons.getMajor());
        editor.putInt(Utilities.getSharedInstance().PrefBeaconMinor,beacons.getMinor());
        // apply writes the preferences in the background, so the notification below does not wait
        // for the disk.
        editor.apply();
        if(beacons.getMajor()==1 && beacons.getMinor()==1){
            showNotification("New Location: Ardigillan Castle", "Welcome to Ardigillan Castle, click to explore more..",
                    beacons.getProximityUUID(),
                    beacons.getMajor(),
                    beacons.getMinor(),
                    R.mipmap.ardgillan_castle_dsc0812);
        }else if(beacons.getMajor()==2 && beacons.getMinor()==1){
            showNotification("New Location: Ardigillan Castle", "Welcome to Billiard Room, click to explore more..",
                    beacons.getProximityUUID(),
                    beacons.getMajor(),
                    beacons.getMinor(),
                    R.mipmap.billiard_room);
        }else if(beacons.getMajor()==3 && beacons.getMinor()==1){
            showNotification("New Location: Ardigillan Castle", "Welcome to Castle General, click to explore more..",
                    beacons.getProximityUUID(),
                    beacons.getMajor(),
                    beacons.getMinor(),
                    R.mipmap.ardgillancastle);
        }else if(beacons.getMajor()==4 && beacons.getMinor()==1){
            showNotification("New Location: Ardigillan Castle", "Welcome to Library, click to explore more..",
                    beacons.getProximityUUID(),
                    beacons.getMajor(),
                    beacons.getMinor(),
                    R.mipmap.ardgillan_castle_library);
        }else if(beacons.getMajor()==5 && beacons.getMinor()==1){
            showNotification("New Location: Ardigillan Castle", "Welcome to Dining Room, click to explore more..",
                    beacons.getProximityUUID(),
                    beacons.getMajor(),
                    beacons.getMinor(),
                    R.mipmap.img_7993);
        }else if(beacons.getMajor()==6 && beacons.getMinor()==1){
            showNotification("New Location: Ardigillan Castle", "Welcome to Drawing Room, click to explore more..",
                    beacons.getProximityUUID(),
                    beacons.getMajor(),
                    beacons.getMinor(),
                    R.mipmap.drawing_room);
        }else if(beacons.getMajor()==7 && beacons.getMinor()==1){
            showNotification("New Location: Ardigillan Castle", "Welcome to Kitchen, click to explore more..",
                    beacons.getProximityUUID(),
                    beacons.getMajor(),
                    beacons.getMinor(),
                    R.mipmap.castle_kitchen);
        }else if(beacons.getMajor()==8 && beacons.getMinor()==1){
            showNotification("New Location: Ardigillan Castle", "Welcome to Morning Room, click to explore more..",
                    beacons.getProximityUUID(),
                    beacons.getMajor(),
                    beacons.getMinor(),
                    R.mipmap.castle_morning_room);
        }else if(beacons.getMajor()==9 && beacons.getMinor()==1){
            showNotification("New Location: Ardigillan Castle", "Welcome to Garden, click to explore more..",
                    beacons.getProximityUUID(),
                    beacons.getMajor(),
                    beacons.getMinor(),
                    R.mipmap.alcove_wall);
        }else if(beacons.getMajor()==10 && beacons.getMinor()==1){
            showNotification("New Location: Ardigillan Castle", "Welcome to General, click to explore more..",
                    beacons.getProximityUUID(),
                    beacons.getMajor(),
                    beacons.getMinor(),
                    R.mipmap.ardgillancastle);
        }

    }

    public void showNotification(String title,String message, UUID proximtyUuid,
                                 int major,int minor,int image) {
        // Decodes the image resource into the bitmap shown when the notification is expanded.
        Bitmap bigPicture = BitmapFactory.decodeResource(getResources(), image);
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setSummaryText(message).bigPicture(bigPicture);
        // Tapping opens SplashScreenActivity with the beacon's uuid string, major and minor as
        // extras.
        Intent notifyIntent = new Intent(this, SplashScreenActivity.class);
        notifyIntent.putExtra("uuid",proximtyUuid.toString());
        notifyIntent.putExtra("major",major);
        notifyIntent.putExtra("minor",minor);

// Run the activity on top of the current stack and clear the previous activity top stack
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 and FLAG_UPDATE_CURRENT reuse one PendingIntent and overwrite its extras,
        // so a tap always carries the latest beacon's values.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.app_icon)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setStyle(bigPictureStyle)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 1 makes each beacon notification replace the one shown before.
        notificationManager.notify(1,mBuilder.build());
    }
}
