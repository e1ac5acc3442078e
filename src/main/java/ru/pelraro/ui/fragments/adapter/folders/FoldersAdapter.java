/*
 * Builds the drawer rows for the folder entries supplied by BaseFoldersAdapter. getView inflates a
 * row or reuses one, and keeps its views in a ViewHolder stored as the row's tag. It then binds
 * the divider and gaps by position, the icon with its indent, the title, the highlight, the
 * counter and the clean button. Any optional view may be missing from the chosen layout, so each
 * binder checks for null first. The clean button's click listener is set again or cleared on every
 * bind, so a recycled row does not keep an earlier folder's action.
 */
package ru.pelraro.ui.fragments.adapter.folders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.my.mail.R;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.MailBoxFolderEntry;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;

/**
 * The folders of the navigation drawer. The current folder is highlighted, subfolders are
 * indented. With the clean button on, the spam and trash rows that hold messages offer to empty
 * the folder; otherwise a row shows its unread count where the layout has a counter.
 */
public class FoldersAdapter extends BaseFoldersAdapter {

    /**
     * Called from the click listener set in bindCleanButton, with no null check there, so it must
     * be non-null whenever the clean button can show.
     */
    private final FolderCleanButtonPressedListener<MailBoxFolderEntry> cleanListener;
    /**
     * Inflated for every new row; it may leave out any of the optional views that ViewHolder looks
     * up.
     */
    @LayoutRes
    private final int layoutRes;
    private final boolean cleanButtonEnabled;
    private final LayoutInflater inflater;

    /**
     * The standard drawer setup: the default row layout with the clean button turned on.
     */
    public FoldersAdapter(Context context, FolderCleanButtonPressedListener<MailBoxFolderEntry> cleanListener) {
        this(context, cleanListener, R.layout.folder_list_item, true);
    }

    /**
     * Passing false for cleanButtonEnabled hides the clean button on every row, even for a spam or
     * trash folder that holds mail.
     */
    public FoldersAdapter(Context context, FolderCleanButtonPressedListener<MailBoxFolderEntry> cleanListener,
                          @LayoutRes int layoutRes, boolean cleanButtonEnabled) {
        super(context);
        this.cleanListener = cleanListener;
        this.layoutRes = layoutRes;
        this.cleanButtonEnabled = cleanButtonEnabled;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A convertView was inflated here earlier, so its tag is a ViewHolder; a fresh row gets
        // its holder at once, so the cast below holds in both cases.
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(layoutRes, parent, false);
            view.setTag(new ViewHolder(view));
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        final MailBoxFolderEntry folder = getEntry(position);

        // Only the first row of the section shows the divider and the top gap, only the last one
        // the bottom gap.
        setVisible(holder.divider, position == 0);
        setVisible(holder.topPlaceholder, position == 0);
        // In a list of one row, position 0 is also getCount() - 1, so that row shows the divider
        // and both gaps.
        setVisible(holder.bottomPlaceholder, position == getCount() - 1);

        holder.icon.setImageResource(getIconRes(folder));
        // The indent from getIndent becomes the icon's left padding, which pushes the icon and the
        // title to the right for subfolders.
        holder.icon.setPadding(getIndent(folder), 0, 0, 0);
        holder.title.setText(folder.getName(getContext()));
        // Layouts without a highlight root view get no current-folder marking.
        if (holder.highlightedRoot != null) {
            holder.highlightedRoot.setSelected(isCurrentFolder(folder));
        }
        bindCounter(holder, folder);
        bindCleanButton(holder, folder);
        return view;
    }

    /**
     * A layout without a counter view skips this step entirely.
     */
    private void bindCounter(ViewHolder holder, MailBoxFolderEntry folder) {
        if (holder.counter == null) {
            return;
        }
        int unread = folder.getUnreadMessagesCount();
        // With zero unread, the text is cleared as well as hidden, so a reused row cannot show the
        // previous folder's number.
        holder.counter.setText(unread > 0 ? String.valueOf(unread) : "");
        setVisible(holder.counter, unread > 0);
    }

    private void bindCleanButton(ViewHolder holder, final MailBoxFolderEntry folder) {
        if (holder.cleanButton == null) {
            return;
        }
        // The button shows only when both the switch and the folder allow it; every other case
        // hides it and drops its listener, so a reused row cannot empty a folder it no longer
        // shows.
        if (cleanButtonEnabled && isCleanable(folder)) {
            holder.cleanButton.setVisibility(View.VISIBLE);
            holder.cleanButton.setText(R.string.folder_clean_button);
            holder.cleanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // folder is the entry captured at this bind, which is the one the row shows
                    // now.
                    cleanListener.onCleanButtonPressed(folder);
                }
            });
        } else {
            holder.cleanButton.setVisibility(View.GONE);
            holder.cleanButton.setOnClickListener(null);
        }
    }

    /**
     * Spam and trash can be emptied at once, when they hold anything.
     */
    protected boolean isCleanable(MailBoxFolderEntry folder) {
        // Counts all messages, not only unread ones: a trash holding 3 read messages still
        // qualifies, while one holding 0 does not.
        return (MailBoxFolder.isSpam(folder) || MailBoxFolder.isTrash(folder)) && folder.getMessagesCount() > 0;
    }

    /**
     * With no current mailbox, or an entry that has no id, no row is highlighted.
     */
    private boolean isCurrentFolder(MailBoxFolderEntry folder) {
        MailboxContext mailbox = CommonDataManager.from(getContext()).getCurrentMailbox();
        return mailbox != null && folder.getId() != null && mailbox.getFolderId() == folder.getId();
    }

    /**
     * Tolerates null, for the views a layout may lack; hidden views use GONE so they take no
     * space.
     */
    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Receives the spam or trash entry whose clean button was pressed.
     */
    public interface FolderCleanButtonPressedListener<T extends MailBoxFolderEntry> {
        void onCleanButtonPressed(T entry);
    }

    /**
     * Looks up every row view once per inflated row. Any lookup is null when the layout lacks that
     * id, but icon and title are used without a check, so every layout must contain them.
     */
    private static class ViewHolder {
        final View divider;
        final View topPlaceholder;
        final View bottomPlaceholder;
        final View highlightedRoot;
        final ImageView icon;
        final TextView title;
        final TextView counter;
        final TextView cleanButton;

        ViewHolder(View view) {
            divider = view.findViewById(R.id.top_shadow_divider);
            topPlaceholder = view.findViewById(R.id.top_placeholder);
            bottomPlaceholder = view.findViewById(R.id.bottom_placeholder);
            highlightedRoot = view.findViewById(R.id.highlighted_root_view);
            icon = (ImageView) view.findViewById(R.id.left_icon);
            title = (TextView) view.findViewById(R.id.text);
            counter = (TextView) view.findViewById(R.id.counter);
            cleanButton = (TextView) view.findViewById(R.id.menu_button);
        }
    }
}
