/*
 * Shows a list dialog of destination folders and passes the chosen one to a follow-up dialog. The
 * arguments Bundle carries the title, editor factory, folder ids, undo listener factory, undo
 * strings and move-dialog factory, and each is read back by key when needed. onCreateDialog builds
 * the adapter from the folder ids and then subscribes to the real-folder load, so onFoldersLoaded
 * can refill that adapter. A tap sends the folder either to the sender-check dialog or to a dialog
 * made by the move factory. Both dialogs get the same target fragment, and the tap logs the folder
 * name.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.MailBoxFolderEntry;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.event.LoadRealFoldersEvent;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.adapter.folders.BaseFoldersAdapter;
import ru.pelraro.ui.fragments.adapter.folders.FoldersDialogAdapter;
import ru.pelraro.ui.fragments.mailbox.UndoStringProvider;
import ru.pelraro.uikit.dialog.AlertDialog;
import ru.pelraro.utils.Locator;

public class FolderSelectDialog extends MailboxContextOperationDialog implements LoadRealFoldersEvent.Receiver {
    private BaseFoldersAdapter adapter;

    /**
     * Always uses the full argument set, so every key that onFolderSelected reads is present.
     */
    public static FolderSelectDialog newInstance(int titleResId, EditorFactory editorFactory,
                                                 UndoListenerFabric undoListenerFabric,
                                                 UndoStringProvider undoStringProvider,
                                                 final MoveCompleteDialogAbstractFactory moveCompleteDialogAbstractFactory,
                                                 long... folderIds) {
        FolderSelectDialog fragment = new FolderSelectDialog();
        fragment.setArguments(createFullArguments(titleResId, editorFactory, undoStringProvider, undoListenerFabric, moveCompleteDialogAbstractFactory, folderIds));
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Created before the click listener and before subscribing, so both the click handler and
        // onFoldersLoaded find a non-null adapter.
        adapter = createAdapter(builder.getContext());
        builder.setTitle(getArguments().getInt("title"))
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // `which` is the tapped row position; the adapter maps it back to its
                        // folder entry.
                        onFolderSelected(adapter.getEntry(which));
                    }
                });
        subscribeToFolderEvents();
        return builder.create().getDialog();
    }

    public BaseFoldersAdapter getAdapter() {
        return adapter;
    }

    protected BaseFoldersAdapter createAdapter(Context context) {
        return new FoldersDialogAdapter(context, getFolderIds());
    }

    protected void subscribeToFolderEvents() {
        Locator.from(getContext()).locate(EventFactory.class).loadRealFoldersEvent(this);
    }

    private UndoStringProvider getUndoStringProvider() {
        return (UndoStringProvider) getArguments().getSerializable("undo_messages_provider");
    }

    /**
     * Reads the serialized factory on each call and asks it for a listener bound to the
     * destination folder; bundles built by createArguments lack this key.
     */
    private UndoPreparedListener getUndoListener(long folderId) {
        return ((UndoListenerFabric) getArguments().getSerializable("undo_listener_fabric")).getForFolder(folderId);
    }

    private MoveCompleteDialogAbstractFactory getMoveDialogFactory() {
        return (MoveCompleteDialogAbstractFactory) getArguments().getSerializable("move_dialog_factory");
    }

    @Analytics
    protected void onFolderSelected(@Analytics.Param MailBoxFolderEntry folder) {
        long folderId = folder.getId();
        // The undo listener is resolved before branching because both follow-up dialogs take it.
        UndoPreparedListener listener = getUndoListener(folderId);
        // moving to the spam folder goes through the sender check dialog
        if (folderId == 950L) {
            // The spam path adds a sender-check dialog under the SPAM_DIALOG request code and,
            // unlike the move path, sends no folder result from here.
            CheckSenderInAddressBookCompleteDialog dialog = CheckSenderInAddressBookCompleteDialog.newInstance(getEditorFactory(), getUndoStringProvider(), listener);
            dialog.setTargetWithCode(getTargetFragment(), RequestCode.SPAM_DIALOG);
            getFragmentManager().beginTransaction()
                    .add(dialog, "MarkSpam")
                    .commitAllowingStateLoss();
        } else {
            BaseCommandCompleteDialog moveCompleteDialog = getMoveDialogFactory().createMoveCompleteDialog(folderId, getEditorFactory(), getUndoStringProvider(), listener);
            // The request code depends on the entity the editor factory edits, through
            // EntityAction.MOVE.
            moveCompleteDialog.setTargetWithCode(getTargetFragment(), EntityAction.MOVE.getCode(getEditorFactory().getEntity()));
            getFragmentManager().beginTransaction()
                    .add(moveCompleteDialog, "MoveCompleteDialog")
                    .commitAllowingStateLoss();
            // Sent only after the move dialog is queued; setResultFolder itself does nothing when
            // this fragment is not shown as a dialog.
            setResultFolder(folderId, getEditorFactory());
        }

        //analytics
        Context context = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        // String.valueOf turns a null folder name into the text "null" instead of failing.
        params.put("SelectedFolder", String.valueOf(folder.getName()));
        // Logging is skipped when the host context is a DummyContext.
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("FolderSelectDialog_Action", params);
        }
    }

    /**
     * Expands the stored ids into a list and appends 950 right after every 500000 or 500001, so
     * ids [500000, 7] become [500000, 950, 7]. A missing array yields an empty list.
     */
    protected List<Long> getFolderIds() {
        List<Long> result = new ArrayList<>();
        long[] ids = getArguments().getLongArray("folder_ids");
        if (ids != null) {
            for (long id : ids) {
                result.add(id);

                // these folders are offered together with the spam folder
                if (id == 500001L || id == 500000L) {
                    result.add(950L);
                }
            }
        }
        return result;
    }

    private void setResultFolder(long folderId, EditorFactory editorFactory) {
        // getShowsDialog is false when the fragment runs without a dialog window, and then no
        // result is sent.
        if (getShowsDialog()) {
            Intent data = new Intent();
            data.putExtra("folder_id", folderId);
            data.putExtra("editor_factory", editorFactory);
            sendResult(Activity.RESULT_OK, data);
        }
    }

    /**
     * Minimal argument set without the undo and move-factory keys; onFolderSelected as written
     * needs bundles from createFullArguments instead.
     */
    protected static Bundle createArguments(int titleResId, EditorFactory editorFactory, long... folderIds) {
        Bundle b = new Bundle();
        b.putInt("title", titleResId);
        b.putSerializable("editor_factory", editorFactory);
        b.putLongArray("folder_ids", folderIds);
        return b;
    }

    protected static Bundle createFullArguments(int titleResId, EditorFactory editorFactory, UndoStringProvider undoStringProvider, UndoListenerFabric undoListenerFabric,
                                                MoveCompleteDialogAbstractFactory moveCompleteDialogAbstractFactory,
                                                long... folderIds) {
        Bundle b = new Bundle();
        b.putInt("title", titleResId);
        b.putSerializable("editor_factory", editorFactory);
        b.putLongArray("folder_ids", folderIds);
        b.putSerializable("undo_listener_fabric", undoListenerFabric);
        b.putSerializable("undo_messages_provider", undoStringProvider);
        b.putSerializable("move_dialog_factory", moveCompleteDialogAbstractFactory);
        return b;
    }

    private EditorFactory getEditorFactory() {
        return (EditorFactory) getArguments().getSerializable("editor_factory");
    }

    @Override
    public void onFoldersLoaded(List<MailBoxFolder> entries) {
        // Replaces the adapter's entries with the loaded folders and relies on onCreateDialog
        // having created the adapter first.
        adapter.setEntries(entries);
    }
}
