/*
 * Runs the mail list's toolbar while the list is in edit mode: it inflates a menu chosen by the
 * subclass, prunes its items to fit the current selection, and turns taps into operations on the
 * selected items. `updateMenu` weighs mails against meta-threads, the unread and flag counts
 * reported by the fragment, the folder id, archive availability and pending select-all. Each
 * action reads the selected ids from the fragment and turns them into an `EditorFactory` through
 * the subclass's `createEditorFactory`. It then does one of three things: posts a
 * `MarkMailItemEvent` through the fragment's accessor component, builds an operation and calls
 * `sendResult`, or adds a dialog aimed back at the fragment with a request code.
 * `createOptionsMenu`, `updateMenu` and `handleMenuItem` throw unless the fragment is in edit
 * mode.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.IdRes;
import androidx.annotation.Keep;
import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.my.mail.R;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.Editor;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.EmptyCompleteListener;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.impl.MarkNoSpamOperation;
import ru.pelraro.logic.content.impl.MoveTrashOperation;
import ru.pelraro.logic.content.impl.RemoveFromTrashOperation;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.BaseCommandCompleteDialog;
import ru.pelraro.ui.dialogs.CheckSenderInAddressBookCompleteDialog;
import ru.pelraro.ui.dialogs.DefaultMoveCompleteDialogFactory;
import ru.pelraro.ui.dialogs.EntityAction;
import ru.pelraro.ui.dialogs.FolderSelectDialog;
import ru.pelraro.ui.dialogs.MarkWithMetaThreadsDialog;
import ru.pelraro.ui.dialogs.MoveCompleteDialogAbstractFactory;
import ru.pelraro.ui.dialogs.MoveWithMetaThreadsDialog;
import ru.pelraro.ui.dialogs.UndoListenerFabric;
import ru.pelraro.ui.dialogs.UndoListenerListMessagesFabric;
import ru.pelraro.ui.fragments.view.toolbar.base.ConfigToolbarConfigurationCreator;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarConfiguration;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.sound.SoundService;
import ru.pelraro.util.sound.Sounds;

@LogConfig(logTag = "EditModeController", logLevel = Level.D)
public abstract class EditModeController {

    private static final Log logger = Log.getLog(EditModeController.class);

    /**
     * Source of every selection query and the target that each dialog and operation reports its
     * result back to.
     */
    private final MailsAbstractFragment fragment;

    /**
     * Shared by archive, folder selection and both trash paths; the one-argument constructor
     * supplies a `DefaultMoveCompleteDialogFactory`.
     */
    private final MoveCompleteDialogAbstractFactory moveCompleteDialogFactory;

    /**
     * Built once at construction and read by subclasses to pick their menu resource.
     */
    final ToolbarConfiguration toolbarConfiguration;

    protected EditModeController(MailsAbstractFragment fragment) {
        this(fragment, new DefaultMoveCompleteDialogFactory());
    }

    /**
     * The fragment must be assigned before `createToolbarConfiguration` runs, because that call
     * takes its context from the fragment's activity.
     */
    protected EditModeController(MailsAbstractFragment fragment, MoveCompleteDialogAbstractFactory moveCompleteDialogFactory) {
        this.fragment = fragment;
        this.moveCompleteDialogFactory = moveCompleteDialogFactory;
        toolbarConfiguration = createToolbarConfiguration();
    }

    public void createOptionsMenu(Menu menu, MenuInflater inflater) {
        ensureEditMode();
        inflater.inflate(getMenuResId(), menu);
    }

    @MenuRes
    protected abstract int getMenuResId();

    @IdRes
    protected abstract int getSubUnflagId();

    @IdRes
    protected abstract int getSubFlagId();

    @IdRes
    protected abstract int getSubUnreadId();

    @IdRes
    protected abstract int getSubReadId();

    @IdRes
    protected abstract int getUnflagId();

    @IdRes
    protected abstract int getFlagId();

    @IdRes
    protected abstract int getUnreadId();

    @IdRes
    protected abstract int getReadId();

    @IdRes
    protected abstract int getArchiveId();

    @IdRes
    protected abstract int getDeleteId();

    @IdRes
    protected abstract int getUnspamId();

    @IdRes
    protected abstract int getSpamId();

    @IdRes
    protected abstract int getMoveId();

    /**
     * Items are only ever removed or demoted here, so the menu is expected to be freshly inflated
     * before each update. With no mail and no thread selected, every action and select-all is
     * dropped and the action bar title becomes the select-messages prompt.
     */
    public void updateMenu(Menu menu) {
        ensureEditMode();
        if (hasSelectedMails() || hasSelectedThreads()) {
            updateReadMenu(menu);
            updateFlagMenu(menu);
            updateArchiveMenu(menu);
            updateSpamMenu(menu);
            updateMoveMenu(menu);
        } else {
            menu.removeItem(getReadId());
            menu.removeItem(getUnreadId());
            menu.removeItem(getFlagId());
            menu.removeItem(getUnflagId());
            menu.removeItem(getSpamId());
            menu.removeItem(getUnspamId());
            menu.removeItem(getMoveId());
            menu.removeItem(getDeleteId());
            menu.removeItem(getArchiveId());
            menu.removeItem(R.id.toolbar_action_select_all);
            ((AppCompatActivity)getFragment().getActivity()).getSupportActionBar().setTitle(getFragment().getString(R.string.select_messages));
        }
    }

    public boolean handleMenuItem(MenuItem item) {
        ensureEditMode();
        final int id = item.getItemId();
        // The top-level and sub-menu read items do the same thing and are always consumed.
        if (id == getReadId() || id == getSubReadId()) {
            markSelectedRead();
            return true;
        }

        // The top-level unread item is not consumed when `countUnread` returns -1, or when
        // select-all mode is on while the fragment still has more messages to load. In that case
        // it returns false and the tap passes on, for example to open its sub-menu, whose entry
        // marks unread unconditionally.
        if (id == getUnreadId()) {
            if(getFragment().countUnread() != -1 && !(isSelectAllMode() && isSelectAllPending())) {
                markSelectedUnread();
                return true;
            } else {
                return false;
            }

        }

        if (id == getSubUnreadId()) {
            markSelectedUnread();
            return true;
        }

        // Same gate as unread, using `countUnflagged`.
        if (id == getFlagId()) {
            if(getFragment().countUnflagged() != -1 && !(isSelectAllMode() && isSelectAllPending())){
                flagSelected();
                return true;
            } else {
                return false;
            }

        }

        if (id == getSubFlagId()) {
            flagSelected();
            return true;
        }

        if (id == getUnflagId() || id == getSubUnflagId()) {
            unflagSelected();
            return true;
        }

        if (id == getMoveId()) {
            moveToFolderSelected();
            return true;
        }

        if (id == getUnspamId()) {
            markNotSpamSelected();
            return true;
        }

        if (id == getSpamId()) {
            markSpamSelected();
            return true;
        }

        // When the current folder id is 500002L the selection is removed from that folder;
        // anywhere else it is moved with `moveToTrash`.
        if (id == getDeleteId()) {

            if(fragment.getFolderId() != 500002L) {
                moveToTrashSelected();
            } else {
                removeFromTrashSelected();
            }
            return true;
        }

        if (id == getArchiveId()) {
            archiveSelected();
            return true;
        }

        if (id == R.id.toolbar_action_select_all) {
            SoundService.from(getContext()).play(Sounds.selectSound());
            // One button toggles both ways. Where select-all is allowed it takes the whole folder
            // (the adapter's select-all mode), otherwise only the loaded mails; the sound plays in
            // both cases.
            if (isSelectAllAllowed()) {
                deselectAll();
            } else {
                selectAll();
            }

            return true;
        }

        return false;
    }

    protected void removeFromTrashSelected() {
        removeFromTrash(getSelectedIds());
    }

    protected void moveToTrashSelected() {
        moveToTrash(getSelectedThreads(), getSelectedIds());
    }

    protected void moveToFolderSelected() {
        moveToFolder(getSelectedIds());
    }

    protected void markSpamSelected() {
        markSpam(getSelectedIds());
    }

    protected void markNotSpamSelected() {
        markNotSpam(getSelectedIds());
    }

    protected void archiveSelected() {
        archive(getSelectedIds());
    }

    private void ensureEditMode() {
        if (!getFragment().isEditMode()) {
            throw new IllegalStateException("fragment is not in edit mode, don`t use editModeController");
        }
    }

    protected Context getContext() {
        return fragment.getActivity();
    }

    /**
     * Read from the fragment on every call, so each action sees the selection as it is at tap
     * time.
     */
    private String[] getSelectedIds() {
        return fragment.getSelectedIds();
    }

    private List<MetaThread> getSelectedThreads(){
        return fragment.getSelectedThreads();
    }

    protected abstract EditorFactory createEditorFactory(String[] ids);

    /**
     * In adapter edit mode this reports the current folder's total message count rather than the
     * number of selected ids.
     */
    @SuppressWarnings("unused")
    @Keep
    protected Integer getSelectedItemsCount() {
        if (getFragment().getAdapter().isEditMode()) {
            return getFragment().getCurrentFolder().getMessagesCount();
        } else {
            return getSelectedIds().length;
        }
    }

    protected MailsAbstractFragment getFragment() {
        return fragment;
    }

    /**
     * Posts the mark directly for the given ids, skipping the meta-thread confirmation that
     * `applyMark` can show.
     */
    void markMessages(MarkOperation method, String... ids) {
        postMarkEvent(method, createEditorFactory(ids));
    }

    /**
     * The factory carries no message ids, only the injected threads. When meta-threads are
     * disabled, every mark method goes through the confirmation dialog, not just marking read as
     * in `applyMark`.
     */
    public void markItems(MarkOperation method, @NonNull List<MetaThread> items) {
        final EditorFactory editorFactory = createEditorFactory(new String[0]);
        editorFactory.setMetaThreadsInjection(items);
        if (isMetaThreadsEnabled()) {
            postMarkEvent(method, editorFactory);
        } else {
            showMarkDialog(method, editorFactory);
        }

    }

    /**
     * Builds a no-spam operation whose target and request code are both `NO_SPAM_DIALOG`, then
     * sends its result straight away.
     */
    void markNotSpam(String... ids) {
        logger.d("requestMarkNoSpam");
        final EditorFactory editorFactory = createEditorFactory(ids);
        new MarkNoSpamOperation.Builder()
                .setEditorFactory(editorFactory)
                .setUndoProvider(createUndoStringProvider(editorFactory.getCount()))
                .setUndoListener(createUndoListenerFabric().getNotSpamListener())
                .setTarget(fragment, RequestCode.NO_SPAM_DIALOG)
                .setRequestCode(RequestCode.NO_SPAM_DIALOG)
                .setFragmentManager(fragment.getActivity().getSupportFragmentManager())
                .build()
                .sendResult();
    }

    /**
     * Adds an address-book check dialog with an undo listener for folder 950L.
     * `commitAllowingStateLoss` lets the commit go through even after the activity has saved its
     * state.
     */
    void markSpam(String... ids) {
        final EditorFactory editorFactory = createEditorFactory(ids);
        final CheckSenderInAddressBookCompleteDialog dialog = CheckSenderInAddressBookCompleteDialog.newInstance(
                editorFactory, createUndoStringProvider(editorFactory.getCount()), createUndoListenerFabric().getForFolder(950L));
        dialog.setTargetWithCode(fragment, RequestCode.SPAM_DIALOG);
        fragment.getFragmentManager().beginTransaction()
                .add(dialog, "MarkSpam")
                .commitAllowingStateLoss();
    }

    /**
     * Same folder split as the delete menu item, but the caller supplies the threads and ids
     * instead of the current selection.
     */
    void deleteSelected(List<MetaThread> threads, String... ids) {
        if (fragment.getFolderId() == 500002L) {
            removeFromTrash(ids);
        } else {
            moveToTrash(threads, ids);
        }
    }

    /**
     * Unlike the other operations, this one is also given the fragment's result receiver, and its
     * undo listener is built for folder -1.
     */
    void removeFromTrash(String... ids) {
        final EditorFactory editorFactory = createEditorFactory(ids);
        final RemoveFromTrashOperation operation = (RemoveFromTrashOperation) new RemoveFromTrashOperation.Builder()
                .setTarget(fragment, RequestCode.REMOVE_FROM_TRASH_DIALOG)
                .setEditorFactory(editorFactory)
                .setUndoProvider(createUndoStringProvider(editorFactory.getCount()))
                .setUndoListener(createUndoListenerFabric().getForFolder(-1L))
                .setRequestCode(RequestCode.REMOVE_FROM_TRASH_DIALOG)
                .setMoveDialogFactory(moveCompleteDialogFactory)
                .setResultReceiver(fragment.getResultReceiver())
                .setFragmentManager(fragment.getActivity().getSupportFragmentManager())
                .build();
        operation.sendResult();
    }

    /**
     * Threads are injected only when the list is non-empty. If meta-threads are disabled and the
     * factory reports meta-threads, a confirmation dialog with destination 500002L is shown
     * instead of running the move.
     */
    public void moveToTrash(List<MetaThread> threads, String... ids) {
        final EditorFactory editorFactory = createEditorFactory(ids);
        if (!threads.isEmpty()) {
            editorFactory.setMetaThreadsInjection(threads);
        }
        final UndoStringProvider undoProvider = createUndoStringProvider(editorFactory.getCount());
        if (!isMetaThreadsEnabled() && editorFactory.hasMetaThreads()) {
            final MoveWithMetaThreadsDialog dialog = MoveWithMetaThreadsDialog.createWithMessage(
                    fragment.getString(R.string.move_with_metathreads),
                    editorFactory,
                    500002L);
            dialog.setTargetWithCode(fragment, RequestCode.MOVE_WITH_META_THREADS);
            fragment.getFragmentManager().beginTransaction()
                    .add(dialog, "MoveOperation")
                    .commitAllowingStateLoss();
        } else {
            final MoveTrashOperation moveToTrash = (MoveTrashOperation) new MoveTrashOperation.Builder()
                    .setUndoProvider(undoProvider)
                    .setUndoListener(createUndoListenerFabric().getForFolder(500002L))
                    .setEditorFactory(editorFactory)
                    .setTarget(fragment, RequestCode.REMOVE_DIALOG)
                    .setFragmentManager(fragment.getActivity().getSupportFragmentManager())
                    .setRequestCode(RequestCode.REMOVE_DIALOG)
                    .setMoveDialogFactory(moveCompleteDialogFactory)
                    .build();
            moveToTrash.sendResult();
        }
    }

    /**
     * The request code depends on the factory's entity kind through `EntityAction.ARCHIVE`, so the
     * fragment can tell archive results for different entities apart.
     */
    void archive(String... ids) {
        final EditorFactory editorFactory = createEditorFactory(ids);
        final BaseCommandCompleteDialog dialog = moveCompleteDialogFactory.createMoveCompleteDialog(500009L, editorFactory,
                createUndoStringProvider(editorFactory.getCount()), createUndoListenerFabric().getForFolder(500009L));
        dialog.setTargetWithCode(getFragment(), EntityAction.ARCHIVE.getCode(editorFactory.getEntity()));
        getFragment().getFragmentManager().beginTransaction()
                .add(dialog, "MoveCompleteDialog")
                .commitAllowingStateLoss();
    }

    /**
     * `initSelectionFolderId` preselects a folder in the dialog; `moveToFolder` passes -1 when the
     * selection spans several folders.
     */
    void showFolderSelectDialog(long initSelectionFolderId, String... ids) {
        final EditorFactory editorFactory = createEditorFactory(ids);
        final FolderSelectDialog dialog = FolderSelectDialog.newInstance(R.string.action_move_to_folder, editorFactory, createUndoListenerFabric(),
                createUndoStringProvider(editorFactory.getCount()), moveCompleteDialogFactory, initSelectionFolderId, 500014L);
        dialog.setTargetWithCode(fragment, RequestCode.MOVE_DIALOG);
        fragment.getFragmentManager().beginTransaction()
                .add(dialog, "FOLDER_SELECTION_DIALOG")
                .commitAllowingStateLoss();
    }

    /**
     * A new fabric is made for each operation; nothing is cached between calls.
     */
    private UndoListenerFabric createUndoListenerFabric() {
        return new UndoListenerListMessagesFabric();
    }

    /**
     * For example, mails all in folder 7 open the dialog on 7, while mails in folders 7 and 9 pass
     * -1.
     */
    void moveToFolder(String... ids) {
        final long folderId = getFolderIdOfSelection(ids);
        showFolderSelectDialog(folderId, ids);
    }

    /**
     * False for a missing, outbox, virtual or unsynced folder, and false unless meta-threads are
     * supported, the fragment supports the folder and real select-all is enabled in configuration.
     * Past those checks, a trash folder also needs mass select. For example, a synced trash folder
     * with real select-all on and mass select off gives false.
     */
    public boolean isSelectAllAllowed() {
        MailBoxFolder folder = getFragment().getCurrentFolder();
        if (folder == null
                || MailBoxFolder.isOutbox(folder)
                || MailBoxFolder.isVirtual(folder)
                || !folder.isSynced()) {
            return false;
        }
        if (supportsMetaThreads() && getFragment().isFolderSupported()) {
            final Configuration configuration = ConfigurationRepository.getInstance(getContext()).getConfiguration();
            boolean contactsSync = configuration.isRealSelectAllEnabled();
            boolean location = configuration.isMassSelectEnabled();
            if (contactsSync) {
                return !(MailBoxFolder.isTrash(folder.getId())) || location;
            }
        }
        return false;
    }

    protected abstract boolean supportsMetaThreads();

    /**
     * The configuration is read on every call, so a change applies to the next operation.
     */
    private boolean isMetaThreadsEnabled() {
        return ConfigurationRepository.getInstance(getContext()).getConfiguration().isMetaThreadsEnabled();
    }

    /**
     * Returns the folder shared by all selected mails, or -1 if they lie in different folders.
     */
    private long getFolderIdOfSelection(String[] ids) {
        // Non-mail ids are filtered out. For example, mails in folders 5, 5 give 5; 5, 7 give -1
        // at the second mail; no mail items leave the initial -1.
        long folderId = -1L;
        for (MailItem mail : getFragment().getAdapter().filterItemsOfType(MailItem.class, Arrays.asList(ids))) {
            final long mailFolderId = mail.getFolderId();
            if (folderId == -1L) {
                folderId = mailFolderId;
            } else if (mailFolderId != folderId) {
                return -1L;
            }
        }
        return folderId;
    }

    @SuppressWarnings("deprecation")
    protected UndoStringProvider createUndoStringProvider(int countOfSelected) {
        return new DefaultStringProvider();
    }

    /**
     * The event carries the fragment and runs through the fragment's accessor component, not
     * inline.
     */
    private void postMarkEvent(MarkOperation mark, EditorFactory editorFactory) {
        fragment.getAccessorComponent().postEvent(new MarkMailItemEvent(fragment, mark, editorFactory));
    }

    /**
     * The dialog's result returns to the fragment under `MARK_WITH_META_THREADS`.
     */
    private void showMarkDialog(MarkOperation method, EditorFactory editorFactory) {
        final MarkWithMetaThreadsDialog dialog = MarkWithMetaThreadsDialog
                .newInstance(fragment.getString(R.string.mark_with_metathreads), editorFactory, method);
        dialog.setTargetWithCode(fragment, RequestCode.MARK_WITH_META_THREADS);
        fragment.getFragmentManager().beginTransaction()
                .add(dialog, "MarkOperation")
                .commitAllowingStateLoss();
    }

    void applyMark(MarkOperation method, EditorFactory editorFactory) {
        // Only marking as read asks for confirmation when meta-threads are present and the feature
        // is off. Every other mark is posted directly, after which the mail and meta-thread
        // selections are cleared.
        if (!isMetaThreadsEnabled() && editorFactory.hasMetaThreads() && method == MarkOperation.UNREAD_UNSET) {
            showMarkDialog(method, editorFactory);
        } else {
            postMarkEvent(method, editorFactory);
            fragment.getAdapter().deselectAll();
            fragment.getController().getMetaThreadsAdapter().clearSelection();
        }
    }

    /**
     * Flag and unflag use only the selected ids; no threads are injected.
     */
    private void flagSelected() {
        applyMark(MarkOperation.FLAG_SET, createEditorFactory(getSelectedIds()));
    }

    private void unflagSelected() {
        applyMark(MarkOperation.FLAG_UNSET, createEditorFactory(getSelectedIds()));
    }

    /**
     * Selected threads are injected even when none are selected, whereas marking read injects them
     * only when some exist.
     */
    private void markSelectedUnread() {
        final EditorFactory editorFactory = createEditorFactory(getSelectedIds());
        editorFactory.setMetaThreadsInjection(getSelectedThreads());
        applyMark(MarkOperation.UNREAD_SET, editorFactory);
    }

    private void markSelectedRead() {
        final EditorFactory editorFactory = createEditorFactory(getSelectedIds());
        if (!getSelectedThreads().isEmpty()) {
            editorFactory.setMetaThreadsInjection(getSelectedThreads());
        }
        applyMark(MarkOperation.UNREAD_UNSET, editorFactory);
    }

    /**
     * Logged after the toggle, so "State" records the select-all mode that results. No event is
     * logged when the context is a `DummyContext`.
     */
    @Analytics
    private void selectAll() {
        getFragment().getAdapter().toggleSelectAll();
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Select_All"));
        params.put("State", String.valueOf(isSelectAllMode()));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("MessageList_Action", params);
        }
    }

    /**
     * Toggles the adapter's selection mode rather than its select-all, then logs the same event
     * shape as `selectAll`.
     */
    @Analytics
    private void deselectAll() {
        getFragment().getAdapter().toggleSelectionMode();
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Select_All"));
        params.put("State", String.valueOf(isSelectAllMode()));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("MessageList_Action", params);
        }
    }

    @Keep
    private boolean isSelectAllMode() {
        return getFragment().getAdapter().isMultiSelect();
    }

    @Keep
    protected String isMetaThreadFolder() {
        return getFragment().isMetaThreadFolder();
    }

    /**
     * `countUnread` is treated as one of 0, 1 or -1, and any other value throws. Pending
     * select-all forces -1. With threads selected, both items go only when nothing unread is
     * selected and either the count is 0 or no mails are selected; otherwise only unread goes. For
     * example, select-all mode with more messages still to load removes only the read item.
     */
    private void updateReadMenu(Menu menu) {
        final int read = getReadId();
        final int unread = getUnreadId();
        int unreadCount = getFragment().countUnread();
        if (isSelectAllMode() && isSelectAllPending())
            unreadCount = -1;

        if (hasSelectedThreads()) {
            if (!hasUnreadSelected() && (unreadCount == 0 || !hasSelectedMails())) {
                menu.removeItem(read);
                menu.removeItem(unread);
            } else {
                menu.removeItem(unread);
            }
        } else {
            switch (unreadCount) {
                case 0:
                    MenuItem item = menu.findItem(unread);
                    if (item != null && item.hasSubMenu())
                        item.getSubMenu().clear();
                    menu.removeItem(read);
                    break;
                case 1:
                    menu.removeItem(unread);
                    break;
                case -1:
                    menu.removeItem(read);
                    break;
                default:
                    throw new IllegalArgumentException("getSelectedLettersUnread() return invalid value");
            }
        }
    }

    /**
     * Threads hide both flag items. Otherwise the roles of 0 and 1 are the reverse of the read
     * menu: 0 removes flag, while 1 clears flag's sub-menu and removes unflag.
     */
    private void updateFlagMenu(Menu menu) {
        final int flag = getFlagId();
        final int unflag = getUnflagId();
        int unflagCount = getFragment().countUnflagged();
        if (isSelectAllMode() && isSelectAllPending())
            unflagCount = -1;

        if (hasSelectedThreads()) {
            menu.removeItem(flag);
            menu.removeItem(unflag);
        } else {
            switch (unflagCount) {
                case 0:
                    menu.removeItem(flag);
                    break;
                case 1:
                    MenuItem item = menu.findItem(flag);
                    if (item != null && item.hasSubMenu())
                        item.getSubMenu().clear();
                    menu.removeItem(unflag);
                    break;
                case -1:
                    menu.removeItem(unflag);
                    break;
                default:
                    throw new IllegalArgumentException("getSelectedLettersUnflag() return invalid value");
            }
        }
    }

    /**
     * When archive stays, delete is pushed to the overflow if data is loaded, otherwise archive
     * itself is.
     */
    private void updateArchiveMenu(Menu menu) {
        final int deleteId = getDeleteId();
        final int archiveId = getArchiveId();
        final DataManager manager = getFragment().getDataManager();
        if (!manager.isArchiveAvailable()
                || isSelectionUnavailable() || hasSelectedThreads()) {
            menu.removeItem(archiveId);
        } else {
            final boolean dataLoaded = getFragment().isDataLoaded();
            menu.findItem(dataLoaded ? deleteId : archiveId).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    /**
     * Folder ids 500000L, 500001L and 500006L, an unavailable selection or selected threads hide
     * both items. Otherwise exactly one remains: unspam in folder 950L, spam everywhere else.
     */
    private void updateSpamMenu(Menu menu) {
        final int spamId = getSpamId();
        final int unSpamId = getUnspamId();
        final long folderId = getFragment().getFolderId();
        if (folderId == 500000L ||
                folderId == 500001L ||
                folderId == 500006L ||
                isSelectionUnavailable() ||
                hasSelectedThreads()) {
            menu.removeItem(unSpamId);
            menu.removeItem(spamId);
        } else {
            if (folderId != 950L) {
                menu.removeItem(unSpamId);
            } else {
                menu.removeItem(spamId);
            }
        }
    }

    private void updateMoveMenu(Menu menu) {
        final int move = getMoveId();
        if (isSelectionUnavailable() || hasSelectedThreads()) {
            menu.removeItem(move);
        }
    }

    /**
     * Counts only selected ids that resolve to `MailItem` in the adapter.
     */
    private boolean hasSelectedMails() {
        return getFragment().getAdapter().filterItemsOfType(MailItem.class, Arrays.asList(getSelectedIds())).size() > 0;
    }

    private boolean hasSelectedThreads() {
        // Threads count as selected if the meta-thread list has any, even when no selected id resolves
        // to a MetaThread.
        return getFragment().getController().getMetaThreadsAdapter().getSelectedCount() > 0 ||
                getFragment().getAdapter().filterItemsOfType(MetaThread.class, Arrays.asList(getSelectedIds())).size() > 0;
    }

    /**
     * True if the meta-thread list reports any unread selection or any selected `MetaThread` in
     * the adapter is unread.
     */
    private boolean hasUnreadSelected() {
        return getFragment().getController().getMetaThreadsAdapter().getSelectedUnreadCount() > 0 || hasUnreadThreads();
    }

    /**
     * Stops at the first unread thread; an empty selection gives false.
     */
    private boolean hasUnreadThreads() {
        boolean hasUnread = false;
        for (MetaThread thread : getFragment().getAdapter().filterItemsOfType(MetaThread.class, Arrays.asList(getSelectedIds()))) {
            hasUnread = thread.isUnread();
            if (hasUnread) break;
        }
        return hasUnread;
    }

    /**
     * Select-all counts as pending while the fragment reports more messages to load.
     */
    private boolean isSelectAllPending() {
        return getFragment().hasMoreMessages();
    }

    /**
     * Both 0 and -1 from `countOrdinary` make move, spam and archive unavailable.
     */
    private boolean isSelectionUnavailable() {
        final int ordinaryCount = getFragment().countOrdinary();
        return ordinaryCount == 0 || ordinaryCount == -1;
    }

    private ToolbarConfiguration createToolbarConfiguration() {
        return new ConfigToolbarConfigurationCreator(getContext()).createToolbarConfiguration();
    }

    /**
     * Carries a mark method and factory to the data layer once the accessor component delivers the
     * event to the fragment.
     */
    private static class MarkMailItemEvent extends FragmentAccessEvent<MailsAbstractFragment, DataManager.OnCompleteListener> {
        private static final long serialVersionUID = -8959323581060513720L;
        final MarkOperation mMarkMethod;
        final EditorFactory mEditorFactory;

        private MarkMailItemEvent(MailsAbstractFragment fragment, MarkOperation method, EditorFactory editorFactory) {
            super(fragment);
            mMarkMethod = method;
            mEditorFactory = editorFactory;
        }

        /**
         * Opens an editor on the fragment's data manager, registers this event as callback and the
         * holder for access callbacks, skips the pin access check, then applies the mark.
         */
        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            ((Editor) ((Editor) mEditorFactory.edit(getDataManagerOrThrow())
                    .withCallback(this)
                    .withAccessCallBack(holder))
                    .withoutPinAccessCheck())
                    .mark(mMarkMethod);
        }

        /**
         * Completion is handed to an `EmptyCompleteListener`, so nothing reacts when the mark
         * finishes.
         */
        @NonNull
        @Override
        protected DataManager.OnCompleteListener getCallHandler(@NonNull MailsAbstractFragment fragment) {
            return new EmptyCompleteListener();
        }

        @Override
        public boolean onCancelled() {
            return true;
        }
    }

    /**
     * Used when a subclass does not override `createUndoStringProvider`; every message getter
     * returns the same fixed value regardless of context or folder name.
     */
    public static class DefaultStringProvider implements UndoStringProvider {

        private static final long serialVersionUID = 6533720369551506163L;

        @Override
        public String getUnflagMessage(Context context) {
            return "";
        }

        @Override
        public String getArchiveMessage(Context context) {
            return "";
        }

        @Override
        public String getDeletedMessages(Context context) {
            return "";
        }

        @Override
        public String getFlagMessage(Context context) {
            return "";
        }

        @Override
        public String getMoveToFolderMessage(Context context, String folderName) {
            return "";
        }

        @Override
        public String getMoveToTrashMessage(Context context) {
            return "";
        }

        @Override
        public String getReadMessage(Context context) {
            return "";
        }

        @Override
        public String getSpamMessage(Context context) {
            return "";
        }

        @Override
        public String getUnreadMessage(Context context) {
            return "";
        }

        @Override
        public String getUnspamMessage(Context context) {
            return "";
        }
    }
}
