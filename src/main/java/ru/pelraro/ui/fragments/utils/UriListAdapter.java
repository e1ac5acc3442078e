/*
 * Lists named links as text rows and opens a tapped link with an ACTION_VIEW intent. Entries come
 * from two parallel string-array resources and are copied into the adapter at construction. Every
 * row reports the same fixed height, as KnownHeightAdapter requires. On a click,
 * PackageManagerUtil first checks that some activity can handle the link, and a toast is shown
 * instead when none can.
 */
package ru.pelraro.ui.fragments.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ArrayRes;
import androidx.recyclerview.widget.RecyclerView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.utils.safeutils.PackageManagerUtil;

public class UriListAdapter extends KnownHeightAdapter<RecyclerView.ViewHolder> {

    public static class NamedUri {
        private final String name;
        private final Uri uri;

        public NamedUri(String name, Uri uri) {
            this.name = name;
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }

        public String getName() {
            return name;
        }
    }

    public class NamedUriViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView textView;
        private NamedUri item;

        /**
         * The row root is the TextView itself and is also its click target, so the layout passed
         * to the adapter must have a TextView as its root or onCreateViewHolder throws
         * ClassCastException.
         */
        public NamedUriViewHolder(TextView itemView) {
            super(itemView);
            textView = itemView;
            itemView.setOnClickListener(this);
        }

        public void bind(NamedUri item) {
            this.item = item;
            textView.setText(item.getName());
        }

        @Override
        public void onClick(View view) {
            // item stays null until the first bind, so a click before that does nothing.
            if (item != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(item.getUri());

                // A resolution error is turned into null, so it takes the same path as having no
                // matching activity and shows the toast rather than starting anything.
                ComponentName result = PackageManagerUtil.createRequestInitiator(view.getContext()).
                        resolveActivity(intent).
                        onErrorReturn2(null).
                        execute();

                if (result == null) {
                    Toast.makeText(view.getContext(), R.string.no_browser_to_open_link, Toast.LENGTH_SHORT).show();
                } else {
                    view.getContext().startActivity(intent);
                }
            }
        }
    }

    private final List<NamedUri> items = new ArrayList<UriListAdapter.NamedUri>();
    private final int layoutResId;
    private final int itemHeight;

    /**
     * Entries are copied, so later changes to the passed list do not reach the adapter.
     */
    public UriListAdapter(List<NamedUri> entries, int layoutResId, int itemHeight) {
        items.addAll(entries);
        this.layoutResId = layoutResId;
        this.itemHeight = itemHeight;
    }

    /**
     * Pairs names with URI strings by index. For example, names of length 3 and values of length 2
     * throw IllegalArgumentException with 3 and 2 in the message. Equal lengths give one NamedUri
     * per index, in resource order.
     */
    public static List<NamedUri> loadNamedUris(Context context,
                                               @ArrayRes int namesResId,
                                               @ArrayRes int valuesResId) {

        String[] nameList = context.getResources().getStringArray(namesResId);
        String[] uriList = context.getResources().getStringArray(valuesResId);
        checkArrayLengths(nameList, uriList);

        List<NamedUri> strings = new ArrayList<UriListAdapter.NamedUri>(nameList.length);
        for (int i = 0; i < nameList.length; i++) {
            strings.add(createNamedUri(nameList[i], uriList[i]));
        }
        return strings;
    }

    /**
     * Uri.parse does not validate, so a malformed string still yields an entry.
     */
    public static NamedUri createNamedUri(String name, String uri) {
        return new NamedUri(name, Uri.parse(uri));
    }

    private static void checkArrayLengths(String[] nameList, String[] uriList) {
        if (nameList.length != uriList.length) {
            throw new IllegalArgumentException(String.format("Expecting equal array lengths. " +
                    "%d and %d are passed", nameList.length, uriList.length));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView v = (TextView) LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new NamedUriViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((NamedUriViewHolder) holder).bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public NamedUri getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // NamedUri keeps Object's hashCode, so the id follows the instance rather than its name or
        // uri.
        return getItem(position).hashCode();
    }

    @Override
    public int getItemHeight(int position) {
        // All rows share the height given at construction.
        return itemHeight;
    }
}
