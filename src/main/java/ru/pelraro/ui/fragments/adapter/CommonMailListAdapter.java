/*
 * Shows a mixed mail list of single messages, threads and meta threads, choosing a view type
 * factory from each item's runtime class and using it to build holders, while the adapter itself
 * builds quick actions and tracks selection. The constructor registers three factory entries,
 * keyed both by item class and by a numeric view type. The view type for a position combines that
 * number with the current display mode, and createHolder reverses the arithmetic to find the
 * factory again. Row and avatar clicks go through shared listeners that either toggle selection,
 * reporting the selected count before and after to the selection listener, or open the item
 * through an optional item listener.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.MailListItem;
import ru.pelraro.logic.content.MailListItemHeaderMatcherVisitor;
import ru.pelraro.logic.content.MailListItemUniqueIdVisitor;
import ru.pelraro.logic.content.MailListItemVisitor;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.content.impl.ActionBuilderImpl;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.fragments.adapter.mailholders.MailHeaderViewHolder;
import ru.pelraro.ui.fragments.adapter.mailholders.MailListStateProvider;
import ru.pelraro.ui.fragments.adapter.mailholders.viewholders.MailItemViewHolderViews;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.ItemViewType;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.factory.MailMessageViewTypeFactory;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.factory.MetaThreadsViewTypeFactory;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.factory.ThreadsViewTypeFactory;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.factory.ViewTypeFactory;
import ru.pelraro.ui.fragments.adapter.metathreads.MetaThreadActionListener;
import ru.pelraro.ui.fragments.adapter.metathreads.StateManager;
import ru.pelraro.ui.fragments.mailbox.MailsListAnalytics;
import ru.pelraro.ui.fragments.mailbox.PerformanceMonitor;
import ru.pelraro.ui.fragments.view.quickactions.ActionsAdapter;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionsAdapter;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.sound.SoundService;
import ru.pelraro.util.sound.Sounds;

@LogConfig(logTag = "CommonMailListAdapter")
public class CommonMailListAdapter extends BaseMailMessagesAdapter<MailListItem<?>, MailItemViewHolderViews> implements MailListStateProvider<MailListItem<?>>, StateManager {

    private static final Log log = Log.getLog(CommonMailListAdapter.class);

    /**
     * pruneSelection fills both maps once, and they point at the same three entries: one is looked
     * up by an item's class, the other by the number decoded from a view type.
     */
    private final Map<Class<?>, FactoryEntry> factoryEntriesByClass = new HashMap<>();
    private final SparseArray<FactoryEntry> factoryEntriesByViewType = new SparseArray<>();
    private final MailListItemVisitor<Long> uniqueIdVisitor = new MailListItemUniqueIdVisitor();
    /**
     * Outside selection mode a row click opens the item; in selection mode it toggles the item. In
     * selection mode holder.selected is first set to whether any item is selected, and after the
     * toggle, if it is false, it is set again from the updated selected count.
     */
    private final ItemClickListener<MailHeaderViewHolder> itemClickListener = new ItemClickListener<MailHeaderViewHolder>() {
        @Override
        public void onItemClick(MailHeaderViewHolder holder) {
            if (isSelectionMode()) {
                holder.selected = getSelectionStateList().getSelectedCount() > 0;
                toggleHolderSelection(holder, OnMailItemSelectedListener.SelectionChangedReason.ITEM_CLICK);
                SoundService.from(getContext()).play(Sounds.selectSound());
                if (!holder.selected) {
                    holder.selected = getSelectionStateList().getSelectedCount() > 0;
                }
            } else {
                // Closes any open row before the item goes to the listener and the new-message
                // trace starts.
                closeOpenItem();
                PerformanceMonitor.fromContext(getContext()).getNewMessageTrace().start();
                notifyItemSelected(holder.item);
                analytics.logHolderPlates(holder);
            }
        }
    };
    /**
     * A long click always closes any open row, toggles the item and then forces holder.selected to
     * true, whatever the toggle did.
     */
    private final ItemClickListener<MailHeaderViewHolder> itemLongClickListener = new ItemClickListener<MailHeaderViewHolder>() {
        @Override
        public void onItemClick(MailHeaderViewHolder holder) {
            closeOpenItem();
            toggleHolderSelection(holder, OnMailItemSelectedListener.SelectionChangedReason.LONG_ITEM_CLICK);
            SoundService.from(getContext()).play(Sounds.selectSound());
            holder.selected = true;
        }
    };
    /**
     * Avatar taps toggle selection directly, without the selection mode check that row clicks go
     * through.
     */
    private final View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleViewSelection(v, OnMailItemSelectedListener.SelectionChangedReason.AVATAR_CLICK);
        }
    };
    /**
     * Returning true consumes the long press, so no ordinary click is delivered after it.
     */
    private final View.OnLongClickListener avatarLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            toggleViewSelection(v, OnMailItemSelectedListener.SelectionChangedReason.LONG_ITEM_CLICK);
            return true;
        }
    };
    /**
     * Taken from the data manager's archive flag; when it is set, messages that are not outbox
     * messages get an archive quick action instead of delete.
     */
    private final boolean isSendEnabled;
    private final ActionBuilderImpl actionBuilder;
    private final MetaThreadActionListener metaThreadActionListener;
    private final QuickActionIcons quickActionIcons;
    private final MailsListAnalytics analytics;
    /**
     * Stays null until setSelectionListener is called; while it is null, notifyItemSelected does
     * nothing.
     */
    @Nullable
    private OnMailListItemSelectionListener selectionListener2;

    public CommonMailListAdapter(Context context, OnMailItemSelectedListener onMailItemSelectedListener, MetaThreadActionListener metaThreadActionListener) {
        super(context, onMailItemSelectedListener);
        CommonDataManager dataManager = CommonDataManager.getInstance(context);
        isSendEnabled = dataManager.isArchiveEnabled();
        actionBuilder = new ActionBuilderImpl<>(context, dataManager);
        this.metaThreadActionListener = metaThreadActionListener;
        quickActionIcons = new QuickActionResFactory(context).createIcons();
        analytics = new MailsListAnalytics(context);
        // The factories receive the click listeners and metaThreadActionListener, so this runs
        // after field initialisation and after those fields are assigned.
        pruneSelection();
    }

    /**
     * Creates one FactoryEntry for each supported item class, and each create call takes the next
     * number from the shared static counter. The meta thread factory gets the action listener and
     * this adapter as state manager instead of the click listeners.
     */
    private void pruneSelection() {
        FactoryEntry mailMessageEntry = FactoryEntry.create(new MailMessageViewTypeFactory(getContext(), this, avatarClickListener, avatarLongClickListener, itemClickListener, itemLongClickListener));
        FactoryEntry threadEntry = FactoryEntry.create(new ThreadsViewTypeFactory(getContext(), this, avatarClickListener, avatarLongClickListener, itemClickListener, itemLongClickListener));
        FactoryEntry metaThreadEntry = FactoryEntry.create(new MetaThreadsViewTypeFactory(getContext(), this, metaThreadActionListener, this));
        factoryEntriesByClass.put(MailMessage.class, mailMessageEntry);
        factoryEntriesByClass.put(MailThreadRepresentation.class, threadEntry);
        factoryEntriesByClass.put(MetaThread.class, metaThreadEntry);
        factoryEntriesByViewType.put(mailMessageEntry.getViewType(), mailMessageEntry);
        factoryEntriesByViewType.put(threadEntry.getViewType(), threadEntry);
        factoryEntriesByViewType.put(metaThreadEntry.getViewType(), metaThreadEntry);
    }

    public void setSelectionListener(@Nullable OnMailListItemSelectionListener listener) {
        selectionListener2 = listener;
    }

    /**
     * Dispatches on runtime type to the matching callback; items of any other type are ignored.
     */
    private void notifyItemSelected(MailListItem<?> item) {
        if (selectionListener2 == null) {
            return;
        }
        if (item instanceof MailMessage) {
            selectionListener2.onMailMessageSelected((MailMessage) item);
        } else if (item instanceof MailThreadRepresentation) {
            selectionListener2.onMailThreadSelected((MailThreadRepresentation) item);
        } else if (item instanceof MetaThread) {
            selectionListener2.onMetaThreadSelected((MetaThread) item);
        }
    }

    /**
     * Each of the four view type hooks asks the factory for the item's class for one variant:
     * avatar, simple, avatar with snippet, or snippet.
     */
    @Override
    protected ItemViewType createPrimaryViewType(int position) {
        return inflateView(position).getAvatarViewType();
    }

    @Override
    protected ItemViewType createSimpleViewType(int position) {
        return inflateView(position).getSimpleViewType();
    }

    @Override
    protected ItemViewType createThreadViewType(int position) {
        return inflateView(position).getAvatarSnippetViewType();
    }

    @Override
    protected ItemViewType createSnippetViewType(int position) {
        return inflateView(position).getSnippetViewType();
    }

    private ViewTypeFactory inflateView(int position) {
        return factoryEntryAt(position).getFactory();
    }

    /**
     * The lookup uses getClass() as an exact key, so a subclass of a registered type is not found
     * and a RuntimeException is thrown.
     */
    private FactoryEntry factoryEntryAt(int position) {
        final Class<?> itemClass = getItem(position).getClass();
        FactoryEntry entry = factoryEntriesByClass.get(itemClass);
        if (entry == null) {
            throw new RuntimeException("Cannot find view type factory for class " + itemClass);
        }
        return entry;
    }

    /**
     * Only MailMessage items go through the folder access check; every other item is reported
     * accessible.
     */
    @Override
    protected boolean isItemAccessible(MailListItem<?> item) {
        if (item instanceof MailMessage) {
            return isAccessible((MailItem<?>) item);
        }
        return true;
    }

    /**
     * Runs only the pending-access check for the item's folder, with the authorized and PIN checks
     * turned off; an AccessibilityException from performChecks means the item is not accessible.
     */
    private boolean isAccessible(MailItem<?> item) {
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
     * For the entry numbered 2 in display mode 1 this gives 2 * 4 + 1 = 9; createHolder decodes
     * that number with the display mode current at that moment.
     */
    @Override
    protected int getViewTypeForPosition(int position) {
        final Class<?> itemClass = getItem(position).getClass();
        final FactoryEntry factoryEntry = factoryEntriesByClass.get(itemClass);
        if (factoryEntry == null) {
            throw new RuntimeException("Cannot find view type factory for class " + itemClass);
        }
        // every factory owns four view type slots, offset by the display mode
        return factoryEntry.getViewType() * 4 + getDisplayMode();
    }

    @Override
    protected MailItemViewHolderViews createHolder(ViewGroup parent, int viewType) {
        // Reverses getViewTypeForPosition: subtract the current display mode, then divide by four
        // to get the entry number, e.g. (9 - 1) / 4 = 2. This assumes the display mode has not
        // changed since the type was computed.
        viewType = (viewType - getDisplayMode()) / 4;
        FactoryEntry entry = factoryEntriesByViewType.get(viewType);
        return entry.getFactory().createViewHolder(parent);
    }

    @Override
    protected Matcher<MailListItem<?>> createHeaderMatcher(@NotNull HeaderInfo selectedHeader) {
        return new CommonMatcher(selectedHeader);
    }

    /**
     * MailItem instances get message actions and MetaThread instances get thread actions; MailItem
     * is checked first, and any other item gets an empty action list.
     */
    @Override
    public ActionsAdapter createActionsAdapter(int position, QuickActionsAdapter.QuickActionsRecycler recycler) {
        final MailListItem<?> item = getItem(position);
        if (item instanceof MailItem) {
            return new QuickActionsAdapter.ActionsAdapterImpl(createMessageActions((MailItem<?>) item), recycler);
        }
        if (item instanceof MetaThread) {
            return new QuickActionsAdapter.ActionsAdapterImpl(createThreadActions((MetaThread) item), recycler);
        }
        return new QuickActionsAdapter.ActionsAdapterImpl(Collections.emptyList(), recycler);
    }

    /**
     * Records the count before and after flipping the item's selection so the selection listener
     * sees both, then redraws only this row at its current adapter position.
     */
    private void toggleHolderSelection(MailHeaderViewHolder<MailItemViewHolderViews, ?> holder, OnMailItemSelectedListener.SelectionChangedReason selectionChangedReason) {
        int selectedCount = countItems();
        boolean newSelection = !getSelectionStateList().isSelected(holder.item.getId().toString());
        setItemSelected(holder.item, newSelection, false, selectionChangedReason);
        int newSelectedCount = countItems();
        getSelectionListener().onItemSelectionChanged(selectedCount, newSelectedCount, selectionChangedReason, true);
        notifyItemChanged(holder.getAdapterPosition());
    }

    /**
     * The avatar view carries its list item as its plain tag and, under R.id.mail_list, a view
     * whose own R.id.mail_list tag holds the adapter position used to redraw the row.
     */
    private void toggleViewSelection(View v, OnMailItemSelectedListener.SelectionChangedReason selectionChangedReason) {
        MailListItem<?> view = (MailListItem<?>) v.getTag();
        int selectedCount = getSelectionStateList().getSelectedCount();
        setItemSelected(view, !getSelectionStateList().isSelected(view.getId().toString()), false, selectionChangedReason);
        int newSelectedCount = getSelectionStateList().getSelectedCount();
        SoundService.from(getContext()).play(Sounds.selectSound());
        getSelectionListener().onItemSelectionChanged(selectedCount, newSelectedCount, selectionChangedReason, true);
        View holder = (View) v.getTag(R.id.mail_list);
        Integer position = (Integer) holder.getTag(R.id.mail_list);
        notifyItemChanged(position);
    }

    /**
     * Checks for a missing entry in the selection state list, not for the selected flag that
     * isItemIdSelected reads.
     */
    @Override
    public boolean hasNoSelectionEntry(String messageId) {
        return getSelectionStateList().get(messageId) == null;
    }

    @Override
    public void selectItem(MailListItem<?> item, boolean selected, boolean b, OnMailItemSelectedListener.SelectionChangedReason reason) {
        selectItem(item, selected, b, false, reason);
    }

    @Override
    public boolean isItemIdSelected(String messageId) {
        return getSelectionStateList().isSelected(messageId);
    }

    /**
     * Answers by matching the item against the current header matcher from createHeaderMatcher,
     * not from the selection state list.
     */
    @Override
    public boolean isItemSelected(MailListItem<?> item) {
        Matcher<MailListItem<?>> matcher = getHeaderMatcher();
        return matcher.matches(item);
    }

    @Override
    public boolean isSelectionMode() {
        return super.isSelectionMode();
    }

    /**
     * Only MailItem instances can be selected.
     */
    @Override
    protected boolean isSelectable(MailListItem<?> item) {
        return item instanceof MailItem;
    }

    /**
     * Stable ids come from the unique-id visitor, so each item type decides how its id maps to a
     * long.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).acceptVisitor(uniqueIdVisitor);
    }

    /**
     * Builds quick actions in a fixed order: archive or delete, spam or unspam, move, flag toggle,
     * read toggle. A message counts as an outbox message when its folder is an outbox or its send
     * date is positive, and such messages get only delete, flag and read. Example: an unread,
     * unflagged message in an ordinary folder with archive enabled yields archive, spam, move,
     * FLAG_SET, UNREAD_UNSET. A null item yields an empty list.
     */
    private List<QuickActionsAdapter.ActionHolder> createMessageActions(final MailItem<?> item) {
        final List<QuickActionsAdapter.ActionHolder> actions = new ArrayList<>();
        if (item == null) {
            return actions;
        }
        final String id = item.getId().toString();
        boolean isOutboxFile = MailBoxFolder.isOutbox(item.getFolderId()) || item.getSendDate() > 0;
        if (isSendEnabled && !isOutboxFile) {
            actions.add(new QuickActionsAdapter.ActionHolder(quickActionIcons.getArchiveIcon(), getActionsFactory().createArchiveListener(id)));
        } else {
            actions.add(new QuickActionsAdapter.ActionHolder(quickActionIcons.getDeleteIcon(), getActionsFactory().createDeleteListener(id)));
        }
        if (!isSpecialFolder(item) && !MailBoxFolder.isTemplate(item.getFolderId()) && !isOutboxFile) {
            // Folder 950 gets the unspam action; every other folder that passed the checks above
            // gets spam.
            if (item.getFolderId() == 950L) {
                actions.add(new QuickActionsAdapter.ActionHolder(quickActionIcons.getUnspamIcon(), getActionsFactory().createNoSpamListener(id)));
            } else {
                actions.add(new QuickActionsAdapter.ActionHolder(quickActionIcons.getSpamIcon(), getActionsFactory().createSpamListener(id)));
            }
        }
        if (!isOutboxFile) {
            actions.add(new QuickActionsAdapter.ActionHolder(quickActionIcons.getMoveIcon(), getActionsFactory().createMoveListener(id)));
        }
        // Both branches use the same icon; only the mark operation changes with the current flag,
        // and the read toggle below works the same way.
        if (item.isFlagged()) {
            actions.add(new QuickActionsAdapter.ActionHolder(quickActionIcons.getFlagIcon(), getActionsFactory().createMarkListener(MarkOperation.FLAG_UNSET, id)));
        } else {
            actions.add(new QuickActionsAdapter.ActionHolder(quickActionIcons.getFlagIcon(), getActionsFactory().createMarkListener(MarkOperation.FLAG_SET, id)));
        }
        if (item.isUnread()) {
            actions.add(new QuickActionsAdapter.ActionHolder(quickActionIcons.getReadIcon(), getActionsFactory().createMarkListener(MarkOperation.UNREAD_UNSET, id)));
        } else {
            actions.add(new QuickActionsAdapter.ActionHolder(quickActionIcons.getReadIcon(), getActionsFactory().createMarkListener(MarkOperation.UNREAD_SET, id)));
        }
        return actions;
    }


    /**
     * A meta thread always gets delete and gets mark-read only while unread; both actions call
     * metaThreadActionListener and do nothing when it is null.
     */
    private List<QuickActionsAdapter.ActionHolder> createThreadActions(@NonNull final MetaThread thread) {
        final List<QuickActionsAdapter.ActionHolder> actions = new ArrayList<>();
        actions.add(createDeleteThreadAction(thread));
        if (thread.isUnread()) {
            actions.add(createMarkReadThreadAction(thread));
        }
        return actions;
    }

    private QuickActionsAdapter.ActionHolder createDeleteThreadAction(@NonNull final MetaThread thread) {
        return new QuickActionsAdapter.ActionHolder(quickActionIcons.getDeleteIcon(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (metaThreadActionListener != null) {
                    metaThreadActionListener.onDelete(thread);
                }
            }
        });
    }


    private QuickActionsAdapter.ActionHolder createMarkReadThreadAction(@NonNull final MetaThread thread) {
        return new QuickActionsAdapter.ActionHolder(quickActionIcons.getReadIcon(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (metaThreadActionListener != null) {
                    metaThreadActionListener.onMarkRead(thread);
                }
            }
        });
    }

    /**
     * Folder ids 500000 and 500001 and outbox folders count as special, so createMessageActions
     * gives them no spam action.
     */
    private boolean isSpecialFolder(MailItem<?> item) {
        long folderId = item.getFolderId();
        return folderId == 500000L || folderId == 500001L || MailBoxFolder.isOutbox(folderId);
    }

    /**
     * Answers whether an item belongs to the selected header by running the header matcher visitor
     * over it.
     */
    private static class CommonMatcher implements Matcher<MailListItem<?>> {

        private final MailListItemHeaderMatcherVisitor visitor;

        CommonMatcher(@NonNull HeaderInfo selectedHeader) {
            visitor = new MailListItemHeaderMatcherVisitor(selectedHeader);
        }

        @Override
        public boolean matches(MailListItem<?> item) {
            return (Boolean) item.acceptVisitor(visitor);
        }
    }

    /**
     * Pairs a view type factory with the number used to build its view types. The counter is
     * static and never reset, so numbers keep rising across every adapter created in the process,
     * and factoryEntriesByViewType holds whichever numbers this adapter's entries received.
     */
    private static class FactoryEntry {

        @NonNull
        private final ViewTypeFactory factory;

        private final int viewType;

        private static int counter;

        static FactoryEntry create(@NonNull ViewTypeFactory factory) {
            return new FactoryEntry(counter++, factory);
        }

        private FactoryEntry(int viewType, @NonNull ViewTypeFactory factory) {
            this.viewType = viewType;
            this.factory = factory;
        }

        int getViewType() {
            return viewType;
        }

        ViewTypeFactory getFactory() {
            return factory;
        }
    }

    @Override
    public void setThreadSelected(@NonNull MetaThread item, boolean selected, OnMailItemSelectedListener.SelectionChangedReason reason) {
        selectItem(item, selected, true, reason);
    }

    /**
     * Receives the item that a row click opened, with one callback for each item type.
     */
    public interface OnMailListItemSelectionListener {

        void onMailMessageSelected(@NonNull MailMessage item);

        void onMailThreadSelected(@NonNull MailThreadRepresentation item);

        void onMetaThreadSelected(@NonNull MetaThread item);
    }
}
