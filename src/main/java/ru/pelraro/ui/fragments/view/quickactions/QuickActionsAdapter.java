/*
 * Turns each RecyclerView row into a swipeable QuickActionView that holds a subclass-supplied item
 * view plus a QuickActionLayout of action buttons. Swipe state lives in a map keyed by getItemKey.
 * An entry is created on first bind and restored on every later bind for that key. While attached,
 * an observer prunes entries whose keys have left the data set. Holders report open and close to
 * one shared listener, which dismisses the row it last recorded as open before recording the new
 * one. Action button views come from a shared pool, whose layout is taken from a row view whenever
 * the pool is empty.
 */
package ru.pelraro.ui.fragments.view.quickactions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "QuickActionsAdapter", logLevel = Level.V)
public abstract class QuickActionsAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> { 

    private static final Log log = Log.getLog(QuickActionsAdapter.class);
    /**
     * Swipe state per item key. Values are created lazily in getState, survive view recycling, and
     * are removed only by removeStaleStates.
     */
    private final Map<Object, State> states = new HashMap<Object, State>();
    /**
     * Single listener shared by every holder created here; it remembers the one holder it last saw
     * open.
     */
    private final QaHolderOnQaOpenListener openListener = new QaHolderOnQaOpenListener<QaHolder>();
    private final QuickActionsRecycler recycler;
    private final StatesCacheSyncObserver statesCacheObserver = new StatesCacheSyncObserver();
    private final Context context;

    public QuickActionsAdapter(Context context, QuickActionsRecycler recycler) {
        this.context = context;
        this.recycler = recycler;
    }

    protected QuickActionsAdapter(Context context) {
        // Default pool: ten button views are inflated each time setLayoutRes is called on it.
        this(context, new Recycler(context, 10));
    }

    public Context getContext() {
        return context;
    }

    public QuickActionsRecycler getRecycler() {
        return recycler;
    }

    public abstract View createItemView(ViewGroup parent, int viewType);

    public abstract ActionsAdapter createActionsAdapter(int position, QuickActionsRecycler recycler);

    /**
     * The returned holder must extend QaHolder, since onCreateViewHolder casts it to QaHolder and
     * to QuickActionView.QAViewListener.
     */
    public abstract T createViewHolder(QuickActionView createItemView, int viewType);

    /**
     * Keys are compared with equals and hashCode in the states map, so two positions returning
     * equal keys share one State.
     */
    public abstract Object getItemKey(int position);

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        QuickActionView qaView = (QuickActionView) LayoutInflater.from(context).inflate(R.layout.quick_action_viewgroup, parent, false);
        // The row's element layout becomes the pool layout only when the pool is empty. This also
        // prefills the pool, so later rows skip this step while views remain cached.
        if (!recycler.hasCachedViews()){
            recycler.setLayoutRes(qaView.getElementLayoutId());
        }
        // Order matters: the item view must be child 0, because QaHolder.content reads
        // getChildAt(0), and the action layout follows it.
        qaView.addView(createItemView(qaView, viewType));
        qaView.addView(new QuickActionLayout(context));
        // The holder is wired both ways: it forwards open and close to the shared listener, and
        // the row view calls back into the holder.
        T vh = createViewHolder(qaView, viewType);
        ((QaHolder) vh).setListener(openListener);
        ((QuickActionView)vh.itemView).setListener((QuickActionView.QAViewListener) vh);
        return vh;
    }

    public void setOpenListener(OnQaOpenListener<?> listener) {
        this.openListener.setListener(listener);
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        // restoreState runs only after the fresh actions adapter is installed on the row view.
        State state = getState(position);
        QuickActionView qaView = (QuickActionView) holder.itemView;
        qaView.setAdapter(createActionsAdapter(position, recycler));
        qaView.restoreState(state);
    }

    /**
     * Returns the stored State for the position's key. Otherwise it creates one with its own
     * scroller and gesture detector and stores it, so later binds of that key reuse it.
     */
    private State getState(int position) {
        Object key = getItemKey(position);
        State result = states.get(key);
        if (result == null) {
            result = new State(context);
            states.put(key, result);
        }
        return result;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Pruning is tied to attachment; while detached, data changes remove no states.
        super.registerAdapterDataObserver(statesCacheObserver);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.unregisterAdapterDataObserver(statesCacheObserver);
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Collects the keys of positions 0 to getItemCount()-1 and drops every map entry outside that
     * set. It loops over a copy of the key set, so removing from the map mid-loop does not throw
     * ConcurrentModificationException. For example, with items keyed a, b, c and states for a and
     * d, only d is removed.
     */
    private void removeStaleStates() {
        if (!states.isEmpty()) {
            HashSet<Object> existingIds = new HashSet<Object>();
            int inCount = getItemCount();
            for (int i = 0; i < inCount; i++) {
                existingIds.add(getItemKey(i));
            }

            for (Object id : new ArrayList<Object>(states.keySet())) {
                if (!existingIds.contains(id)) {
                    states.remove(id);
                }
            }
        }
    }

    @Override
    public void onViewRecycled(T holder) {
        super.onViewRecycled(holder);
        // Recycling any row closes whichever row is currently recorded as open, not only the
        // recycled one, and the listener then holds no holder.
        openListener.closeCurrent();
        openListener.holder = null;
    }

    public void closeOpenItem(){
        openListener.closeCurrent();
    }

    /**
     * Checks the open flag of every stored State, including items whose rows are off screen.
     */
    public boolean hasOpenItem(){
        for (State state : states.values()){
            if (state.isOpen()){
                return true;
            }
        }
        return false;
    }

    /**
     * Only full data changes and range removals prune the map; insertions, moves and item changes
     * leave it untouched.
     */
    private class StatesCacheSyncObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onChanged() {
            super.onChanged();
            removeStaleStates();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            removeStaleStates();
        }
    }

    private static class Recycler implements QuickActionsRecycler {

        private final List<View> cachedViews;
        private final int initialSize;
        private final Context context;
        private int layoutRes;

        public Recycler(Context context, int initialSize) {
            this.cachedViews = new ArrayList<View>(initialSize);
            this.initialSize = initialSize;
            this.context = context;
        }

        /**
         * Hands out cached views first in, first out, and inflates a new one when the cache is
         * empty.
         */
        @Override
        public View obtainView(){
            if (cachedViews.size() < 1){
                return createView();
            }
            return cachedViews.remove(0);
        }

        @Override
        public void recycle(View view){
            cachedViews.add(view);
        }

        @Override
        public void setLayoutRes(int layoutRes){
            // Each call appends initialSize freshly inflated views, so calling it while views are
            // still cached grows the pool.
            this.layoutRes = layoutRes;
            prefill(initialSize);
        }

        private void prefill(int size){
            for (int i = 0; i < size; i++){
                cachedViews.add(createView());
            }
        }

        private View createView(){
            // Inflated with a null parent, so the root's layout_ attributes in layoutRes are not
            // applied here.
            return LayoutInflater.from(context).inflate(layoutRes, null, false);
        }

        @Override
        public boolean hasCachedViews(){
            return cachedViews.size() > 0;
        }

    }

    public static class QaHolder extends RecyclerView.ViewHolder implements QuickActionView.QAViewListener{

        public final View content;
        OnQaOpenListener<QaHolder> listener;

        public QaHolder(ViewGroup itemView) {
            super(itemView);
            // Child 0 is the item view added first in onCreateViewHolder.
            this.content = itemView.getChildAt(0);
        }

        @Override
        public void onOpened(){
            if (listener != null){
                listener.onOpenChanged(true, this);
            }
        }

        @Override
        public void onClosed(){
            if (listener != null){
                listener.onOpenChanged(false, this);
            }
        }

        public void setListener(OnQaOpenListener<QaHolder> listener) {
            this.listener = listener;
        }

        protected Context getContext(){
            return content.getContext();
        }
    }

    public static class QaHolderOnQaOpenListener<T extends QaHolder> implements OnQaOpenListener<T> {

        private QaHolder holder;
        private OnQaOpenListener<T> listener;

        public void setListener(OnQaOpenListener<T> listener) {
            this.listener = listener;
        }

        @Override
        public void onOpenChanged(boolean open, T holder) {
            if (open) {
                closeCurrent();
                this.holder = holder;
            }

            if (listener != null) {
                ((OnQaOpenListener) listener).onOpenChanged(open, this.holder);
            }

            if (!open && holder == this.holder) {
                this.holder = null;
            }
        }

        /**
         * Dismisses the recorded row through its QuickActionView and clears the record; does
         * nothing when none is recorded.
         */
        private void closeCurrent() {
            if (holder != null) {
                ((QuickActionView) holder.itemView).dismiss();
                holder = null;
            }
        }
    }

    public interface OnQaOpenListener<T> {
        void onOpenChanged(boolean opened, T currentHolder);
    }

    public interface QuickActionsRecycler {

        View obtainView();

        void setLayoutRes(int layoutRes);

        void recycle(View view);

        boolean hasCachedViews();

    }

    /**
     * Pairs an icon resource with a click listener; ActionsAdapterImpl reads both fields directly.
     */
    public static class ActionHolder {

        private int iconRes;
        private View.OnClickListener clickListener;

        public ActionHolder(int iconRes, View.OnClickListener clickListener) {
            this.iconRes = iconRes;
            this.clickListener = clickListener;
        }

    }

    public static class ActionsAdapterImpl implements ActionsAdapter {

        private final List<ActionHolder> actions;
        private final QuickActionsRecycler recycler;

        public ActionsAdapterImpl(List<ActionHolder> actions, QuickActionsRecycler recycler) {
            this.actions = actions;
            this.recycler = recycler;
        }

        @Override
        public QuickActionsRecycler getRecycler(){
            return recycler;
        }

        @Override
        public int getCount(){
            return actions.size();
        }

        @Override
        public void bind(View v, int position) {
            ImageButton ivIcon = (ImageButton)v;
            ivIcon.setImageResource(actions.get(position).iconRes);
            ivIcon.setTag(actions.get(position).clickListener);
            ivIcon.setId(actions.get(position).iconRes);
        }
    }

}
