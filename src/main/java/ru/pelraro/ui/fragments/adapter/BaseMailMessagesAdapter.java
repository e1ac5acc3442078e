/*
 * Abstract RecyclerView adapter base for mail lists that holds the item list, a serializable
 * per-id selection map and a cache of ItemViewType objects picked by the avatar/snippet display
 * mode. getItemViewType asks the subclass for a view type key and caches the matching
 * ItemViewType, which then drives inflation, holder creation, binding and recycling. Selection
 * changes go through selectItem, changeSelectAll, pruneSelection and restoreSelection, which
 * update the StateList and report before/after counts to the OnMailItemSelectedListener. While an
 * observer is registered, changes to the avatar or snippet preference recompute the display mode
 * and redraw the whole list.
 */
package ru.pelraro.ui.fragments.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.content.MailListItem;
import ru.pelraro.logic.content.MailListItemCountVisitor;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.folders.ItemsSelection;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.fragments.adapter.mailholders.ItemViewHolder;
import ru.pelraro.ui.fragments.adapter.mailholders.MailHeaderViewHolder;
import ru.pelraro.ui.fragments.adapter.mailholders.viewholders.MailItemViewHolderViews;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.ItemViewType;
import ru.pelraro.ui.fragments.mailbox.MailsActionsFactory;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionView;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionsAdapter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.V, logTag = "BaseMailMessagesAdapter")
@SuppressLint("FieldGetter")
public abstract class BaseMailMessagesAdapter<V extends MailListItem<?>, T extends MailItemViewHolderViews> extends QuickActionsAdapter implements ItemsSelection, AdapterEventsService.OnEditModeStateChangedListener {
    private static final Log LOG = Log.getLog(BaseMailMessagesAdapter.class);

    /**
     * Receives every selection-count report and the select-all flag reset made by setEditMode.
     */
    private final OnMailItemSelectedListener selectionListener;

    private final Context context;
    /**
     * Cache of ItemViewType keyed by the int from getViewTypeForPosition, filled lazily in
     * getItemViewType and read by holder creation, inflation, binding and recycling.
     */
    private final SparseArray<ItemViewType> viewTypes = new SparseArray<>();
    private final LayoutInflater inflater;
    /**
     * Replaced as a whole object by restoreSelection, so other code should read it through this
     * field rather than keep its own reference.
     */
    private StateList selectionState;
    private List<V> items = new ArrayList<>();
    private boolean selectionActive;
    /**
     * Bit field: bit 0 is avatars on and bit 1 is snippets on, computed in logListState and
     * matching the DISPLAY_* constants.
     */
    private int displayMode;
    private MailsActionsFactory actionsFactory;
    private boolean selectAllActive;
    private ImageLoaderRepository imageLoader;
    /**
     * The default matcher matches nothing, so findHeaderPosition returns -1 until setHeaderInfo
     * gets a non-null HeaderInfo.
     */
    private Matcher<V> headerMatcher = new NothingMatcher<>();

    /**
     * Режимы отрисовки сообщений в письмах
     */
    public final static int DISPLAY_NORMAL = 0x0;
    public final static int DISPLAY_AVATARS = 0x1;
    public final static int DISPLAY_SNIPPETS = 0x2;
    /**
     * Value 3 is the avatar bit plus the snippet bit; logListState yields it when both preferences
     * are on, and isAvatarMode and isSnippetMode both return true for it.
     */
    public final static int DISPLAY_THREADS = 0x3;
    /**
     * Set only by setEditMode and kept apart from selectionActive and selectAllActive, which track
     * other states.
     */
    private boolean editMode;

    /**
     * Held in a field so it stays reachable, because SharedPreferences keeps listeners only
     * through weak references.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        static final String PREF_SHOW_AVATAR = "prefs_key_appearance_avatar";
        public static final String PREF_SHOW_SNIPPETS = "prefs_key_appearance_snippets";

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (PREF_SHOW_AVATAR.equals(key) ||
                    PREF_SHOW_SNIPPETS.equals(key)) {
                // Recomputes displayMode first so that the full rebind below already uses the new
                // mode.
                logListState();
                notifyDataSetChanged();
            }
        }
    };

    public BaseMailMessagesAdapter(Context context, OnMailItemSelectedListener listener) {
        super(context);
        this.context = context;
        selectionListener = listener;
        inflater = LayoutInflater.from(this.context);

        // Stable ids come from getItemId, which takes them from each item's generated id.
        setHasStableIds(true);
        selectionState = new StateList();
        imageLoader = Locator.from(getContext()).locate(ImageLoaderRepository.class);
    }

    protected StateList getSelectionStateList() {
        return selectionState;
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        // Registration is tied to observer registration and undone in
        // unregisterAdapterDataObserver; logListState also sets the first displayMode before any
        // binding.
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(preferenceListener);
        logListState();
    }

    @Analytics
    void logListState() {
        // Avatars add 1 and snippets add 2, so avatars off with snippets on gives 0 + (1 << 1) =
        // 2, which is DISPLAY_SNIPPETS.
        displayMode = (BaseSettingsActivity.isAvatarsEnabled(context) ? 0x1 : 0x0) + ((BaseSettingsActivity.isSnippetsEnabled(context) ? 0x1 : 0x0) << 1);

        Context context = getContext();
        Map<String, String> attributes = new LinkedHashMap<>();
        attributes.put("Avatars", String.valueOf(isAvatarMode()));
        attributes.put("Snippets", String.valueOf(isSnippetMode()));

        // Analytics events are sent only when the adapter's context is not a DummyContext.
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getInstance(context).logEvent("MessageList_State", attributes);
        }
    }

    @Keep
    private boolean isAvatarMode() {
        return getDisplayMode() == DISPLAY_AVATARS || getDisplayMode() == DISPLAY_THREADS;
    }

    @Keep
    private boolean isSnippetMode() {
        return getDisplayMode() == DISPLAY_SNIPPETS || getDisplayMode() == DISPLAY_THREADS;
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    /**
     * Creates an entry only the first time a key is seen; the factory is chosen from the display
     * mode current at that moment, and later mode changes leave cached entries as they are.
     */
    private void cacheViewType(int position, int displayMode) {
        if (getViewTypeAt(displayMode) == null) {
            ItemViewType viewType;
            switch (getDisplayMode()) {
                case DISPLAY_NORMAL:
                    viewType = createSimpleViewType(position);
                    break;
                case DISPLAY_AVATARS:
                    viewType = createPrimaryViewType(position);
                    break;
                case DISPLAY_SNIPPETS:
                    viewType = createSnippetViewType(position);
                    break;
                case DISPLAY_THREADS:
                    viewType = createThreadViewType(position);
                    break;
                default:
                    // Reached only if displayMode holds a value outside 0 to 3.
                    throw new IllegalArgumentException("wrong view type - " + getDisplayMode());
            }
            // Stored under the key returned by getViewTypeForPosition, not under the adapter
            // position.
            viewTypes.put(displayMode, viewType);
        }
    }

    public ItemViewType getViewTypeAt(int position) {
        return viewTypes.get(position);
    }

    int getDisplayMode() {
        return displayMode;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(QuickActionView parent, int viewType) {
        return createViewHolder(parent, viewType);
    }

    public ItemViewHolder createViewHolder(QuickActionView viewGroup, int viewType) {
        ItemViewHolder viewHolder = createItemViewHolder(viewGroup, viewType);
        // Stores the view type key in the holder; bind and recycle later read it back through
        // getAbsolutePosition to look up the ItemViewType.
        viewHolder.setAbsolutePosition(viewType);
        return viewHolder;
    }

    @Override
    public View createItemView(ViewGroup viewGroup, int viewType) {
        return inflateView(viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    public void bindItemViewHolder(ItemViewHolder holder, int position) {
        LOG.d("bindView " + position);
        // The QuickActionsAdapter binding runs before the item-specific binding below.
        super.onBindViewHolder(holder, position);
        bindItem(holder.itemView, holder, getItem(position), position, getViewTypeAt(holder.getAbsolutePosition()));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleItemViewHolder((ItemViewHolder) holder);
    }

    public void recycleItemViewHolder(ItemViewHolder holder) {
        super.onViewRecycled(holder);
        recycleHolder(holder, getViewTypeAt(holder.getAbsolutePosition()));
    }

    protected void bindItem(View layout, ItemViewHolder holder, V item, int position, ItemViewType viewType) {
        // Every bound row gets this tag set to true, whatever its item.
        layout.setTag(com.my.mail.R.id.tutorial_tag_key, true);
        // Items the subclass reports as not accessible go through bindProtectedItem instead of the
        // normal binding.
        if (isItemAccessible(item)) {
            viewType.bindItem(layout, holder, item, position);
        } else {
            viewType.bindProtectedItem(layout, holder, item, position);
        }
    }

    protected void recycleHolder(ItemViewHolder holder, ItemViewType type) {
        type.unbindHolder(holder);
    }

    private ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        ItemViewType viewTypeAt = getViewTypeAt(viewType);
        // The subclass holder from createHolder is wrapped by the cached ItemViewType, which needs
        // getItemViewType to have cached this key earlier.
        ItemViewHolder holder = (ItemViewHolder) viewTypeAt.createHolder(parent, createHolder(parent, viewType));
        viewTypeAt.initHolder(holder, parent);
        return holder;
    }

    public boolean isMailHeaderHolder(QaHolder holder) {
        return holder instanceof MailHeaderViewHolder;
    }

    public V getItem(int position) {
        return items.get(position);
    }

    @Override
    public Object getItemKey(int position) {
        // The key is the boxed stable id, so rows with equal generated ids share a key.
        return getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = getViewTypeForPosition(position);
        // Caches here because RecyclerView asks for the item view type before creating a holder
        // for it, which puts the entry in place for createItemViewHolder and inflateView.
        cacheViewType(position, viewType);
        return viewType;
    }

    @SuppressLint("InflateParams")
    private View inflateView(int viewHolderType) {
        // Inflated with no parent, so the layout's root layout parameters are not applied at this
        // point.
        return inflater.inflate(getViewTypeAt(viewHolderType).getLayoutRes(), null);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The generated id is narrowed with intValue() and then widened back to long.
        return getItem(position).getGeneratedId().intValue();
    }

    /**
     * Returns, in list order, the ids of items of the given type that also appear in ids; each
     * check is a linear search of ids.
     */
    public <R> List<String> getIdsOfType(Class<R> type, List<String> ids) {
        List<String> result = new ArrayList<String>();
        for (V item : items) {
            if (type.isAssignableFrom(item.getClass())) {
                if (ids.contains(item.getId().toString())) {
                    result.add(item.getId().toString());
                }
            }
        }
        return result;
    }

    /**
     * Same filter as getIdsOfType but returns the items cast to the requested type.
     */
    public <R> List<R> filterItemsOfType(Class<R> type, List<String> ids) {
        List<R> result = new ArrayList<>();
        for (V item : items) {
            if (type.isAssignableFrom(item.getClass())) {
                if (ids.contains(item.getId().toString())) {
                    result.add(type.cast(item));
                }
            }
        }
        return result;
    }

    public <R> R findItem(Class<R> type, String id) {
        // Returns the first match in list order, or null when no item of that type has the id.
        List<R> found = filterItemsOfType(type, Collections.singletonList(id));
        if (!found.isEmpty()) {
            return found.get(0);
        }
        return null;
    }

    public <R> List<R> getItemsOfType(Class<R> type) {
        List<R> result = new ArrayList<>(items.size());
        for (V item : items) {
            if (type.isAssignableFrom(item.getClass())) {
                result.add(type.cast(item));
            }
        }
        return result;
    }

    /**
     * Adds up the count the visitor returns for each selected item, so one selected item can count
     * as more than one.
     */
    public int countItems() {
        int sum = 0;
        final MailListItemCountVisitor visitor = new MailListItemCountVisitor();
        for (V item : getSelectedItems()) {
            sum += ((Integer) item.acceptVisitor(visitor));
        }
        return sum;
    }

    /**
     * Only the item list is reset; selectionState keeps its entries until pruneSelection or a
     * clear runs.
     */
    public void clearItems() {
        LOG.d("clear");
        items = null;
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public void onEditModeStateChanged(boolean active, boolean notify) {
        // Redraws only when the state actually flips and notify is set; the new value is stored in
        // every case.
        if (selectionActive ^ active) {
            if (notify) {
                notifyDataSetChanged();
            }
        }
        selectionActive = active;
    }

    protected boolean isSelectionMode() {
        return selectionActive;
    }

    public boolean isSelectionActive() {
        return selectionActive;
    }

    public boolean isMultiSelect() {
        return selectAllActive;
    }

    private void setSelectAllActive(boolean active) {
        selectAllActive = active;
    }

    public void setEditMode(boolean enabled) {
        editMode = enabled;
        // Every call reports select-all as off to the listener, including calls from
        // toggleSelectionMode right after selectAll.
        selectionListener.onSelectAllChanged(false);
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean startSelection(StateList selectionState) {
        // The select-all flag is set before restoring and stays set even when restoreSelection
        // returns false for an empty list.
        setSelectAllActive(true);
        return restoreSelection(selectionState);
    }

    public void toggleEditMode(boolean value) {
        setEditMode(value);
    }

    public List<String> getSelectedIds() {
        return selectionState.collect(true);
    }

    public Serializable getSelectionState() {
        return selectionState;
    }

    public boolean restoreSelection(StateList selectionState) {
        // Keeps the current state and returns false when there are no items to select.
        if (items == null || items.isEmpty()) {
            return false;
        } else {
            this.selectionState = selectionState;
            selectionActive = true;
            // Reports a change from 0 to the restored count, because the previous count is not
            // used.
            selectionListener.onItemSelectionChanged(0,
                    this.selectionState.mSelected,
                    OnMailItemSelectedListener.SelectionChangedReason.UNKNOWN,
                    true);
            return true;
        }
    }

    public void setMailMessages(List<V> items) {
        LOG.d("setMailMessages size = " + items.size() + ", current mMailItems size = " + this.items.size());
        // The given list object is stored as it is, and the selection is then trimmed to the ids
        // it holds.
        this.items = items;
        pruneSelection();
        notifyDataSetChanged();
    }

    private void pruneSelection() {
        HashSet<String> currentlyPresentItemIds = new HashSet<>();
        for (V item : items) {
            currentlyPresentItemIds.add(item.getId().toString());
        }
        // Only selected ids are checked; unselected entries for missing items stay in the map.
        // With 3 selected and one gone, the listener gets (3, 2).
        int selectionCountBefore = selectionState.mSelected;
        List<String> selected = selectionState.collect(true);
        for (String id : selected) {
            if (!currentlyPresentItemIds.contains(id)) {
                selectionState.remove(id);
            }
        }
        if (selectionCountBefore != selectionState.mSelected) {
            selectionListener.onItemSelectionChanged(selectionCountBefore, selectionState.mSelected, OnMailItemSelectedListener.SelectionChangedReason.UNKNOWN, true);
        }
    }

    public void toggleSelectAll() {
        if (isMultiSelect()) {
            deselectAll();
        } else {
            selectAll();
        }
    }

    public void toggleSelectionMode() {
        // Deselects only when both select-all and edit mode are active; deselectAll then also
        // turns edit mode off.
        if (isMultiSelect() && isEditMode()) {
            deselectAll();
        } else {
            selectAll();
            setEditMode(true);
        }
    }

    public void selectAll() {
        changeSelectAll(true);
    }

    public void deselectAll() {
        changeSelectAll(false);
        setEditMode(false);
    }

    private void changeSelectAll(boolean select) {
        // The count is taken before the change so the listener gets a before/after pair, for
        // example (2, 10) when all ten items get selected.
        int selectionCountBefore = selectionState.mSelected;
        setAllSelected(select);
        notifyDataSetChanged();
        selectionListener.onItemSelectionChanged(selectionCountBefore, selectionState.mSelected,
                OnMailItemSelectedListener.SelectionChangedReason.SELECT_UNSELECT_ALL, true);
    }

    public void setAllSelected(boolean select) {
        setSelectAllActive(select);
        // Selecting all marks each selectable item one by one, while deselecting clears the whole
        // map, including entries for ids no longer in the list.
        if (select) {
            for (V item : items) {
                if (isSelectable(item)) {
                    // notify is false, so no per-item redraw or listener report happens, but
                    // onSelectionChanged still runs for each item.
                    setItemSelected(item, select, false, OnMailItemSelectedListener.SelectionChangedReason.SELECT_UNSELECT_ALL);
                }
            }
        } else {
            selectionState.clear();
        }
    }

    public void setItemSelected(V item, boolean selected, boolean notify, OnMailItemSelectedListener.SelectionChangedReason reason) {
        selectItem(item, selected, notify, true, reason);
    }

    public void selectItem(V item, boolean selected, boolean notify, boolean invalidateList, OnMailItemSelectedListener.SelectionChangedReason reason) {
        // Ignores items not in the current list, using equals for the lookup.
        if (items.contains(item)) {
            final int selectionCountBefore = selectionState.mSelected;
            selectionState.select(item.getId().toString(), selected);
            int newCount = selectionState.mSelected;
            // Going from 1 selected to 0 while select-all is active turns the select-all flag off.
            if (selectionCountBefore != 0 && newCount == 0 && isMultiSelect()) { // empty selection cancels select all state
                setSelectAllActive(false);
            }
            if (notify) {
                // With invalidateList the whole list is redrawn and the listener gets true;
                // otherwise it gets false and no redraw happens here.
                if (invalidateList) {
                    notifyDataSetChanged();
                    selectionListener.onItemSelectionChanged(selectionCountBefore, newCount, reason, true);
                } else selectionListener.onItemSelectionChanged(selectionCountBefore, newCount, reason, false);
            }
            // Runs whether or not notify was set.
            onSelectionChanged(selectionCountBefore, newCount);
        }
    }

    /**
     * Default lets every item be selected; subclasses can exclude items from select-all.
     */
    protected boolean isSelectable(V item) {
        return true;
    }

    protected OnMailItemSelectedListener getSelectionListener() {
        return selectionListener;
    }

    @Override
    public int getSelectedCount() {
        return selectionState.mSelected;
    }

    public List<V> getSelectedItems() {
        List<V> result = new ArrayList<>();
        for (V item : items) {
            final String id = item.getId().toString();
            if (selectionState.isSelected(id)) {
                result.add(item);
            }
        }
        return result;
    }

    public void setActionsFactory(MailsActionsFactory actionsFactory) {
        this.actionsFactory = actionsFactory;
    }

    public MailsActionsFactory getActionsFactory() {
        return actionsFactory;
    }

    @Override
    public Context getContext() {
        return context;
    }

    protected abstract boolean isItemAccessible(V item);

    protected abstract Matcher<V> createHeaderMatcher(@NotNull HeaderInfo headerInfo);

    protected abstract T createHolder(final ViewGroup parent, int layoutId);

    protected abstract ItemViewType createPrimaryViewType(int viewType);

    protected abstract ItemViewType createSimpleViewType(int viewType);

    protected abstract ItemViewType createThreadViewType(int viewType);

    protected abstract ItemViewType createSnippetViewType(int viewType);

    protected abstract int getViewTypeForPosition(int position);

    public List<V> getItems() {
        return items;
    }

    public void onSelectionChanged(int countBefore, int countAfter) {
        // Redraws only when a header item is in the list and the count crosses zero, for example 0
        // to 1 or 1 to 0, but not 2 to 3.
        if (findHeaderPosition() > -1) {
            if (countBefore == 0 || countAfter == 0) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Linear scan that returns the first index the header matcher accepts, or -1.
     */
    private int findHeaderPosition() {
        for (int i = 0; i < items.size(); ++i) {
            if (headerMatcher.matches(items.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public final void setHeaderInfo(@Nullable HeaderInfo info) {
        // Null disables the header by going back to a matcher that never matches.
        if (info == null) {
            headerMatcher = new NothingMatcher<>();
        } else {
            headerMatcher = createHeaderMatcher(info);
        }
        notifyDataSetChanged();
    }

    protected Matcher<V> getHeaderMatcher() {
        return headerMatcher;
    }

    /**
     * Stores in wasEmpty whether the passed list is empty.
     */
    static class SetMailsEvaluator implements LogEvaluator<List<?>> {
        private boolean wasEmpty;

        @Override
        public String evaluate(List<?> newMails) {
            wasEmpty = newMails.isEmpty();
            return "";
        }
    }

    public interface Matcher<T> {
        boolean matches(T t);
    }

    protected static class NothingMatcher<T> implements Matcher<T> {
        @Override
        public boolean matches(T t) {
            return false;
        }
    }

    /**
     * Serializable selection store: a map from mail id to MailViewState plus a running count of
     * entries whose flag is true.
     */
    public static class StateList implements Serializable {
        private static final long serialVersionUID = 4266066081849642002L;
        /**
         * TreeMap, so collect returns ids in sorted string order rather than list order.
         */
        private final TreeMap<String, MailViewState> mStateMap;
        /**
         * Kept in step by select, remove and clear; the outer adapter reads it directly.
         */
        private int mSelected;

        public StateList() {
            mStateMap = new TreeMap<>();
        }

        /**
         * Возвращает список id сообщений отфильтрованных по состоянию selected
         *
         * @param selected "какое" состояние нужно отфильтровать
         * @return список id
         */
        public List<String> collect(boolean selected) {
            return collectBy(new Collector<String>() {
                @Override
                public String extract(Map.Entry<String, MailViewState> stringMailViewStateEntry) {
                    return keyIfMatches(stringMailViewStateEntry);
                }

                public String keyIfMatches(Map.Entry<String, MailViewState> entry) {
                    // Entries whose flag differs give null, which collectBy drops.
                    return entry.getValue().selected == selected ? entry.getKey() : null;
                }
            });
        }

        public int getSelectedCount() {
            return mSelected;
        }

        @SuppressWarnings("unchecked")
        private <T> List<T> collectBy(Collector<T> instance) {
            List<T> result = new ArrayList<>();
            for (Map.Entry<String, MailViewState> entry : mStateMap.entrySet()) {
                T id = instance.extract(entry);
                if (id != null) {
                    result.add(id);
                }
            }
            return result;
        }

        /**
         * Changes the count only when the flag flips, so calling select("a", true) twice leaves
         * mSelected at 1; unknown ids get a new entry even when value is false.
         */
        public void select(String mailId, boolean value) {
            MailViewState state = mStateMap.get(mailId);
            if (state == null) {
                state = new MailViewState();
            }
            if (state.selected != value) {
                mSelected += value ? 1 : -1;
            }
            state.selected = value;
            mStateMap.put(mailId, state);
        }

        public MailViewState get(String mailId) {
            return mStateMap.get(mailId);
        }

        public void clear() {
            mStateMap.clear();
            mSelected = 0;
        }

        public MailViewState remove(String id) {
            MailViewState prev = mStateMap.remove(id);
            if (prev != null) {
                // Lowers the count only if the removed entry was selected.
                mSelected += prev.selected ? -1 : 0;
            }
            return prev;
        }

        /**
         * Unknown ids count as not selected.
         */
        public boolean isSelected(String id) {
            MailViewState state = mStateMap.get(id);
            if (state == null) {
                return false;
            }
            return state.selected;
        }

        private interface Collector<T> {
            T extract(Map.Entry<String, MailViewState> entry);
        }
    }

    /**
     * Per-id flag saved together with StateList.
     */
    static class MailViewState implements Serializable {
        private static final long serialVersionUID = -5445174656769432568L;
        boolean selected;
    }

    public interface HeaderUnselectedListener {
    }
}
