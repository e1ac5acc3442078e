/*
 * Supplies the rows of an add-attachment picker as a RecyclerView adapter. Each row is one
 * SelectAttachActions constant, shown with its title, icon and a view tag. The list is read once
 * from a string-array resource whose entries name the constants, then filtered. Photo capture is
 * dropped when no camera is available, and send-money is dropped when the edit state or the
 * account feature rules forbid it. A click on a row maps back to its constant, which calls the
 * matching FilePickerPresenter method.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.dialogs.ArraySelectionDialog;
import ru.pelraro.ui.fragments.settings.AccountAvatarAndNameFragment;

public class ActionEnumAdapter extends RecyclerView.Adapter<ActionEnumAdapter.ActionHolder> {

    private Context context;

    private List<ArraySelectionDialog.ActionEnum> actions;

    private FilePickerPresenter presenter;

    private FilePickerPresenter.EditStateInfoProvider editStateInfoProvider;

    public ActionEnumAdapter(Context context,
                             FilePickerPresenter presenter,
                             FilePickerPresenter.EditStateInfoProvider editStateInfoProvider) {
        this.context = context;
        this.presenter = presenter;
        this.editStateInfoProvider = editStateInfoProvider;
        // Built once in the constructor, so camera and money-transfer conditions are checked only
        // at this point; later changes do not update the rows.
        this.actions = new ArrayList<>(buildActions());
        // Stable ids work because getItemId returns each constant's ordinal, which is unique while
        // a constant appears at most once in the list.
        this.setHasStableIds(true);
    }

    @Override
    public ActionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createActionHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ActionHolder holder, int position) {
        bindActionHolder(holder, position);
    }

    public ActionHolder createActionHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.filepicker_action, parent, false);
        return new ActionHolder(root);
    }

    public void bindActionHolder(ActionHolder holder, int position) {
        ArraySelectionDialog.ActionEnum action = actions.get(position);
        String title = action.toString(context);
        holder.titleView.setText(title);
        holder.iconView.setVisibility(View.VISIBLE);
        holder.iconView.setImageResource(action.getIconResId());
        // The tag is a resource string that identifies the action on the row's view, apart from
        // its visible title.
        if(action.getTag(context) != null)
            holder.itemView.setTag(action.getTag(context));
    }

    @Override
    public long getItemId(int position) {
        return actions.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return actions.size();
    }

    /**
     * Starts from the resource order and removes entries by value. List.remove drops only the
     * first match and does nothing if that action is not listed.
     */
    private List<ArraySelectionDialog.ActionEnum> buildActions() {
        boolean isCreatePhotoAllowed = AccountAvatarAndNameFragment.isCameraAvailable(context) ||
                AccountAvatarAndNameFragment.isFrontCameraAvailable(context);
        List<ArraySelectionDialog.ActionEnum> actions = loadActionsFromResources();
        if (!isCreatePhotoAllowed) {
            actions.remove(SelectAttachActions.CREATE_PHOTO);
        }
        if (!isSendMoneyAllowed()) {
            actions.remove(SelectAttachActions.SEND_MONEY);
        }
        return actions;
    }

    private boolean isSendMoneyAllowed() {
        // Sending money is excluded when money is already attached or the mail is scheduled, and
        // otherwise depends on the account's money transfer feature.
        return !editStateInfoProvider.hasMoneyAttaches()
                && !editStateInfoProvider.isScheduledMessage()
                && CommonDataManager.from(context)
                .checkFeatureForLogin(editStateInfoProvider.getLogin(), MailFeature.moneyTransferFeature, context);
    }

    private List<ArraySelectionDialog.ActionEnum> loadActionsFromResources() {
        // Each array entry must exactly match a constant name, or valueOf throws
        // IllegalArgumentException. The array's order sets the display order, and an entry left
        // out of the array never appears.
        String[] titles = context.getResources().getStringArray(R.array.add_attach_actions);
        List<ArraySelectionDialog.ActionEnum> actions = new ArrayList<>();
        for (String title : titles) {
            actions.add(SelectAttachActions.valueOf(title));
        }
        return actions;
    }

    /**
     * Each constant pairs a title string, a tag string and an icon drawable. The id is the
     * ordinal, so reordering constants changes item ids.
     */
    private enum SelectAttachActions implements ArraySelectionDialog.ActionEnum {
        SELECT_FILE(
                R.string.mapp_attach_select_file,
                R.string.tag_attach_file,
                R.drawable.ic_add_attach_file
        ),
        CREATE_PHOTO(
                R.string.take_photo,
                R.string.tag_take_photo,
                R.drawable.ic_add_attach_take_photo_24dp
        ),
        SELECT_FILE_FROM_CLOUD(
                R.string.get_file_from_cloud,
                R.string.tag_get_file_from_cloud,
                R.drawable.ic_add_attach_form_cloud
        ),
        SELECT_IMAGE(
                R.string.mapp_attach_select_image,
                R.string.tag_attach_image_or_video,
                R.drawable.ic_add_attach_picture
        ),
        SELECT_FROM_OTHER_APP(
                R.string.mapp_attach_select_from_another_app,
                R.string.tag_attach_by_external_app,
                R.drawable.ic_add_attach_app
        ),
        SEND_MONEY(
                R.string.attach_send_money,
                R.string.tag_send_money,
                R.drawable.ic_add_attach_money
        );

        private final int mTextResId;
        private final int mTagResId;
        private final int mIconResId;

        SelectAttachActions(int resId, int tagId, int iconResId) {
            mTextResId = resId;
            mTagResId = tagId;
            mIconResId = iconResId;
        }

        @Override
        public String toString(Context context) {
            return context.getResources().getString(mTextResId);
        }

        @Override
        public String getTag(Context context) {
            return context.getResources().getString(mTagResId);
        }

        @Override
        public int getId() {
            return ordinal();
        }

        @Override
        public int getIconResId() {
            return mIconResId;
        }

        /**
         * Forwards the action to its presenter callback; each constant has a case, so every listed
         * row does something when clicked.
         */
        void perform(FilePickerPresenter presenter) {
            switch (this) {
                case SELECT_FILE:
                    presenter.onSelectFileClicked();
                    break;
                case CREATE_PHOTO:
                    presenter.onCreatePhotoClicked();
                    break;
                case SELECT_FILE_FROM_CLOUD:
                    presenter.onSelectFromCloudClicked();
                    break;
                case SELECT_IMAGE:
                    presenter.onSelectImageClicked();
                    break;
                case SELECT_FROM_OTHER_APP:
                    presenter.onSelectFromOtherAppClicked();
                    break;
                case SEND_MONEY:
                    presenter.onSendMoneyClicked();
                    break;
            }
        }
    }

    class ActionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleView;
        private ImageView iconView;

        ActionHolder(View root) {
            super(root);
            // The holder itself handles clicks on the whole row view, not only on the title or
            // icon.
            root.setOnClickListener(this);
            titleView = (TextView) root.findViewById(R.id.add_attach_action);
            iconView = (ImageView) root.findViewById(R.id.add_attach_icon);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION occurs while the row is being removed or the layout is pending, and such
            // clicks are ignored. The cast holds because actions only contains SelectAttachActions
            // values.
            if (position != RecyclerView.NO_POSITION) {
                ((SelectAttachActions) actions.get(position)).perform(ActionEnumAdapter.this.presenter);
            }
        }
    }
}
