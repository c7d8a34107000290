/*
 * Backs a ListView of video rows, each showing a name, a duration, a thumbnail and a download
 * control. At construction and in reloadData it lists the files in
 * LocationDetailsActivity.myDirectory, and getView matches each video's file name against that
 * list and against the shared Utilities download array to show one of three states: a download in
 * progress, a stored video, or a video not yet stored. getView and row taps overwrite the
 * Download_video_url, VideoIdentifierName, mCircularButton and mDownloadingImg fields, and
 * checkStorageForVideo and downloadVideoToLocal read them, so those helpers act on whichever row
 * was bound or tapped last. A tap on the download icon is forwarded to the circular button, which
 * starts a download or offers to cancel one. A tap on the row opens the player.
 */
package com.ts.mowgli.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd.CircularProgressButton;
import com.ts.mowgli.Activities.LocationDetailsActivity;
import com.ts.mowgli.Activities.NewVideoPlayerActivity;
import com.ts.mowgli.Helpers.Utilities;
import com.ts.mowgli.Models.VideoModel;
import com.ts.mowgli.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoThumbImagesListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The empty list is replaced by the constructor's argument, and the adapter reads that list
     * directly.
     */
    private ArrayList<VideoModel> myList = new ArrayList<>();
    private Context context;
    /**
     * A list of the stored files taken at one moment; only the constructor and reloadData refresh
     * it, so a finished download does not show as stored until reloadData runs.
     */
    private List<File> mListFiles;
    /**
     * Shared working value; getView, row clicks and checkStorageForVideo all write it, and
     * checkStorageForVideo and downloadVideoToLocal read it.
     */
    private String VideoIdentifierName = "";
    private String Download_video_url="";
    private CircularProgressButton mCircularButton;
    private ImageView mDownloadingImg;

    public VideoThumbImagesListAdapter(Context context, ArrayList<VideoModel> data) {
        this.myList = data;
        this.context = context;
        // Reads whatever LocationDetailsActivity.myDirectory holds at construction time.
        this.mListFiles = Utilities.getSharedInstance().getListFiles(LocationDetailsActivity.myDirectory);
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return myList.size();
    }

    @Override
    public VideoModel getItem(int position) {
        return myList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final MyViewHolder mViewHolder;
        // A new row is inflated only when there is no recycled view; its holder goes into the tag
        // so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_videothumbnail_view, parent, false);
            mViewHolder = new MyViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }
        final VideoModel videoModel = getItem(position);
        videoModel.getUrl();
        mViewHolder.mVideoNameTxtView.setText(videoModel.getName());
        mViewHolder.mVideoDurationTxtView.setText(videoModel.getDuration());

        // Formats the share URL into the base_url string resource, then takes the name that
        // video's file would have on disk; checkStorageForVideo compares this name against the
        // file list.
        Download_video_url = String.format(context.getResources()
                .getString(R.string.base_url), videoModel.getShare_url());
        VideoIdentifierName = Utilities.getSharedInstance().getVideoIdentifierName(Download_video_url);
        // downloadVideos shows its progress on the row bound last.
        mCircularButton = mViewHolder.circularButton;
        mDownloadingImg = mViewHolder.mDownloadingImg;
        // Returns an index into mVideoDownloadArray, or -1 when no download for this URL is
        // listed.
        int downloadIndex = Utilities.getSharedInstance().checkDownloadingFile(Download_video_url);
        if (downloadIndex > -1) {
            // Because rows are recycled, the running download gets this row's button and icon, so
            // its later progress updates land on the views now showing this video.
            mViewHolder.circularButton.setProgress(Utilities.getSharedInstance()
                    .mVideoDownloadArray.get(downloadIndex).getLastUpdated());
            Utilities.getSharedInstance().mVideoDownloadArray.get(downloadIndex).setmCircularProgressBtn(mViewHolder.circularButton);
            Utilities.getSharedInstance().mVideoDownloadArray.get(downloadIndex).setmDownloadImgView(mViewHolder.mDownloadingImg);

        } else {
            // When a match is found this also replaces Download_video_url with the local file
            // path.
            if (checkStorageForVideo()) {
                mViewHolder.mDownloadingImg.setVisibility(View.INVISIBLE);
                mViewHolder.circularButton.setVisibility(View.VISIBLE);
                // A progress of 100 marks the video as already on the device.
                mViewHolder.circularButton.setProgress(100);
            } else {
                mViewHolder.mDownloadingImg.setVisibility(View.VISIBLE);
                mViewHolder.circularButton.setVisibility(View.INVISIBLE);
            }
        }
        if(videoModel.getThumbnail_url() != null && !videoModel.getThumbnail_url().isEmpty()) {
            Utilities.getSharedInstance()
                    .loadImageFromGlide(context, Utilities.getSharedInstance()
                            .getImageFromString(videoModel.getThumbnail_url()),
                            mViewHolder.mListImageView);
        } else {
            // A recycled row drops the thumbnail of the video it showed before.
            Utilities.getSharedInstance().loadImageFromGlide(context, 0, mViewHolder.mListImageView);
        }
        final MyViewHolder holder = mViewHolder;
        mViewHolder.mDownloadingImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes icon taps through the button's listener so both controls follow the same
                // download logic.
                holder.circularButton.performClick();
            }
        });
        mViewHolder.circularButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    ((ListView) parent).performItemClick(v, position, 0);

                // The item click above always fires first; a download starts or is cancelled only
                // while the shared canProceedToDownload flag is set.
                if (Utilities.getSharedInstance().canProceedToDownload) {
                    // Built from this row's videoModel and not from the fields, which may by now
                    // hold another row's values.
                    final String videoUrl = String.format(context.getResources()
                            .getString(R.string.base_url), videoModel.getShare_url());
                    String videoIdentifierName = Utilities.getSharedInstance().getVideoIdentifierName(videoUrl);
                    // A stored video has nothing left to download.
                    if (mListFiles.contains(new File(LocationDetailsActivity.myDirectory, videoIdentifierName))) {
                        return;
                    }
                    // -1 means nothing is downloading for this URL: the progress is reset to 0 and
                    // a download starts with isForCheck false; otherwise the user is asked whether
                    // to stop the running download.
                    if (Utilities.getSharedInstance().checkDownloadingFile(videoUrl) == -1) {
                        holder.circularButton.setProgress(0);
                        Utilities.getSharedInstance().downloadVideoToLocal(videoUrl, holder.circularButton,
                                holder.mDownloadingImg, videoIdentifierName, false);
                    } else {
                        new AlertDialog.Builder(context)
                                .setTitle(context.getString(R.string.alert_cancel_download))
                                .setPositiveButton(context.getString(R.string.yes_button_txt),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Utilities.getSharedInstance().stopDownload(videoUrl);
                                                dialog.dismiss();
                                            }
                                        }).setNegativeButton(context.getString(R.string.no_button_txt),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                    }

                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The player gets the title, the raw share URL, and under "url" either the network
                // URL or the local path.
                Intent navToVideo = new Intent(context, NewVideoPlayerActivity.class);
                navToVideo.putExtra("title", videoModel.getName());
                navToVideo.putExtra("shareurl", videoModel.getShare_url());
                Download_video_url = String.format(context.getResources()
                        .getString(R.string.base_url), videoModel.getShare_url());
                VideoIdentifierName = Utilities.getSharedInstance().getVideoIdentifierName(Download_video_url);
                // Switches Download_video_url to the local file path when the video is already stored
                checkStorageForVideo();
                navToVideo.putExtra("url", Download_video_url);
                context.startActivity(navToVideo);
            }
        });
        return convertView;
    }

    /**
     * Works on the fields from the last bound or tapped row. With an empty file list the storage
     * check is skipped; otherwise a download starts only when no stored file matches.
     * checkStorageForVideo swaps in a local path only when it returns true, which is also when no
     * download starts.
     */
    public void downloadVideos() {
        if(mListFiles.size() > 0) {
            if (!checkStorageForVideo()) {
                downloadVideoToLocal(false);
            }
        }else{
            downloadVideoToLocal(false);
        }
    }

    /**
     * Scans every file without breaking, so if two files share the name the last one's path wins;
     * with no match, Download_video_url is left unchanged and false is returned.
     */
    private boolean checkStorageForVideo() {
        boolean isAvailable = false;
        for(int i=0;i<mListFiles.size();i++){
            if(VideoIdentifierName.equals(mListFiles.get(i).getName())){
                Download_video_url = mListFiles.get(i).getPath();
                isAvailable = true;

            }
        }
        return isAvailable;
    }

    /**
     * Passes the shared URL, identifier name and the last bound row's views to the Utilities
     * download.
     */
    private void downloadVideoToLocal(boolean isForCheck) {
        Utilities.getSharedInstance().downloadVideoToLocal(Download_video_url, mCircularButton,
                mDownloadingImg, VideoIdentifierName, isForCheck);
    }

    /**
     * Compares the current Download_video_url, ignoring case, with each URL in the shared download
     * array.
     */
    private boolean isDownloading(){
        boolean isDownloading = false;
        for(int i=0;i<Utilities.getSharedInstance().mVideoDownloadArray.size();i++){
            if(Download_video_url.equalsIgnoreCase(Utilities.getSharedInstance()
                    .mVideoDownloadArray.get(i).getVideoUrl())){
                isDownloading=true;
                break;
            }
        }
        return isDownloading;
    }

    /**
     * Holds the row's child views, found once when the row is inflated.
     */
    private class MyViewHolder {
        ImageView mListImageView;
        TextView mVideoNameTxtView;
        TextView mVideoDurationTxtView;
        CircularProgressButton circularButton;
        ImageView mDownloadingImg;
        RelativeLayout mDownloadbtnLyt;

        MyViewHolder(View item) {
            this.mListImageView = (ImageView) item.findViewById(R.id.thumb_imageview);
            this.mVideoNameTxtView = (TextView) item.findViewById(R.id.video_name);
            this.mVideoDurationTxtView = (TextView) item.findViewById(R.id.duration_txt);
            this.mDownloadingImg = (ImageView) item.findViewById(R.id.downloading_icon);
            this.mDownloadbtnLyt = (RelativeLayout) item.findViewById(R.id.download_btn_lyt);
            this.circularButton = (CircularProgressButton) item.findViewById(R.id.circularButton1);
        }
    }

    /**
     * Reads the directory again and rebinds every visible row, so rows for finished downloads
     * switch to the stored state.
     */
    public void reloadData() {
        this.mListFiles = Utilities.getSharedInstance().getListFiles(LocationDetailsActivity.myDirectory);
        this.notifyDataSetChanged();
    }
}
