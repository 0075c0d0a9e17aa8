/*
 * Binds a list of channels to RecyclerView rows that show a logo, a name and a favourite marker,
 * and highlights the row at selectedPosition. Clicks, long clicks and focus gains on a row go to
 * three listeners that are set after construction. The list belongs to the caller: this adapter
 * reads it and, in filtered mode, changes it in place. setSelectedPosition rebinds every row so
 * that the highlight moves.
 */
package com.tv.onlineiptv;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import model.Channel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The player's horizontal channel strip over the player's own list. In filtered mode (showAll
 * false) a long click removes the channel from that list before the listener hears of it.
 */
public class ChannelAdapter2 extends RecyclerView.Adapter<ChannelAdapter2.ViewHolder> {
    private final Context context;
    private final boolean showAll;
    /**
     * This is the caller's own list, not a copy, so a removal in onLongClick changes it for every
     * other holder too.
     */
    private final ArrayList<Channel> channels;
    private final int logoSize;
    /**
     * Index of the highlighted row. A value outside the list, such as -1, matches no row, so
     * nothing is highlighted.
     */
    private int selectedPosition;
    private OnChannelSelectListener itemListener;
    private OnFavoriteChangeListener favoriteListener;
    private OnFocusMoveListener navListener;

    public ChannelAdapter2(Context context, boolean showAll, ArrayList<Channel> channels, HashMap<String, Integer> playlistPositions, int currentIndex) {
        this.context = context;
        this.showAll = showAll;
        this.channels = channels;
        this.selectedPosition = currentIndex;
        // Logo edge in pixels, taken from the navimg dimension and used as both width and height
        // when logos are resized.
        this.logoSize = (int) context.getResources().getDimension(R.dimen.navimg);
    }

    public void setItemListener(OnChannelSelectListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setFavoriteListener(OnFavoriteChangeListener favoriteListener) {
        this.favoriteListener = favoriteListener;
    }

    public void setNavListener(OnFocusMoveListener navListener) {
        this.navListener = navListener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Every row is redrawn because both the old and the new highlighted rows must change their
        // background.
        notifyDataSetChanged();
    }

    /** The channel's index in the list, -1 when it is not there. */
    public int indexOfChannel(String name) {
        for (int index = 0; index < channels.size(); index++) {
            // When names repeat, the first exact, case-sensitive match wins.
            if (channels.get(index).getName().equals(name)) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Channel channel = channels.get(position);
        // Logos load asynchronously into a logoSize square, and the loading drawable shows until
        // each one arrives.
        PicassoProvider.getInstance(context).load(channel.getLogo()).resize(logoSize, logoSize).placeholder(R.drawable.loading).into(holder.logo);
        holder.name.setText(channel.getName());
        holder.favorite.setVisibility(channel.isFavorite() ? View.VISIBLE : View.GONE);
        // The background is set on every bind, not only for the selected row; otherwise a recycled
        // row would keep a stale highlight.
        holder.itemView.setBackgroundColor(position == selectedPosition ? 0xFF339EC9 : Color.TRANSPARENT);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnFocusChangeListener {
        final ImageView logo;
        final ImageView favorite;
        final TextView name;

        ViewHolder(View view) {
            super(view);
            logo = view.findViewById(R.id.logo);
            favorite = view.findViewById(R.id.favorite);
            name = view.findViewById(R.id.name);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            view.setOnFocusChangeListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reports the row's layout position, which is its index in channels as currently
            // displayed.
            itemListener.onClick(getLayoutPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            // The channel is fetched before any removal so that the listener still receives its
            // name.
            int position = getLayoutPosition();
            Channel channel = channels.get(position);
            // In all-channels mode the flag flips in place. In filtered mode the entry is dropped
            // and later entries shift down by one. The adapter itself sends no change
            // notification.
            if (showAll) {
                channel.setFavorite(!channel.isFavorite());
            } else {
                channels.remove(position);
            }
            // The listener gets the position the channel had. After a removal at 3, index 3
            // already holds the channel that used to follow it.
            favoriteListener.onFavoriteChanged(channel.getName(), position);
            // Returning true consumes the long press, so no click follows it.
            return true;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Only focus gains are reported, and only when a navigation listener has been set.
            if (hasFocus && navListener != null) {
                navListener.onFocusMove();
            }
        }
    }

    public interface OnChannelSelectListener {
        void onClick(int index);
    }

    public interface OnFavoriteChangeListener {
        void onFavoriteChanged(String name, int index);
    }

    public interface OnFocusMoveListener {
        void onFocusMove();
    }
}
