/*
 * Shows the caller pictures in a RecyclerView, one item per AvatarItem with its drawable and
 * number, and reports taps by position to an optional listener. The list and context are kept as
 * given. The listener field is public and may be set or replaced at any time, because each click
 * reads it only when the click happens.
 */
package com.dorrario.colorflash.changertheme.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrario.colorflash.changertheme.R;
import com.dorrario.colorflash.changertheme.bean.AvatarItem;

import java.util.List;

/**
 * The caller pictures of CaAvatarActivity, each with its number.
 */
public class AvatarAdapter extends RecyclerView.Adapter<AvatarAdapter.AvatarHolder> {

    private final List<AvatarItem> items;
    private final Context context;
    /**
     * Null until a caller sets it. Taps are then ignored, because the click handler checks for
     * null first.
     */
    public OnItemClickListener onItemClickListener;

    public AvatarAdapter(List<AvatarItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public AvatarHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent with attachToParent false, so the RecyclerView attaches the
        // item view itself and the parent's layout params still apply.
        return new AvatarHolder(LayoutInflater.from(context).inflate(R.layout.changavatar_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final AvatarHolder holder, int position) {
        AvatarItem item = items.get(position);
        holder.image.setImageResource(item.avatarRes);
        holder.phone.setText(item.phone);
        // A new listener replaces the old one on every bind, so a recycled item view never keeps
        // the click target of its previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Reads the position at tap time, not the position captured at bind, so the
                    // index follows any moves made after binding.
                    onItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class AvatarHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView phone;

        AvatarHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.avatar_item_img);
            phone = itemView.findViewById(R.id.avatar_item_text);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
