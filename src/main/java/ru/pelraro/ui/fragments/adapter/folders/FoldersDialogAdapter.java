/*
 * Lists move targets as plain text rows, each with its folder icon, filtered by acceptEntry and
 * indented for subfolders. Each row's tag keeps the layout's own left padding, so the indent is
 * always added to that base and not to a padding that an earlier bind already widened.
 */
package ru.pelraro.ui.fragments.adapter.folders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.MailBoxFolderEntry;

/**
 * The folders a dialog offers as the target of a move: every folder except the excluded ids and
 * the virtual and meta folders, which hold no messages of their own.
 */
public class FoldersDialogAdapter extends BaseFoldersAdapter {

    private final List<Long> excludedIds;
    private final LayoutInflater inflater;

    public FoldersDialogAdapter(Context context, List<Long> excludedIds) {
        super(context);
        // Copied, so later changes to the caller's list do not change which folders are filtered
        // out.
        this.excludedIds = new ArrayList<>(excludedIds);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    protected boolean acceptEntry(MailBoxFolderEntry entry) {
        // The id is unboxed here and boxed again for contains, which compares by value against the
        // Long ids in the list.
        long id = entry.getId();
        return !excludedIds.contains(id)
                && !MailBoxFolder.isVirtual(id)
                && !MailBoxFolder.isMetaFolder(id);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) inflater.inflate(R.layout.select_dialog_item, parent, false);
            // The padding of the layout, kept since subfolder rows change it.
            view.setTag(view.getPaddingLeft());
        }
        MailBoxFolderEntry folder = getEntry(position);
        view.setText(folder.getName(getContext()));
        view.setCompoundDrawablesWithIntrinsicBounds(getIconRes(folder), 0, 0, 0);
        // A subfolder gets one step more than the padding of the layout.
        int basePadding = (Integer) view.getTag();
        // Example: with a base padding of 16 and an indent of 24, the padding is 40; binding the
        // same row again gives 40 again, not 64.
        view.setPadding(basePadding + getIndent(folder), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        return view;
    }
}
