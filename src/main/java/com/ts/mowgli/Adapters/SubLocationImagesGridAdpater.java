/*
 * Binds a RecyclerView grid of sub-locations, where each cell shows the spot name and its first
 * spot image. The image is found as a mipmap by name and loaded through the shared Utilities
 * loader. Cell taps go to an OnItemClickListener, which the constructor takes by casting the given
 * context.
 */
package com.ts.mowgli.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ts.mowgli.Helpers.Utilities;
import com.ts.mowgli.Models.HomeLocationModel;
import com.ts.mowgli.R;

import java.util.ArrayList;

public class SubLocationImagesGridAdpater extends RecyclerView.Adapter<SubLocationImagesGridAdpater.SimpleViewHolder> {

    private Context mContext;
    private ArrayList<HomeLocationModel> myList;
    private HomeLocationModel locationModel;
    private int resourceId;
    /**
     * Always the context passed to the constructor, cast to this interface.
     */
    public OnItemClickListener mItemClickListener;

    public class SimpleViewHolder extends RecyclerView.ViewHolder {
        ImageView mLocationImage;
        TextView mImageNametext;
        RelativeLayout mClickableLyt;

        public SimpleViewHolder(View view) {
            super(view);
            mLocationImage = (ImageView) view.findViewById(R.id.location_image);
            mImageNametext = (TextView) view.findViewById(R.id.imageNametext);
            mClickableLyt = (RelativeLayout) view.findViewById(R.id.clickableLyt);
        }
    }

    /**
     * The cast throws ClassCastException if the context does not implement OnItemClickListener.
     */
    public SubLocationImagesGridAdpater(Context context, ArrayList<HomeLocationModel> sublocationsList) {
        mContext = context;
        myList = sublocationsList;
        mItemClickListener = (OnItemClickListener) context;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.location_images_grid_item, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder mViewHolder, final int position) {
        // The field is overwritten on every bind, so it holds only the last bound item.
        locationModel = myList.get(position);
        mViewHolder.mImageNametext.setText(locationModel.getSpot_name());
        // Only the first image is used. An item with no images passes the fixed value 1 to the
        // shared loader instead of a looked-up resource id.
        if (locationModel.getSpot_images().size() > 0){
            resourceId = mContext.getResources().getIdentifier(locationModel.getSpot_images().get(0).getImage(), "mipmap", mContext.getPackageName());
            Utilities.getSharedInstance().loadImageFromGlide(mContext, resourceId, mViewHolder.mLocationImage);
        } else {
            Utilities.getSharedInstance().loadImageFromGlide(mContext, 1, mViewHolder.mLocationImage);
        }

        // The listener keeps the position captured at bind time and passes it to onItemClick.
        mViewHolder.mClickableLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemClickListener.onItemClick(view, position);
            }
        });

    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public int getItemCount() {
        return myList.size();
    }

    /**
     * Implemented by the context given to the constructor; it receives the tapped layout and the
     * bound position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
