/*
 * Shows a single option row through FolderListSection and tags that row with the exit-button tag
 * when its label equals the quit string.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import java.util.Collections;

public class SignOutOptionSection extends FolderListSection {
    private final Context context;

    public SignOutOptionSection(Context context, OptionsAdapter.OptionItemInfo info) {
        super(context, Collections.singletonList(info));
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        OptionsAdapter.OptionItemInfo item = getItem(position);
        // The match is exact text equality with the localized string, so any other label leaves
        // the view untagged.
        if (item.getLabel().equals(context.getString(R.string.contactlistmenu_quit))) {
            view.setTag(R.id.folder_list, context.getString(R.string.tag_exit_button));
        }
        return view;
    }
}
