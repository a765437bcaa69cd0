/*
 * Fills the "my videos" grid from rows of the video table. For each row, getView loads the row's
 * image URL through Glide and adds the caller number saved in preferences, then reports taps by
 * list position to an optional listener. It uses the same item layout as the catalogue grid but
 * never sets that layout's circle picture, so the circle keeps whatever the layout or a recycled
 * view gives it.
 */
package com.dorrario.colorflash.changertheme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorrario.colorflash.changertheme.R;
import com.dorrario.colorflash.changertheme.bean.VideoItem;
import com.dorrario.colorflash.changertheme.chutils.PrefsUtils;

import java.util.List;

/**
 * The downloaded videos of CaDownActivity: each item shows the video's picture with the saved
 * caller number. Positions are counted in the list, without the grid's header.
 */
public class VideoListAdapter extends BaseAdapter {

    private final Context context;
    private final List<VideoItem> videos;
    public OnItemClickListener onItemClickListener;

    public VideoListAdapter(Context context, List<VideoItem> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids are only stable while the list is unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycles convertView when the grid passes one in. The views are looked up on each
            // call.
            convertView = LayoutInflater.from(context).inflate(R.layout.changvideo_item, parent, false);
        }
        ImageView image = convertView.findViewById(R.id.changitem_img);
        TextView phone = convertView.findViewById(R.id.changitem_text);
        // Loads imageUrl, not videoUrl, as the picture. Glide replaces any pending load for the
        // reused view.
        Glide.with(context).load(videos.get(position).imageUrl).centerCrop().into(image);
        // This default number differs from the catalogue grid's default, so the two grids show
        // different numbers until a number is saved.
        phone.setText(PrefsUtils.getPrefString(context, "changpull_phone", "001-555-010-0123"));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The captured list index. The caller maps it back into the videos list it
                    // supplied.
                    onItemClickListener.onItemClick(position);
                }
            }
        });
        return convertView;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
