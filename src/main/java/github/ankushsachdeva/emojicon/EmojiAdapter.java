/*
 * Base adapter for one emoji grid page, with subclasses supplying the cell layout, the holder and
 * the binding. getView either inflates a cell and makes its holder or takes the holder back from a
 * recycled cell, then binds the item and sets the click listener. setItems replaces the shown
 * items, and the image loader is kept here for subclasses to read while binding.
 */
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter of one emoji page. Each cell is inflated from getLayoutId(), keeps its holder as
 * tag and reports a tap on its emoji to the listener.
 */
abstract class EmojiAdapter<EMOJI, VH extends EmojiAdapter.ViewHolder> extends BaseAdapter {

    interface OnEmojiClickedListener<EMOJI> {
        void onEmojiClicked(EMOJI emoji);
    }

    static class ViewHolder {
        final View itemView;

        ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    private final Context context;
    /**
     * Owned by the adapter; getCount and getItem read only this copy.
     */
    private final List<EMOJI> items = new ArrayList<>();
    @Nullable
    private EmojiImageLoader imageLoader;
    @Nullable
    private OnEmojiClickedListener<EMOJI> emojiClickedListener;

    EmojiAdapter(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * The items are copied, so later changes of the list are not shown until it is set again.
     */
    public void setItems(List<EMOJI> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setImageLoader(@Nullable EmojiImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Nullable
    protected EmojiImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setOnEmojiClickedListener(@Nullable OnEmojiClickedListener<EMOJI> listener) {
        this.emojiClickedListener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public EMOJI getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow the order of the items rather than the
        // emojis themselves.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;
        // A recycled cell already holds its holder as tag, so the layout is inflated and searched
        // only once per cell.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // The cast holds only because every cell passed back here was made by this adapter's
            // createViewHolder.
            holder = (VH) convertView.getTag();
        }
        final EMOJI item = getItem(position);
        bindSmile(holder, item);
        // A new listener is set on every bind, so a recycled cell reports the item it shows now
        // and not the one it was made for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so a listener set after the cells were bound
                // still receives the taps.
                if (emojiClickedListener != null) {
                    emojiClickedListener.onEmojiClicked(item);
                }
            }
        });
        return convertView;
    }

    /**
     * Called for new and recycled cells alike, so an implementation must set every part of the
     * cell it uses.
     */
    protected abstract void bindSmile(VH holder, EMOJI item);

    protected abstract VH createViewHolder(View view);

    protected abstract int getLayoutId();
}
