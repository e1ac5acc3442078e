/*
 * Shows a list of reply strings in a RecyclerView and reports which one is tapped. Each bind
 * stores the row's position as the text view's tag, and a single shared click listener reads that
 * tag to look up the string and pass it to the caller's listener.
 */
package ru.pelraro.ui.fragments.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.my.mail.R;

import java.util.List;

public class SmartReplyAdapter extends RecyclerView.Adapter<SmartReplyAdapter.SmartReplyViewHolder> {

    private final SmartReplyClickListener listener;

    /**
     * One listener serves every row; the position comes from the view's tag rather than from a
     * captured variable.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            listener.onReplySelected(items.get(position));
        }
    };

    /**
     * Kept by reference, so changes made by the caller show up only after the RecyclerView is
     * notified.
     */
    private final List<String> items;
    
    public SmartReplyAdapter(final List<String> items, final SmartReplyClickListener listener) {
        this.items = items;
        this.listener = listener;
    }
    
    public static class SmartReplyViewHolder extends RecyclerView.ViewHolder {
        
        public final TextView tv;
        
        public SmartReplyViewHolder(final View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.smart_reply_text);
        }
    }

    @Override
    public SmartReplyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.smart_reply_item, parent, false);
        return new SmartReplyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SmartReplyViewHolder holder, final int position) {
        holder.tv.setText(items.get(position));
        // Rewritten on each bind so a recycled view reports its current position rather than an
        // old one.
        holder.tv.setTag(position);
        holder.tv.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface SmartReplyClickListener {
        void onReplySelected(final String reply);
    }
}
