/*
 * Holds a copied list of meta threads and a set of selected ids, and builds swipeable rows through
 * QuickActionsAdapter. Each row's layout and binding come from one of four ItemViewTypes, chosen
 * by the avatar and snippet settings. Selection changes arrive from the row holders through
 * StateManager and from the mail list through ItemsSelection and MailListStateProvider. Every
 * change is passed to the optional selection listener with the counts before and after. The
 * edit-mode callback switches selection mode, and saveState and restoreState carry the selected
 * ids across recreation.
 */
package ru.pelraro.ui.fragments.adapter.metathreads;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.MailListItem;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.folders.ItemsSelection;
import ru.pelraro.logic.folders.MailListSelectionGrouper;
import ru.pelraro.ui.fragments.adapter.AdapterEventsService;
import ru.pelraro.ui.fragments.adapter.QuickActionIcons;
import ru.pelraro.ui.fragments.adapter.QuickActionResFactory;
import ru.pelraro.ui.fragments.adapter.mailholders.MailListStateProvider;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.ItemViewType;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.factory.MetaThreadsViewTypeFactory;
import ru.pelraro.ui.fragments.adapter.metathreads.holders.BaseViewHolder;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.view.quickactions.ActionsAdapter;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionView;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionsAdapter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The meta threads (groups of social, sales and mailing letters) that the mail list mixes in
 * between the letters. Each row swipes open to delete the group or mark it read; rows can be
 * selected together with the letters, which is why the adapter is one of the list's
 * ItemsSelections.
 */
@LogConfig(logLevel = Level.D, logTag = "MetaThreadsAdapter")
public class MetaThreadsAdapter extends QuickActionsAdapter<RecyclerView.ViewHolder>
        implements ItemsSelection, StateManager, MailListStateProvider<MailListItem<?>>,
        AdapterEventsService.OnEditModeStateChangedListener {

    private static final Log LOG = Log.getLog(MetaThreadsAdapter.class);

    /**
     * Bundle key under which the selected ids are stored as a long array.
     */
    private static final String EXTRA_SELECTED = "extra_selected_meta_threads";

    /**
     * These are indexes into viewTypes, so the factory getters in the constructor must stay in
     * this same order.
     */
    private static final int TYPE_SIMPLE = 0;
    private static final int TYPE_AVATAR = 1;
    private static final int TYPE_SNIPPET = 2;
    private static final int TYPE_AVATAR_SNIPPET = 3;

    private final MetaThreadActionListener actionListener;
    private final LayoutInflater inflater;
    private final ItemViewType[] viewTypes;
    /**
     * Replaced as a whole by setMetaThreads; it starts empty, so counts and lookups work before
     * the first data arrives.
     */
    private List<MetaThread> metaThreads = Collections.emptyList();
    /**
     * Ids of the selected threads, in the order they were selected.
     */
    private final Set<Long> selectedIds = new LinkedHashSet<>();
    /**
     * Set by onEditModeStateChanged and kept apart from selectedIds, so selection mode can be on
     * while nothing is selected.
     */
    private boolean selectionActive;
    @Nullable
    private OnMailItemSelectedListener selectionListener;

    public MetaThreadsAdapter(Context context, MetaThreadActionListener actionListener) {
        super(context);
        this.actionListener = actionListener;
        this.inflater = LayoutInflater.from(context);
        MetaThreadsViewTypeFactory factory = new MetaThreadsViewTypeFactory(context, this, actionListener, this);
        viewTypes = new ItemViewType[]{factory.getSimpleViewType(), factory.getAvatarViewType(),
                factory.getSnippetViewType(), factory.getAvatarSnippetViewType()};
        // Item ids are thread ids, which lets RecyclerView match rows across notifyDataSetChanged.
        setHasStableIds(true);
        // Installs the wrapping listener even with no outside listener, so onShow and onHide reach
        // the action listener from the start.
        setOpenListener(null);
    }

    public void setMetaThreads(List<MetaThread> metaThreads) {
        // Copied, so the adapter does not see changes to the caller's list until the next call.
        this.metaThreads = new ArrayList<>(metaThreads);
        // A selected thread that is gone can no longer be acted on.
        Set<Long> ids = new LinkedHashSet<>();
        for (MetaThread thread : this.metaThreads) {
            ids.add(thread.getId());
        }
        int before = selectedIds.size();
        // Example: with {5, 9} selected and new threads 9 and 12, the set becomes {9}; the size
        // falls from 2 to 1, so the listener hears one change with reason UNKNOWN that is not
        // marked as a user action.
        selectedIds.retainAll(ids);
        notifyDataSetChanged();
        if (before != selectedIds.size()) {
            notifySelectionChanged(before, OnMailItemSelectedListener.SelectionChangedReason.UNKNOWN, false);
        }
    }

    public List<MetaThread> getMetaThreads() {
        return metaThreads;
    }

    public void clear() {
        // Goes through setMetaThreads, so the whole selection is dropped and that change is
        // reported too.
        setMetaThreads(Collections.<MetaThread>emptyList());
    }

    public MetaThread getItem(int position) {
        return metaThreads.get(position);
    }

    @Override
    public int getItemCount() {
        return metaThreads.size();
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public Object getItemKey(int position) {
        // The quick-action state uses the same thread id as its key that getItemId returns.
        return getItem(position).getId();
    }

    /**
     * The row layout follows the list's appearance settings: with or without icon and snippet.
     */
    @Override
    public int getItemViewType(int position) {
        // The settings are read on every call rather than cached.
        boolean avatars = BaseSettingsActivity.isAvatarsEnabled(getContext());
        boolean snippets = BaseSettingsActivity.isSnippetsEnabled(getContext());
        if (avatars && snippets) {
            return TYPE_AVATAR_SNIPPET;
        } else if (avatars) {
            return TYPE_AVATAR;
        } else if (snippets) {
            return TYPE_SNIPPET;
        }
        return TYPE_SIMPLE;
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        return inflater.inflate(viewTypes[viewType].getLayoutRes(), parent, false);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(QuickActionView itemView, int viewType) {
        // The factory's holder is cast to BaseViewHolder, and onBindViewHolder relies on the same
        // cast.
        BaseViewHolder holder = (BaseViewHolder) viewTypes[viewType].createHolder(itemView, null);
        viewTypes[viewType].initHolder(holder, itemView);
        // The composite list shifts view types, so the holder keeps its own for binding.
        holder.setAbsolutePosition(viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The superclass binds the quick-action state first; the item binder then fills in the
        // content.
        super.onBindViewHolder(holder, position);
        int viewType = ((BaseViewHolder) holder).getAbsolutePosition();
        viewTypes[viewType].bindItem(holder.itemView, holder, getItem(position), position);
    }

    @Override
    public ActionsAdapter createActionsAdapter(int position, QuickActionsRecycler recycler) {
        // The thread is captured here, so the buttons act on this thread even if the list is
        // replaced before they are tapped.
        final MetaThread thread = getItem(position);
        QuickActionIcons icons = new QuickActionResFactory(getContext()).createIcons();
        List<ActionHolder> actions = new ArrayList<>();
        actions.add(new ActionHolder(icons.getDeleteIcon(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons close the open row before they report their action.
                closeOpenItem();
                actionListener.onDelete(thread);
            }
        }));
        // Marking as read is offered only while the group holds unread letters.
        if (thread.isUnread()) {
            actions.add(new ActionHolder(icons.getReadIcon(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeOpenItem();
                    actionListener.onMarkRead(thread);
                }
            }));
        }
        return new ActionsAdapterImpl(actions, recycler);
    }

    /**
     * The listener is wrapped so that opening and closing the quick actions of a row is reported
     * to the action listener as well.
     */
    @Override
    public void setOpenListener(final OnQaOpenListener<?> listener) {
        super.setOpenListener(new OnQaOpenListener<QaHolder>() {
            @Override
            public void onOpenChanged(boolean opened, QaHolder currentHolder) {
                // Holders of other types, or a row not yet bound to a thread, are only passed on
                // to the outer listener, with no show or hide callback.
                if (currentHolder instanceof BaseViewHolder) {
                    MetaThread thread = ((BaseViewHolder) currentHolder).getMetaThread();
                    if (thread != null) {
                        if (opened) {
                            actionListener.onShow(thread);
                        } else {
                            actionListener.onHide(thread);
                        }
                    }
                }
                if (listener != null) {
                    ((OnQaOpenListener) listener).onOpenChanged(opened, currentHolder);
                }
            }
        });
    }

    public void setSelectionListener(@Nullable OnMailItemSelectedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setSelectionGrouper(MailListSelectionGrouper grouper) {
        // The grouper receives the selection counts like any other selection listener.
        setSelectionListener(grouper);
    }

    @Override
    public void setThreadSelected(@NonNull MetaThread item, boolean selected, OnMailItemSelectedListener.SelectionChangedReason reason) {
        int before = selectedIds.size();
        // Set add and remove return whether anything changed, so selecting an already selected
        // thread, or unselecting one that is not selected, sends no notice.
        boolean changed = selected ? selectedIds.add(item.getId()) : selectedIds.remove(item.getId());
        if (changed) {
            // indexOf uses MetaThread equality; a thread missing from the current list still
            // changes the selection but redraws no row.
            int position = metaThreads.indexOf(item);
            if (position >= 0) {
                notifyItemChanged(position);
            }
            // Reported as user-initiated, unlike the changes driven by setMetaThreads,
            // clearSelection and restoreState.
            notifySelectionChanged(before, reason, true);
        }
    }

    private void notifySelectionChanged(int before, OnMailItemSelectedListener.SelectionChangedReason reason, boolean userInitiated) {
        LOG.d("selected " + selectedIds.size());
        if (selectionListener != null) {
            selectionListener.onItemSelectionChanged(before, selectedIds.size(), reason, userInitiated);
        }
    }

    public List<MetaThread> getSelectedMetaThreads() {
        // Walks the list, not the set, so the result follows the list order and leaves out
        // selected ids that have no thread in the list.
        List<MetaThread> result = new ArrayList<>();
        for (MetaThread thread : metaThreads) {
            if (selectedIds.contains(thread.getId())) {
                result.add(thread);
            }
        }
        return result;
    }

    public void clearSelection() {
        if (!selectedIds.isEmpty()) {
            int before = selectedIds.size();
            selectedIds.clear();
            // Redraws every row, since any of them may have been selected.
            notifyDataSetChanged();
            notifySelectionChanged(before, OnMailItemSelectedListener.SelectionChangedReason.UNKNOWN, false);
        }
    }

    @Override
    public int getSelectedCount() {
        return selectedIds.size();
    }

    public boolean isSelectionActive() {
        return selectionActive;
    }

    @Override
    public void onEditModeStateChanged(boolean isOnSelectMode, boolean immediate) {
        // A repeated notice with the same state does nothing; a real switch closes any open quick
        // actions and redraws every row for the new mode.
        if (selectionActive != isOnSelectMode) {
            selectionActive = isOnSelectMode;
            closeOpenItem();
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean isItemIdSelected(String mailItemId) {
        // Returns the same check as hasNoSelectionEntry: true when mailItemId is the text of a
        // selected thread id.
        return hasNoSelectionEntry(mailItemId);
    }

    @Override
    public boolean isMultiSelect() {
        return false;
    }

    @Override
    public boolean hasNoSelectionEntry(String mailItemId) {
        // Compares ids as text: id 42 matches "42" but not "042".
        for (Long id : selectedIds) {
            if (String.valueOf(id).equals(mailItemId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSelectionMode() {
        return selectionActive;
    }

    @Override
    public void selectItem(MailListItem<?> item, boolean selected, boolean isUserChange, OnMailItemSelectedListener.SelectionChangedReason reason) {
        // Items of other kinds are ignored, and isUserChange is not used.
        if (item instanceof MetaThread) {
            setThreadSelected((MetaThread) item, selected, reason);
        }
    }

    @Override
    public boolean isItemSelected(MailListItem<?> mailListItem) {
        return mailListItem instanceof MetaThread && selectedIds.contains(((MetaThread) mailListItem).getId());
    }

    public void saveState(Bundle outState) {
        // Written in selection order, so restoreState rebuilds the LinkedHashSet in the same
        // order.
        long[] ids = new long[selectedIds.size()];
        int i = 0;
        for (Long id : selectedIds) {
            ids[i++] = id;
        }
        outState.putLongArray(EXTRA_SELECTED, ids);
    }

    public void restoreState(@Nullable Bundle savedState) {
        if (savedState == null) {
            return;
        }
        // A bundle without the key keeps the current selection. A present key replaces it
        // entirely, even with ids that the current list does not hold.
        long[] ids = savedState.getLongArray(EXTRA_SELECTED);
        if (ids != null) {
            int before = selectedIds.size();
            selectedIds.clear();
            for (long id : ids) {
                selectedIds.add(id);
            }
            notifyDataSetChanged();
            notifySelectionChanged(before, OnMailItemSelectedListener.SelectionChangedReason.UNKNOWN, false);
        }
    }

    /**
     * Number of selected threads that still hold unread letters.
     */
    public int getSelectedUnreadCount() {
        // Built on getSelectedMetaThreads, so selected ids with no thread in the list are not
        // counted.
        int count = 0;
        for (MetaThread thread : getSelectedMetaThreads()) {
            if (thread.isUnread()) {
                count++;
            }
        }
        return count;
    }
}
