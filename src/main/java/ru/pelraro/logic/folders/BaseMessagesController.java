/*
 * Base controller that connects a swipe-to-refresh mail list on a RecyclerView to a loading event
 * for one folder. The constructor finds the RecyclerView inside the SwipeRefreshLayout, attaches
 * the mails decoration and listens for its redraws. startListening creates the items event through
 * the subclass; endless-loading callbacks and refresh reach that event only until stopListening
 * detaches it. Subclasses supply the event, adapters, receiver and header mapping, while
 * MetaThreadActions turns quick actions on a meta thread into edit-mode calls and analytics
 * events.
 */
package ru.pelraro.logic.folders;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.AccessibilityErrorDelegate;
import ru.pelraro.logic.content.AccessibilityErrorDelegateProvider;
import ru.pelraro.logic.content.Detachable;
import ru.pelraro.logic.content.MailItemListState;
import ru.pelraro.logic.content.MailListItem;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.event.MailItemsEvent;
import ru.pelraro.logic.event.MailItemsEventReceiver;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.EndlessAdapterLoader;
import ru.pelraro.ui.fragments.adapter.EndlessRegularAdapter;
import ru.pelraro.ui.fragments.adapter.metathreads.MetaThreadActionListener;
import ru.pelraro.ui.fragments.adapter.metathreads.MetaThreadsAdapter;
import ru.pelraro.ui.fragments.mailbox.EditModeController;
import ru.pelraro.ui.fragments.mailbox.HeadersAccessorFragment;
import ru.pelraro.ui.fragments.mailbox.MailsDecoration;
import ru.pelraro.ui.fragments.mailbox.SnackbarHolder;

/**
 * T is the list item type, V the data shape delivered to the refresh callback, and ID the folder
 * key passed into createItemsEvent.
 */
public abstract class BaseMessagesController<T extends MailListItem<?>, V, ID extends Serializable> implements AccessibilityErrorDelegateProvider, EndlessAdapterLoader.AdapterListener, MailsDecoration.AnimatorUpdateListener {
    private final RecyclerView recyclerView;
    private final HeadersAccessorFragment headersFragment;
    private final SwipeRefreshLayout swipeRefreshLayout;
    private final OnRefreshControllerCallback<V> refreshCallback;
    private final MailsDecoration mailsDecoration;
    private final EditModeController editModeController;
    private final Context context;
    private final SnackbarHolder snackbarHolder;
    private final ID folderId;
    @Nullable
    private MailItemsEvent<T, ID, ?> itemsEvent;
    /**
     * Built in the constructor with its own MetaThreadActions instance, so its show and hide
     * tracking is separate from any other MetaThreadActions a subclass creates.
     */
    private MetaThreadsAdapter metaThreadsAdapter;

    BaseMessagesController(HeadersAccessorFragment fragmentWithHeaders, SwipeRefreshLayout swipeRefreshLayout, OnRefreshControllerCallback<V> refreshCallback,
                           MailsDecoration mailsDecoration, EditModeController editModeController, ID folderId,
                           @Nullable SnackbarHolder snackBarHolder, Context context) {
        headersFragment = fragmentWithHeaders;
        this.editModeController = editModeController;
        this.context = context;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.refreshCallback = refreshCallback;
        this.mailsDecoration = mailsDecoration;
        // Registers this controller so that decoration changes trigger onDecorationUpdate, which
        // redraws the list.
        this.mailsDecoration.setUpdateListener(this);
        // Must come after swipeRefreshLayout and mailsDecoration are assigned, because
        // createRecyclerView reads both. It runs inside this constructor, before a subclass's
        // field initializers, so an override must not rely on subclass fields.
        recyclerView = createRecyclerView();
        this.snackbarHolder = snackBarHolder;
        metaThreadsAdapter = new MetaThreadsAdapter(context, new MetaThreadActions());
        this.folderId = folderId;
    }

    public abstract MailItemsEventReceiver<V> getItemsEventReceiver();

    protected abstract MailItemsEvent<T, ID, ?> createItemsEvent(HeadersAccessorFragment fragmentWithHeaders, ID folderId);

    public abstract HeaderInfo getHeaderInfo(T t);

    @NotNull
    public abstract BaseMailMessagesAdapter<T, ?> getAdapter();

    @NotNull
    public abstract EndlessRegularAdapter<? extends BaseMailMessagesAdapter<T, ?>> getEndlessAdapter();

    public abstract String getClickEventName();

    /**
     * Adds the mails decoration exactly once here; release removes it again.
     */
    protected RecyclerView createRecyclerView() {
        RecyclerView view = findRecyclerView();
        view.addItemDecoration(mailsDecoration);
        return view;
    }

    /**
     * The child-count check only rejects an empty layout; the RecyclerView itself is looked up by
     * id anywhere inside the layout, not taken as the first child.
     */
    private RecyclerView findRecyclerView() {
        if (swipeRefreshLayout.getChildCount() > 0) {
            return swipeRefreshLayout.findViewById(com.my.mail.R.id.recycler_view);
        } else {
            throw new IllegalStateException("SwipeRefreshView must contains RecyclerView as first child");
        }
    }

    @NotNull
    public MetaThreadsAdapter getMetaThreadsAdapter() {
        return metaThreadsAdapter;
    }

    public MailsDecoration getMailsDecoration() {
        return mailsDecoration;
    }

    /**
     * Subclasses that add more decorations or receivers override this and call it first.
     */
    public void release() {
        recyclerView.removeItemDecoration(mailsDecoration);
        mailsDecoration.release();
    }

    /**
     * Each call asks the subclass for a new event, so pair every call with stopListening, which
     * detaches only the event currently held.
     */
    public void startListening() {
        itemsEvent = createItemsEvent(headersFragment, folderId);
    }

    public void stopListening() {
        // The cast requires the event from createItemsEvent to implement Detachable; clearing the
        // field afterwards turns later loading callbacks into no-ops.
        if (itemsEvent != null) {
            headersFragment.getAccessorComponent()
                    .detach((Detachable) itemsEvent);
            itemsEvent = null;
        }
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public Context getContext() {
        return context;
    }

    @Nullable
    @Override
    public AccessibilityErrorDelegate getErrorDelegate() {
        // Returns the activity's delegate only when the context is a BaseMailActivity; any other
        // context, such as an application context, gives null.
        Context context = getContext();
        return (context instanceof BaseMailActivity) ? ((BaseMailActivity) context).getAccessibilityErrorDelegate() : null;
    }

    public OnRefreshControllerCallback<V> getRefreshCallback() {
        return refreshCallback;
    }

    public CommonDataManager getCommonDataManager() {
        // Looked up from the context on every call rather than kept in a field.
        return CommonDataManager.getInstance(context);
    }

    public String intToString(int i) {
        return String.valueOf(i);
    }

    public void startRefreshing() {
        // Changes the spinner only when its state differs, so repeated calls leave an already
        // running or already stopped spinner as it is.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    public void stopRefreshing() {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Nullable
    public SnackbarHolder getSnackbarHolder() {
        return snackbarHolder;
    }

    @Override
    public void onDecorationUpdate() {
        // invalidateItemDecorations makes the RecyclerView recompute item offsets and lay out
        // again, and invalidate forces a redraw so the changed decoration drawing shows.
        recyclerView.invalidateItemDecorations();
        recyclerView.invalidate();
    }

    public EditModeController getEditModeController() {
        return editModeController;
    }

    @Override
    public void onLoadingStarted() {
        // Requests the next page starting after the items already in the adapter; with 40 items
        // loaded this calls loadMore(40).
        if (itemsEvent != null) {
            int offset = getAdapter().getItemCount();
            itemsEvent.loadMore(offset);
        }
    }

    @Override
    public void onLoadingFinished() {
        // When the endless loader reports completion this sends loadMore(0) to the event; like
        // onLoadingStarted it does nothing while no event is held.
        if (itemsEvent != null) {
            itemsEvent.loadMore(0);
        }
    }

    public void refresh() {
        if (itemsEvent != null) {
            itemsEvent.refresh();
        }
    }

    @Analytics
    private void logMetaThreadClick() {
        Context _context = getContext();
        final LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
        if (!(_context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(_context).logEvent("MetaThread_Click_Action", parameters);
        }
    }

    @Analytics
    private void logHideAction() {
        Context _context = getContext();
        final Map<String, String> parameters = new LinkedHashMap<>();
        String action = "HideNoAction";
        parameters.put("action", String.valueOf(action));
        if (!(_context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(_context).logEvent("MetaThread_Quick_Action", parameters);
        }
    }

    @Analytics
    private void logMarkAction() {
        Context _context = getContext();
        final Map<String, String> parameters = new LinkedHashMap<>();
        String action = "Mark";
        parameters.put("action", String.valueOf(action));
        if (!(_context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(_context).logEvent("MetaThread_Quick_Action", parameters);
        }
    }

    @Analytics
    private void logDeleteAction() {
        Context _context = getContext();
        final Map<String, String> parameters = new LinkedHashMap<>();
        String action = "Delete";
        parameters.put("action", String.valueOf(action));
        if (!(_context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(_context).logEvent("MetaThread_Quick_Action", parameters);
        }
    }

    /**
     * Receives list results for the controller; R matches the controller's V type.
     */
    public interface OnRefreshControllerCallback<R> {

        void onDataLoaded(R r);

        void onLastUpdate(long lastUpdateTime);

        void onStateChanged(MailItemListState state);
    }

    /**
     * Tracks one show-then-hide cycle of a meta thread with two flags: onShow sets showPerformed,
     * delete or mark sets actionPerformed, and onHide clears both. For example, onShow then onHide
     * logs HideNoAction, while onShow, onDelete, onHide does not. Opening the folder leaves
     * actionPerformed unset.
     */
    public class MetaThreadActions implements MetaThreadActionListener {

        private boolean actionPerformed = false;
        private boolean showPerformed = false;

        @Analytics
        @Override
        public void onShow(@NonNull MetaThread metaThread) {
            showPerformed = true;
            Context _context = getContext();
            final Map<String, String> parameters = new LinkedHashMap<>();
            String action = "Show";
            parameters.put("action", String.valueOf(action));
            if (!(_context instanceof DummyContext)) {
                AnalyticsLogger.getEventLogger(_context).logEvent("MetaThread_Quick_Action", parameters);
            }
        }

        @Override
        public void onDelete(@NonNull MetaThread metaThread) {
            // Moves just this one meta thread to trash through the edit-mode controller, then logs
            // and marks the cycle as acted upon.
            getEditModeController().moveToTrash(Collections.singletonList(metaThread));
            logDeleteAction();
            actionPerformed = true;
        }

        @Override
        public void onMarkRead(@NonNull MetaThread metaThread) {
            // Applies MarkOperation.UNREAD_UNSET to this single meta thread through the edit-mode
            // controller.
            getEditModeController().markItems(MarkOperation.UNREAD_UNSET, Collections.singletonList(metaThread));
            logMarkAction();
            actionPerformed = true;
        }

        @Override
        public void onOpenFolder(@NonNull MetaThread metaThread) {
            CommonDataManager dataManager = getCommonDataManager();
            // The activity is started from the application context, which is why
            // FLAG_ACTIVITY_NEW_TASK is set; Android requires it when starting an activity from a
            // non-activity context. The action comes from a string resource and the extra carries
            // the meta thread's folder id.
            Context contextToSendIntent = dataManager.getApplication();
            contextToSendIntent.startActivity(new Intent(contextToSendIntent.getString(com.my.mail.R.string.action_open_meta_thread_folder))
                    .putExtra("extra_meta_thread_folder", metaThread.getFolderId())
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            logMetaThreadClick();
        }

        @Override
        public void onHide(@NonNull MetaThread metaThread) {
            // Hide is logged only when the meta thread was shown and no delete or mark happened
            // since; resetting both flags starts a fresh cycle for the next show.
            if (!actionPerformed && showPerformed) {
                logHideAction();
            }
            actionPerformed = false;
            showPerformed = false;
        }
    }
}
