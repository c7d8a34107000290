/*
 * Backs a ListView of HomeLocationModel rows for three screen types: 0 and 2 show every item,
 * while 1 shows only favourites and lets the user toggle them with a heart icon. getCount, getItem
 * and getView all read homeLocationList, and three places replace it: getCount on a favourites
 * screen, the filter's publishResults, and forFavourites. originalList is the list the filter
 * searches. Tapping a heart writes the new flag into the shared Utilities homelocationsList and
 * animates the row out. forFavourites then runs 400 ms later and rebuilds both lists from that
 * shared list.
 */
package com.ts.mowgli.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ts.mowgli.Activities.LocationDetailsActivity;
import com.ts.mowgli.Helpers.Utilities;
import com.ts.mowgli.Models.HomeLocationModel;
import com.ts.mowgli.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeLocationListAdapter extends BaseAdapter implements Filterable {

    private Activity context;
    private List<HomeLocationModel> homeLocationList;
    /**
     * Starts as the same list object passed to the constructor. performFiltering searches it, and
     * forFavourites resets it to the rebuilt favourites list.
     */
    private List<HomeLocationModel> originalList;
    /**
     * Type 0 uses the home layout with the heart hidden. Type 1 uses the home layout with a
     * clickable heart and shows only favourites. Type 2 uses the visited layout and shows all
     * rows.
     */
    private int screenType;
    private int resourceId;
    private String locationImage;

    public HomeLocationListAdapter(Activity context, List<HomeLocationModel> homeLocationLists, int typeScreen) {
        this.context = context;
        this.screenType = typeScreen;
        this.homeLocationList = homeLocationLists;
        this.originalList = homeLocationLists;
    }

    @Override
    public int getCount() {
        int count = 0;
        // Types 0 and 2 count the whole list; any other type counts only favourites.
        if (screenType == 0 || screenType == 2) {
            count = homeLocationList.size();
        } else {
            // On a favourites screen, each call stores the favourite subset back into
            // homeLocationList, so getItem and getView then index into that subset. For example, 5
            // items with 2 favourites give a count of 2, and positions 0 and 1 map to those two
            // items.
            List<HomeLocationModel> favouriteLocationList = new ArrayList<>();
            for (int i = 0; i < homeLocationList.size(); i++) {
                if (homeLocationList.get(i).getFavourite()) {
                    favouriteLocationList.add(homeLocationList.get(i));
                    count++;
                }
            }
            homeLocationList = favouriteLocationList;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return homeLocationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        MyViewHolder mViewHolder;
        // Only new rows are inflated and given a holder; recycled rows reuse the holder stored in
        // their tag.
        if (convertView == null) {
            if (screenType == 0 || screenType == 1) {
                convertView = inflater.inflate(R.layout.home_location_listview_item, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.visited_location_listview_item, parent, false);
            }
            mViewHolder = new MyViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }

        mViewHolder.locationCity.setText(homeLocationList.get(position).getLocation().getLocation_city());
        mViewHolder.locationName.setText(homeLocationList.get(position).getSpot_name());
        // A row with at least one spot image loads the mipmap named by getSpot_list_image at 0.9
        // alpha. A row with no images shows the placeholder dimmed to 0.5.
        if (homeLocationList.get(position).getSpot_images().size() > 0) {
            locationImage = homeLocationList.get(position).getSpot_list_image();
            // getIdentifier returns 0 when no mipmap has that name.
            resourceId = context.getResources().getIdentifier(locationImage, "mipmap", context.getPackageName());
            mViewHolder.main_layout_iv.setAlpha(0.9f);
            loadImageFromGlide(context, resourceId, mViewHolder.main_layout_iv);
        } else {
            mViewHolder.main_layout_iv.setAlpha(0.5f);
            loadImageFromGlide(context, R.mipmap.full_place_no_image_2, mViewHolder.main_layout_iv);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mViewHolder.main_parent_layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_ripple));
        }

        mViewHolder.fontawesomeLocationIcon.setText(R.string.fa_icon_map);
        // Only type 1 shows the heart. Type 0 hides it, and type 2 leaves it as the layout
        // inflated it.
        if (screenType == 1) {
            mViewHolder.mFavouriteImage.setVisibility(View.VISIBLE);

            if (homeLocationList.get(position).getFavourite()) {
                mViewHolder.mFavouriteImage.setImageResource(R.mipmap.selected_fav_icon);
            } else {
                mViewHolder.mFavouriteImage.setImageResource(R.mipmap.about_screen_fav_icon);
            }
            // Final copies let the anonymous listener reach this row's view and holder.
            View finalConvertView = convertView;
            MyViewHolder holder = mViewHolder;
            mViewHolder.mFavouriteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ListView) parent).performItemClick(v, position, 0);
                    // Writes the toggle into the shared homelocationsList by matching location
                    // ids. Top-level entries are checked first, and the sub_spots of each
                    // non-matching entry are searched. The new value is the inverse of this row's
                    // current favourite flag.
                    for (int i=0; i<Utilities.getSharedInstance().homelocationsList.size(); i++) {

                        if (homeLocationList.get(position).getLocation_id() == Utilities.getSharedInstance().homelocationsList.get(i).getLocation_id()) {
                            Utilities.getSharedInstance().homelocationsList.get(i).setFavourite(!homeLocationList.get(position).getFavourite());
                        } else if (Utilities.getSharedInstance().homelocationsList.get(i).getSub_spots() != null) {
                            for (int j=0; j<Utilities.getSharedInstance().homelocationsList.get(i).getSub_spots().size(); j++) {
                                if (homeLocationList.get(position).getLocation_id() == Utilities.getSharedInstance().homelocationsList.get(i).getSub_spots().get(j).getLocation_id()) {
                                    Utilities.getSharedInstance().homelocationsList.get(i).getSub_spots().get(j).setFavourite(!homeLocationList.get(position).getFavourite());
                                }
                            }
                        }
                    }
                    // The heart pulse and the row's slide-out start together. forFavourites runs
                    // 400 ms later on this thread's Handler and drops the row if it is no longer a
                    // favourite.
                    holder.mFavouriteImage.startAnimation(AnimationUtils.loadAnimation(context, R.anim.zoomin_out));
                    Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right);
                    finalConvertView.startAnimation(animation);
                    Handler handle = new Handler();
                    handle.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    forFavourites();
                                }
                            }, 400 );
                }
            });

        } else if (screenType == 0) {
            mViewHolder.mFavouriteImage.setVisibility(View.GONE);
        }
        // Row tap: type 0 opens the details screen only for position 0 and shows a coming-soon
        // dialog for every other position. Type 1 opens details for any row. Type 2 does nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (screenType == 0 && position == 0){
                    Intent navToLocationDetails = new Intent(context, LocationDetailsActivity.class);
                    // The model travels as a Serializable extra under "homelocationInfo". The cast
                    // throws if HomeLocationModel does not implement Serializable.
                    navToLocationDetails.putExtra("homelocationInfo", (Serializable) homeLocationList.get(position));
                    context.startActivity(navToLocationDetails);
                } else if (screenType ==1) {
                    Intent navToLocationDetails = new Intent(context, LocationDetailsActivity.class);
                    navToLocationDetails.putExtra("homelocationInfo", (Serializable) homeLocationList.get(position));
                    context.startActivity(navToLocationDetails);
                } else if (screenType == 0) {
                    Utilities.getSharedInstance().showAlertDialog(context, "Coming Soon", context.getString(R.string.comingsoon_jungles_alert), "Okay", 0);
                }
            }
        });
        return convertView;
    }

    /**
     * Loads a resource id with the no-image placeholder, no animation, the memory cache enabled
     * and source data cached on disk.
     */
    private void loadImageFromGlide(Activity context, int image, ImageView imageView) {
        Glide.with(context)
                .load(image)
                .dontAnimate()
                .placeholder(R.mipmap.full_place_no_image_2)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    /**
     * Caches view lookups per row; findViewById gives null for any id the inflated layout lacks.
     */
    private class MyViewHolder {
        private TextView locationCity, fontawesomeLocationIcon, locationName, mVisitedTime, mNoListText;
        private RelativeLayout mainRelLayout, main_parent_layout;
        private ImageView mFavouriteImage, main_layout_iv;

        public MyViewHolder(View item) {
            locationCity = (TextView) item.findViewById(R.id.location_city);
            locationName = (TextView) item.findViewById(R.id.spot_name);
            mainRelLayout = (RelativeLayout) item.findViewById(R.id.main_relative_layout);
            main_parent_layout = (RelativeLayout) item.findViewById(R.id.main_parent_layout);
            fontawesomeLocationIcon = (TextView) item.findViewById(R.id.fontawesome_location_icon);
            mFavouriteImage = (ImageView) item.findViewById(R.id.favourite_icon);
            main_layout_iv = (ImageView) item.findViewById(R.id.main_layout_iv);
            mNoListText = (TextView) item.findViewById(R.id.no_list_txt);
            mVisitedTime = (TextView) item.findViewById(R.id.visited_time);
        }
    }


    @Override
    public Filter getFilter() {
        // A new Filter is built on every call. Android runs performFiltering on a worker thread
        // and publishResults on the UI thread.
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replacing homeLocationList makes getCount and getView show the filter result.
                homeLocationList = (List<HomeLocationModel>) filterResults.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                List<HomeLocationModel> filtered_list = new ArrayList<>();
                // originalList is copied from the current list only when it is null.
                if (originalList == null) {
                    originalList = new ArrayList<HomeLocationModel>(homeLocationList);
                }
                // A null or empty query returns the full original list.
                if (constraint == null || constraint.length() == 0) {
                    filterResults.count = originalList.size();
                    filterResults.values = originalList;
                } else {
                    // Matches a case-insensitive substring of the spot name or the city; for
                    // example, "pa" matches a city "Paris". String.valueOf turns a null name into
                    // "null", so the query "nul" matches such items.
                    constraint = constraint.toString().toLowerCase();
                    for (int i=0; i<originalList.size(); i++) {
                        String locationName = String.valueOf(originalList.get(i).getSpot_name());
                        String locationCity = String.valueOf(originalList.get(i).getLocation().getLocation_city());
                        if (locationName.toLowerCase().contains(constraint.toString()) || locationCity.toLowerCase().contains(constraint.toString())) {
                            filtered_list.add(originalList.get(i));
                        }
                    }
                    filterResults.count = filtered_list.size();
                    filterResults.values = filtered_list;
                }

                return filterResults;
            }
        };

        return filter;
    }

    /**
     * Collects, in list order, each favourite top-level entry followed by its favourite sub-spots.
     * That list becomes both the displayed list and the filter source, and the view is then
     * refreshed.
     */
    public void forFavourites() {
        List<HomeLocationModel> favouriteLocationList = new ArrayList<>();
        homeLocationList = Utilities.getSharedInstance().homelocationsList;
        for (int i = 0; i < homeLocationList.size(); i++) {
            if (homeLocationList.get(i).getFavourite()) {
                favouriteLocationList.add(homeLocationList.get(i));
            }
            // Sub-spots are checked whether or not their parent is a favourite.
            if (homeLocationList.get(i).sub_spots != null){
                for (int j=0; j<homeLocationList.get(i).getSub_spots().size(); j++){
                    if (homeLocationList.get(i).getSub_spots().get(j).getFavourite()){
                        favouriteLocationList.add(homeLocationList.get(i).getSub_spots().get(j));
                    }
                }
            }
        }
        homeLocationList = favouriteLocationList;
        originalList = homeLocationList;
        notifyDataSetChanged();
    }

}
