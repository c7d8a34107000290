/*
 * Exercises the castle's details screen and what it opens: tabs, grids and rooms, the image pager
 * with pinch zoom, the video player, the audio list, the map and Facebook sharing. Each test
 * starts a process with every dangerous permission granted and the user marked signed in.
 * openCastle then launches to the home list and clicks its first row, and the details activity it
 * reaches is kept in a field. Tab clicks settle the looper so lists are filled before they are
 * read. Playback, downloads and sharing are observed through Robolectric shadows instead of real
 * media or network.
 */
package com.ts.mowgli;

import android.Manifest;
import android.app.Activity;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.facebook.AccessToken;
import com.ts.mowgli.Activities.MapViewActivity;
import com.ts.mowgli.Activities.NewVideoPlayerActivity;
import com.ts.mowgli.Activities.ViewPagerImagesActivity;
import com.ts.mowgli.Helpers.Utilities;
import com.universalvideoview.UniversalVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailsTest {
    /**
     * Set by openCastle; null in a test that has not called it.
     */
    private Activity details;

    @Before
    public void setUp() throws Exception {
        AppRun.startProcess();
        // Grants the three permissions AppRun leaves ungranted, so no permission prompt comes
        // between the screens.
        shadowOf(AppRun.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppRun.application().getSharedPreferences("UserPref", 0).edit().putBoolean("isSignedIn", true).commit();
    }

    private void openCastle() throws Exception {
        Activity home = AppRun.launch(null);
        ((ListView) home.findViewById(R.id.home_locations_listview)).getChildAt(0).performClick();
        details = AppRun.startNext();
    }

    /**
     * Clicks a tab header by view id, then settles so the tab's adapter content is laid out before
     * it is read.
     */
    private void tab(int id) throws Exception {
        details.findViewById(id).performClick();
        AppRun.settle();
    }

    /**
     * Installs a current access token so the app treats the user as logged in to Facebook; the
     * trailing nulls leave the optional arguments unset.
     */
    static void signedInToFacebook() {
        AccessToken.setCurrentAccessToken(new AccessToken("token-4242", "100000000000000", "4242",
                null, null, null, null, null, null));
    }

    private static void assertFacebookDialogOpens(Activity activity) throws Exception {
        // A share from a logged-in user starts FacebookActivity for a result;
        // getNextStartedActivityForResult consumes that record.
        assertEquals("com.facebook.FacebookActivity",
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void detailsShowTheSpotItsTabsGridsAndRoomsAndOfferPreDownloadOnce() throws Exception {
        openCastle();
        assertEquals("Ardgillan Castle", AppRun.text(details, R.id.location_name));
        assertEquals("Ardgillan Demesne, Skerries Road, Balbriggan, Ireland", AppRun.text(details, R.id.address_info));
        assertTrue(AppRun.text(details, R.id.document_txtview).startsWith("Ardgillan Castle is a country house"));
        // The tab labels carry the castle's counts: 4 images, 2 videos and 2 audios.
        assertEquals("Images (4)", AppRun.text(details, R.id.images_text));
        assertEquals("Videos (2)", AppRun.text(details, R.id.videos_text));
        assertEquals("Audios (2)", AppRun.text(details, R.id.audios_text));
        assertEquals(4, ((GridView) details.findViewById(R.id.similar_places_grid_view)).getAdapter().getCount());
        // The pre-download prompt shows on this first visit because downloadDialogShown is not set
        // here, unlike in DownloadsTest.
        assertTrue(AppRun.dialogMessage().startsWith("Download the videos and audios"));

        tab(R.id.images_tab_txt_lyt);
        assertEquals(View.VISIBLE, details.findViewById(R.id.images_slide_lyt).getVisibility());
        // getChildCount counts only laid-out views, so all 4 images must fit on the screen.
        assertEquals(4, ((GridView) details.findViewById(R.id.images_lyt_gridview)).getChildCount());

        details.findViewById(R.id.favourites_icon).performClick();
        // The click toggles the favourite flag on the shared list entry, which then reads false.
        assertFalse(Utilities.getSharedInstance().homelocationsList.get(0).getFavourite());

        RecyclerView rooms = (RecyclerView) details.findViewById(R.id.local_locations_grid_view);
        assertEquals(9, rooms.getAdapter().getItemCount());
        // Dismissed so that the null dialog check on the room screen is not answered by this
        // castle prompt.
        ShadowDialog.getLatestDialog().dismiss();
        rooms.getChildAt(0).performClick();
        Activity room = AppRun.startNext();
        assertEquals("Billiard Room", AppRun.text(room, R.id.location_name));
        // A room page hides the horizontal rooms strip and shows no pre-download prompt.
        assertEquals(View.GONE, room.findViewById(R.id.horizontal_locations_lyt).getVisibility());
        assertNull(AppRun.dialogMessage());
    }

    @Test
    public void imagePagerCountsZoomsAndSharesThePhoto() throws Exception {
        openCastle();
        tab(R.id.images_tab_txt_lyt);
        GridView grid = (GridView) details.findViewById(R.id.images_lyt_gridview);
        // Position 1 opens the pager on the second image, so the counter reads 2 of 4.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Activity pager = AppRun.startNext();
        assertTrue(pager instanceof ViewPagerImagesActivity);
        assertEquals("2 of 4", AppRun.text(pager, R.id.images_count));
        ((ViewPager) pager.findViewById(R.id.images_viewpager)).setCurrentItem(3, false);
        AppRun.settle();
        assertEquals("4 of 4", AppRun.text(pager, R.id.images_count));

        ViewPager viewPager = (ViewPager) pager.findViewById(R.id.images_viewpager);
        ImageView image = null;
        // The ViewPager keeps neighbouring pages as children; the page on screen is the one whose
        // left edge equals the current scroll offset.
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            if (viewPager.getChildAt(i).getLeft() == viewPager.getScrollX()) {
                image = (ImageView) viewPager.getChildAt(i);
            }
        }
        float[] before = new float[9];
        image.getImageMatrix().getValues(before);
        // The fingers spread from 200 to 400 px, twice the span, so the image's x scale must grow
        // by more than 1.5 times.
        pinch(image, 200, 400);
        float[] after = new float[9];
        image.getImageMatrix().getValues(after);
        assertTrue(after[Matrix.MSCALE_X] > 1.5f * before[Matrix.MSCALE_X]);

        signedInToFacebook();
        pager.findViewById(R.id.share_icon).performClick();
        assertFacebookDialogOpens(pager);

        // Closed again before any image has loaded.
        Robolectric.buildActivity(ViewPagerImagesActivity.class, pager.getIntent()).create().start().resume().pause().stop().destroy();
    }

    /**
     * Two fingers spread from SPAN to END pixels apart across the view's centre.
     */
    private static void pinch(View view, float span, float end) {
        // Both fingers sit symmetrically about the centre, so only their distance changes, never
        // the midpoint.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(down, down, MotionEvent.ACTION_DOWN, 1, x, y, span));
        // The second finger's down carries pointer index 1 in the action's index bits; its up
        // below is built the same way.
        view.dispatchTouchEvent(touch(down, down + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, span));
        for (int step = 1; step <= 10; step++) {
            // Ten moves 20 ms apart interpolate the span linearly: step 5 gives 200 + (400 - 200)
            // * 5 / 10 = 300 px.
            view.dispatchTouchEvent(touch(down, down + 10 + step * 20, MotionEvent.ACTION_MOVE, 2, x, y, span + (end - span) * step / 10));
        }
        view.dispatchTouchEvent(touch(down, down + 240, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, end));
        view.dispatchTouchEvent(touch(down, down + 250, MotionEvent.ACTION_UP, 1, x, y, end));
    }

    /**
     * Builds an event with FINGERS pointers, pointer i having id i; with two, one sits SPAN/2 left
     * and one SPAN/2 right of x on the same row.
     */
    private static MotionEvent touch(long down, long time, int action, int fingers, float x, float y, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The trailing arguments are meta state, button state, x and y precision of 1, device id,
        // edge flags, source and flags, all zero apart from the precisions.
        return MotionEvent.obtain(down, time, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void videoPlaysTheStoredFileGoesFullscreenAndSharesItsLink() throws Exception {
        // An empty file at the app's video path is enough for the player to pick the stored copy,
        // which the asserted video path confirms.
        File stored = new File(Environment.getExternalStorageDirectory(), "Mowgli/Videos/castle_tour.mp4");
        stored.getParentFile().mkdirs();
        stored.createNewFile();
        openCastle();
        tab(R.id.videos_text_tab_lyt);
        ListView videos = (ListView) details.findViewById(R.id.videos_lyt_listview);
        videos.getChildAt(0).performClick();
        Activity player = AppRun.startNext();
        assertTrue(player instanceof NewVideoPlayerActivity);
        assertEquals("Castle Tour", AppRun.text(player, R.id.videoname_text_view));
        ShadowVideoView video = shadowOf((UniversalVideoView) player.findViewById(R.id.videoView));
        assertEquals(stored.getPath(), video.getVideoPath());
        // START means playback began as soon as the player opened.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // A rotation recreates the screen, which plays on from where it was.
        ((UniversalVideoView) player.findViewById(R.id.videoView)).seekTo(30000);
        player = AppRun.recreate();
        assertEquals(30000, ((UniversalVideoView) player.findViewById(R.id.videoView)).getCurrentPosition());
        // The recreated activity has new views, so the shadow is fetched again.
        video = shadowOf((UniversalVideoView) player.findViewById(R.id.videoView));

        ViewGroup controller = (ViewGroup) player.findViewById(R.id.media_controller);
        // Child 2 of the controller toggles fullscreen, which hides the navigation bar; back then
        // leaves fullscreen without finishing the player.
        controller.getChildAt(2).performClick();
        assertEquals(View.GONE, player.findViewById(R.id.navigationBar).getVisibility());
        player.onBackPressed();
        assertEquals(View.VISIBLE, player.findViewById(R.id.navigationBar).getVisibility());
        assertFalse(player.isFinishing());
        // Child 1 toggles playback, so clicking it while playing pauses.
        controller.getChildAt(1).performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());

        player.findViewById(R.id.share_icon).performClick();
        assertFacebookDialogOpens(player);
    }

    @Test
    public void audioPlaysPausesResumesAndSeeks() throws Exception {
        openCastle();
        final List<MediaPlayer> players = new ArrayList<>();
        // Every source reports a duration of 100000 ms with no preparation delay, so each player
        // can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100000, 0));
        // Records every MediaPlayer the app creates, so the newest one is always the last element.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        tab(R.id.audios_text_tab_lyt);
        ListView audios = (ListView) details.findViewById(R.id.audio_listview);
        assertEquals(2, audios.getCount());

        ImageView play = (ImageView) audios.getChildAt(0).findViewById(R.id.play_pause_img);
        play.performClick();
        MediaPlayer playing = players.get(players.size() - 1);
        // The device tells the player's listener once the audio is prepared.
        shadowOf(playing).invokePreparedListener();
        assertTrue(playing.isPlaying());
        // The play button's tag follows the row state through play, pause and resume.
        assertEquals("pause", audios.getChildAt(0).findViewById(R.id.play_pause_img).getTag());

        audios.getChildAt(0).findViewById(R.id.play_pause_img).performClick();
        assertFalse(playing.isPlaying());
        assertEquals("resume", audios.getChildAt(0).findViewById(R.id.play_pause_img).getTag());

        SeekBar seekBar = (SeekBar) audios.getChildAt(0).findViewById(R.id.seekbarAudio);
        // Progress 50 lands at 50000 ms of the 100000 ms track.
        seekBar.setProgress(50);
        // setProgress alone does not report a user change, so the listener is called directly with
        // fromUser true, as a drag would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 50, true);
        AppRun.settle();
        assertEquals(50000, playing.getCurrentPosition());

        audios.getChildAt(0).findViewById(R.id.play_pause_img).performClick();
        // Resuming creates a new player that must be prepared again, while the old one has been
        // released into END.
        MediaPlayer resumed = players.get(players.size() - 1);
        shadowOf(resumed).invokePreparedListener();
        assertTrue(resumed.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());

        // The next track cannot be opened: the one playing is released and nothing plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        audios.getChildAt(1).findViewById(R.id.play_pause_img).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(resumed).getState());
        assertEquals("play", audios.getChildAt(1).findViewById(R.id.play_pause_img).getTag());
    }

    @Test
    public void addressOpensTheMapWithAMarker() throws Exception {
        openCastle();
        details.findViewById(R.id.address_info).performClick();
        Activity map = AppRun.startNext();
        assertTrue(map instanceof MapViewActivity);
        assertEquals("Ardgillan Demesne, Skerries Road, Balbriggan, Ireland", AppRun.text(map, R.id.address_info_txt));
        // The map fragment's view here is a TextView describing the camera and its markers, which
        // the assertions read as plain text.
        String shown = ((android.widget.TextView) ((MapViewActivity) map).getSupportFragmentManager()
                .findFragmentById(R.id.map).getView()).getText().toString();
        assertTrue(shown, shown.contains("Camera: 53.5886, -6.1574 zoom 13.0"));
        assertTrue(shown, shown.contains("Marker: Address - Ardgillan Demesne, Skerries Road, Balbriggan,Ireland"));
    }

    @Test
    public void shareIconSharesTheSpotToFacebook() throws Exception {
        openCastle();
        details.findViewById(R.id.share_icon).performClick();
        assertFacebookDialogOpens(details);
    }
}
