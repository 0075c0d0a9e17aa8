/*
 * Backs a grid of channel cards driven by touch or a TV remote. It keeps two lists: channels, the
 * full list that lookups and the filter read, and visibleChannels, what the grid shows; both can
 * be the same list object. When showAll is true, a long press or held OK key flips a channel's
 * favorite flag; otherwise it removes the channel. The highlight lives in selectedPosition, moved
 * by the D-pad and taps and cleared by filtering. Choices go out through ChannelSelectListener,
 * and toggles or removals through ChannelChangeListener.
 */
package com.tv.onlineiptv;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import model.Channel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> implements Filterable {
    private ChannelChangeListener changeListener;
    private Context context;
    /**
     * Fixed at construction; picks how selection, long press and updateChannels behave.
     */
    private boolean showAll;
    /**
     * Maps a channel name to the int reported on selection when showAll is true.
     */
    private HashMap<String, Integer> playlistPositions;
    private int itemWidth;
    /**
     * Counts OK key-downs since the last OK release, and is reset to 0 on each release.
     */
    private int keyPressCount = 0;
    private Resources resources;
    private ChannelSelectListener selectListener;
    /**
     * Index into visibleChannels of the highlighted card, or -1 for none.
     */
    private int selectedPosition = -1;
    /**
     * Full list read by indexOfChannel and the filter; when showAll is true it is the caller's
     * list itself.
     */
    private ArrayList<Channel> channels;
    /**
     * The list the grid shows: channels itself, or a filtered or pruned list.
     */
    private ArrayList<Channel> visibleChannels;

    /**
     * Returns the index in channels, not visibleChannels, of the first name equal to name ignoring
     * case; a name not found yields 0, the same as the first channel.
     */
    private int indexOfChannel(String name) {
        for (int index = 0; index <= this.channels.size() - 1; index++) {
            if (this.channels.get(index).getName().equalsIgnoreCase(name)) {
                return index;
            }
        }
        return 0;
    }

    /**
     * Moves the highlight by step, scrolls to it and returns whether the key was used. With no
     * selection any step lands on 0. A target past the end clamps to the last item: 10 items, 4
     * columns, selected 7, down gives 11, clamped to 9. A target below 0 returns false, e.g. up
     * from 2 gives -2, so the key is not consumed; an empty grid also returns false, since the
     * clamp gives -1.
     */
    private boolean moveSelection(RecyclerView.LayoutManager layoutManager, int step) {
        int itemCount = getItemCount();
        int current = this.selectedPosition;
        if (current == -1) {
            step = 1;
        }
        int target = current + step;
        if (target >= itemCount) {
            target = itemCount - 1;
        }
        if (target < 0 || target >= itemCount) {
            return false;
        }
        // Redraws the old card so onBindViewHolder paints it unselected.
        notifyItemChanged(current);
        this.selectedPosition = target;
        notifyItemChanged(target);
        layoutManager.scrollToPosition(this.selectedPosition);
        return true;
    }

    /**
     * With all channels shown, this only flips the flag. Otherwise the item is removed from the
     * visible list, and from the full list only when the two differ in size. When both fields hold
     * the same list, the first removal already shortened it, and a second removal would drop
     * another channel.
     */
    private void toggleOrRemove(int position) {
        Channel channel = this.visibleChannels.get(position);
        if (this.showAll) {
            channel.setFavorite(!channel.isFavorite());
        } else {
            // Looked up before any removal, while the channel is still in channels.
            int indexOfChannel = indexOfChannel(channel.getName());
            this.visibleChannels.remove(position);
            if (this.channels.size() > getItemCount()) {
                this.channels.remove(indexOfChannel);
            }
        }
        // With one card left the selection moves to it, so OK still acts on a real item.
        if (getItemCount() == 1) {
            this.selectedPosition = 0;
        }
        // Reported in both modes, with the name of the toggled or removed channel.
        this.changeListener.onChannelChanged(channel.getName());
    }

    /**
     * Returns the adapter's own full list, not a copy.
     */
    public ArrayList<Channel> getChannels() {
        return this.channels;
    }

    @Override
    public Filter getFilter() {
        // Each query filters channels, not visibleChannels, so it always starts from the full
        // list.
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Any filter run clears the selection, since old positions no longer match the new
                // list. Both change here on the main thread, just before the grid is told.
                ChannelAdapter.this.selectedPosition = -1;
                ChannelAdapter.this.visibleChannels = (ArrayList) results.values;
                ChannelAdapter.this.notifyDataSetChanged();
            }

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                // Under the Filter contract this runs on a worker thread, while publishResults
                // runs on the main thread.
                String query = constraint.toString();
                ArrayList found;
                if (query.isEmpty()) {
                    // An empty query hands back channels itself, so afterwards both fields point
                    // to one list again.
                    found = ChannelAdapter.this.channels;
                } else {
                    ArrayList matches = new ArrayList();
                    Iterator iterator = ChannelAdapter.this.channels.iterator();
                    while (iterator.hasNext()) {
                        Channel channel = (Channel) iterator.next();
                        // Case-insensitive substring match: query news matches BBC News.
                        if (channel.getName().toLowerCase().contains(query.toLowerCase()) || channel.getName().contains(constraint)) {
                            matches.add(channel);
                        }
                    }
                    found = matches;
                }
                Filter.FilterResults results = new Filter.FilterResults();
                results.values = found;
                return results;
            }
        };
    }

    @Override
    public int getItemCount() {
        return this.visibleChannels.size();
    }

    public void setChangeListener(ChannelChangeListener channelChangeListener) {
        this.changeListener = channelChangeListener;
    }

    public void setSelectListener(ChannelSelectListener channelSelectListener) {
        this.selectListener = channelSelectListener;
    }

    /**
     * With all channels shown, only the flags of visible channels are refreshed, and an empty map
     * leaves them as they are. Otherwise the visible list keeps only channels whose names are keys in
     * favoriteNames, and an empty map empties it.
     */
    public void updateChannels(ArrayList<Channel> newChannels, HashMap<String, String> favoriteNames) {
        // channels is replaced outright, but the lists below are built from the current
        // visibleChannels, not from newChannels.
        this.channels = newChannels;
        if (this.showAll) {
            if (favoriteNames.size() == 0) {
                return;
            }
            Iterator<Channel> iterator = this.visibleChannels.iterator();
            while (iterator.hasNext()) {
                Channel next = iterator.next();
                // Sets or clears the flag, depending on whether the name is a key.
                next.setFavorite(favoriteNames.containsKey(next.getName()));
            }
            return;
        }
        if (favoriteNames.size() == 0) {
            this.visibleChannels.clear();
            return;
        }
        ArrayList<Channel> remaining = new ArrayList<>();
        Iterator<Channel> iterator = this.visibleChannels.iterator();
        while (iterator.hasNext()) {
            Channel next = iterator.next();
            if (favoriteNames.containsKey(next.getName())) {
                remaining.add(next);
            }
        }
        // The grid is not notified here.
        this.visibleChannels = remaining;
    }

    public class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ImageView favoriteIcon;
        public ImageView logo;
        public View separator;
        public TextView titleView;

        private ChannelViewHolder(View view) {
            super(view);
            this.logo = view.findViewById(R.id.logo);
            this.favoriteIcon = view.findViewById(R.id.favorite);
            this.titleView = view.findViewById(R.id.name);
            this.separator = view.findViewById(R.id.separator);
            // The whole card takes taps and long presses.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            ChannelAdapter.this.notifyItemChanged(ChannelAdapter.this.selectedPosition);
            // The position as now laid out serves as the index into visibleChannels.
            ChannelAdapter.this.selectedPosition = getLayoutPosition();
            Channel channel = ChannelAdapter.this.visibleChannels.get(ChannelAdapter.this.selectedPosition);
            // With all channels shown, every visible name must be a key in playlistPositions, or
            // unboxing the missing value throws.
            ChannelAdapter.this.selectListener.onChannelSelected(ChannelAdapter.this.showAll ? ChannelAdapter.this.playlistPositions.get(channel.getName()) : ChannelAdapter.this.indexOfChannel(channel.getName()));
            // Redraws the tapped card with the highlight.
            ChannelAdapter.this.notifyItemChanged(ChannelAdapter.this.selectedPosition);
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press, so no click follows it.
            ChannelAdapter.this.toggleOrRemove(getLayoutPosition());
            return true;
        }
    }

    /**
     * When showAll is false it copies only favorite channels from allChannels into a new list,
     * sorts it by Channel's natural order and shows it unfiltered. Otherwise both fields hold
     * allChannels itself, so flag changes and removals reach the caller's list.
     */
    public ChannelAdapter(Context context, boolean showAll, ArrayList<Channel> allChannels, HashMap<String, Integer> playlistPositions) {
        this.context = context;
        this.showAll = showAll;
        this.playlistPositions = playlistPositions;
        this.resources = context.getResources();
        // Logo edge in pixels; logos are resized to this square in onBindViewHolder.
        this.itemWidth = (int) this.resources.getDimension(R.dimen.width);
        if (!showAll) {
            this.channels = new ArrayList<>();
            for (int index = 0; index <= allChannels.size() - 1; index++) {
                if (allChannels.get(index).isFavorite()) {
                    this.channels.add(allChannels.get(index));
                }
            }
            Collections.sort(this.channels);
            // Both fields share the new list until the filter or updateChannels replaces
            // visibleChannels.
            this.visibleChannels = this.channels;
            return;
        }
        this.channels = allChannels;
        this.visibleChannels = allChannels;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Key handling is set on the RecyclerView itself, not on each card.
        recyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Everything except the release of Enter or D-pad center goes here. Presses of D-pad
                // down/up move a full row, and left/right move one item.
                if (keyEvent.getAction() != KeyEvent.ACTION_UP || !(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        // The cast requires a GridLayoutManager; its span count is the row length
                        // used for up and down.
                        GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                        int spanCount = gridLayoutManager.getSpanCount();
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            return ChannelAdapter.this.moveSelection(gridLayoutManager, spanCount);
                        }
                        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            return ChannelAdapter.this.moveSelection(gridLayoutManager, -spanCount);
                        }
                        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            return ChannelAdapter.this.moveSelection(gridLayoutManager, -1);
                        }
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            return ChannelAdapter.this.moveSelection(gridLayoutManager, 1);
                        }
                        // Count repeated key-downs of the OK key to tell a long press from a short one
                        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                            ChannelAdapter.this.keyPressCount++;
                        }
                    }
                    // Other keys and OK key-downs return false, so default handling still sees
                    // them.
                    return false;
                }
                // Reached only on release of Enter or D-pad center; without a valid selection
                // nothing happens, but the counter is still reset.
                if (ChannelAdapter.this.selectedPosition >= 0 && ChannelAdapter.this.selectedPosition < ChannelAdapter.this.getItemCount()) {
                    // Holding OK makes the system repeat key-downs, so a count of 2 or more acts
                    // as a long press and toggles or removes; a single press selects.
                    if (ChannelAdapter.this.keyPressCount > 1) {
                        if (ChannelAdapter.this.selectedPosition < ChannelAdapter.this.getItemCount()) {
                            ChannelAdapter.this.toggleOrRemove(ChannelAdapter.this.selectedPosition);
                        }
                    } else {
                        Channel selected = ChannelAdapter.this.visibleChannels.get(ChannelAdapter.this.selectedPosition);
                        // Reports the same value a tap on this card would.
                        ChannelAdapter.this.selectListener.onChannelSelected(ChannelAdapter.this.showAll ? ChannelAdapter.this.playlistPositions.get(selected.getName()) : ChannelAdapter.this.indexOfChannel(selected.getName()));
                    }
                }
                ChannelAdapter.this.keyPressCount = 0;
                // Every OK release is consumed, even with nothing selected.
                return true;
            }
        });
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder channelViewHolder, int position) {
        Channel channel = this.visibleChannels.get(position);
        // Uses the shared disk-caching Picasso; the loading drawable shows until the logo arrives.
        PicassoProvider.getInstance(this.context).load(channel.getLogo()).resize(this.itemWidth, this.itemWidth).placeholder(R.drawable.loading).into(channelViewHolder.logo);
        ((CardView) channelViewHolder.itemView).setCardBackgroundColor(this.selectedPosition == position ? -12929561 : Color.WHITE);
        channelViewHolder.titleView.setTextColor(this.selectedPosition == position ? Color.WHITE : Color.BLACK);
        channelViewHolder.separator.setBackgroundColor(this.selectedPosition == position ? Color.WHITE : -1644826);
        // GONE, not INVISIBLE, so a hidden icon takes no space.
        channelViewHolder.favoriteIcon.setVisibility(channel.isFavorite() ? View.VISIBLE : View.GONE);
        channelViewHolder.titleView.setText(channel.getName());
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The layout's root must be a CardView, since onBindViewHolder casts itemView to one.
        return new ChannelViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.channels_item, viewGroup, false));
    }

    public interface ChannelChangeListener {
        /**
         * Receives the name of each channel toggled or removed by long press or held OK.
         */
        void onChannelChanged(String name);
    }

    public interface ChannelSelectListener {
        /**
         * Receives the playlistPositions value when showAll is true, or the index from
         * indexOfChannel otherwise.
         */
        void onChannelSelected(int position);
    }
}
