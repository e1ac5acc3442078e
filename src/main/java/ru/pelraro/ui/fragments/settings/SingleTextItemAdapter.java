/*
 * A RecyclerView adapter that always shows exactly one clickable text row, inflated from the about
 * list item layout, and reports each tap to the OnClickListener passed in. Its height reporting
 * comes from KnownHeightAdapter.
 */
package ru.pelraro.ui.fragments.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.my.mail.R;

import ru.pelraro.ui.fragments.utils.KnownHeightAdapter;

public class SingleTextItemAdapter extends KnownHeightAdapter<RecyclerView.ViewHolder> {
    private final String text;
    private final OnClickListener listener;

    public interface OnClickListener {
        void onTextClicked();
    }

    public SingleTextItemAdapter(String text, OnClickListener listener) {
        this.listener = listener;
        this.text = text;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Creation is delegated to the public inflateViewHolder, which returns the concrete
        // ViewHolder type.
        return inflateViewHolder(parent, viewType);
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.about_list_item, parent, false);
        return new ViewHolder(textView);
    }

    /**
     * Nothing is bound here because the text is set once when the holder is created and never
     * changes.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemHeight(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // The count is fixed at one regardless of the text value.
        return 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ViewHolder(TextView itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setText(text);
        }

        @Override
        public void onClick(View v) {
            // Each tap on the row goes straight to the listener passed to the adapter's
            // constructor.
            listener.onTextClicked();
        }
    }
}
