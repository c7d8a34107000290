/*
 * Shows a swipeable gallery of image items passed in the launching intent, opening on a chosen
 * page, with a back button, a "n of total" counter and a button that shares the current image
 * through the Facebook share dialog. onCreate wires the views, adapter, share callback and click
 * and page listeners. A BeaconRangingApplication built here ranges only between onResume and
 * onPause. Facebook activity results come back through onActivityResult to callbackManager.
 * Adapter bitmaps and shared memory are released on stop, on destroy and when leaving by back.
 */
package com.ts.mowgli.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.ts.mowgli.Adapters.ImagesViewPagerAdapter;
import com.ts.mowgli.Application.BeaconRangingApplication;
import com.ts.mowgli.Helpers.Utilities;
import com.ts.mowgli.Models.SpotImagesModel;
import com.ts.mowgli.R;

import java.util.ArrayList;

public class ViewPagerImagesActivity extends AppCompatActivity {
	private ImageView mBackImageView,mShareImageView;
	private TextView mImagesCountTextView;
	private ViewPager mViewPager;
	/**
	 * Starts as an empty list so size() and isEmpty() still work when no "imagesdata" extra
	 * arrives; otherwise it is replaced by the intent's list.
	 */
	private ArrayList<SpotImagesModel> mImagesDetails=new ArrayList<>();
	private ImagesViewPagerAdapter mImagesPagerAdapter;
	private BeaconRangingApplication beaconRangingApplication;
    private ShareDialog shareDialog;
    private CallbackManager callbackManager;
    private RelativeLayout top_header_lyt;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager_images);
		// Records this activity as the current one in the shared Utilities instance.
		Utilities.getSharedInstance().currentActivityDetails=this;
		Utilities.getSharedInstance().transparentStatusbar();
		// This instance is created with the activity and its onCreate is called here by hand;
		// onResume and onPause use it, so it must be set before either runs.
		beaconRangingApplication = new BeaconRangingApplication(this);
		beaconRangingApplication.onCreate();
		mViewPager=(ViewPager)findViewById(R.id.images_viewpager);
		mBackImageView=(ImageView)findViewById(R.id.back_btn);
        mShareImageView=(ImageView)findViewById(R.id.share_icon);
		mImagesCountTextView=(TextView)findViewById(R.id.images_count);

		top_header_lyt=(RelativeLayout)findViewById(R.id.top_header_lyt);

		//Set TopHeader for Kitkat
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.height = 120;
			lp.topMargin = -20;
			top_header_lyt.setLayoutParams(lp);
		}

		// Without this extra no adapter is set, the pager stays empty and mImagesPagerAdapter
		// stays null, which is why onStop and onDestroy check for null.
		if(getIntent().hasExtra("imagesdata")){
			mImagesDetails= (ArrayList<SpotImagesModel>) getIntent().getSerializableExtra("imagesdata");
			mImagesPagerAdapter=new ImagesViewPagerAdapter(ViewPagerImagesActivity.this,mImagesDetails);
			mViewPager.setAdapter(mImagesPagerAdapter);
			// The start page defaults to 0 when no "position" extra is given.
			mViewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
		}

        // callbackManager must exist before onActivityResult, which forwards results to it without
        // a null check.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.e("Result of Share","Success"+result.getPostId());
            }

            @Override
            public void onCancel() {
                Log.e("Result of Share","Canceled");
            }

            @Override
            public void onError(FacebookException e) {

            }
        });


		mBackImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity finishes first, then shared memory is released.
				finish();
                Utilities.getSharedInstance().freeMemory();
			}
		});


		mShareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Facebook SDK is initialised on every tap, just before the share dialog is
                // built.
                FacebookSdk.sdkInitialize(getApplicationContext());
                sharePhotoToFacebook();
            }
        });

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The counter is refreshed while pages scroll, not in onPageSelected. position is
				// zero-based, so index 2 of a 5-item list shows "3 of 5".
				mImagesCountTextView.setText(""+(position+1)+" of " +mImagesDetails.size());
				}

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}


    /**
     * Only the page currently shown is shared, and nothing without images. getImageFromString maps
     * the item's image name to a bundled resource id, so this decodes a packaged drawable, not a
     * downloaded file.
     */
    private void sharePhotoToFacebook(){
        if (mImagesDetails.isEmpty()) {
            return;
        }
        // The pager's current index picks which item's image is decoded.
        Bitmap image = BitmapFactory.decodeResource(getResources(),
                Utilities.getSharedInstance().getImageFromString(mImagesDetails.get(mViewPager.getCurrentItem()).getImage()));

        SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
        shareDialog = new ShareDialog(this);
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the callback registered on shareDialog in onCreate receive the share
        // outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
	protected void onResume() {
		super.onResume();
		// Beacon ranging runs only while the activity is in the foreground; onPause stops it.
		beaconRangingApplication.startRanging();
	}

	@Override
	protected void onPause() {
		super.onPause();
		beaconRangingApplication.stopRanging();
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Utilities.getSharedInstance().freeMemory();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The adapter is null when the activity was opened without images.
        if (mImagesPagerAdapter != null) {
            mImagesPagerAdapter.clearMemoryBitmap(true);
        }
        Utilities.getSharedInstance().freeMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mImagesPagerAdapter != null) {
            mImagesPagerAdapter.clearMemoryBitmap(true);
        }
        Utilities.getSharedInstance().freeMemory();
    }
}
