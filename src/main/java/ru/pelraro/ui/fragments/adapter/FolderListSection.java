/*
 * Renders one row of an option section showing a folder: a left icon, a label and an end drawable.
 * A top shadow divider and top and bottom placeholders are shown or hidden by the inherited
 * section state. The folder row inside the layout is hidden while this section is collapsed.
 * Sections are expanded by default, and the two-argument constructor keeps that default.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.my.mail.R;

import java.util.List;

public class FolderListSection extends OptionSection<OptionsAdapter.OptionItemInfo> {
    /**
     * Starts true, so only the four-argument constructor or setSectionExpanded can collapse the
     * section.
     */
    private boolean expanded = true;

    public FolderListSection(Context context, List<OptionsAdapter.OptionItemInfo> items, boolean multiplySelectEnable, boolean expanded) {
        super(context, items, multiplySelectEnable);
        this.expanded = expanded;
    }

    public FolderListSection(Context context, List<OptionsAdapter.OptionItemInfo> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view is reused; only a null one triggers inflation of getLayoutRes().
        if (view == null) {
            view = getInflater().inflate(getLayoutRes(), parent, false);
        }

        View divider = view.findViewById(R.id.top_shadow_divider);
        // The divider follows the inherited isExpanded(), while the row below follows this class's
        // own expanded flag.
        divider.setVisibility(isExpanded() ? View.VISIBLE : View.GONE);

        View topPlaceholder = view.findViewById(R.id.top_placeholder);
        View bottomPlaceholder = view.findViewById(R.id.bottom_placeholder);

        topPlaceholder.setVisibility(getTopPlaceholderVisibility());
        bottomPlaceholder.setVisibility(getBottomPlaceholderVisibility());
        if (!getExpanded()) {
            view.findViewById(R.id.folder_list_item).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.folder_list_item).setVisibility(View.VISIBLE);
        }
        ImageView leftIcon = (ImageView) view.findViewById(R.id.left_icon);
        leftIcon.setImageResource(getItem(position).getIconRes());
        // The item's order value is used as the end drawable resource; 0 gives no drawable.
        int rightIconRes = getItem(position).getOrder();
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(getItem(position).getLabel());
        text.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightIconRes, 0);
        return view;
    }

    public void setSectionExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean getExpanded() {
        return expanded;
    }

    /**
     * Subclasses can override this to supply another layout, which must contain every view id that
     * getView looks up.
     */
    @LayoutRes
    protected int getLayoutRes() {
        return R.layout.folder_list_item;
    }
}
