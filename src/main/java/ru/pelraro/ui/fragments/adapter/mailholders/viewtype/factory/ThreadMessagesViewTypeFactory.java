/*
 * Builds the four row layouts for single messages inside a mail thread: avatar only, plain, avatar
 * with snippet, and snippet only. Each getter returns a new anonymous subclass of one base view
 * type. Each subclass reads sender name, e-mail, address list and concise address from the
 * message's parsed From field, leaves the subject empty, and picks a thread-message layout. After
 * the base class binds a row, the shared private helpers write the snippet text and a folder
 * label. Protected rows get a protected-folder notice instead. All four types share this factory's
 * listeners, state provider, context and data manager, and expect views from createViewHolder.
 */
package ru.pelraro.ui.fragments.adapter.mailholders.viewtype.factory;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.adapter.ItemClickListener;
import ru.pelraro.ui.fragments.adapter.mailholders.AvatarHolder;
import ru.pelraro.ui.fragments.adapter.mailholders.MailHeaderViewHolder;
import ru.pelraro.ui.fragments.adapter.mailholders.MailListStateProvider;
import ru.pelraro.ui.fragments.adapter.mailholders.SnippetAvatarHolder;
import ru.pelraro.ui.fragments.adapter.mailholders.SnippetHolder;
import ru.pelraro.ui.fragments.adapter.mailholders.viewholders.MailItemViewHolderViews;
import ru.pelraro.ui.fragments.adapter.mailholders.viewholders.ThreadMailItemViewHolderViews;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.AvatarNotSnippetViewType;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.AvatarSnippetViewType;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.ItemViewType;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.SimpleViewType;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.SnippetNotAvatarViewType;

public class ThreadMessagesViewTypeFactory implements ViewTypeFactory {

    private final Context context;
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;
    private final MailListStateProvider listStateProvider;
    private final ItemClickListener<MailHeaderViewHolder> itemClickListener;
    private final ItemClickListener<MailHeaderViewHolder> secondaryItemClickListener;
    /**
     * Passed to getFolderById on every folder lookup in bindFolder; this factory does not use it
     * for anything else.
     */
    private final AccessCallBackHolder accessCallBackHolder;
    /**
     * Source of both the folder lookup and the current folder id that bindFolder compares against.
     */
    private final CommonDataManager commonDataManager;

    public ThreadMessagesViewTypeFactory(Context context,
                                         MailListStateProvider listStateProvider,
                                         AccessCallBackHolder accessCallBackHolder,
                                         View.OnClickListener clickListener,
                                         View.OnLongClickListener longClickListener,
                                         ItemClickListener<MailHeaderViewHolder> itemClickListener,
                                         ItemClickListener<MailHeaderViewHolder> secondaryItemClickListener) {
        this.context = context;
        this.listStateProvider = listStateProvider;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.itemClickListener = itemClickListener;
        this.secondaryItemClickListener = secondaryItemClickListener;
        this.accessCallBackHolder = accessCallBackHolder;
        // Fetched once here from the context, so every view type built by this factory reads
        // folders through the same manager.
        commonDataManager = CommonDataManager.getInstance(context);
    }

    /**
     * Avatar-without-snippet rows. The snippet and folder label are still written here after the
     * base bind, so the message snippet appears even in this layout.
     */
    @Override
    public ItemViewType getAvatarViewType() {
        return new AvatarNotSnippetViewType<ThreadMailItemViewHolderViews, MailMessage>(context, listStateProvider,
                clickListener, longClickListener, itemClickListener, secondaryItemClickListener) {

            @Override
            protected String getSenderName(MailMessage mailItem) {
                return mailItem.getParsedFrom().getName();
            }

            @Override
            protected String getSenderEmail(MailMessage mailItem) {
                return mailItem.getParsedFrom().getEmail();
            }

            @Override
            protected List<String> getEmails(MailMessage mailItem) {
                return mailItem.getParsedFrom().getEmails();
            }

            @Override
            protected String getAddress(MailMessage mailItem) {
                return mailItem.getParsedFrom().getAddrsConcise(getContext());
            }

            @Override
            public int getLayoutRes() {
                return R.layout.thread_mail_list_item_avatars;
            }

            // Message rows in a thread never bind a subject; each of the four variants overrides
            // this with an empty body.
            @Override
            public void bindSubject(MailHeaderViewHolder holder, MailMessage mailMessage) {
                // the subject is left unbound
            }

            @Override
            public void bindItem(View view, AvatarHolder<ThreadMailItemViewHolderViews, MailMessage> holder, MailMessage mailItem, int position) {
                // The base bind runs first and the snippet and folder label are written after it,
                // so these thread-specific values are the last ones set on the row.
                super.bindItem(view, holder, mailItem, position);
                bindSnippet(holder, mailItem);
                bindFolder(holder, mailItem);
            }

            // For a protected row the snippet is replaced by the protected folder notice and
            // the folder label is hidden. This runs after the base bind so the notice is not
            // overwritten.
            @Override
            public void bindProtectedItem(View view, AvatarHolder<ThreadMailItemViewHolderViews, MailMessage> holder, MailMessage mailItem, int position) {
                super.bindProtectedItem(view, holder, mailItem, position);
                showProtectedFolderMessage(holder);
                hideFolderView(holder);
            }
        };
    }

    /**
     * Plain rows without avatar or snippet layout; the binding matches the avatar variant, and
     * only the layout resource differs.
     */
    @Override
    public ItemViewType getSimpleViewType() {
        return new SimpleViewType<ThreadMailItemViewHolderViews, MailMessage>(context, listStateProvider,
                clickListener, longClickListener, itemClickListener, secondaryItemClickListener) {

            @Override
            protected String getSenderName(MailMessage mailItem) {
                return mailItem.getParsedFrom().getName();
            }

            @Override
            protected String getSenderEmail(MailMessage mailItem) {
                return mailItem.getParsedFrom().getEmail();
            }

            @Override
            protected List<String> getEmails(MailMessage mailItem) {
                return mailItem.getParsedFrom().getEmails();
            }

            @Override
            protected String getAddress(MailMessage mailItem) {
                return mailItem.getParsedFrom().getAddrsConcise(getContext());
            }

            @Override
            public int getLayoutRes() {
                return R.layout.thread_mail_list_item;
            }

            @Override
            public void bindSubject(MailHeaderViewHolder holder, MailMessage mailMessage) {
                // the subject is left unbound
            }

            @Override
            public void bindItem(View view, MailHeaderViewHolder<ThreadMailItemViewHolderViews, MailMessage> holder, MailMessage mailItem, int position) {
                super.bindItem(view, holder, mailItem, position);
                bindSnippet(holder, mailItem);
                bindFolder(holder, mailItem);
            }

            // Same protected handling as the avatar variant: the base protected bind, then the
            // notice in the snippet field, then the folder label hidden.
            @Override
            public void bindProtectedItem(View view, MailHeaderViewHolder<ThreadMailItemViewHolderViews, MailMessage> holder, MailMessage mailItem, int position) {
                super.bindProtectedItem(view, holder, mailItem, position);
                showProtectedFolderMessage(holder);
                hideFolderView(holder);
            }
        };
    }

    /**
     * Avatar-with-snippet rows. Unlike the avatar and plain variants, bindItem here does not call
     * bindSnippet and adds only the folder label.
     */
    @Override
    public ItemViewType getAvatarSnippetViewType() {
        return new AvatarSnippetViewType<ThreadMailItemViewHolderViews, MailMessage>(context, listStateProvider,
                clickListener, longClickListener, itemClickListener, secondaryItemClickListener) {

            @Override
            protected String getSenderName(MailMessage mailItem) {
                return mailItem.getParsedFrom().getName();
            }

            @Override
            protected String getSenderEmail(MailMessage mailItem) {
                return mailItem.getParsedFrom().getEmail();
            }

            @Override
            protected List<String> getEmails(MailMessage mailItem) {
                return mailItem.getParsedFrom().getEmails();
            }

            @Override
            protected String getAddress(MailMessage mailItem) {
                return mailItem.getParsedFrom().getAddrsConcise(getContext());
            }

            @Override
            public int getLayoutRes() {
                return R.layout.thread_mail_list_item_snippets_avatars;
            }

            @Override
            public void bindSubject(MailHeaderViewHolder holder, MailMessage mailMessage) {
                // the subject is left unbound
            }

            @Override
            public void bindItem(View view, SnippetAvatarHolder<ThreadMailItemViewHolderViews, MailMessage> holder, MailMessage mailItem, int position) {
                super.bindItem(view, holder, mailItem, position);
                bindFolder(holder, mailItem);
            }

            @Override
            public void bindProtectedItem(View view, SnippetAvatarHolder<ThreadMailItemViewHolderViews, MailMessage> holder, MailMessage mailItem, int position) {
                super.bindProtectedItem(view, holder, mailItem, position);
                showProtectedFolderMessage(holder);
                hideFolderView(holder);
            }
        };
    }

    /**
     * Snippet-only rows. This variant hooks into bindSnippet and bindProtectedSnippet rather than
     * bindItem, and its sender getters take a MailItem instead of a MailMessage.
     */
    @Override
    public ItemViewType getSnippetViewType() {
        return new SnippetNotAvatarViewType<ThreadMailItemViewHolderViews, MailMessage>(context, listStateProvider,
                clickListener, longClickListener, itemClickListener, secondaryItemClickListener) {

            @Override
            protected String getSenderName(MailItem mailItem) {
                return mailItem.getParsedFrom().getName();
            }

            @Override
            protected String getSenderEmail(MailItem mailItem) {
                return mailItem.getParsedFrom().getEmail();
            }

            @Override
            protected List<String> getEmails(MailItem mailItem) {
                return mailItem.getParsedFrom().getEmails();
            }

            @Override
            protected String getAddress(MailItem mailItem) {
                return mailItem.getParsedFrom().getAddrsConcise(getContext());
            }

            @Override
            public int getLayoutRes() {
                return R.layout.thread_mail_list_item_snippets;
            }

            @Override
            public void bindSubject(MailHeaderViewHolder holder, MailItem mailMessage) {
                // the subject is left unbound
            }

            @Override
            public void bindSnippet(View view, SnippetHolder<ThreadMailItemViewHolderViews, MailMessage> holder, MailMessage mailItem, int position) {
                // The folder label is bound after the base snippet bind, matching the order used
                // by the other variants.
                super.bindSnippet(view, holder, mailItem, position);
                bindFolder(holder, mailItem);
            }

            @Override
            public void bindProtectedSnippet(View view, SnippetHolder<ThreadMailItemViewHolderViews, MailMessage> holder, MailMessage mailItem, int position) {
                super.bindProtectedSnippet(view, holder, mailItem, position);
                showProtectedFolderMessage(holder);
                hideFolderView(holder);
            }
        };
    }

    /**
     * Supplies the views that every helper below reaches through holder.views, including
     * snippetView and folderView.
     */
    @Override
    public MailItemViewHolderViews createViewHolder(ViewGroup parent) {
        return new ThreadMailItemViewHolderViews(parent);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the label takes no space on protected rows.
     */
    private void hideFolderView(MailHeaderViewHolder<ThreadMailItemViewHolderViews, MailMessage> holder) {
        holder.views.folderView.setVisibility(View.GONE);
    }

    /**
     * Overwrites whatever snippet the base bind set with the localized protected-folder notice.
     */
    private void showProtectedFolderMessage(MailHeaderViewHolder<ThreadMailItemViewHolderViews, MailMessage> holder) {
        holder.views.snippetView.setText(context.getString(R.string.message_in_protected_folder));
    }

    /**
     * Copies the message's own snippet text into the row.
     */
    private void bindSnippet(MailHeaderViewHolder<ThreadMailItemViewHolderViews, MailMessage> holder, MailMessage mailItem) {
        holder.views.snippetView.setText(mailItem.getSnippet());
    }

    /**
     * Shows the folder name only when the message lives outside the folder the list is showing.
     * For example, a message with folder id 5 in a list whose current folder id is 0 gets a
     * visible label, provided the lookup returns a folder with a non-empty name; a message whose
     * folder id is 0 gets no label.
     */
    private void bindFolder(MailHeaderViewHolder<ThreadMailItemViewHolderViews, MailMessage> holder, MailMessage mailItem) {
        // The lookup runs before the id comparison, and a null result is handled by the condition
        // below.
        final MailBoxFolder folder = commonDataManager.getFolderById(accessCallBackHolder, mailItem.getFolderId());
        // The emptiness test reads getName() while the text shown comes from getName(context);
        // both must be considered when changing how folder names are resolved.
        if (mailItem.getFolderId() != commonDataManager.getCurrentFolderId()
                && folder!= null && !TextUtils.isEmpty(folder.getName())) {
            holder.views.folderView.setVisibility(View.VISIBLE);
            holder.views.folderView.setText(folder.getName(context));
        } else {
            // Hides the label for same-folder messages, unknown folders and unnamed folders alike,
            // so a label set for an earlier row never remains when the views are bound again.
            holder.views.folderView.setVisibility(View.GONE);
        }
    }
}
