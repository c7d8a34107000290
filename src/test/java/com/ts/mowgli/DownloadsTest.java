/*
 * Checks media downloads from the castle's details screen through the platform DownloadManager,
 * observed via its Robolectric shadow. setUp signs in with downloadDialogShown already true, so no
 * pre-download prompt appears, then opens the castle and keeps both the details activity and the
 * download shadow. Queued downloads are tracked in Utilities' mVideoDownloadArray, whose entries
 * hold the enqueue id used to look up each request. A finished download is imitated by creating
 * the file and broadcasting ACTION_DOWNLOAD_COMPLETE.
 */
package com.ts.mowgli;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.dd.CircularProgressButton;
import com.ts.mowgli.Activities.LocationDetailsActivity;
import com.ts.mowgli.Helpers.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadsTest {
    private Activity details;
    private ShadowDownloadManager downloads;

    @Before
    public void setUp() throws Exception {
        AppRun.startProcess();
        // Only fine location and storage are granted; the storage permission covers writing into
        // the download directory.
        shadowOf(AppRun.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppRun.application().getSharedPreferences("UserPref", 0).edit().putBoolean("isSignedIn", true)
                .putBoolean("downloadDialogShown", true).commit();
        Activity home = AppRun.launch(null);
        ((ListView) home.findViewById(R.id.home_locations_listview)).getChildAt(0).performClick();
        details = AppRun.startNext();
        downloads = shadowOf((DownloadManager) details.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * Settles first so the list reflects the latest download state, then returns the laid-out row
     * at that position.
     */
    private View videoRow(int row) throws Exception {
        AppRun.settle();
        return ((ListView) details.findViewById(R.id.videos_lyt_listview)).getChildAt(row);
    }

    private static CircularProgressButton button(View row) {
        return (CircularProgressButton) row.findViewById(R.id.circularButton1);
    }

    private DownloadManager.Request request(int index) {
        // INDEX is a position in the shared array, not a list row; its enqueue id finds the
        // matching DownloadManager request.
        return downloads.getRequest(Utilities.getSharedInstance().mVideoDownloadArray.get(index).getEnqueue());
    }

    @Test
    public void videoRowDownloadsShowsProgressAndCancels() throws Exception {
        details.findViewById(R.id.videos_text_tab_lyt).performClick();
        videoRow(0).findViewById(R.id.downloading_icon).performClick();
        // One tap on the row's icon queues exactly one request, fetched from the media server into
        // myDirectory under the file's own name.
        assertEquals(1, downloads.getRequestCount());
        assertEquals("http://media.mowgli.example/videos/castle_tour.mp4", shadowOf(request(0)).getUri().toString());
        assertEquals(new File(LocationDetailsActivity.myDirectory, "castle_tour.mp4").getPath(), shadowOf(request(0)).getDestination().getPath());
        assertEquals(View.VISIBLE, button(videoRow(0)).getVisibility());

        // 80 of 200 bytes is 40 percent, which the progress button shows after the next settle.
        shadowOf(request(0)).setTotalSize(200);
        shadowOf(request(0)).setBytesSoFar(80);
        AppRun.settle();
        assertEquals(40, button(videoRow(0)).getProgress());

        button(videoRow(0)).performClick();
        assertEquals("Cancel this download?", ((android.widget.TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        assertEquals(0, downloads.getRequestCount());
        assertTrue(Utilities.getSharedInstance().mVideoDownloadArray.isEmpty());
        assertEquals(View.VISIBLE, videoRow(0).findViewById(R.id.downloading_icon).getVisibility());
    }

    @Test
    public void downloadAllFetchesEveryMediaOnceAndCompletedFilesShowAsStored() throws Exception {
        // Download all queues the 3 videos and 3 audios; the set of destination names would hide a
        // duplicate, so the count of 6 below backs it up.
        details.findViewById(R.id.downloadAllBtnLyt).performClick();
        Set<String> names = new HashSet<>();
        for (int i = 0; i < Utilities.getSharedInstance().mVideoDownloadArray.size(); i++) {
            names.add(new File(shadowOf(request(i)).getDestination().getPath()).getName());
        }
        assertEquals(Set.of("castle_tour.mp4", "castle_gardens.mp4", "billiard_table.mp4", "castle_welcome.mp3",
                "castle_family.mp3", "library_stories.mp3"), names);
        // A second press while everything is queued adds no request and explains why in a dialog.
        details.findViewById(R.id.downloadAllBtnLyt).performClick();
        assertEquals("All undownloaded media files are currently downloading", AppRun.dialogMessage());
        assertEquals(6, downloads.getRequestCount());

        // The completion is for entry 0, the video in row 0 checked below; the file is created
        // before the broadcast so the app finds it on disk.
        long tour = Utilities.getSharedInstance().mVideoDownloadArray.get(0).getEnqueue();
        new File(LocationDetailsActivity.myDirectory, "castle_tour.mp4").createNewFile();
        details.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, tour));
        AppRun.settle();
        // The completed entry leaves the array, so 6 entries become 5.
        assertEquals(5, Utilities.getSharedInstance().mVideoDownloadArray.size());
        details.findViewById(R.id.videos_text_tab_lyt).performClick();
        assertEquals(100, button(videoRow(0)).getProgress());
        // A stored file shows full progress and hides the download icon.
        assertEquals(View.INVISIBLE, videoRow(0).findViewById(R.id.downloading_icon).getVisibility());

        for (String name : names) {
            new File(LocationDetailsActivity.myDirectory, name).createNewFile();
        }
        // With every file on disk, download all finds nothing left to fetch and hides its own
        // button.
        details.findViewById(R.id.downloadAllBtnLyt).performClick();
        assertEquals("You have downloaded all media previously", AppRun.dialogMessage());
        assertEquals(View.INVISIBLE, details.findViewById(R.id.downloadAllBtnLyt).getVisibility());
    }
}
