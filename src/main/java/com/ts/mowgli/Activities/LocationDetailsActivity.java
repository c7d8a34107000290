package com.ts.mowgli.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bluejamesbond.text.DocumentView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.ts.mowgli.Adapters.AudiosListAdapter;
import com.ts.mowgli.Adapters.ImagesLayoutGridAdapter;
import com.ts.mowgli.Adapters.SimilarPlacesImagesGridAdapter;
import com.ts.mowgli.Adapters.SubLocationImagesGridAdpater;
import com.ts.mowgli.Adapters.VideoThumbImagesListAdapter;
import com.ts.mowgli.Application.BeaconRangingApplication;
import com.ts.mowgli.Helpers.ExpandableHeightGridView;
import com.ts.mowgli.Helpers.Utilities;
import com.ts.mowgli.Models.HomeLocationModel;
import com.ts.mowgli.Models.VideoModel;
import com.ts.mowgli.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Three listener roles meet here: view clicks arrive in onClick, taps in the sub-location strip
 * arrive in onItemClick(View, int), and layout passes of the tab indicator arrive in
 * onGlobalLayout.
 */
public class LocationDetailsActivity extends AppCompatActivity implements View.OnClickListener, SubLocationImagesGridAdpater.OnItemClickListener,
        ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * The model read from the intent extra. It stays null when the extra is absent, and nearly
     * every method below dereferences it.
     */
    private HomeLocationModel mLocationDetails;
    private TextView mPlaceName, mNumberPhotos, mLocationName, mLocationAddress, mAboutInfo;
    private TextView mAboutTabtxt, mDownloadInfoTxt,
            mImagesTabtxt, mVideosTabtxt, mAudiosTabtxt;

    private HorizontalGridView mSubLocationsGridview;
    private GridView mSimilarLocationGridView;
    private ExpandableHeightGridView mImagesLayoutGridView;
    private ListView mVideosListView, mAudioListView;

    private RelativeLayout mAboutTabTxtLyt, mDownloadAllBtnLyt, mAudioSlideLyt,
            mImagesTabTxtLyt, mVideoTabTxtLyt, mAudioTabTxtLyt, mHorizontalIndividuallocationLyt, mSimilarPlacesLayout, top_header_lyt;
    private RelativeLayout mAboutSlideLayout, mImageSlideLayout, mTabsIndicatorLyt, mVideosSlideLayout;
    private ImageView mBackButton, mNoImagesImage, mNoVideoImage, mNoAudioImage, mDownloadImage, mFavouriteIcon;
    private View mAboutTabLine, mImagesTabLine, mVideosTabLine, mAudiosTabLine;
    private ImageView mTopImageLocationView, mShareIcon;
    private ImagesLayoutGridAdapter mImagesLayoutGridAdapter;
    private VideoThumbImagesListAdapter mVideoThumbImagesAdapter;
    private AudiosListAdapter mAudiosAdapter;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * Requested with request code 1 in checkStoragePermission and in onRequestPermissionsResult,
     * which only acts on that code.
     */
    private String StoragePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Registered at the end of onCreate and unregistered in onDestroy, so its lifetime matches
     * this activity instance.
     */
    private BroadcastReceiver downloadCompletedReceiver;
    private SharedPreferences userSharedPreference;
    private SharedPreferences.Editor editor;
    private DocumentView mDocumentTextView;
    private Activity currentActivity;
    private String Download_video_url, VideoIdentifierName;
    /**
     * Full download URLs for the current tab's download set. Index i here matches index i in
     * fileNamesList, and CheckProgressState clears and rebuilds both together.
     */
    private List<String> fileURLsList = new ArrayList<>();
    private List<String> fileNamesList = new ArrayList<>();
    /**
     * Temporaries for addingFilesToList. They keep the last URL and name added.
     */
    private String fileURL, fileName;
    private boolean hideDownloadLyt;

    private int inProgressDownloadCount;
    private BeaconRangingApplication beaconRangingApplication;
    /**
     * Bound to the main looper, so Runnables posted to it touch views on the UI thread even when
     * posted from another thread.
     */
    private Handler mainHandler;
    /**
     * Static, so it is shared by every instance of this screen. Each onCreate resets it to the
     * videos folder under external storage.
     */
    public static File myDirectory;
    /**
     * Snapshot of the files in myDirectory. Media counts as stored when its derived file name
     * equals a file name here. It stays null until storage access is allowed and the folder is
     * listed, and checkStorageForAvailability needs it non-null.
     */
    private List<File> mExistingFilesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores this activity as the current one in the singleton before the layout is set, so
        // helpers that use it can reach this screen.
        Utilities.getSharedInstance().currentActivityDetails = this;
        Utilities.getSharedInstance().transparentStatusbar();
        setContentView(R.layout.activity_location_details);
        currentActivity = this;
        Utilities.getSharedInstance().isApplicationOpened = true;
        // Creates the ranging helper by hand and calls its onCreate directly. onResume starts
        // ranging and onPause stops it, tying ranging to the visible screen.
        beaconRangingApplication = new BeaconRangingApplication(this);
        beaconRangingApplication.onCreate();


        mNumberPhotos = (TextView) findViewById(R.id.photos_size);
        mLocationName = (TextView) findViewById(R.id.location_name);
        mLocationAddress = (TextView) findViewById(R.id.address_info);
        mPlaceName = (TextView) findViewById(R.id.place_name);
        mAboutInfo = (TextView) findViewById(R.id.about_info_txt);
        mAboutTabtxt = (TextView) findViewById(R.id.about_text);
        mImagesTabtxt = (TextView) findViewById(R.id.images_text);
        mVideosTabtxt = (TextView) findViewById(R.id.videos_text);
        mAudiosTabtxt = (TextView) findViewById(R.id.audios_text);
        mDownloadInfoTxt = (TextView) findViewById(R.id.download_all_txt);

        mSubLocationsGridview = (HorizontalGridView) findViewById(R.id.local_locations_grid_view);
        mSimilarLocationGridView = (GridView) findViewById(R.id.similar_places_grid_view);
        mImagesLayoutGridView = (ExpandableHeightGridView) findViewById(R.id.images_lyt_gridview);
        mBackButton = (ImageView) findViewById(R.id.back_btn);
        mTopImageLocationView = (ImageView) findViewById(R.id.top_img_info_lyt);
        mShareIcon = (ImageView) findViewById(R.id.share_icon);
        mNoImagesImage = (ImageView) findViewById(R.id.no_images_image);
        mNoVideoImage = (ImageView) findViewById(R.id.no_videos_image);
        mNoAudioImage = (ImageView) findViewById(R.id.no_audios_image);


        mHorizontalIndividuallocationLyt = (RelativeLayout) findViewById(R.id.horizontal_locations_lyt);
        mImageSlideLayout = (RelativeLayout) findViewById(R.id.images_slide_lyt);
        mAboutSlideLayout = (RelativeLayout) findViewById(R.id.slide_layout_about);
        mVideosSlideLayout = (RelativeLayout) findViewById(R.id.videos_slide_lyt);
        mAboutTabTxtLyt = (RelativeLayout) findViewById(R.id.about_tab_txt_lyt);
        mImagesTabTxtLyt = (RelativeLayout) findViewById(R.id.images_tab_txt_lyt);
        mVideoTabTxtLyt = (RelativeLayout) findViewById(R.id.videos_text_tab_lyt);
        mAudioTabTxtLyt = (RelativeLayout) findViewById(R.id.audios_text_tab_lyt);
        mSimilarPlacesLayout = (RelativeLayout) findViewById(R.id.similar_places_lyt);
        top_header_lyt = (RelativeLayout) findViewById(R.id.top_header_lyt);


        mAboutTabLine = findViewById(R.id.about_tab_line);
        mImagesTabLine = findViewById(R.id.images_tab_line);
        mVideosTabLine = findViewById(R.id.videos_tab_line);
        mAudiosTabLine = findViewById(R.id.audios_tab_line);
        mVideosListView = (ListView) findViewById(R.id.videos_lyt_listview);
        mAudioListView = (ListView) findViewById(R.id.audio_listview);


        mFavouriteIcon = (ImageView) findViewById(R.id.favourites_icon);
        mDownloadImage = (ImageView) findViewById(R.id.download_img);
        mDocumentTextView = (DocumentView) findViewById(R.id.document_txtview);
        mTabsIndicatorLyt = (RelativeLayout) findViewById(R.id.tabs_indicator_lyt);
        mAudioSlideLyt = (RelativeLayout) findViewById(R.id.audio_slide_lyt);
        mDownloadAllBtnLyt = (RelativeLayout) findViewById(R.id.downloadAllBtnLyt);

        // Set before any permission check, so the path exists as a value even when the folder
        // cannot yet be created.
        myDirectory = new File(Environment.getExternalStorageDirectory(), Utilities.getSharedInstance().VideosPath);

        // On KitKat and older the header is given a fixed height of 60dp and a top margin of -20
        // pixels. For example, at density 2.0 the height becomes 120 pixels, while the margin
        // stays -20 at any density.
        if (Build.VERSION.SDK_INT<= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.height = dpToPx(60);
            params.topMargin = -20;
            top_header_lyt.setLayoutParams(params);
        }

        // Created before the data Runnable below posts to it. Creating it later would leave
        // mainHandler null inside that thread.
        mainHandler = new Handler(this.getMainLooper());
        // The listener stays attached for the whole life of the activity, so onGlobalLayout runs
        // on every layout pass of the indicator row and keeps the tab underlines as wide as their
        // texts.
        mTabsIndicatorLyt.getViewTreeObserver().addOnGlobalLayoutListener(this);
        Utilities.getSharedInstance().createFolders();
        // All data filling, the video adapter and the folder setup live inside this branch.
        // Without the extra, only the listeners below are set up.
        if (getIntent().hasExtra("homelocationInfo")) {
            mLocationDetails = (HomeLocationModel) getIntent().getSerializableExtra("homelocationInfo");
            // A location with no sub_spots list counts as individual. The flag is kept in the
            // singleton for other screens and cleared again by the back button.
            Utilities.getSharedInstance().isIndividualLocation = mLocationDetails.sub_spots == null;
            // The worker thread only posts to the main handler with zero delay. setDataToFields
            // therefore runs on the main thread after the current message, which means after
            // onCreate has returned.
            new Thread(new Runnable() {
                public void run() {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setDataToFields(mLocationDetails.sub_spots == null);
                        }
                    }, 0);
                }
            }).start();

            // The pre-download notice appears two seconds after opening, and only while the
            // preference flag is false. The flag is written right after the dialog is shown, so it
            // appears once until the preferences are cleared.
            userSharedPreference = getSharedPreferences(Utilities.getSharedInstance().UserPref, Context.MODE_PRIVATE);
            if (!userSharedPreference.getBoolean(Utilities.getSharedInstance().PrefdownloadDialg, false)) {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Utilities.getSharedInstance().showAlertDialog(currentActivity, "Pre-Download", getString(R.string.predownload_message), "Okay", R.mipmap.downloadall_icon);
                        editor = userSharedPreference.edit();
                        editor.putBoolean(Utilities.getSharedInstance().PrefdownloadDialg, true);
                        editor.apply();
                    }
                }, 2000);
            }


            // Creates the media folder when missing. The result of mkdirs is not checked, and
            // without storage permission the folder may still be absent afterwards.
            if (!myDirectory.exists()) {
                myDirectory.mkdirs();
            }
            mVideoThumbImagesAdapter = new VideoThumbImagesListAdapter(this, mLocationDetails.getVideo());

        }

        // Opens the image pager with the whole image list and the tapped index, so the pager can
        // start on the image the user chose.
        mImagesLayoutGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent navToImagesPager = new Intent(LocationDetailsActivity.this, ViewPagerImagesActivity.class);
                navToImagesPager.putExtra("imagesdata", mLocationDetails.getSpot_images());
                navToImagesPager.putExtra("position", position);
                startActivity(navToImagesPager);
            }
        });

        // Acts only when the tapped row's view has the id circularButton1, and then only checks
        // storage permission. Any other row tap is ignored.
        mVideosListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view.getId() == R.id.circularButton1) {
                    checkStoragePermission();
                }
            }
        });

        // Same rule as the video list: only a row view with id circularButton1 triggers the
        // storage permission check.
        mAudioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view.getId() == R.id.circularButton1) {
                    checkStoragePermission();
                }
            }
        });


        // Back, address, tabs, share, favourite and download-all all go to onClick, which
        // dispatches on the view id.
        mBackButton.setOnClickListener(this);
        mLocationAddress.setOnClickListener(this);
        mAboutTabTxtLyt.setOnClickListener(LocationDetailsActivity.this);
        mImagesTabTxtLyt.setOnClickListener(LocationDetailsActivity.this);
        mVideoTabTxtLyt.setOnClickListener(LocationDetailsActivity.this);
        mAudioTabTxtLyt.setOnClickListener(LocationDetailsActivity.this);
        mShareIcon.setOnClickListener(LocationDetailsActivity.this);
        mFavouriteIcon.setOnClickListener(LocationDetailsActivity.this);
        mDownloadAllBtnLyt.setOnClickListener(LocationDetailsActivity.this);
        // The callback manager only hears share results when onActivityResult forwards them to it.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.e("Result of Share", "Success" + result.getPostId());
            }

            @Override
            public void onCancel() {
                Log.e("Result of Share", "Canceled");
            }

            @Override
            public void onError(FacebookException error) {
            }
        });
        // When a download finishes, the receiver looks for the queue entry with the same enqueue
        // id. If that entry still has a progress button, the button is reset and hidden and the
        // download icon is shown again. The entry is then removed. A missing id extra reads as 0.
        downloadCompletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    long downloadId = intent.getLongExtra(
                            DownloadManager.EXTRA_DOWNLOAD_ID, 0);

                    for (int i = 0; i < Utilities.getSharedInstance().mVideoDownloadArray.size(); i++) {
                        if (downloadId == Utilities.getSharedInstance().mVideoDownloadArray.get(i).getEnqueue()) {

                            if (Utilities.getSharedInstance().mVideoDownloadArray.get(i).getmCircularProgressBtn() != null) {
                                Utilities.getSharedInstance().mVideoDownloadArray.get(i).getmCircularProgressBtn().setProgress(0);
                                Utilities.getSharedInstance().mVideoDownloadArray.get(i).getmCircularProgressBtn().setVisibility(View.INVISIBLE);
                                Utilities.getSharedInstance().mVideoDownloadArray.get(i).getmDownloadImgView().setVisibility(View.VISIBLE);
                            }


                            // The break right after the removal keeps the index loop from running
                            // on a list that has shifted. At most one entry is removed per
                            // broadcast.
                            Utilities.getSharedInstance().mVideoDownloadArray.remove(i);
                            break;
                        }
                    }

                    // Both adapters are reloaded after every completion broadcast, even when no
                    // entry matched. This way rows can pick up files that now exist on disk.
                    if (mVideoThumbImagesAdapter != null) {
                        mVideoThumbImagesAdapter.reloadData();
                    }

                    if (mAudiosAdapter != null) {
                        mAudiosAdapter.reloadData();
                    }
                }
            }
        };
        // The filter catches completion broadcasts for every DownloadManager download. An id that
        // is not in the queue array only leads to the adapter reloads.
        registerReceiver(downloadCompletedReceiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Acts only once storage access is allowed. It relists the folder and shows the download
     * button when any video is missing, checked first, or any audio is missing. Otherwise it hides
     * the button.
     */
    private void displayorHideDownloadLyt(){
        if(Utilities.getSharedInstance().canProceedToDownload) {
            mExistingFilesList = Utilities.getSharedInstance().getListFiles(myDirectory);
            if(checkDownloadLytVisibility(false)){
                mDownloadAllBtnLyt.setVisibility(View.VISIBLE);
            }
            else if(checkDownloadLytVisibility(true)){
                mDownloadAllBtnLyt.setVisibility(View.VISIBLE);
            }

            else {
                mDownloadAllBtnLyt.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Runs on the main thread through mainHandler. It fills every view from mLocationDetails,
     * attaches the list adapters and picks which sections are visible.
     */
    @SuppressLint("StringFormatMatches")
    private void setDataToFields(boolean isIndividualLocation) {
        mLocationName.setText(mLocationDetails.getSpot_name());
        mLocationAddress.setText(mLocationDetails.getLocation().getLocation_address() + ", " + mLocationDetails.getLocation().getLocation_city() + ", " + mLocationDetails.getLocation().getLocation_country());
        mPlaceName.setText(mLocationDetails.getSpot_name());

        // Called on the main thread, runOnUiThread runs this at once, so the about text is set in
        // order with the other fields.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDocumentTextView.setText(mLocationDetails.getAbout());
            }
        });


        // The header image is only loaded when the location has images. It is looked up by name
        // among the mipmap resources, and the placeholder shows until Glide delivers it.
        if (mLocationDetails.getSpot_images().size() > 0) {
            int resourceId = getResources().getIdentifier(mLocationDetails.getSpot_list_image(), "mipmap", getPackageName());
            Glide.with(this).load(resourceId).dontAnimate().placeholder(R.mipmap.full_place_no_image).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mTopImageLocationView);
            mTopImageLocationView.setScaleType(ImageView.ScaleType.FIT_XY);
            mNoImagesImage.setVisibility(View.GONE);
            mImagesLayoutGridView.setVisibility(View.VISIBLE);

        } else {
            // With no images, the header keeps its default drawable centred, and the grid is
            // replaced by the no-images picture.
            mTopImageLocationView.setScaleType(ImageView.ScaleType.CENTER);
            mNoImagesImage.setVisibility(View.VISIBLE);
            mImagesLayoutGridView.setVisibility(View.GONE);
        }

        // The video adapter built in onCreate is attached only when there are videos. An empty
        // list shows the no-videos picture instead.
        if (mLocationDetails.getVideo().size() > 0) {
            mVideosListView.setVisibility(View.VISIBLE);
            mNoVideoImage.setVisibility(View.GONE);
            mVideosListView.setAdapter(mVideoThumbImagesAdapter);


        } else {
            mVideosListView.setVisibility(View.GONE);
            mNoVideoImage.setVisibility(View.VISIBLE);
        }

        // The audio list may be null as well as empty. Both cases show the no-audio picture, and
        // mAudiosAdapter then stays null, which the later null checks rely on.
        if (mLocationDetails.getAudios()!=null&&mLocationDetails.getAudios().size() > 0) {
            mAudioListView.setVisibility(View.VISIBLE);
            mNoAudioImage.setVisibility(View.GONE);
            mAudiosAdapter = new AudiosListAdapter(this, mLocationDetails.getAudios());
            mAudioListView.setAdapter(mAudiosAdapter);
            Utilities.getSharedInstance().setListViewHeightBasedOnItems(mAudioListView);

        } else {
            mAudioListView.setVisibility(View.GONE);
            mNoAudioImage.setVisibility(View.VISIBLE);
        }

        // The similar-places grid is filled on every call, but it is only shown when the location
        // has sub-spots.
        mSimilarLocationGridView.setAdapter(new SimilarPlacesImagesGridAdapter(currentActivity));


        Utilities.getSharedInstance().setListViewHeightBasedOnItems(mVideosListView);

        // Locations with sub-spots show a horizontal strip of them. Its taps come back through
        // onItemClick(View, int) and open this screen again for the chosen sub-spot.
        if (!isIndividualLocation) {
            mHorizontalIndividuallocationLyt.setVisibility(View.VISIBLE);
            mSubLocationsGridview.setAdapter(new SubLocationImagesGridAdpater(this, mLocationDetails.getSub_spots()));
            RecyclerView.LayoutManager layoutManager =
                    new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            mSubLocationsGridview.setLayoutManager(layoutManager);
            mSubLocationsGridview.setHasFixedSize(true);
            mSimilarPlacesLayout.setVisibility(View.VISIBLE);
        } else {
            mHorizontalIndividuallocationLyt.setVisibility(View.GONE);
            mSimilarPlacesLayout.setVisibility(View.GONE);
        }

        // Tab titles are format strings filled with counts. For example, 3 images and 0 videos
        // give the images string formatted with 3 and the videos string formatted with 0.
        mImagesTabtxt.setText(String.format(getResources().getString(R.string.images), mLocationDetails.getSpot_images().size()));
        mVideosTabtxt.setText(String.format(getResources().getString(R.string.videos), mLocationDetails.getVideo().size()));

        // A null audio list is shown as a count of 0 rather than skipped, so the audios tab always
        // has a title.
        if(mLocationDetails.getAudios()!=null) {
            mAudiosTabtxt.setText(String.format(getResources().getString(R.string.audios), mLocationDetails.getAudios().size()));
        }
        else {
            mAudiosTabtxt.setText(String.format(getResources().getString(R.string.audios), 0));
        }

        // Finds this location in the shared home list to pick the favourite icon. A match at top
        // level sets the icon and ends the search. Otherwise that entry's sub-spots are searched,
        // and a sub-spot match sets the icon while the outer loop goes on. With no match, the icon
        // from the layout stays.
        for (int i = 0; i < Utilities.getSharedInstance().homelocationsList.size(); i++) {
            if (mLocationDetails.getLocation_id() == Utilities.getSharedInstance().homelocationsList.get(i).getLocation_id()) {
                mFavouriteIcon.setImageResource(Utilities.getSharedInstance().homelocationsList.get(i).getFavourite() ? R.mipmap.selected_fav_icon : R.mipmap.about_screen_fav_icon);
                break;
            } else if (Utilities.getSharedInstance().homelocationsList.get(i).getSub_spots() != null) {
                for (int j = 0; j < Utilities.getSharedInstance().homelocationsList.get(i).getSub_spots().size(); j++) {
                    if (mLocationDetails.getLocation_id() == Utilities.getSharedInstance().homelocationsList.get(i).getSub_spots().get(j).getLocation_id()) {
                        mFavouriteIcon.setImageResource(Utilities.getSharedInstance().homelocationsList.get(i).getSub_spots().get(j).getFavourite() ? R.mipmap.selected_fav_icon : R.mipmap.about_screen_fav_icon);
                    }
                }
            }
        }
    }

    /**
     * Converts dp to pixels by the screen density and truncates. For example, 60dp at density 1.5
     * gives 90 pixels, and at density 2.625 gives 157.5, which becomes 157.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }

    /**
     * The four tab branches act on the tab's underline visibility: a visible underline marks the
     * active tab. Switching shows that tab's panel and underline and turns its title white while
     * others turn light white. The branches then use updateDownloadLyt to set the download label,
     * which also decides what the download button fetches.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.about_tab_txt_lyt:
                // Only runs when About is not already active, so tapping the active tab does not
                // replay the slide animation.
                if (mAboutTabLine.getVisibility() != View.VISIBLE) {
                    Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide);
                    mAboutSlideLayout.startAnimation(animation2);
                    animation2.setFillAfter(false);
                    mAboutSlideLayout.bringToFront();

                    mAboutTabtxt.setTextColor(ContextCompat.getColor(currentActivity, R.color.white));
                    mImagesTabtxt.setTextColor(ContextCompat.getColor(currentActivity, R.color.light_white));
                    mVideosTabtxt.setTextColor(ContextCompat.getColor(currentActivity, R.color.light_white));
                    mAudiosTabtxt.setTextColor(ContextCompat.getColor(currentActivity, R.color.light_white));

                    mNumberPhotos.setVisibility(View.INVISIBLE);
                    mAboutSlideLayout.setVisibility(View.VISIBLE);
                    mAboutTabLine.setVisibility(View.VISIBLE);
                    mImageSlideLayout.setVisibility(View.GONE);
                    mImagesTabLine.setVisibility(View.INVISIBLE);
                    mVideosSlideLayout.setVisibility(View.GONE);
                    mVideosTabLine.setVisibility(View.INVISIBLE);
                    mAudioSlideLyt.setVisibility(View.GONE);
                    mAudiosTabLine.setVisibility(View.INVISIBLE);

                }
                // The about and images tabs both use the "download all" label. Their download set
                // is every video and audio of this location and its sub-spots.
                updateDownloadLyt(R.mipmap.downloadall_icon, getString(R.string.download_all_txt));
                // Leaving for a non-audio tab stops any audio that is playing.
                toStopAudio();
                break;

            case R.id.images_tab_txt_lyt:
                if (mImagesTabLine.getVisibility() != View.VISIBLE) {
                    Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide);
                    mImageSlideLayout.startAnimation(animation1);
                    animation1.setFillAfter(false);
                    mImageSlideLayout.bringToFront();
                    mAboutSlideLayout.setVisibility(View.GONE);
                    mImageSlideLayout.setVisibility(View.VISIBLE);
                    mImagesTabLine.setVisibility(View.VISIBLE);
                    mAboutTabLine.setVisibility(View.INVISIBLE);
                    mVideosSlideLayout.setVisibility(View.GONE);
                    mVideosTabLine.setVisibility(View.INVISIBLE);
                    mAudioSlideLyt.setVisibility(View.GONE);
                    mAudiosTabLine.setVisibility(View.INVISIBLE);

                    mAboutTabtxt.setTextColor(ContextCompat.getColor(currentActivity, R.color.light_white));
                    mImagesTabtxt.setTextColor(ContextCompat.getColor(currentActivity, R.color.white));
                    mVideosTabtxt.setTextColor(ContextCompat.getColor(currentActivity, R.color.light_white));
                    mAudiosTabtxt.setTextColor(ContextCompat.getColor(currentActivity, R.color.light_white));

                    mNumberPhotos.setVisibility(View.INVISIBLE);
                    // Chooses singular or plural. For example, 1 image gives "1 Photo" and 0 or 4
                    // images give "0 Photos" or "4 Photos".
                    if (mLocationDetails.getSpot_images().size() == 1) {
                        mNumberPhotos.setText(mLocationDetails.getSpot_images().size() + " Photo");
                    } else {
                        mNumberPhotos.setText(mLocationDetails.getSpot_images().size() + " Photos");
                    }
                    // The image grid adapter is made on the first visit to this tab only. Later
                    // visits reuse it until onStop clears its data.
                    if (mImagesLayoutGridView.getAdapter() == null) {
                        mImagesLayoutGridView.setExpanded(true);
                        mImagesLayoutGridAdapter = new ImagesLayoutGridAdapter(this, mLocationDetails.getSpot_images());
                        mImagesLayoutGridView.setAdapter(mImagesLayoutGridAdapter);
                    }
                }
                updateDownloadLyt(R.mipmap.downloadall_icon, getString(R.string.download_all_txt));
                toStopAudio();
                break;

            // Also sets the count label for videos, with the same singular and plural rule as the
            // images tab.
            case R.id.videos_text_tab_lyt:
                if (mVideosTabLine.getVisibility() != View.VISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide);
                    mVideosSlideLayout.startAnimation(animation);
                    animation.setFillAfter(false);
                    mVideosSlideLayout.bringToFront();
                    mAboutSlideLayout.setVisibility(View.GONE);
                    mAboutTabLine.setVisibility(View.INVISIBLE);
                    mImageSlideLayout.setVisibility(View.GONE);
                    mImagesTabLine.setVisibility(View.INVISIBLE);
                    mVideosSlideLayout.setVisibility(View.VISIBLE);
                    mVideosTabLine.setVisibility(View.VISIBLE);
                    mAudioSlideLyt.setVisibility(View.GONE);
                    mAudiosTabLine.setVisibility(View.INVISIBLE);

                    mNumberPhotos.setVisibility(View.INVISIBLE);
                    if (mLocationDetails.getVideo().size() == 1) {
                        mNumberPhotos.setText(mLocationDetails.getVideo().size() + " Video");
                    } else {
                        mNumberPhotos.setText(mLocationDetails.getVideo().size() + " Videos");
                    }
                    mAboutTabtxt.setTextColor(ContextCompat.getColor(currentActivity, R.color.light_white));
                    mImagesTabtxt.setTextColor(ContextCompat.getColor(currentActivity, R.color.light_white));
                    mVideosTabtxt.setTextColor(ContextCompat.getColor(currentActivity, R.color.white));
                }
                // The videos label limits the download set to videos. addingFilesToList then skips
                // audios, and CheckProgressState skips sub-spots.
                updateDownloadLyt(R.mipmap.video_download_icon, getString(R.string.download_videos));
                toStopAudio();
                break;

            // Unlike the other tabs, the download label is only updated when switching to this
            // tab, and audio is not stopped here.
            case R.id.audios_text_tab_lyt:
                if (mAudiosTabLine.getVisibility() != View.VISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide);
                    mAudioSlideLyt.startAnimation(animation);
                    animation.setFillAfter(false);
                    mAudioSlideLyt.bringToFront();
                    mAboutSlideLayout.setVisibility(View.GONE);
                    mAboutTabLine.setVisibility(View.INVISIBLE);
                    mImageSlideLayout.setVisibility(View.GONE);
                    mImagesTabLine.setVisibility(View.INVISIBLE);
                    mVideosSlideLayout.setVisibility(View.GONE);
                    mVideosTabLine.setVisibility(View.INVISIBLE);
                    mAudioSlideLyt.setVisibility(View.VISIBLE);
                    mAudiosTabLine.setVisibility(View.VISIBLE);

                    mAboutTabtxt.setTextColor(ContextCompat.getColor(currentActivity, R.color.light_white));
                    mImagesTabtxt.setTextColor(ContextCompat.getColor(currentActivity, R.color.light_white));
                    mVideosTabtxt.setTextColor(ContextCompat.getColor(currentActivity, R.color.light_white));
                    mAudiosTabtxt.setTextColor(ContextCompat.getColor(currentActivity, R.color.white));

                    updateDownloadLyt(R.mipmap.audio_download_icon, getString(R.string.download_audios));
                }
                break;

            // Asks for permission first. When a request must be shown, the flag is not yet set on
            // this tap and nothing downloads; the grant arrives later in
            // onRequestPermissionsResult.
            case R.id.downloadAllBtnLyt:
                checkStoragePermission();
                if (Utilities.getSharedInstance().canProceedToDownload){
                    // The folder is listed again before deciding, so files finished since the last
                    // check count as stored.
                    mExistingFilesList = Utilities.getSharedInstance().getListFiles(myDirectory);
                    setDownloadList(true);
                }
                break;

            // Clears the individual-location flag before leaving, so the next screen does not see
            // the value set for this location.
            case R.id.back_btn:
                Utilities.getSharedInstance().isIndividualLocation = false;
                Utilities.getSharedInstance().freeMemory();
                finish();
                break;
            case R.id.address_info:
                Intent navToMap = new Intent(this, MapViewActivity.class);
                navToMap.putExtra("locationDetails", mLocationDetails.getLocation());
                startActivity(navToMap);
                break;
            // The singleton updates the favourite for this location id and changes the icon it is
            // given.
            case R.id.favourites_icon:
                Utilities.getSharedInstance().updateFavourite(this, mLocationDetails.getLocation_id(), mFavouriteIcon);
                break;
            // The SDK is initialised on each share tap, before the share dialog is built.
            case R.id.share_icon:
                FacebookSdk.sdkInitialize(getApplicationContext());
                shareLocationToFacebook();
                break;
            default:
                break;
        }
    }

    /**
     * Only request code 1 on Android 6 and later is handled. A denial that still allows a
     * rationale asks again at once. A grant creates the folder, reloads both adapters and allows
     * downloads. Every other result, including other request codes, marks permission as denied and
     * shows the settings dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Once the user picks "don't ask again", the system no longer offers a rationale, so a
            // denial then falls through to the final branch instead of prompting again.
            if (requestCode == 1 && shouldShowRequestPermissionRationale(StoragePermission)) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // Clears the denied flag so checkStoragePermission may prompt again later.
                    Utilities.getSharedInstance().storagePermissiondenied = false;
                    ActivityCompat.requestPermissions(currentActivity, new String[]{StoragePermission}, 1);
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!myDirectory.exists()) {
                        myDirectory.mkdirs();
                    }

                    if (mVideoThumbImagesAdapter != null) {
                        mVideoThumbImagesAdapter.reloadData();
                    }

                    if (mAudiosAdapter != null) {
                        mAudiosAdapter.reloadData();
                    }
                    // Set last, after the adapters reload. Download code reads only this flag, not
                    // the system permission.
                    Utilities.getSharedInstance().canProceedToDownload = true;
                }
            } else if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!myDirectory.exists()) {
                    myDirectory.mkdirs();
                }

                if (mVideoThumbImagesAdapter != null) {
                    mVideoThumbImagesAdapter.reloadData();
                }

                if (mAudiosAdapter != null) {
                    mAudiosAdapter.reloadData();
                }
                Utilities.getSharedInstance().canProceedToDownload = true;
            } else {
                // Once marked denied, checkStoragePermission stops prompting and only shows the
                // settings dialog.
                Utilities.getSharedInstance().storagePermissiondenied = true;
                alertForStoragePermission();


            }
        }
    }

    /**
     * Stops playback and redraws the rows so no row still shows itself as playing.
     */
    private void toStopAudio(){
        if (mAudiosAdapter!=null){
            mAudiosAdapter.stopPlayback();
            mAudiosAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The label must be set before CheckProgressState, because that method and setDownloadList
     * read the label to choose the media kinds. Passing false only updates the button's visibility
     * and never starts a download.
     */
    private void updateDownloadLyt(int image, String downloadTxt){
        Utilities.getSharedInstance().loadImageFromGlide(currentActivity.getApplicationContext(),image,mDownloadImage);
        mDownloadInfoTxt.setText(downloadTxt);

        CheckProgressState();
        setDownloadList(false);
    }

    /**
     * Walks the main location's videos and then each sub-spot's videos. It only requests downloads
     * when toCheck is false, and it passes the raw share URL because the callees add the base URL.
     */
    private void downloadVideos(boolean toCheck) {
        inProgressDownloadCount = 0;
        if (mLocationDetails.getVideo().size() > 0) {
            for (VideoModel mCurrentLocation : mLocationDetails.getVideo()) {
                if(!toCheck) {
                    toDownloadVideos(mCurrentLocation.getShare_url(), toCheck, false);
                }
            }
        }

        // Sub-spot videos are included whenever the location has sub-spots, whatever the current
        // label.
        if (mLocationDetails.getSub_spots() != null) {
            for (HomeLocationModel totalListModel : mLocationDetails.getSub_spots()) {
                for (int i = 0; i < totalListModel.getVideo().size(); i++) {
                    if(!toCheck) {
                        toDownloadVideos(totalListModel.getVideo().get(i).getShare_url(), toCheck, false);
                    }
                }
            }
        }
    }

    /**
     * Same walk as downloadVideos but over audios, with null audio lists skipped at both levels.
     * The audio base URL is chosen by passing true.
     */
    private void downloadAudios(boolean toCheck) {
        if (mLocationDetails.getAudios()!=null&&mLocationDetails.getAudios().size() > 0) {
            for (VideoModel mCurrentLocation : mLocationDetails.getAudios()) {
                if(!toCheck) {
                    toDownloadVideos(mCurrentLocation.getShare_url(), toCheck, true);
                }
            }
        }

        if (mLocationDetails.getSub_spots() != null) {
            for (HomeLocationModel totalListModel : mLocationDetails.getSub_spots()) {
                if(totalListModel.getAudios()!=null) {
                    for (int i = 0; i < totalListModel.getAudios().size(); i++) {
                        if(!toCheck) {
                            toDownloadVideos(totalListModel.getAudios().get(i).getShare_url(), toCheck, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when at least one item of the asked kind has no matching stored file. With
     * sub-spots, audio checks look only at sub-spot audios, while video checks look at the main
     * location's videos first and then the sub-spots'. Each break leaves only the inner loop, but
     * a true result is never reset.
     */
    private boolean checkDownloadLytVisibility(boolean isAudios){
        boolean result = false;
        if (mLocationDetails.getSub_spots()!=null&&isAudios) {
            for (HomeLocationModel totalListModel : mLocationDetails.getSub_spots()) {
                if(totalListModel.getAudios()!=null) {
                    for (int i = 0; i < totalListModel.getAudios().size(); i++) {
                        if (!checkStorageForAvailability(totalListModel.getAudios().get(i).getShare_url(), isAudios)) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        else {
            if (isAudios) {
                if(mLocationDetails.getAudios()!=null&&mLocationDetails.getAudios().size() > 0) {
                    for (VideoModel mCurrentLocation : mLocationDetails.getAudios()) {
                        if (!checkStorageForAvailability(mCurrentLocation.getShare_url(), isAudios)) {
                            result = true;
                            break;
                        }
                    }
                }
            } else {
                if (mLocationDetails.getSub_spots() != null&&!isAudios){
                    // The main location's videos are checked first. The sub-spot loop only runs
                    // when all of them are already stored.
                    result = mainLocation(isAudios);
                    if(!result) {
                        for (HomeLocationModel totalListModel : mLocationDetails.getSub_spots()) {
                            if(totalListModel.getVideo()!=null) {
                                for (int i = 0; i < totalListModel.getVideo().size(); i++) {
                                    if (!checkStorageForAvailability(totalListModel.getVideo().get(i).getShare_url(), isAudios)) {
                                        result = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                else if(!isAudios) {
                    if (mLocationDetails.getVideo()!=null&&mLocationDetails.getVideo().size() > 0) {
                        for (VideoModel mCurrentLocation : mLocationDetails.getVideo()) {
                            if (!checkStorageForAvailability(mCurrentLocation.getShare_url(), isAudios)) {
                                result = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Rebuilds the parallel URL and name lists for the current label. The main location is always
     * included; sub-spots only under "download all". The folder is listed here only when access is
     * allowed and no list exists yet.
     */
    private void CheckProgressState() {
        fileURLsList.clear();
        fileNamesList.clear();
        addingFilesToList(mLocationDetails);
        if (mLocationDetails.getSub_spots() != null&&mDownloadInfoTxt.getText().equals(getString(R.string.download_all_txt))) {
            for (HomeLocationModel tempModel : mLocationDetails.getSub_spots()) {
                addingFilesToList(tempModel);
            }
        }
        if(Utilities.getSharedInstance().canProceedToDownload&&mExistingFilesList==null) {
            mExistingFilesList = Utilities.getSharedInstance().getListFiles(myDirectory);
        }
    }

    /**
     * The label decides the kinds. "Download all" adds videos and audios, the videos label adds
     * only videos, and the audios label adds only audios. Names come from the same helper the
     * existence checks use, so they line up with files on disk.
     */
    private void addingFilesToList(HomeLocationModel locationModel) {
        if (mDownloadInfoTxt.getText().equals(getString(R.string.download_all_txt))||mDownloadInfoTxt.getText().equals(getString(R.string.download_videos))) {
            for (VideoModel videoTemp : locationModel.getVideo()) {
                // The share URL is placed into the base URL format string, so the full URL differs
                // from the raw share URL stored in the model.
                fileURL = String.format(getString(R.string.base_url), videoTemp.getShare_url());
                fileName = Utilities.getSharedInstance().getVideoIdentifierName(fileURL);
                fileURLsList.add(fileURL);
                fileNamesList.add(fileName);
            }
        }

        if (locationModel.getAudios() != null && (mDownloadInfoTxt.getText().equals(getString(R.string.download_all_txt))||mDownloadInfoTxt.getText().equals(getString(R.string.download_audios)))) {
            for (VideoModel audioTemp : locationModel.getAudios()) {
                fileURL = String.format(getString(R.string.base_url_audio), audioTemp.getShare_url());
                fileName = Utilities.getSharedInstance().getVideoIdentifierName(fileURL);
                fileURLsList.add(fileURL);
                fileNamesList.add(fileName);
            }
        }
    }

    /**
     * Counts, over the current URL list, URLs already in the download queue and URLs with no
     * stored file, then picks the button state. For example, with 5 URLs and 2 files stored, 3 are
     * missing. If 3 or more are queued, the state is "in progress"; if only 1 is queued, a tap
     * starts downloads for the active label.
     */
    private void setDownloadList(boolean clickOnDownloadBtn){
        int requestIndexCount = 0, unDownloadedCount = 0;
        for (String fileUrl:fileURLsList){
            // A result above -1 means the URL was found in the singleton's download tracking. A
            // URL can be counted as both queued and missing.
            if(Utilities.getSharedInstance().checkDownloadingFile(fileUrl)>-1){
                requestIndexCount++;
            }
            if (!checkStorageForAllAvailability(fileUrl)) {
                unDownloadedCount++;
            }
        }

        // Nothing is missing: the button is hidden, and a tap instead of a refresh gets the
        // "already downloaded" message.
        if (unDownloadedCount==0){
            mDownloadAllBtnLyt.setVisibility(View.INVISIBLE);
            if (clickOnDownloadBtn){
                Utilities.getSharedInstance().showAlertDialog(currentActivity, "Downloaded", "You have downloaded all media previously", "Okay", 0);
            }
        }else if (requestIndexCount>=unDownloadedCount&&requestIndexCount!=0){
            mDownloadAllBtnLyt.setVisibility(View.VISIBLE);
            if (clickOnDownloadBtn) {
                Utilities.getSharedInstance().showAlertDialog(currentActivity, "Download is in Progress", "All undownloaded media files are currently downloading", "Okay", 0);
            }
        }else if (clickOnDownloadBtn){
            mDownloadAllBtnLyt.setVisibility(View.VISIBLE);
            if (mDownloadInfoTxt.getText().equals(getString(R.string.download_all_txt))){
                downloadVideos(false);
                downloadAudios(false);
            } else if (mDownloadInfoTxt.getText().equals(getString(R.string.download_videos))){
                downloadVideos(false);
            } else if (mDownloadInfoTxt.getText().equals(getString(R.string.download_audios))){
                downloadAudios(false);
            }
        }else {
            mDownloadAllBtnLyt.setVisibility(View.VISIBLE);
        }
    }

    // True when at least one video of the main location is not stored yet
    private boolean mainLocation(boolean isAudio){
        if (mLocationDetails.getVideo()!=null&&mLocationDetails.getVideo().size()>0){
            for (VideoModel mCurrentLocation : mLocationDetails.getVideo()) {
                if (!checkStorageForAvailability(mCurrentLocation.getShare_url(), isAudio)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void shareLocationToFacebook() {
        // Shares a fixed link, not this location's data, so every location shares the same
        // content.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("http://heritage-site.example"))
                .build();
        shareDialog = new ShareDialog(this);
        // AUTOMATIC mode lets the SDK choose how the share dialog is shown on this device.
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Forwards results to the callback manager. Without this, the share callback registered in
        // onCreate would never fire.
        callbackManager.onActivityResult(requestCode, responseCode, data);
    }

    @Override
    protected void onResume() {
        // On every return to the screen, ranging restarts, the download set is rebuilt and
        // permission is checked again. When access is allowed, the folder is relisted and the
        // button is refreshed without downloading.
        super.onResume();
        Utilities.getSharedInstance().freeMemory();
        beaconRangingApplication.startRanging();
        CheckProgressState();
        checkStoragePermission();
        if (Utilities.getSharedInstance().canProceedToDownload) {
            mExistingFilesList = Utilities.getSharedInstance().getListFiles(myDirectory);
            setDownloadList(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ranging and playback stop whenever the screen leaves the foreground, matching the start
        // in onResume.
        beaconRangingApplication.stopRanging();
        if (mAudiosAdapter!=null){
            mAudiosAdapter.stopPlayback();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Frees memory and stops audio after the system handles back. These steps also run later
        // in onDestroy.
        Utilities.getSharedInstance().freeMemory();
        if (mAudiosAdapter!=null){
            mAudiosAdapter.stopPlayback();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the image adapter's data when the screen is hidden. The images tab branch only
        // rebuilds the adapter if the grid has none attached.
        if (mImagesLayoutGridAdapter != null) {
            mImagesLayoutGridAdapter.clearData();
        }
        if (mAudiosAdapter!=null){
            mAudiosAdapter.stopPlayback();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utilities.getSharedInstance().freeMemory();
        if (mAudiosAdapter!=null){
            mAudiosAdapter.stopPlayback();
        }
        mSimilarLocationGridView.setAdapter(null);
        // Pairs with the registerReceiver call in onCreate. This keeps the receiver from outliving
        // the activity.
        unregisterReceiver(downloadCompletedReceiver);
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent navToIndividualLocationDetails = new Intent(this, LocationDetailsActivity.class);
        navToIndividualLocationDetails.putExtra("homelocationInfo", (Serializable) mLocationDetails.getSub_spots().get(position));
        navToIndividualLocationDetails.putExtra("isIndividual", true);
        startActivity(navToIndividualLocationDetails);
    }

    /**
     * Shown when permission has been denied for good. OK opens this app's system settings page
     * through a "package" URI, where storage access can be turned on.
     */
    private void alertForStoragePermission() {

        Utilities.getSharedInstance().showMessageOKCancel(currentActivity,
                getResources().getString(R.string.title_storage_permission),
                getResources().getString(R.string.message_storage_permission),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package",
                                currentActivity.getPackageName(), null);
                        intent.setData(uri);
                        currentActivity.startActivity(intent);
                    }
                });
    }

    @Override
    public void onGlobalLayout() {
        setUnderlineWidth(mAboutTabtxt, mAboutTabLine);
        setUnderlineWidth(mImagesTabtxt, mImagesTabLine);
        setUnderlineWidth(mVideosTabtxt, mVideosTabLine);
        setUnderlineWidth(mAudiosTabtxt, mAudiosTabLine);
    }

    /**
     * Expects a full URL, as stored in fileURLsList, and derives the file name from it. It returns
     * false while the folder has not been listed, so every URL then counts as missing.
     */
    private boolean checkStorageForAllAvailability(String url) {
        String videoIdentifierName = Utilities.getSharedInstance().getVideoIdentifierName(url);
        boolean isAvailable = false;
        if (mExistingFilesList != null) {
            int i;
            for (i = 0; i < mExistingFilesList.size(); i++) {
                if (videoIdentifierName.equals(mExistingFilesList.get(i).getName())) {
                    isAvailable = true;
                    break;
                }
            }
            return isAvailable;
        } else {
            return isAvailable;
        }
    }

    /**
     * Relies on checkStorageForAvailability, called first, to fill Download_video_url and
     * VideoIdentifierName for this exact URL. An enqueue only happens when no queued entry has
     * that URL. After that, both adapters reload so rows show progress, and a still-queued URL
     * adds to inProgressDownloadCount.
     */
    private void toDownloadVideos(String url, boolean toCheck, boolean isAudios) {
        if (!checkStorageForAvailability(url, isAudios)) {
            if(!toCheck) {
                if (!isDownloading(url, isAudios)) {
                    Utilities.getSharedInstance().downloadVideoToLocal(Download_video_url, null, null, VideoIdentifierName, false);
                }
                mVideoThumbImagesAdapter.reloadData();
                if (mAudiosAdapter!=null) {
                    mAudiosAdapter.reloadData();
                }
                if (isDownloading(url, isAudios)) {
                    inProgressDownloadCount++;
                }
            }
        }
    }

    // Also stores the full download URL and file name used by toDownloadVideos
    private boolean checkStorageForAvailability(String url, boolean isAudios) {
        // The kind picks the format string: audios use the audio base URL and videos the video
        // base URL. A share URL checked under the wrong kind gives a different file name and
        // misses its file.
        if (isAudios){
            Download_video_url = String.format(getResources().getString(R.string.base_url_audio), url);
        } else {
            Download_video_url = String.format(getResources().getString(R.string.base_url), url);
        }
        VideoIdentifierName = Utilities.getSharedInstance().getVideoIdentifierName(Download_video_url);

        boolean isAvailable = false;
        // Scans the whole list without stopping at a match. The result is the same, but every file
        // name is compared.
        for (int i = 0; i < mExistingFilesList.size(); i++) {
            if (VideoIdentifierName.equals(mExistingFilesList.get(i).getName())) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }

    /**
     * Builds the same full URL as checkStorageForAvailability and compares it, ignoring case, with
     * the URL of each queued entry. Any match means the item is already being downloaded.
     */
    private boolean isDownloading(String downloadVideoUrl, boolean isAudios) {
        String s;
        if (isAudios){
            s = String.format(getResources().getString(R.string.base_url_audio), downloadVideoUrl);
        } else {
            s = String.format(getResources().getString(R.string.base_url), downloadVideoUrl);
        }

        boolean isDownloading = false;
        for (int i = 0; i < Utilities.getSharedInstance().mVideoDownloadArray.size(); i++) {
            if (s.equalsIgnoreCase(Utilities.getSharedInstance().mVideoDownloadArray.get(i).getVideoUrl())) {
                isDownloading = true;
            }
        }
        return isDownloading;
    }

    /**
     * On Android 6 and later there are three cases. Permission not granted and not marked denied
     * sends a request with code 1; permission granted allows downloads; otherwise the settings
     * dialog appears. Older versions grant storage at install time, so downloads are allowed at
     * once. No branch resets the flag to false.
     */
    private void checkStoragePermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((!Utilities.getSharedInstance().storagePermissiondenied) && ActivityCompat.checkSelfPermission(currentActivity, StoragePermission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(currentActivity, new String[]{StoragePermission}, 1);
            } else if (ActivityCompat.checkSelfPermission(currentActivity, StoragePermission) == PackageManager.PERMISSION_GRANTED) {
                Utilities.getSharedInstance().canProceedToDownload = true;
            } else {
                alertForStoragePermission();
            }
        } else {
            Utilities.getSharedInstance().canProceedToDownload = true;
        }

    }

    /**
     * Gives the underline view the same width as its tab title. It is called for each of the four
     * tabs from onGlobalLayout.
     */
    private void setUnderlineWidth(TextView mFilledTxt, View UnderlineView) {
        ViewGroup.LayoutParams params = UnderlineView.getLayoutParams();
        // Only a changed width asks for a new layout; setting it on every pass would lay the
        // screen out again on every frame.
        if (params.width != mFilledTxt.getWidth()) {
            params.width = mFilledTxt.getWidth();
            UnderlineView.setLayoutParams(params);
        }
    }
}
