/*
 * Binds a list of audio items to rows with a title, duration, play/pause button, seekbar and
 * download button. A single MediaPlayer is shared by every row; mPlayingPosition marks the row
 * that owns it, and getView rebuilds each row's seekbar and button state from that, so each tap
 * ends with notifyDataSetChanged. A row's button tag moves from "play" to "pause", then to
 * "resume" and back to "pause". Each item's URL comes from the base_url_audio format and its
 * share_url; when a file with the matching identifier name is in the cached listing of
 * LocationDetailsActivity.myDirectory, checkStorageForAudio points the URL at that local path.
 * Downloads run through Utilities, whose mVideoDownloadArray lets a recycled row reattach to a
 * download that is still in progress.
 */
package com.ts.mowgli.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dd.CircularProgressButton;
import com.ts.mowgli.Activities.LocationDetailsActivity;
import com.ts.mowgli.Helpers.Utilities;
import com.ts.mowgli.Models.VideoModel;
import com.ts.mowgli.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AudiosListAdapter extends BaseAdapter {
	/**
	 * The caller's list is kept by reference, so getCount and getItem read it directly.
	 */
	private ArrayList<VideoModel> myList = new ArrayList<VideoModel>();
    /**
     * Shared by all rows; play and resume release it and create a new one, and stopPlayback swaps
     * in a fresh instance.
     */
    private MediaPlayer mMediaPlayer=new MediaPlayer();
	private boolean boolVal;
	/**
	 * The row tapped last; the seekbar listener acts only for this row.
	 */
	private int newPosition=-1;
	/**
	 * -1 means no row is playing; the updater stops re-posting when it sees -1.
	 */
	private int mPlayingPosition=-1;
	private String time;
	private int minutes;
	private int seconds;
	private Context context;
	private VideoModel audioModel;
	private double val;
	private int moveDuration;
	private Handler mHandler = new Handler();
	private PlaybackUpdater mProgressUpdater = new PlaybackUpdater();
	private int resourceId;
	/**
	 * Playback position in milliseconds, saved on pause and on a user seek; resume seeks the new
	 * player here.
	 */
	private int mPauseSeekPosition;

    private CircularProgressButton mCircularButton;
    private ImageView mDownloadingImg;
    /**
     * These two are scratch state shared across rows. getView and the click handlers overwrite
     * them, and checkStorageForAudio, downloadVideoToLocal and isDownloading read them, so they
     * hold whichever row set them last.
     */
    private String VideoIdentifierName="";
    private String Download_audio_url="";
    private List<File> mListFiles;


	public AudiosListAdapter(Context c, ArrayList<VideoModel> list) {
		this.myList =list;
		this.context = c;
        // A snapshot of the stored files; it only changes when reloadData runs.
        mListFiles= Utilities.getSharedInstance().getListFiles(LocationDetailsActivity.myDirectory);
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
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_audio_listitem, parent, false);
			mViewHolder =new MyViewHolder(convertView);
			convertView.setTag(mViewHolder);

		} else {
			mViewHolder = (MyViewHolder) convertView.getTag();
		}

		audioModel = getItem(position);

		mViewHolder.mAudioTitleTxt.setText(audioModel.getName());
		mViewHolder.mDurationTimeTxt.setText(audioModel.getDuration());
		mViewHolder.mDefaultDuration.setText(audioModel.getDuration());

        // The item's share_url is put into the base_url_audio format to build the remote address,
        // and the identifier name used to match stored files is derived from it.
        Download_audio_url=String.format(context.getResources().getString(R.string.base_url_audio),audioModel.getShare_url());
        VideoIdentifierName=Utilities.getSharedInstance().getVideoIdentifierName(Download_audio_url);
        // downloadVideos shows its progress on the row bound last.
        mCircularButton=mViewHolder.circularButton;
        mDownloadingImg=mViewHolder.mDownloadingImg;

        // An index into Utilities' mVideoDownloadArray for a download of this URL that is still
        // running, or -1 when there is none.
        int downloadIndex=Utilities.getSharedInstance().checkDownloadingFile(Download_audio_url);


          // The running download is given this row's button and icon, so its progress appears on
          // whichever view now shows the item.
          if (downloadIndex>-1){
            mViewHolder.circularButton.setProgress(Utilities.getSharedInstance().mVideoDownloadArray.get(downloadIndex).getLastUpdated());
            Utilities.getSharedInstance().mVideoDownloadArray.get(downloadIndex).setmCircularProgressBtn(mViewHolder.circularButton);
            Utilities.getSharedInstance().mVideoDownloadArray.get(downloadIndex).setmDownloadImgView(mViewHolder.mDownloadingImg);

                }
          else {
             // As a side effect, checkStorageForAudio replaces Download_audio_url with the local
             // file path when it finds a match. A progress of 100 marks the item as stored.
             if(checkStorageForAudio()){
                mViewHolder.mDownloadingImg.setVisibility(View.INVISIBLE);
                mViewHolder.circularButton.setVisibility(View.VISIBLE);
                mViewHolder.circularButton.setProgress(100);}
              else{
                mViewHolder.mDownloadingImg.setVisibility(View.VISIBLE);
                mViewHolder.circularButton.setVisibility(View.INVISIBLE);
                 }
              }
		// If this item is the one playing, keep the seekbar and timestamp updated
		if( position == mPlayingPosition  ) {
			mProgressUpdater.mBarToUpdate = mViewHolder.mAudioSeekBar;
			mViewHolder.mAudioSeekBar.setEnabled(true);
			mHandler.postDelayed(mProgressUpdater, 100);
		}
		else {
			mViewHolder.mAudioSeekBar.setProgress(0);
			mViewHolder.mPlayPauseImgView.setImageResource(R.mipmap.audio_play_icon);
			mViewHolder.mAudioSeekBar.setEnabled(false);
			mViewHolder.mPlayPauseImgView.setTag("play");
            mViewHolder.mSeekTime.setText("00:00");

			// A recycled view that now shows another row must stop receiving progress, so the
			// updater lets go of it.
			if(mProgressUpdater.mBarToUpdate == mViewHolder.mAudioSeekBar )
				mProgressUpdater.mBarToUpdate = null;
		}

		// A final alias so the listeners below can reach this row's views.
		final MyViewHolder holder = mViewHolder;

		mViewHolder.mPlayPauseImgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
               boolVal=true;
                newPosition = position;

				// Play: the old player is released, which ends any other row's playback. The URL
				// is rebuilt for this row and moved to the local copy if one is stored, then a new
				// player is created from it.
				if(holder.mPlayPauseImgView.getTag().equals("play") && boolVal) {
					mMediaPlayer.release();

                    Download_audio_url=String.format(context.getResources().getString(R.string.base_url_audio),getItem(position).getShare_url());
                    VideoIdentifierName=Utilities.getSharedInstance().getVideoIdentifierName(Download_audio_url);
                    checkStorageForAudio();

					// MediaPlayer.create returns an already prepared player, or null if the source
					// cannot be opened.
					mMediaPlayer = MediaPlayer.create(context,Uri.parse(Download_audio_url));
					if (mMediaPlayer == null) {
						// The audio could not be opened: a fresh player stands in and every row
						// shows play again.
						mMediaPlayer = new MediaPlayer();
						mPlayingPosition = -1;
						notifyDataSetChanged();
						return;
					}

					mPlayingPosition = position;

					// For a duration of 125000 ms, toMinutes gives 2 and toSeconds gives 125 - 120
					// = 5, so the text reads "02 : 05 ".
					time= String.format("%02d : %02d ", TimeUnit.MILLISECONDS.toMinutes(mMediaPlayer.getDuration()), TimeUnit.MILLISECONDS.toSeconds(mMediaPlayer.getDuration()) -
							TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mMediaPlayer.getDuration())));
					holder.mDurationTimeTxt.setText(time);

					// When playback ends, mPlayingPosition returns to -1, which stops the updater,
					// and the row goes back to "play" with 00:00 shown.
					mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							mPlayingPosition = -1;
							mediaPlayer.stop();
							mediaPlayer.reset();
							holder.mPlayPauseImgView.setImageResource(R.mipmap.audio_play_icon);
							holder.mPlayPauseImgView.setTag("play");
                            holder.mSeekTime.setText("00:00");
						}
					});

					mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mMediaPlayer.start();
						}
					});

					holder.mPlayPauseImgView.setImageResource(R.mipmap.audio_pause_icon);
					Log.e("Duration","->" +mMediaPlayer.getDuration());
					holder.mAudioSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
					holder.mPlayPauseImgView.setTag("pause");
					boolVal=false;

				}
				else if(holder.mPlayPauseImgView.getTag().equals("pause")) {
					mMediaPlayer.pause();
					mPauseSeekPosition = mMediaPlayer.getCurrentPosition();
					holder.mPlayPauseImgView.setImageResource(R.mipmap.audio_play_icon);
					holder.mPlayPauseImgView.setTag("resume");
					boolVal=false;
				}

				else if(holder.mPlayPauseImgView.getTag().equals("resume") && boolVal) {
					Download_audio_url=String.format(context.getResources().getString(R.string.base_url_audio),getItem(position).getShare_url());
                    VideoIdentifierName=Utilities.getSharedInstance().getVideoIdentifierName(Download_audio_url);
                    checkStorageForAudio();

					mMediaPlayer.release();
					mMediaPlayer = MediaPlayer.create(context,Uri.parse(Download_audio_url));
					if (mMediaPlayer == null) {
						mMediaPlayer = new MediaPlayer();
						mPlayingPosition = -1;
						notifyDataSetChanged();
						return;
					}
					mMediaPlayer.seekTo(mPauseSeekPosition);
					mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							mPlayingPosition = -1;
							mediaPlayer.stop();
							mediaPlayer.reset();
							holder.mPlayPauseImgView.setImageResource(R.mipmap.audio_play_icon);
							holder.mPlayPauseImgView.setTag("play");
                            holder.mSeekTime.setText("00:00");
						}
					});

					mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mMediaPlayer.start();
						}
					});

					holder.mPlayPauseImgView.setImageResource(R.mipmap.audio_pause_icon);
					holder.mPlayPauseImgView.setTag("pause");
				}
				// Redraws every row: the others reset to "play", and the playing row gets the
				// updater in getView.
				notifyDataSetChanged();
			}
		});

		mViewHolder.mAudioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(newPosition==position  && mMediaPlayer!=null) {
					// From the player's own position, not the bar: 125000 ms gives 125 % 60 = 5
					// seconds and 2 minutes.
					seconds = (mMediaPlayer.getCurrentPosition() / 1000) % 60;
					minutes = (mMediaPlayer.getCurrentPosition() / (1000 * 60)) % 60;
					holder.mSeekTime.setText(String.format("%02d : %02d ", minutes, seconds));
				}
				   if(newPosition==position  && mMediaPlayer!=null && fromUser){
					// Only user drags seek the player. The bar's fraction scales the duration:
					// progress 40 of max 100 on a 200000 ms track seeks to 80000 ms.
					val = ((double) seekBar.getProgress()/ (double) seekBar.getMax());
					moveDuration = ((int) (val * mMediaPlayer.getDuration())) ;
					mMediaPlayer.seekTo(moveDuration);
					mPauseSeekPosition=mMediaPlayer.getCurrentPosition();
				}
				Log.e("Seek", "changed progress"+progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Log.e("Seek","start tracking touch");

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Log.e("Seek","stop tracking touch");

			}
		});


        mViewHolder.mDownloadingImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download icon forwards its tap to the circular button, so both start the
                // same flow.
                holder.circularButton.performClick();

            }
        });

        mViewHolder.circularButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView)parent).performItemClick(v, position, 0);
                // Nothing happens unless the shared Utilities flag allows downloads.
                if(Utilities.getSharedInstance().canProceedToDownload) {

                    final String audioUrl=String.format(context.getResources().getString(R.string.base_url_audio),getItem(position).getShare_url());
                    final String audioIdentifierName=Utilities.getSharedInstance().getVideoIdentifierName(audioUrl);
                    // A stored audio has nothing left to download.
                    if (mListFiles.contains(new File(LocationDetailsActivity.myDirectory, audioIdentifierName))) {
                        return;
                    }

                    // -1 means no download of this URL is running, so one starts; otherwise the
                    // user is asked whether to cancel it.
                    if(Utilities.getSharedInstance().checkDownloadingFile(audioUrl)==-1) {
                        //Start Downloading
                        Utilities.getSharedInstance().downloadVideoToLocal(audioUrl, holder.circularButton, holder.mDownloadingImg,audioIdentifierName,false);

                    } else {
                        //Stop downloading
                        new AlertDialog.Builder(context).setTitle(context.getString(R.string.alert_cancel_download))
                                .setPositiveButton(context.getString(R.string.yes_button_txt), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Utilities.getSharedInstance().stopDownload(audioUrl);

                                        dialog.dismiss();
                                    }
                                }).setNegativeButton(context.getString(R.string.no_button_txt), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }

                }
            }
        });

        return convertView;

	}

	/**
	 * The updater is cleared and taken off the handler, and the stopped player is released for a
	 * fresh one, as on creation, that the next tap replaces.
	 */
	public void stopPlayback() {
		// Clearing the position and the updater's bar and removing pending callbacks stops
		// progress updates before the player is stopped and released.
		mPlayingPosition=-1;
		mProgressUpdater.mBarToUpdate=null;
		mHandler.removeCallbacks(mProgressUpdater);
		mMediaPlayer.stop();
		mMediaPlayer.release();
		mMediaPlayer=new MediaPlayer();
	}


    /**
     * Works on the row bound last in getView (mCircularButton, Download_audio_url). An empty
     * listing means nothing is stored, so the download starts; otherwise it runs only when no
     * stored file matches.
     */
    public void downloadVideos(){

        if (mListFiles.size() > 0) {
            if(!checkStorageForAudio()){
                downloadVideoToLocal(false);
            }}else {
            downloadVideoToLocal(false);
        }
    }


    private boolean checkStorageForAudio(){
        boolean isAvailable=false;
        // Every file is checked with no early exit, so with several matches the URL ends on the
        // last matching path.
        for (int j = 0; j< mListFiles.size(); j++){
            if(VideoIdentifierName.equals(mListFiles.get(j).getName())) {
                Download_audio_url=mListFiles.get(j).getPath();
                isAvailable=true;
            }
        }
        return isAvailable;
    }

    private void downloadVideoToLocal(boolean isForCheck){
        // Passes the shared scratch URL, views and name to Utilities, along with isForCheck.
        Utilities.getSharedInstance().downloadVideoToLocal(Download_audio_url, mCircularButton, mDownloadingImg,VideoIdentifierName,isForCheck);
    }


    /**
     * True when any entry in the shared download array has Download_audio_url as its URL, compared
     * ignoring case.
     */
    private boolean isDownloading(){
        boolean isDownloading=false;
        for (int k=0;k<Utilities.getSharedInstance().mVideoDownloadArray.size();k++) {
            if (Download_audio_url.equalsIgnoreCase(Utilities.getSharedInstance().mVideoDownloadArray.get(k).getVideoUrl())){
                isDownloading=true;}

        }
        return isDownloading;
    }

    public void reloadData() {

        // Reads the directory again so the stored state shown in getView is current, then redraws.
        mListFiles = Utilities.getSharedInstance().getListFiles(LocationDetailsActivity.myDirectory);
        notifyDataSetChanged();
	}

    private class PlaybackUpdater implements Runnable {
		public ProgressBar mBarToUpdate=null;
		@Override
		public void run() {
			// Re-posting ends once nothing is playing or no bar is attached; a later getView for
			// the playing row starts it again.
			if( mPlayingPosition!=-1) {
				if(mBarToUpdate!=null) {
					// Sets progress as a percentage, multiplying first so integer division keeps
					// precision: 30000 of 120000 ms gives 25.
					mBarToUpdate.setProgress(mMediaPlayer.getCurrentPosition() * 100
							/ mMediaPlayer.getDuration());
					mHandler.postDelayed(this, 500);
				}
			}
		}
	}

	/**
	 * Caches each row's view lookups and is stored in the row view's tag for reuse.
	 */
	private class MyViewHolder {
        TextView mAudioTitleTxt,mSeekTime,mDurationTimeTxt,mDefaultDuration;
        ImageView mPlayPauseImgView;
        SeekBar mAudioSeekBar;
        RelativeLayout mSeekLyt;
        CircularProgressButton circularButton;
        ImageView mDownloadingImg;

        public MyViewHolder(View v) {

            mAudioTitleTxt=(TextView)v.findViewById(R.id.audio_title_txt);
            mSeekTime=(TextView)v.findViewById(R.id.updateTimetxt);
            mDurationTimeTxt=(TextView)v.findViewById(R.id.durationTimetxt);
            mDefaultDuration=(TextView)v.findViewById(R.id.defaultDurationTxt);
            mPlayPauseImgView=(ImageView)v.findViewById(R.id.play_pause_img);
            mAudioSeekBar=(SeekBar)v.findViewById(R.id.seekbarAudio);
            mSeekLyt=(RelativeLayout)v.findViewById(R.id.seekLyt);
            circularButton = (CircularProgressButton) v.findViewById(R.id.circularButton1);
            mDownloadingImg=(ImageView)v.findViewById(R.id.downloading_icon);

  }
    }

}
