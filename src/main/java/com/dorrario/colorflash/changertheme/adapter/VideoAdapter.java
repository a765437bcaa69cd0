/*
 * Fills the catalogue grid, with one recycled item view per catalogue entry. For each entry,
 * getView loads the small image URL through Glide and adds the caller picture and number saved in
 * preferences. It also reports the tapped position to an optional listener. The preferences are
 * read again on every getView, so a newly picked caller shows as soon as the grid redraws.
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
import com.dorrario.colorflash.changertheme.chutils.ColorCircleView;
import com.dorrario.colorflash.changertheme.chutils.PrefsUtils;
import com.dorrario.colorflash.changertheme.model.VideoItem;

import java.util.List;

/**
 * The catalogue grid of CaMainActivity: each item shows its small image with the saved caller
 * picture and number. Positions are counted in the item list, without the grid's header.
 */
public class VideoAdapter extends BaseAdapter {

    private final Context context;
    private final List<VideoItem> items;
    public OnItemClickListener onItemClickListener;

    public VideoAdapter(Context context, List<VideoItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so the ids carry no meaning once the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when there is no view to recycle. The child views are then looked up
            // again on each call, because no holder is cached.
            convertView = LayoutInflater.from(context).inflate(R.layout.changvideo_item, parent, false);
        }
        ImageView image = convertView.findViewById(R.id.changitem_img);
        ColorCircleView circle = convertView.findViewById(R.id.changitem_cir);
        TextView phone = convertView.findViewById(R.id.changitem_text);
        // Glide cancels any load still pending for this recycled ImageView, so a fast scroll does
        // not leave an earlier item's image in the view.
        Glide.with(context).load(items.get(position).smallImageUrl).centerCrop().into(image);
        circle.setImageResource(PrefsUtils.getPrefInt(context, "changpull_nameurl"));
        // When no number has been saved, every item shows this default. The main screen's header
        // cards show the same default.
        phone.setText(PrefsUtils.getPrefString(context, "changpull_phone", "001-555-010-0199"));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position captured at bind time. The grid's header wrapper has already
                    // removed its own header rows from the count.
                    onItemClickListener.onItemClick(position);
                }
            }
        });
        return convertView;
    }

    public interface OnItemClickListener {
        void onItemClick(int itemPosition);
    }
}
