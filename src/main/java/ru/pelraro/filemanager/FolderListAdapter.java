/*
 * Adapts a list of folder names for a spinner: the closed spinner shows a name in a compact row,
 * and the drop-down shows every name indented by its position, with the last name styled as the
 * active one. Both views reuse convertView through a holder kept in the view tag.
 */
package ru.pelraro.filemanager;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.core.content.ContextCompat;

import java.util.List;

import ru.filemanager.R;
import ru.pelraro.uikit.view.HighlightedTextView;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(
        logLevel = Level.V,
        logTag = "FolderListAdapter"
)
public class FolderListAdapter extends ArrayAdapter<String> implements SpinnerAdapter {

    private static final Log logger = Log.getLog(FolderListAdapter.class);

    /**
     * The same list object passed to the superclass, so lookups here and the superclass count read
     * the same data.
     */
    private final List<String> items;
    private final int itemLayoutRes;
    private final int dropDownLayoutRes;

    public FolderListAdapter(Context context, @LayoutRes int textViewResourceId, List<String> objects, @LayoutRes int dropDownLayoutRes) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.itemLayoutRes = textViewResourceId;
        this.dropDownLayoutRes = dropDownLayoutRes;
    }

    private static class FolderHeaderHolder {
        TextView titleView;
        ImageView iconView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderHeaderHolder holder;
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(itemLayoutRes, null);
            holder = new FolderHeaderHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.F);
            holder.titleView = ((TextView) convertView.findViewById(R.id.G));
            convertView.setTag(holder);
        } else {
            holder = (FolderHeaderHolder) convertView.getTag();
        }
        String folderName = items.get(position);
        // A null name skips binding, so a reused view keeps the text it already had.
        if (folderName != null) {
            holder.titleView.setText(folderName);
        }
        return convertView;
    }

    private static class FolderItemDropDownHolder {
        ImageView iconView;
        HighlightedTextView textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        FolderItemDropDownHolder holder;
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(dropDownLayoutRes, parent, false);
            holder = new FolderItemDropDownHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.D);
            holder.textView = ((HighlightedTextView) convertView.findViewById(R.id.E));
            convertView.setTag(holder);
        } else {
            holder = (FolderItemDropDownHolder) convertView.getTag();
        }
        bindDropDownHolder(holder, position);
        Resources resources = getContext().getResources();
        int padding = resources.getDimensionPixelSize(R.dimen.d);
        // The left padding grows with depth: if the dimension resolves to 8 px, position 2 gets 8
        // × 3 = 24 px on the left and 8 px on the other sides.
        convertView.setPadding(padding * (position + 1), padding, padding, padding);
        return convertView;
    }

    /**
     * The last name in the list is the active one; it alone gets highlighting, a selected icon and
     * the first colour. A null name skips binding and leaves a reused view's old state.
     */
    private void bindDropDownHolder(FolderItemDropDownHolder holder, int position) {
        String folderName = items.get(position);
        if (folderName != null) {
            boolean isActiveItem = position == items.size() - 1;
            holder.textView.setText(folderName);
            holder.textView.setHighlighted(isActiveItem);
            holder.iconView.setSelected(isActiveItem);
            if (isActiveItem) {
                holder.textView.setTextColor(ContextCompat.getColor(getContext(), R.color.a));
            } else {
                holder.textView.setTextColor(ContextCompat.getColor(getContext(), R.color.c));
            }
        }
    }
}
