/*
 * Fans one editing action out to a list of child editors and merges their results into one undo
 * group, one undo delay and one completion callback. Children added through addEditor get this
 * object as their command submitter, and submitCommand runs each command with a listener that
 * reports into onEditorCompleted. The action methods (mark, moveToFolder, perform,
 * performWithoutUndo) log an analytics event where one applies, call the same method on every
 * child and collect each child's Undoable into undoGroup. Configuration methods copy a setting
 * only to the children present at call time, so children must be added before configuring.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cmd.DelayTask;
import ru.pelraro.data.cmd.database.UndoHolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.cmd.Undoable;
import ru.pelraro.logic.cmd.UndoableGroup;
import ru.pelraro.logic.cmd.UndoableImpl;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.Editor;
import ru.pelraro.logic.content.EditorCommandSubmitter;
import ru.pelraro.mailbox.cmd.Cancelable;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.Priority;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * Editor could match several other editors, this editor combines them
 */
@LogConfig(logLevel = Level.D, logTag = "CompositeEditor")
public class CompositeEditor extends BaseEditor<CompositeEditor> implements EditorCommandSubmitter {
    private static final Log log = Log.getLog(CompositeEditor.class);

    /**
     * Children in insertion order; the list size is the number of completions onEditorCompleted
     * waits for before reporting.
     */
    private final List<Editor<?>> editors = new ArrayList<>();

    /**
     * Shared by every action call and never replaced, so repeated calls on one instance keep
     * adding to the same group. Field initializers run after the super constructor returns, which
     * is why getContext() already works here.
     */
    @NonNull
    private UndoableGroup undoGroup = new UndoableGroup(getContext());
    /**
     * Created lazily by ensureCancelable and then reused for every command this editor submits.
     */
    @Nullable
    private Cancelable cancelable;
    /**
     * Number of finished child commands and whether any of them finished OK; neither is ever
     * reset, so one instance tracks one round of work.
     */
    private int completedCount;
    private boolean anySucceeded;

    /**
     * Both withUndoListener variants go through attachUndoGroup, so the group is registered with
     * the undo controller before the listener is stored.
     */
    @Override
    public CompositeEditor withUndoListener(UndoPreparedListener preparedListener) {
        return attachUndoGroup(preparedListener);
    }

    public BaseEditor withUndoListener2(UndoPreparedListener preparedListener) {
        return attachUndoGroup(preparedListener);
    }

    /**
     * Delegates to commitEditors, which logs the unsubscribe event and calls markUnsubscribed on
     * each child; no Undoable is collected for this action.
     */
    @Override
    public CompositeEditor markUnsubscribed() throws AccessibilityException {
        return commitEditors();
    }

    @Override
    public boolean isSilent() {
        return super.isSilent();
    }

    @Override
    public UndoPreparedListener getUndoListener() {
        return super.getUndoListener();
    }

    public CompositeEditor(Context context, CommonDataManager dataManager) {
        super(context, dataManager);
        // Ties cancellation of the whole group to cancelling the shared cancelable.
        undoGroup.add(new UndoGroupListener());
    }

    /**
     * Stores the editor returned by withCommandSubmitter rather than the argument itself.
     */
    public void addEditor(@NonNull Editor<? extends Editor<?>> editor) {
        editors.add(editor.withCommandSubmitter(this));
    }

    @Override
    public Undoable mark(MarkOperation operation) throws AccessibilityException {
        for (Editor<?> editor : editors) {
            undoGroup.addUndoable(editor.mark(operation));
        }
        return undoGroup;
    }

    @Override
    public Undoable moveToFolder(long folderId) throws AccessibilityException {
        // trash folder
        if (folderId == 500002L) {
            trackMoveToBin();
        } else if (folderId == -1) {
            trackDelete();
        }
        for (Editor<?> editor : editors) {
            undoGroup.addUndoable(editor.moveToFolder(folderId));
        }
        return undoGroup;
    }

    @Override
    public Undoable perform() throws AccessibilityException {
        trackMarkSpam();
        for (Editor<?> editor : editors) {
            undoGroup.addUndoable(editor.perform());
        }
        return undoGroup;
    }

    @Override
    public Undoable performWithoutUndo() throws AccessibilityException {
        trackMarkNoSpam();
        for (Editor<?> editor : editors) {
            undoGroup.addUndoable(editor.performWithoutUndo());
        }
        return undoGroup;
    }

    public CompositeEditor commitEditors() throws AccessibilityException {
        trackUnsubscribe();
        for (Editor<?> editor : editors) {
            editor.markUnsubscribed();
        }
        return this;
    }

    /**
     * The holder is also kept on this editor because createCompletionListener reads it through
     * getAccessCallBackHolder.
     */
    @Override
    public CompositeEditor withAccessCallBack(AccessCallBackHolder accessCallBackHolder) {
        super.withAccessCallBack(accessCallBackHolder);
        for (Editor<?> editor : editors) {
            editor.withAccessCallBack(accessCallBackHolder);
        }
        return this;
    }

    /**
     * A null listener skips registering undoGroup with the undo controller but is still passed to
     * super, so the group is only offered for undo when someone listens.
     */
    public CompositeEditor attachUndoGroup(UndoPreparedListener listener) {
        if (listener != null) {
            getDataManager().getUndoController().setUndoable(undoGroup);
        }
        return super.withUndoListener(listener);
    }

    @Override
    public CompositeEditor withoutPinAccessCheck() {
        super.withoutPinAccessCheck();
        for (Editor<?> editor : editors) {
            editor.withoutPinAccessCheck();
        }
        return this;
    }

    @Override
    public CompositeEditor withoutAccessCheck(long folderId) {
        super.withoutAccessCheck(folderId);
        for (Editor<?> editor : editors) {
            editor.withoutAccessCheck(folderId);
        }
        return this;
    }

    @Override
    public CompositeEditor withCustomProfile(MailboxProfile profile) {
        super.withCustomProfile(profile);
        for (Editor<?> editor : editors) {
            editor.withCustomProfile(profile);
        }
        return this;
    }

    /**
     * Each command gets its own UndoableImpl typed by commandResultClass; its holder is filled in
     * later by UndoPrepareCommandCompletedListener when the command reports OK.
     */
    @Override
    public <T> Undoable submitCommand(Command<?, ?> command, Class<T> commandResultClass) {
        UndoableImpl<T> undoController = new UndoableImpl<>(getContext(), commandResultClass);
        // Created before the command runs, so the undo delay starts with the first submitted
        // command rather than at completion.
        ensureCancelable();
        getDataManager().executeCommand(command, createCompletionListener(undoController));
        return undoController;
    }

    /**
     * With an undo listener, starts a DelayTask for the undo delay read from settings, run on the
     * RequestArbiter at HIGH priority; without one, an EmptyCancelable stands in so callers can
     * cancel without checking.
     */
    private Cancelable ensureCancelable() {
        if (cancelable == null) {
            if (hasUndoListenerSet()) {
                cancelable = new DelayTask(BaseSettingsActivity.getUndoDelay(getContext())).execute(Locator.locate(getContext(), RequestArbiter.class), Priority.HIGH);
            } else {
                cancelable = new EmptyCancelable();
            }
        }
        return cancelable;
    }

    /**
     * Example with three children reporting FAILED, OK, FAILED: anySucceeded turns true on the
     * second report, and on the third completedCount equals 3, so the undo listener is told undo
     * is ready and then the callback fires. If all three fail, the shared cancelable is cancelled
     * instead; the completion callback fires in both cases.
     */
    private void onEditorCompleted(CompletionStatus completionStatus) {
        anySucceeded = anySucceeded | (completionStatus == CompletionStatus.OK);
        completedCount++;
        if (completedCount == editors.size()) {
            if (!anySucceeded) {
                ensureCancelable().cancel();
            } else {
                notifyUndoPrepared();
            }
            notifyCompleted();
        }
    }

    private void notifyUndoPrepared() {
        UndoPreparedListener listener = getUndoListener();
        if (listener != null) {
            listener.onUndoPrepared();
        }
    }

    /**
     * Delivery goes through the callback's handle method; with no callback set, nothing is
     * reported.
     */
    private void notifyCompleted() {
        DataManager.Callback<DataManager.OnCompleteListener> callback = getCallback();
        if (callback != null) {
            callback.handle(new DataManager.Call<DataManager.OnCompleteListener>() {
                @Override
                public void deliver(DataManager.OnCompleteListener receiver) {
                    receiver.onCompleted();
                }
            });
        }
    }

    /**
     * Reads the access holder, current mailbox profile and data manager at submit time, not when
     * the editor was built.
     */
    private UndoPrepareCommandCompletedListener createCompletionListener(UndoableImpl<?> undoable) {
        return new UndoPrepareCommandCompletedListener(getAccessCallBackHolder(), getMailboxContext().getProfile(), getDataManager(), undoable);
    }

    /**
     * Each track method sends one named event with an empty parameter map and skips logging when
     * the context is a DummyContext.
     */
    @Analytics
    private void trackMarkSpam() {
        Context context = getContext();
        LinkedHashMap<String, String> eventParams = new LinkedHashMap<>();
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("EditorMarkSpam_Action", eventParams);
        }
    }

    @Analytics
    private void trackMarkNoSpam() {
        Context context = getContext();
        LinkedHashMap<String, String> eventParams = new LinkedHashMap<>();
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("EditorMarkNoSpam_Action", eventParams);
        }
    }

    @Analytics
    private void trackMoveToBin() {
        Context context = getContext();
        LinkedHashMap<String, String> eventParams = new LinkedHashMap<>();
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("EditorMoveToBin_Action", eventParams);
        }
    }

    @Analytics
    private void trackDelete() {
        Context context = getContext();
        LinkedHashMap<String, String> eventParams = new LinkedHashMap<>();
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("EditorDelete_Action", eventParams);
        }
    }

    @Analytics
    private void trackUnsubscribe() {
        Context context = getContext();
        LinkedHashMap<String, String> eventParams = new LinkedHashMap<>();
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("EditorUnsubscribe_Action", eventParams);
        }
    }

    /**
     * Passes null as the last super argument; adds this editor's completion bookkeeping in front
     * of the base handling.
     */
    private class UndoPrepareCommandCompletedListener extends DefaultDataManagerImpl.OnAuthCommandCompletedWithListener {
        private final UndoableImpl<?> undoable;

        public UndoPrepareCommandCompletedListener(AccessCallBackHolder holder, MailboxProfile profile, DataManager dataManager, UndoableImpl<?> undoable) {
            super(holder, profile, dataManager, null);

            this.undoable = undoable;
        }

        @Override
        public void onCompleted(Command command) {
            // Only a CommandStatus.OK result counts as success; its data is taken as the
            // UndoHolder the undoable needs.
            CommandStatus<?> status = (CommandStatus<?>) command.getResult();
            if (status instanceof CommandStatus.OK) {
                undoable.setHolder((UndoHolder) status.getData());
                if (!hasUndoListenerSet()) {
                    // no undo is offered, so the change is final at once and goes to the server
                    undoable.cancel();
                }
                onEditorCompleted(CompletionStatus.OK);
            } else {
                onEditorCompleted(CompletionStatus.FAILED);
            }
            // Runs after this editor's counters are updated, for both OK and failed results.
            super.onCompleted(command);
        }
    }

    /**
     * Stands in when no undo listener is set, so cancel has nothing to stop.
     */
    private static class EmptyCancelable implements Cancelable {
        @Override
        public void cancel() {
        }
    }

    private enum CompletionStatus {OK, FAILED}

    /**
     * Registered on undoGroup in the constructor. Only cancellation has an effect: it cancels the
     * shared cancelable and removes this listener from the group; the other two callbacks just
     * log.
     */
    private class UndoGroupListener implements UndoPreparedListener {
        private static final long serialVersionUID = 4334801952315451904L;

        @Override
        public void onUndoPrepared() {
            log.d("onUndoPrepared");
        }

        @Override
        public void onUndoCancelled() {
            log.d("onUndoCancelled");
            ensureCancelable().cancel();
            undoGroup.remove(this);
        }

        @Override
        public void onUndoRun(@NonNull Context context) {
            log.d("onUndoRun");
        }
    }
}
