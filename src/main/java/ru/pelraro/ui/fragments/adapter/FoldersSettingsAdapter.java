/*
 * Lists mailbox folders for folder settings, with an icon, a name and edit and delete buttons for
 * each row. Subfolders are indented, the icon comes from the folder type, and both buttons are
 * shown only for folders that are not system, not access-restricted and have no child in the
 * current list. The buttons share listeners supplied by the caller and carry their folder as a
 * tag, so one listener can serve every row.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;

public class FoldersSettingsAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final Context context;

    private final View.OnClickListener onEditClickListener;
    private final View.OnClickListener onDeleteClickListener;
    /**
     * Starts empty; setFolders swaps in the caller's list, and child lookups scan whichever list
     * is current.
     */
    private List<MailBoxFolder> folders;

    public FoldersSettingsAdapter(Context context, View.OnClickListener onEditClickListener, View.OnClickListener onDeleteClickListener) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.folders = new ArrayList<>();
        this.onEditClickListener = onEditClickListener;
        this.onDeleteClickListener = onDeleteClickListener;
    }

    /**
     * Keeps the given list itself and does not notify the adapter of the change.
     */
    public void setFolders(List<MailBoxFolder> folders) {
        this.folders = folders;
    }

    public List<MailBoxFolder> getFolders() {
        return folders;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    public MailBoxFolder getFolder(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the folder's own id, so row ids stay with their folder when rows are reordered.
        return folders.get(position).getId();
    }

    @Override
    public Object getItem(int i) {
        return getFolder(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MailBoxFolder folder = getFolder(position);
        // The view holder is created and stored in the default tag only when a new view is
        // inflated; recycled views already carry one.
        if (folder != null) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.folder_settings_list_item, null);
                ViewHolder holder = new ViewHolder((ImageView) convertView.findViewById(R.id.left_icon),
                        (TextView) convertView.findViewById(R.id.text),
                        convertView.findViewById(R.id.edit),
                        convertView.findViewById(R.id.delete));
                convertView.setTag(holder);
            }

            bindFolder(folder, (ViewHolder) convertView.getTag(), position);
        }

        // Stores the row position under a keyed tag, separate from the holder in the default tag.
        convertView.setTag(R.id.folder_list, position);
        // Clears any row click listener; taps are handled only by the edit and delete buttons.
        convertView.setOnClickListener(null);

        return convertView;
    }

    protected void bindFolder(MailBoxFolder folder, ViewHolder holder, int position) {
        if (folder.isSubFolder()) {
            // Subfolders are marked by left padding on the icon; other folders reset it to zero,
            // because a recycled view may still carry it.
            int padding = (int) context.getResources().getDimension(R.dimen.subfolder_padding);
            holder.icon.setPadding(padding, 0, 0, 0);
        } else {
            holder.icon.setPadding(0, 0, 0, 0);
        }
        holder.icon.setImageResource(getFolderIcon(folder));
        holder.title.setText(folder.getName(context));
        View editView = holder.editButton;
        editView.setVisibility(canModify(folder) ? View.VISIBLE : View.GONE);
        editView.setOnClickListener(onEditClickListener);
        // The folder stored as the tag lets the shared listener know which folder was clicked.
        editView.setTag(folder);

        View deleteView = holder.deleteButton;
        deleteView.setVisibility(canModify(folder) ? View.VISIBLE : View.GONE);
        deleteView.setOnClickListener(onDeleteClickListener);
        deleteView.setTag(folder);
    }

    /**
     * Checks run in order and the first match wins: an access-restricted folder gets the lock icon
     * even if it is, say, the inbox, and a folder matching no type gets the generic icon.
     */
    protected int getFolderIcon(MailBoxFolder folder) {
        int result;
        if (folder.isAccessRestricted()) {
            result = R.drawable.leeloo_ic_folder_lock;
        } else if (MailBoxFolder.isIncoming(folder)) {
            result = R.drawable.leeloo_ic_folder_inbox;
        } else if (MailBoxFolder.isSpam(folder)) {
            result = R.drawable.leeloo_ic_folder_spam;
        } else if (MailBoxFolder.isSent(folder)) {
            result = R.drawable.leeloo_ic_folder_sent;
        } else if (MailBoxFolder.isDraft(folder)) {
            result = R.drawable.leeloo_ic_folder_drafts;
        } else if (MailBoxFolder.isTrash(folder)) {
            result = R.drawable.leeloo_ic_folder_trash;
        } else if (MailBoxFolder.isAllMail(folder)) {
            result = R.drawable.leeloo_ic_folder_archive;
        } else if (MailBoxFolder.isDiscounts(folder)) {
            result = R.drawable.ic_folder_discounts;
        } else if (MailBoxFolder.isMailings(folder)) {
            result = R.drawable.leeloo_ic_folder_mailings;
        } else if (MailBoxFolder.isSocials(folder)) {
            result = R.drawable.leeloo_ic_folder_users;
        } else if (MailBoxFolder.isOutbox(folder)) {
            result = R.drawable.leeloo_ic_folder_outbox;
        } else {
            result = R.drawable.leeloo_ic_folder;
        }

        return result;
    }

    private boolean canModify(MailBoxFolder folder) {
        // Example: a user folder with one subfolder in the list is neither system nor restricted,
        // but hasChildren is true, so its buttons stay hidden.
        return !folder.isSystem() && !folder.isAccessRestricted() && !hasChildren(folder.getId());
    }

    /**
     * Scans the whole list for a folder whose parent id matches, so each row binding costs time
     * linear in the folder count.
     */
    private boolean hasChildren(long folderId) {
        for (MailBoxFolder folder : folders) {
            if (folder.getParentId() == folderId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Caches a row's four views, stored in the row's default tag, so bindFolder skips the lookups.
     */
    static class ViewHolder {
        private ImageView icon;
        private TextView title;
        private View editButton;
        private View deleteButton;

        public ViewHolder(ImageView icon, TextView title, View editButton, View deleteButton) {
            this.icon = icon;
            this.title = title;
            this.editButton = editButton;
            this.deleteButton = deleteButton;
        }
    }
}
