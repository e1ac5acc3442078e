/*
 * Shows the messages of one mail thread, starting from a ThreadModel stored in the fragment
 * arguments under "thread_model". A ThreadMessagesController supplies the list adapter and a
 * header adapter. The header's overflow, unread and flag clicks come back to this fragment, which
 * turns them into mark, move, spam, delete and archive calls on editModeController, each for the
 * whole thread. Thread and count results arrive through onThreadLoaded and onCountLoaded. The
 * hosting activity is finished when the count reaches zero, or when a thread action returns
 * RESULT_OK. Quick actions on single messages run the base behaviour first and then log a
 * "MessageList_Quick_Action" analytics event, and each resume posts an event that clears push
 * notifications for this thread.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.ThreadModel;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.EmptyCallHandler;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailItemsHolder;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.event.LoadRepresentationEvent;
import ru.pelraro.logic.folders.BaseMessagesController;
import ru.pelraro.logic.folders.ThreadMessagesController;
import ru.pelraro.ui.NavigationIconSetter;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.dialogs.EntityAction;
import ru.pelraro.ui.fragments.ActionMenuInflater;
import ru.pelraro.ui.fragments.adapter.MailItemsAdapter;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.ThreadMessagesHeaderAdapter;
import ru.pelraro.ui.fragments.view.ActionMenuFactory;
import ru.pelraro.ui.fragments.view.ThreadActionListener;
import ru.pelraro.ui.fragments.view.ThreadHeaderPopupWindow;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionsAdapter;
import ru.pelraro.ui.fragments.view.toolbar.base.CustomToolbarResolver;
import ru.pelraro.ui.fragments.view.toolbar.base.MenuActionIcons;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManager;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManagerResolver;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.ClearNotificationParams;
import ru.pelraro.utils.CastUtils;
import ru.pelraro.utils.Locator;

/**
 * Fields set in onCreate, onViewCreated and createController are null before those run, so the
 * public getters and action callbacks depend on that order.
 */
@LogConfig(logTag = "ThreadMessagesFragment", logLevel = Level.V)
public class ThreadMessagesFragment extends BaseAdvertisingWithSnackBarFragment implements LoadRepresentationEvent.Receiver,
        ThreadActionListener {

    private static final Log LOG = Log.getLog(ThreadMessagesFragment.class);

    /**
     * Built in onCreate; every whole-thread action passes the current thread id to it as a
     * one-element array.
     */
    private EditModeThreadsController editModeController;
    private ToolbarManager toolbarManager;
    private ActionMenu actionMenu;
    /**
     * Wraps this fragment for header clicks: the flag click goes through it, while the unread
     * click calls toggleUnread directly.
     */
    private ThreadActionListener actionListener;
    /**
     * Assigned only in createThreadController; getThreadId, getFolderId and the toggles read the
     * thread from here rather than from the arguments.
     */
    private ThreadMessagesHeaderAdapter headerAdapter;

    private final View.OnClickListener unreadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleUnread();
        }
    };

    private final View.OnClickListener flagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            actionListener.onToggleFlagAction();
        }
    };

    private View.OnClickListener headerPopupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showHeaderPopup(v);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editModeController = new EditModeThreadHeaderController(this);
        // The header listener and the toolbar listener built in setupActionMenu both delegate back
        // to this fragment.
        actionListener = AnalyticsThreadActionListener.createForHeader(getContext(), this);
        // The thread id comes from the arguments, so newInstance must have been used to create the
        // fragment.
        getDataManager().prefetchThread(getThreadModel().getMailThreadId());
    }

    @Override
    public void onResume() {
        super.onResume();
        // appendClearPushParams in ResetPushNotificationsEvent adds this thread's id, which limits
        // the clearing to this thread.
        getAccessorComponent().postEvent(new ResetPushNotificationsEvent(this));

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected String getFolderStatisticName() {
        return MailBoxFolder.getStatisticName(getThreadModel().getFolderId());
    }

    /**
     * onThreadLoaded later overwrites the same argument key, so a recreated fragment starts from
     * the latest model it received.
     */
    public static ThreadMessagesFragment newInstance(ThreadModel threadModel){
        Bundle args = new Bundle();
        args.putParcelable("thread_model", threadModel);

        ThreadMessagesFragment fragment = new ThreadMessagesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @NonNull
    public TransitionDetachableFactory createTransitionFactory() {
        return new TransitionDetachableFactory.ThreadMessagesFactory<>();
    }

    @Override
    protected int getLayoutResId() {
        return com.my.mail.R.layout.thread_messages_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

            // Toolbar setup runs before super.onViewCreated; CastUtils.cast requires the activity
            // to implement both ToolbarManagerResolver and CustomToolbarResolver.
            toolbarManager = CastUtils.cast(getActivity(), ToolbarManagerResolver.class).getToolbarManager();
            toolbarManager.applyStyle();
            CustomToolbarResolver resolver = CastUtils.cast(getActivity(), CustomToolbarResolver.class);
            toolbarManager.applyEndMargin(resolver.getCustomToolbar().getTitleView());
            toolbarManager.applyTopPadding();
        super.onViewCreated(view, savedInstanceState);
        // Called only for its effect on the controller; the returned value is discarded.
        getController();
        bindRefreshListener();
        // The title is "" on first creation; after recreation it is the text that
        // onSaveInstanceState stored under "ab_title".
        String title = getTitleArgument(savedInstanceState);
        setActionBarTitle(title);
        setHasOptionsMenu(true);
            // Ads are requested once the view exists.
            loadAds();
            registerEventListener();
            getRecyclerView().setTag(com.my.mail.R.id.threads_recycler_tag_key, true);
            // actionMenu is read by onCreateOptionsMenu and onOptionsItemSelected, which call it
            // without a null check.
            setupActionMenu();
    }

    @Override
    protected void invalidateMenu() {
        // The back icon comes from the toolbar configuration and is set only when the activity
        // implements NavigationIconSetter.
        if(getActivity() instanceof NavigationIconSetter) {
            final int backButtonIconId = toolbarManager.getConfiguration().getBackIcon();
            ((NavigationIconSetter)getActivity()).setNavigationIcon(AppCompatResources.getDrawable(getActivity(), backButtonIconId));
        }
        super.invalidateMenu();
    }

    @Override
    protected boolean isFolderSupported() {
        return false;
    }



    private void setupActionMenu() {
        Context context = getContext();
        Configuration configuration = ConfigurationRepository.getInstance(context).getConfiguration();
        // The two-pane flag and the configuration are passed so that the factory can pick the
        // toolbar actions for this layout.
        boolean isTwoPane = SlideStackActivity.hasTwoPanes(getResources());
        ThreadActionListener listener = AnalyticsThreadActionListener.createForToolbar(context, this);
        actionMenu = new ActionMenuFactory().createThreadToolbarMenu(getDataManager(), listener, configuration, isTwoPane);
    }

    private void registerEventListener() {
        Context context = getContext();
        // Registers this fragment as the receiver of the thread's representation, keyed by the
        // folder id and the thread id taken from the arguments.
        Locator.from(context).locate(EventFactory.class)
                .loadRepresentationEvent(this, getThreadModel().getFolderId(), getThreadModel().getMailThreadId());
    }



    private String getTitleArgument(Bundle savedInstanceState) {
        // A null bundle means first creation, so the title starts empty.
        return (savedInstanceState == null) ? "" : savedInstanceState.getString("ab_title");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Assumes an AppCompatActivity whose support action bar has a non-null title.
        outState.putString("ab_title", ((AppCompatActivity) getActivity()).getSupportActionBar().getTitle().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected BaseMessagesController<?, ?, ?> createController() {
        BaseMessagesController<?, ?, ?> controller = createThreadController();
        // Wires item actions, external clicks when the adapter is a MailItemsAdapter, and banner
        // handling onto the new controller before it is returned.
        controller.getAdapter().setActionsFactory(getActionsFactory());
        if (controller.getAdapter() instanceof MailItemsAdapter) {
            ((MailItemsAdapter) controller.getAdapter()).setExternalItemClickListener(this);
        }
        // The cast requires this fragment, through its base classes, to implement
        // BannerActionsFactory.
        getAdapterEventsService().setBannerActionsFactory((BannerActionsFactory) this);
        getAdapterEventsService().setBannersClickListener(new BannersClickListener());
        return controller;
    }

    private BaseMessagesController<?, ?, ?> createThreadController() {
        BaseMessagesController<?, ?, ?> controller = new ThreadMessagesController(this, getSwipeRefreshLayout(),
                new ControllerCallback(), this, new EditModeMailsInThreadController(this), getThreadModel(), this);
        // The cast holds because the controller was constructed as a ThreadMessagesController on
        // the line above.
        headerAdapter = ((ThreadMessagesController) controller).getHeaderAdapter();
        headerAdapter.setOverflowClickListener(headerPopupClickListener);
        headerAdapter.setUnreadClickListener(unreadClickListener);
        headerAdapter.setFlagClickListener(flagClickListener);
        return controller;
    }

    private ThreadModel getThreadModel() {
        // Read fresh on every call, so it reflects any model stored by onThreadLoaded.
        return getArguments().getParcelable("thread_model");
    }

    public void registerDataObserver(RecyclerView.AdapterDataObserver observer) {
        getController().getAdapter().registerAdapterDataObserver(observer);
    }

    public void unregisterDataObserver(RecyclerView.AdapterDataObserver observer) {
        getController().getAdapter().unregisterAdapterDataObserver(observer);
    }

    public String getThreadId() {
        return headerAdapter.getThread().getMailThreadId();
    }

    public long getFolderId() {
        return headerAdapter.getThread().getFolderId();
    }

    @Override
    public String buildTitle(int totalCount, int selectedCount) {
        // The title is just the selected count; for example, 3 selected messages give the title
        // "3". The total count is not used.
        return String.valueOf(selectedCount);
    }

    @Override
    protected AdLocation getAdLocation() {
        return AdLocation.forThread(getFolderId());
    }

    public List<MailMessage> getMessages() {
        // Returns a new empty list when there is no view; otherwise it returns the adapter's items
        // through an unchecked cast.
        return (getView() == null) ? new ArrayList<MailMessage>() : (List<MailMessage>) getController().getAdapter().getItems();
    }

    private class ControllerCallback extends AbstractControllerCallback {
        @Override
        public void onDataLoaded(Object data) {
            // Loaded data is cast to MailItemsHolder and pushed into the adapter. restoreEditState
            // then runs after the list has been replaced, so edit mode is reapplied to the new
            // items.
            onMailsLoaded((MailItemsHolder) data);
        }

        public void onMailsLoaded(MailItemsHolder<MailMessage> messages) {
            ((BaseMailMessagesAdapter) getAdapter()).setMailMessages(messages.getItems());
            restoreEditState();
        }
    }

    public void handleUndoIntent(Intent intent) {
        // Does nothing unless the intent carries "extra_undo". Otherwise it opens
        // SlideStackActivity with CLEAR_TOP and NO_ANIMATION, passing the undo value on, and
        // removes the extra so that a second call does not relaunch.
        if (intent.hasExtra("extra_undo")) {
            Intent newIntent = new Intent(getActivity(), SlideStackActivity.class);
            newIntent.putExtra("extra_undo", intent.getStringExtra("extra_undo"));
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(newIntent);
            intent.removeExtra("extra_undo");
        }
    }

    @Override
    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        // The thread has left this view after a successful spam, move, remove or archive of the
        // THREAD entity, so the activity is finished and any undo extra is forwarded.
        if (resultCode == Activity.RESULT_OK && isThreadAction(requestCode)) {
            getActivity().finish();
            handleUndoIntent(data);
        }
        // After any mail-level action, the messages are recounted asynchronously; the event
        // finishes the activity if none remain.
        if (isMailAction(requestCode)) {
            getAccessorComponent().postEvent(new GetThreadMessagesCountInOrdinaryFoldersEvent(this, data));
        }
        super.onRequestResult(requestCode, resultCode, data);
    }

    @Override
    protected void onFolderLoaded(MailBoxFolder folder) {
        // Clears the action bar title whenever a folder load completes.
        setActionBarTitle("");
    }

    @Override
    protected ToolbarManager getToolbarManager() {
        return toolbarManager;
    }

    @Override
    protected void onEditModeEnabled(@Nullable EnablingEditModeReason reason, boolean force) {
        super.onEditModeEnabled(reason, force);
        // Called before touching headerAdapter; the header is disabled while edit mode is on and
        // enabled again when it ends.
        getController();
        headerAdapter.setEnabled(false);
    }

    @Override
    protected void onEditModeDisabled(@Nullable DisablingEditModeReason reason, boolean force) {
        super.onEditModeDisabled(reason, force);
        getController();
        headerAdapter.setEnabled(true);
    }

    public static boolean isThreadAction(RequestCode request) {
        // For example, SPAM on the THREAD entity gives true, SPAM on the MAIL entity gives false,
        // and any action outside the four listed gives false.
        EntityAction action = EntityAction.from(request);
        boolean isMovedThread = action == EntityAction.SPAM || action == EntityAction.MOVE
                || action == EntityAction.REMOVE || action == EntityAction.ARCHIVE;
        return isMovedThread
                && EntityAction.getEntity(request) == EntityAction.Entity.THREAD;
    }

    public static boolean isMailAction(RequestCode request) {
        // READ_MAIL counts as a mail action whatever entity EntityAction derives from it.
        return EntityAction.getEntity(request) == EntityAction.Entity.MAIL
                || request == RequestCode.READ_MAIL;
    }

    private void finishIfEmpty(int count) {
        FragmentActivity activity = getActivity();
        // Finishes only when the fragment is attached, resumed and the count is exactly zero; any
        // positive count keeps the screen open.
        if (activity != null && isResumed() && count == 0) {
            activity.finish();
        }
    }

    @Override
    public void onMoveAction() {
        // Opens the folder picker with the thread's current folder id, so that folder can be
        // treated as the source.
        editModeController.showFolderSelectDialog(getFolderId(), new String[]{getThreadId()});
    }

    @Override
    public void onSpamAction() {
        editModeController.markSpam(getThreadId());
    }

    @Override
    public void onDeleteAction() {
        // The empty list stands for no individual mails, and the one-element array holds the
        // thread to delete.
        editModeController.deleteSelected(Collections.emptyList(), new String[]{getThreadId()});
    }

    @Override
    public void onArchiveAction() {
        editModeController.archive(getThreadId());
    }

    public void toggleUnread() {
        // An unread thread is marked read with UNREAD_UNSET; otherwise it is marked unread with
        // UNREAD_SET.
        if (headerAdapter.getThread().isUnread()) {
            setRead();
        } else {
            setUnread();
        }
    }

    @Override
    public void onToggleFlagAction() {
        // A flagged thread gets FLAG_UNSET; otherwise it gets FLAG_SET.
        if (headerAdapter.getThread().isFlagged()) {
            unsetFlagged();
        } else {
            setFlagged();
        }
    }

    private void setUnread() {
        editModeController.markMessages(MarkOperation.UNREAD_SET, new String[]{getThreadId()});
    }

    private void setRead() {
        editModeController.markMessages(MarkOperation.UNREAD_UNSET, new String[]{getThreadId()});
    }

    private void unsetFlagged() {
        editModeController.markMessages(MarkOperation.FLAG_UNSET, new String[]{getThreadId()});
    }

    public void setFlagged() {
        editModeController.markMessages(MarkOperation.FLAG_SET, new String[]{getThreadId()});
    }

    public void showHeaderPopup(View view) {
        ThreadHeaderPopupWindow popup = new ThreadHeaderPopupWindow(getActivity(), actionListener);
        // The popup is dropped below the anchor with no horizontal shift and a vertical offset
        // taken from a dimension resource.
        int y = getResources().getDimensionPixelSize(com.my.mail.R.dimen.thread_header_popup_y_offset);
        popup.showAsDropDown(view, 0, y);
    }

    @Override
    @Analytics
    protected void performMarkAction(@Analytics.Param MarkOperation type, String mailId) {
        // The base action runs before logging. LinkedHashMap keeps the keys in insertion order:
        // Thread, metathread, then Action.
        super.performMarkAction(type, mailId);
        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("Thread", String.valueOf(isThreadsEnabled()));
        params.put("metathread", String.valueOf(isMetaThreadFolder()));
        params.put("Action", String.valueOf(type.getNameForLogger()));
        // No analytics event is logged when the activity is a DummyContext; the cast to Object
        // lets the instanceof check compile against FragmentActivity.
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getInstance(activity).logEvent("MessageList_Quick_Action", params);
        }
    }

    @Override
    @Analytics
    protected void moveMail(String mailId) {
        super.moveMail(mailId);
        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        // This and the following quick-action overrides share one event name and differ only in
        // the Action value, here "Move".
        params.put("Action", String.valueOf("Move"));
        params.put("Thread", String.valueOf(isThreadsEnabled()));
        params.put("metathread", String.valueOf(isMetaThreadFolder()));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getInstance(activity).logEvent("MessageList_Quick_Action", params);
        }
    }

    @Override
    @Analytics
    protected void moveToTrash(String mailId) {
        super.moveToTrash(mailId);

        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        // "MoveToBin" distinguishes a move to trash from the permanent "Delete" logged by
        // deleteForever.
        params.put("Action", String.valueOf("MoveToBin"));
        params.put("Thread", String.valueOf(isThreadsEnabled()));
        params.put("metathread", String.valueOf(isMetaThreadFolder()));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getInstance(activity).logEvent("MessageList_Quick_Action", params);
        }
    }

    @Override
    @Analytics
    protected void deleteForever(String mailId) {
        super.deleteForever(mailId);

        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Delete"));
        params.put("Thread", String.valueOf(isThreadsEnabled()));
        params.put("metathread", String.valueOf(isMetaThreadFolder()));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getInstance(activity).logEvent("MessageList_Quick_Action", params);
        }
    }

    @Override
    @Analytics
    protected void markNotSpam(String mailId) {
        super.markNotSpam(mailId);

        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        // The spam pair logs "MarkNoSpam" here and "MarkSpam" in markSpam.
        params.put("Action", String.valueOf("MarkNoSpam"));
        params.put("Thread", String.valueOf(isThreadsEnabled()));
        params.put("metathread", String.valueOf(isMetaThreadFolder()));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getInstance(activity).logEvent("MessageList_Quick_Action", params);
        }
    }

    @Override
    @Analytics
    protected void markSpam(String mailId) {
        super.markSpam(mailId);

        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("MarkSpam"));
        params.put("Thread", String.valueOf(isThreadsEnabled()));
        params.put("metathread", String.valueOf(isMetaThreadFolder()));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getInstance(activity).logEvent("MessageList_Quick_Action", params);
        }
    }

    @Override
    public void onQuickActionsShown(QuickActionsAdapter.QaHolder holder) {
        super.onQuickActionsShown(holder);
        // A "Show" event is logged only for the mail header holder; other quick-action rows are
        // shown without logging.
        if (getAdapter().isMailHeaderHolder(holder)) {
            logShowAction();
        }
    }

    @Analytics
    private void logShowAction() {
        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Show"));
        params.put("Thread", String.valueOf(isThreadsEnabled()));
        params.put("metathread", String.valueOf(isMetaThreadFolder()));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getInstance(activity).logEvent("MessageList_Quick_Action", params);
        }
    }

    @Override
    public void onThreadLoaded(ThreadModel thread) {
        // Storing the model in the arguments keeps getThreadModel in sync with the header, which
        // is updated with the same thread.
        getArguments().putParcelable("thread_model", thread);
        headerAdapter.setThread(thread);
    }

    @Override
    public void onCountLoaded(int count) {
        // A count of zero closes the screen if the fragment is resumed.
        finishIfEmpty(count);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // In edit mode the thread action menu is left out, so only the base class's items appear.
        if (!isEditMode()) {
            MenuActionIcons icons = toolbarManager.getConfiguration().getActionIcons();
            new ActionMenuInflater(icons).inflateMenu(actionMenu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Parsed as (!isEditMode() && performItemAction) || super. In edit mode the base class
        // handles the item; otherwise the base class is asked only if actionMenu did not handle
        // it.
        return !isEditMode() && actionMenu.performItemAction(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean canToggleFlag() {
        return headerAdapter.getThread().isFlagged();
    }

    /**
     * Counts the thread's remaining messages off the fragment and finishes the activity when none
     * are left. It runs through the accessor component and reaches the owner and data manager
     * through getters that may throw AccessibilityException.
     */
    public static class GetThreadMessagesCountInOrdinaryFoldersEvent extends FragmentAccessEvent<ThreadMessagesFragment,
            EmptyCallHandler> {
        private static final long serialVersionUID = 8798238734050612092L;
        /**
         * Declared transient, so Java serialization of the event leaves the intent out.
         */
        private final transient Intent intent;
        /**
         * Starts at Integer.MAX_VALUE, so an event that never loads is never taken for an empty
         * thread.
         */
        private int count = Integer.MAX_VALUE;

        public GetThreadMessagesCountInOrdinaryFoldersEvent(ThreadMessagesFragment owner, Intent intent) {
            super(owner);
            this.intent = intent;
        }

        @Override
        public void access(AccessCallBackHolder cbHolder) throws AccessibilityException {
            String threadId = getOwnerOrThrow().getThreadId();
            count = getDataManagerOrThrow().getEntityRepositoryFactory().createLoadRepresentationRepository()
                    .loadMessagesInThread(cbHolder, threadId);
            LOG.d("GetThreadMessagesCountInOrdinaryFoldersEvent count = " + count);
            // The activity may be finished even when the fragment is not resumed, as long as the
            // intent carries an undo extra, so the undo still reaches SlideStackActivity.
            if (getOwnerOrThrow().isResumed() || hasUndoExtra(intent)) {
                if (count == 0) {
                    getOwnerOrThrow().getActivity().finish();

                    LOG.d("GetThreadMessagesCountInOrdinaryFoldersEvent call activity finish. Intent = " +  intent);
                    if (intent != null) {
                        getOwnerOrThrow().handleUndoIntent(intent);
                    }
                }
            }
            // Signals completion whether or not the activity was finished.
            onEventComplete();
        }

        @NonNull
        @Override
        protected EmptyCallHandler getCallHandler(@NonNull ThreadMessagesFragment owner) {
            return new EmptyCallHandler();
        }

        private boolean hasUndoExtra(Intent intent) {
            // The null check and the call use the same intent here, because the only caller passes
            // this.intent.
            return intent != null && this.intent.hasExtra("extra_undo");
        }
    }

    private static class ResetPushNotificationsEvent extends BaseResetPushNotificationsEvent<ThreadMessagesFragment> {

        protected ResetPushNotificationsEvent(ThreadMessagesFragment owner) {
            super(owner);
        }

        @Override
        protected void appendClearPushParams(ClearNotificationParams.Builder builder, CommonDataManager commonDataManager,
                                             ThreadMessagesFragment owner) {
            // Limits the notification clearing to this thread's id, read from the header adapter.
            builder.setThreadId(owner.getThreadId());
        }
    }
}
