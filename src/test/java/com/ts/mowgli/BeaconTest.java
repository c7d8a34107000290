/*
 * Checks beacon notifications. seen feeds beacons to BeaconRadio, settles the looper and reads
 * notification 1, which the tests compare as title and text. The first test drives only the region
 * path with no screen open, entering two rooms and then leaving. The second signs in, launches the
 * home screen, and checks what the screen's ranging adds while it is resumed and what changes once
 * another activity covers it. Every test starts from startProcess, so the Utilities singleton and
 * the activity stack are fresh.
 */
package com.ts.mowgli;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.service.BeaconRadio;
import com.ts.mowgli.Activities.SplashScreenActivity;
import com.ts.mowgli.Activities.WebViewActivity;
import com.ts.mowgli.Helpers.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BeaconTest {
    /**
     * Two region identifiers that must match the app's beacon data for the texts asserted below.
     */
    private static final UUID CASTLE = UUID.fromString("fca31a9e-2adc-4581-807d-14bb4aac4c5d");
    private static final UUID LITTLE_MUSEUM = UUID.fromString("fca31a9e-2adc-4581-807d-14bb4aac4c5e");

    @Before
    public void setUp() throws Exception {
        AppRun.startProcess();
        AppRun.settle();
    }

    /**
     * The beacons now in range, as the radio reports them; returns the notification on show then.
     */
    private static Notification seen(Beacon... beacons) throws Exception {
        // Calling with no beacons reports an empty range, which is how the tests make the region
        // exit.
        BeaconRadio.report(beacons);
        AppRun.settle();
        // Id 1 is the only notification id read; the result is null when nothing is showing under
        // it, as after cancelAll.
        return shadowOf(notifications()).getNotification(1);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) AppRun.application().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String shown(Notification notification) {
        // Joined as TITLE | TEXT so that one assertEquals checks both parts.
        return notification.extras.getString(Notification.EXTRA_TITLE) + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void enteringARegionNotifiesByCastleRoomAndLeavingSaysGoodbye() throws Exception {
        // Major 2 in the castle region maps to the Billiard Room; tapping the notification reopens
        // the app through SplashScreenActivity with the region's uuid and the major.
        Notification billiardRoom = seen(new Beacon(CASTLE, 2, 1));
        assertEquals("New Location: Ardigillan Castle | Welcome to Billiard Room, click to explore more..", shown(billiardRoom));
        Intent opens = shadowOf(billiardRoom.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(CASTLE.toString(), opens.getStringExtra("uuid"));
        assertEquals(2, opens.getIntExtra("major", 0));

        // A second room in the same region replaces the content of notification 1 instead of
        // adding another one.
        assertEquals("New Location: Ardigillan Castle | Welcome to Kitchen, click to explore more..", shown(seen(new Beacon(CASTLE, 7, 1))));

        // The empty report is the exit, which shows a goodbye toast.
        seen();
        assertEquals("Thank you, see you next time.", ShadowToast.getTextOfLatestToast());
        assertEquals("New Location: The Little Museum | You are in The Little Museum", shown(seen(new Beacon(LITTLE_MUSEUM, 1, 1))));
    }

    @Test
    public void aResumedScreenRangesTheDataBeaconsForSpotsAndRoomsUntilItPauses() throws Exception {
        // Marked signed in before launch, so the app starts as a returning user.
        AppRun.application().getSharedPreferences("UserPref", 0).edit().putBoolean("isSignedIn", true).commit();
        AppRun.launch(null);

        assertEquals("New Location: The Little Museum | Welcome to The Little Museum, click to explore more..",
                shown(seen(new Beacon(LITTLE_MUSEUM, 1, 1))));
        seen();
        // Leaving the region clears the beacon the app held as current.
        assertNull(Utilities.getSharedInstance().currentBeacon);
        // A spot may come without sub-spots at all.
        Utilities.getSharedInstance().homelocationsList.get(3).setSub_spots(null);

        // The region's ranging stored this room, so the screen's ranging leaves that notification be.
        assertEquals("New Location: Ardigillan Castle | Welcome to Billiard Room, click to explore more..", shown(seen(new Beacon(CASTLE, 2, 1))));
        // Major 5 is not the stored room, so the screen's ranging posts its own notification for
        // it.
        assertEquals("New Location: Ardgillan Castle | Welcome to Dining Room, click to explore more..", shown(seen(new Beacon(CASTLE, 5, 1))));
        notifications().cancelAll();
        // After cancelAll, the same room posts nothing again, and an unknown major and minor post
        // nothing either.
        assertNull(seen(new Beacon(CASTLE, 5, 1)));
        assertNull(seen(new Beacon(CASTLE, 42, 7)));

        // Covering the home screen pauses it, so only the region path answers, with its plain
        // museum text.
        AppRun.start(new Intent(AppRun.application(), WebViewActivity.class));
        assertEquals("New Location: The Little Museum | You are in The Little Museum", shown(seen(new Beacon(LITTLE_MUSEUM, 1, 1))));
    }
}
