/*
 * Binds mail items to list rows and feeds row, avatar and long-press clicks into the selection
 * state inherited from BaseMailMessagesAdapter. The constructor builds the view-type factory with
 * this adapter's four listeners, so rows made by createHolder send their clicks back to
 * toggleSelection or toggleViewSelection. Those methods flip the selection entry for the item's
 * id, report the before and after counts to the selection listener, and redraw the row.
 * createActionsAdapter builds each row's quick actions through createQuickActions, picking icons
 * and listeners from the item's folder, send date, flag and unread state. The base-class hooks
 * reach the typed methods through unchecked casts to V.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.MailListItem;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.content.OnMailItemSelectedListener.SelectionChangedReason;
import ru.pelraro.logic.content.impl.ActionBuilderImpl;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.adapter.mailholders.MailHeaderViewHolder;
import ru.pelraro.ui.fragments.adapter.mailholders.MailListStateProvider;
import ru.pelraro.ui.fragments.adapter.mailholders.viewholders.MailItemViewHolderViews;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.ItemViewType;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.factory.MailMessageViewTypeFactory;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.factory.ViewTypeFactory;
import ru.pelraro.ui.fragments.mailbox.MailsListAnalytics;
import ru.pelraro.ui.fragments.mailbox.PerformanceMonitor;
import ru.pelraro.ui.fragments.view.quickactions.ActionsAdapter;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionsAdapter;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.sound.SoundService;
import ru.pelraro.util.sound.Sounds;

public abstract class MailItemsAdapter<V extends MailItem<?>, T extends MailItemViewHolderViews> extends BaseMailMessagesAdapter implements MailListStateProvider {
    private static final Log log = Log.getLog(MailItemsAdapter.class);
    /**
     * In selection mode a tap toggles the row; otherwise it closes any open item, starts the
     * new-message trace, passes the tap on and logs the holder. o.selected first takes the
     * selected count read before the toggle and is recomputed only if that gave false. For
     * example, with nothing selected it is false, the toggle selects the row, and the recount sets
     * it to true.
     */
    protected final ItemClickListener<MailHeaderViewHolder> itemClickListener = new ItemClickListener<MailHeaderViewHolder>() {
        @Override
        public void onItemClick(MailHeaderViewHolder o) {
            if (isSelectionMode()) {
                o.selected = getSelectionStateList().getSelectedCount() > 0;
                toggleSelection(o, SelectionChangedReason.ITEM_CLICK);
                SoundService.from(getContext()).play(Sounds.selectSound());
                if (!o.selected) {
                    o.selected = getSelectionStateList().getSelectedCount() > 0;
                }
            } else {
                closeOpenItem();
                PerformanceMonitor.fromContext(getContext()).getNewMessageTrace().start();
                if (externalItemClickListener != null) {
                    externalItemClickListener.onItemClick(o);
                }
                analytics.logHolderPlates(o);
            }
        }
    };
    /**
     * A long press closes any open item and toggles the row, then marks the holder selected
     * whatever the toggle did.
     */
    protected final ItemClickListener<MailHeaderViewHolder> itemLongClickListener = new ItemClickListener<MailHeaderViewHolder>() {
        @Override
        public void onItemClick(MailHeaderViewHolder o) {
            closeOpenItem();
            toggleSelection(o, SelectionChangedReason.LONG_ITEM_CLICK);
            SoundService.from(getContext()).play(Sounds.selectSound());
            o.selected = true;
        }
    };
    /**
     * Avatar taps and inner-view long presses find their item through the view's tag instead of a
     * holder, so they share toggleViewSelection.
     */
    protected final View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            toggleViewSelection(view, SelectionChangedReason.AVATAR_CLICK);
        }
    };
    protected final View.OnLongClickListener viewLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            toggleViewSelection(view, SelectionChangedReason.LONG_ITEM_CLICK);
            return true;
        }
    };

    private final QuickActionIcons quickActionIcons;
    private final CommonDataManager dataManager;
    /**
     * Read once in the constructor from isArchiveEnabled. When true, mail that is not future mail
     * gets archive instead of delete as its first quick action.
     */
    private boolean quickReplyEnabled;
    private final ActionBuilderImpl actionBuilder;
    /**
     * Supplies every view type and holder. It is built in the constructor through the overridable
     * createViewTypeFactory.
     */
    private final ViewTypeFactory viewTypeFactory;
    private final MailsListAnalytics analytics;

    /**
     * Null until set. While it is null, a tap outside selection mode only closes the open item,
     * starts the trace and logs.
     */
    private ItemClickListener<MailHeaderViewHolder> externalItemClickListener;

    /**
     * These casts assume every list item is a V; any other item fails with ClassCastException.
     */
    @Override
    protected boolean isItemAccessible(MailListItem item) {
        return checkItemAccess((V) item);
    }

    @Override
    public void selectItem(MailListItem item, boolean selected, boolean fromUser, SelectionChangedReason reason) {
        setMailSelected((V) item, selected, fromUser, reason);
    }
    /**
     * The answer comes from the header matcher through isItemSelectable, not from the selection
     * state list.
     */
    @Override
    public boolean isItemSelected(MailListItem item) {
        return isItemSelectable((V) item);
    }

    /**
     * The listener fields are initialized right after super(), so they already exist when
     * createViewTypeFactory hands them to the factory. A subclass override of that method runs
     * before the subclass's own fields are set.
     */
    protected MailItemsAdapter(Context context, OnMailItemSelectedListener selectedListener, AccessCallBackHolder holder) {
        super(context, selectedListener);
        quickActionIcons = new QuickActionResFactory(context).createIcons();
        dataManager = CommonDataManager.getInstance(context);
        quickReplyEnabled = dataManager.isArchiveEnabled();
        actionBuilder = new ActionBuilderImpl(context, dataManager);
        viewTypeFactory = createViewTypeFactory(holder);
        analytics = new MailsListAnalytics(context);
    }

    public MailItemsAdapter(Context context, OnMailItemSelectedListener selectedListener) {
        this(context, selectedListener, null);
    }

    /**
     * True only when the id has no entry at all in the selection state list. isItemIdSelected asks
     * isSelected on the same list instead.
     */
    @Override
    public boolean hasNoSelectionEntry(String messageId) {
        return getSelectionStateList().get(messageId) == null;
    }

    public void setMailSelected(V item, boolean selected, boolean fromUser, SelectionChangedReason reason) {
        selectItem(item, selected, fromUser, false, reason);
    }

    @Override
    public boolean isItemIdSelected(String messageId) {
        return getSelectionStateList().isSelected(messageId);
    }

    public boolean isItemSelectable(V item) {
        return getHeaderMatcher().matches(item);
    }

    @Override
    public boolean isSelectionMode() {
        return super.isSelectionMode();
    }

    /**
     * Each kind of row maps to one factory type: primary rows get the avatar type and thread rows
     * get the avatar-snippet type.
     */
    @Override
    protected ItemViewType createPrimaryViewType(int position) {
        return viewTypeFactory.getAvatarViewType();
    }

    @Override
    protected ItemViewType createSimpleViewType(int position) {
        return viewTypeFactory.getSimpleViewType();
    }

    @Override
    protected ItemViewType createThreadViewType(int position) {
        return viewTypeFactory.getAvatarSnippetViewType();
    }

    @Override
    protected ItemViewType createSnippetViewType(int position) {
        return viewTypeFactory.getSnippetViewType();
    }

    /**
     * The default factory ignores accessCallBackHolder and only wires this adapter's click
     * listeners into the rows it creates.
     */
    protected ViewTypeFactory createViewTypeFactory(AccessCallBackHolder accessCallBackHolder) {
        return new MailMessageViewTypeFactory(
                getContext(), this, avatarClickListener, viewLongClickListener, itemClickListener, itemLongClickListener);
    }

    @Override
    protected T createHolder(ViewGroup viewGroup, int viewType) {
        return (T) viewTypeFactory.createViewHolder(viewGroup);
    }

    /**
     * Every position gets the current display mode as its view type, so all rows share one layout
     * until the mode changes.
     */
    @Override
    protected int getViewTypeForPosition(int position) {
        return getDisplayMode();
    }

    /**
     * Only the pending-access check for the item's folder runs; the authorized and pin checks are
     * turned off. Only an AccessibilityException counts as not accessible, and any other exception
     * propagates.
     */
    protected boolean checkItemAccess(V item) {
        try {
            actionBuilder.withPendingAccessCheck(item.getFolderId())
                    .withoutAuthorizedAccessCheck()
                    .withoutPinAccessCheck()
                    .performChecks();
            return true;
        } catch (AccessibilityException e) {
            return false;
        }
    }

    /**
     * A null item gives an adapter with no actions, because createQuickActions returns an empty
     * list for null.
     */
    @Override
    public ActionsAdapter createActionsAdapter(int position, QuickActionsAdapter.QuickActionsRecycler quickActionsRecycler) {
        final V item = (V) getItem(position);
        return new QuickActionsAdapter.ActionsAdapterImpl(createQuickActions(item), quickActionsRecycler);
    }

    public void setExternalItemClickListener(ItemClickListener listener) {
        externalItemClickListener = listener;
    }

    /**
     * The counts are read before and after the flip so the listener gets both. For example, with 2
     * selected and this row unselected it receives (2, 3). The flip passes fromUser false, and the
     * row is then redrawn at the holder's adapter position.
     */
    public void toggleSelection(MailHeaderViewHolder<MailItemViewHolderViews, V> o, SelectionChangedReason reason) {
        int selectedCountBefore = getSelectedCount();
        setMailSelected(o.item, !getSelectionStateList().isSelected(o.item.getId().toString()), false, reason);
        int selectedCountAfter = getSelectedCount();
        getSelectionListener().onItemSelectionChanged(selectedCountBefore, selectedCountAfter, reason, true);
        notifyItemChanged(o.getAdapterPosition());
    }

    /**
     * The view's tag must be the item. The tag under the mail_list id is another View, whose own
     * tag under that id is the Integer adapter position to redraw. Unlike toggleSelection, this
     * method plays the select sound itself.
     */
    private void toggleViewSelection(View view, SelectionChangedReason reason) {
        final V message = (V) view.getTag();
        final int selectCountBefore = getSelectionStateList().getSelectedCount();
        setMailSelected(message, !getSelectionStateList().isSelected(message.getId().toString()), false, reason);
        final int selectedCountAfter = getSelectionStateList().getSelectedCount();
        SoundService.from(getContext()).play(Sounds.selectSound());
        getSelectionListener().onItemSelectionChanged(selectCountBefore, selectedCountAfter, reason, true);
        notifyItemChanged(((Integer) ((View) view.getTag(com.my.mail.R.id.mail_list)).getTag(com.my.mail.R.id.mail_list)));
    }

    /**
     * Actions are added in this order: archive or delete, spam or no-spam, move, flag toggle, read
     * toggle. Future mail is mail in the outbox or with a positive send date. Unread inbox mail
     * with archive enabled gets 5 actions. Mail with a send date gets delete, flag and read, so 3
     * actions.
     */
    List<QuickActionsAdapter.ActionHolder> createQuickActions(V item) {
        List<QuickActionsAdapter.ActionHolder> actions = new ArrayList<>();
        if (item == null) {
            return actions;
        }
        // Every listener is keyed by this id string.
        String id = item.getId().toString();
        boolean isFutureMail = MailBoxFolder.isOutbox(item.getFolderId())
                || item.getSendDate() > 0;

        if (quickReplyEnabled && !isFutureMail) {
            actions.add(new QuickActionsAdapter.ActionHolder(quickActionIcons.getArchiveIcon(),
                    getActionsFactory().createArchiveListener(id)));
        } else {
            actions.add(new QuickActionsAdapter.ActionHolder(quickActionIcons.getDeleteIcon(),
                    getActionsFactory().createDeleteListener(id)));
        }

        // Special folders, templates and future mail get no spam action. Folder 950 gets the
        // no-spam listener and every other folder gets the spam listener.
        if (!isSpecialFolder(item) && !MailBoxFolder.isTemplate(item.getFolderId()) && !isFutureMail) {
            if (item.getFolderId() == 950L) {
                actions.add(new QuickActionsAdapter.ActionHolder(quickActionIcons.getUnspamIcon(),
                        getActionsFactory().createNoSpamListener(id)));
            } else {
                actions.add(new QuickActionsAdapter.ActionHolder(quickActionIcons.getSpamIcon(),
                        getActionsFactory().createSpamListener(id)));
            }
        }

        if (!isFutureMail) {
            actions.add(new QuickActionsAdapter.ActionHolder(quickActionIcons.getMoveIcon(),
                    getActionsFactory().createMoveListener(id)));
        }

        // The icon is the same both ways; the operation is chosen to invert the current flag, and
        // the read toggle below works the same way.
        if (item.isFlagged()) {
            actions.add(new QuickActionsAdapter.ActionHolder(quickActionIcons.getFlagIcon(),
                    getActionsFactory().createMarkListener(MarkOperation.FLAG_UNSET, id)));
        } else {
            actions.add(new QuickActionsAdapter.ActionHolder(quickActionIcons.getFlagIcon(),
                    getActionsFactory().createMarkListener(MarkOperation.FLAG_SET, id)));
        }

        if (item.isUnread()) {
            actions.add(new QuickActionsAdapter.ActionHolder(quickActionIcons.getReadIcon(),
                    getActionsFactory().createMarkListener(MarkOperation.UNREAD_UNSET, id)));
        } else {
            actions.add(new QuickActionsAdapter.ActionHolder(quickActionIcons.getReadIcon(),
                    getActionsFactory().createMarkListener(MarkOperation.UNREAD_SET, id)));
        }

        return actions;
    }

    // Folders that never get the spam quick action
    private boolean isSpecialFolder(V item) {
        // Two fixed folder ids and the outbox count as special.
        final long itemFolderId = item.getFolderId();
        return itemFolderId == 500000L ||
                itemFolderId == 500001L ||
                MailBoxFolder.isOutbox(itemFolderId);

    }

}
