/*
 * Account settings section that holds exactly one option, shown permanently expanded with no icon
 * and red, critical-colour text. The quit entry's view also gets a tag so it can be found as the
 * exit button.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import java.util.Collections;

public class LeelooSignOutOptionSection extends AccountSettingsSection {
    private final Context context;

    public LeelooSignOutOptionSection(Context context, OptionsAdapter.OptionItemInfo optionItemInfo) {
        super(context, Collections.singletonList(optionItemInfo));
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The match is made by label text, so it only holds while the item's label is the same
        // contactlistmenu_quit string that createQuitItem uses.
        if (getItem(position).getLabel().equals(context.getString(R.string.contactlistmenu_quit))) {
            view.setTag(R.id.folder_list, context.getString(R.string.tag_exit_button));
        }
        // The icon is hidden, and the text gets a fixed left margin instead so it stays indented.
        view.findViewById(R.id.left_icon).setVisibility(View.GONE);
        TextView textView = (TextView) view.findViewById(R.id.text);
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        ((ViewGroup.MarginLayoutParams) layoutParams)
                .leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.folder_item_icon_horizontal_margin);
        textView.setTextColor(getContext().getResources().getColor(R.color.color_critical_text));
        return view;
    }

    @Override
    protected int getTopPlaceholderVisibility() {
        // Returning 0, which is View.VISIBLE, always shows the top and bottom placeholders.
        return 0;
    }

    @Override
    protected int getBottomPlaceholderVisibility() {
        return 0;
    }

    @Override
    protected boolean isExpanded() {
        // Always expanded, so the single item is always shown.
        return true;
    }
}
