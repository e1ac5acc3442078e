/*
 * Runs an undoable action for a dialog and hands the result back as an undo handle. access asks
 * the subclass for the Undoable. When the data manager reports completion, onComplete registers
 * this event in the detachable registry, puts the registry id in the result intent, dismisses the
 * owner and sends RESULT_OK. Later undo callbacks go through handleAction as runnables that call
 * onUndoStarted or onUndoFinished on the owner. The Undoable is transient, so it is lost if the
 * event is serialized.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.pelraro.accessevent.AccessorComponentProvider;
import ru.pelraro.logic.cmd.UndoListener;
import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.cmd.Undoable;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityErrorDelegateProvider;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.TransitionAccessEvent;
import ru.pelraro.util.DetachableRegistryImpl;
import ru.pelraro.util.sound.Sound;

public abstract class UndoableDialogAccessEvent<T extends DialogFragment & AccessorComponentProvider & AccessibilityErrorDelegateProvider>
        extends TransitionAccessEvent<T, UndoListener, DataManager.OnCompleteListener> implements UndoPreparedListener {

    private static final long serialVersionUID = 2405211726753899154L;
    /**
     * Set only by access, so it stays null until access has run. onUndoPrepared passes on whatever
     * value it holds at that point.
     */
    private transient Undoable undoable;
    private final String mMessage;
    private final Sound mSound;
    private final UndoPreparedListener mExtraListener;


    protected UndoableDialogAccessEvent(T fragment, String message, UndoPreparedListener undoPreparedListener) {
        // Delegates to the full constructor with a null sound.
        this(fragment, message, null, undoPreparedListener);
    }

    protected UndoableDialogAccessEvent(T fragment, String message, Sound sound, UndoPreparedListener undoPreparedListener) {
        super(fragment);
        mMessage = message;
        mSound = sound;
        mExtraListener = undoPreparedListener;
    }

    abstract Undoable getUndoableAction(AccessCallBackHolder accessProvider) throws AccessibilityException;

    @Override
    public void access(AccessCallBackHolder context) throws AccessibilityException {
        undoable = getUndoableAction(context);
    }

    @Override
    public UndoListener getFragmentAsInterface(Fragment fragment) {
        return (UndoListener) fragment;
    }

    @Override
    public void handle(DataManager.Call<DataManager.OnCompleteListener> call) {
        // When no owner is attached, the completion is dropped and no result is sent.
        T owner = getOwner();
        if (owner != null) {
            call.deliver(getCallHandler(owner));
        }
    }

    @Override
    public boolean onCancelled() {
        T owner = getOwner();
        if (owner != null) {
            owner.dismissAllowingStateLoss();
        }
        // Returns true after dismissing, and also when no owner is attached.
        return true;
    }

    protected Intent getResultIntent() {
        final Intent intent = new Intent();
        // Assumes the owner is an UndoableCompleteDialog; any other owner type fails this cast
        // with ClassCastException.
        UndoableCompleteDialog dialog = (UndoableCompleteDialog) getOwnerOrThrow();
        intent.putExtra("editor_factory", dialog.getEditorFactory());
        return intent;
    }

    @NonNull
    @Override
    protected DataManager.OnCompleteListener getCallHandler(@NonNull final T fragment) {
        return new DataManager.OnCompleteListener() {
            @Override
            public void onCompleted() {
                UndoableDialogAccessEvent.this.onComplete(fragment);
            }
        };
    }

    protected void onComplete(@NonNull final T owner) {
        final Intent intent = getResultIntent();
        Context context = getAppContext();
        if (context != null) {
            // The registry id is stored as a string. Without an app context no undo id is added,
            // and the receiver gets only the editor factory.
            final Integer id = DetachableRegistryImpl.getRegistry(context).register(this);
            intent.putExtra("extra_undo", String.valueOf(id));
        }

        // getResultIntent runs before this because it reads the owner through getOwnerOrThrow,
        // which must happen before onDetach.
        owner.dismissAllowingStateLoss();
        onDetach();
        // Only an owner that is a ResultReceiverDialog receives the intent.
        if (owner instanceof ResultReceiverDialog) {
            ((ResultReceiverDialog) owner).sendResult(Activity.RESULT_OK, intent);
        }
    }

    @Override
    public final void onUndoPrepared() {
        // Captures the undoable, message and sound now, so the runnable carries the values from
        // the moment the undo became ready.
        handleAction(new UndoReadyPending(undoable, mMessage, mSound));
    }

    @Override
    public final void onUndoCancelled() {
        // Ends the event after handing the finish callback to handleAction.
        handleAction(new UndoCancelledPending());
        onEventComplete();
    }

    /**
     * This event always comes first, followed by the extra listener when one was given. Both
     * returned lists are fixed-size.
     */
    protected List<UndoPreparedListener> getUndoListeners() {
        if (mExtraListener != null) {
            return Arrays.asList(UndoableDialogAccessEvent.this, mExtraListener);
        } else {
            return Collections.singletonList((UndoPreparedListener) UndoableDialogAccessEvent.this);
        }
    }

    @Override
    public void onUndoRun(@NonNull Context context) {
    }

    /**
     * Looks up the owner when it runs, not when it is created, and calls onUndoFinished on it.
     */
    private class UndoCancelledPending implements SerializableRunnable {
        private static final long serialVersionUID = -4986168142268952406L;

        @Override
        public void run() {
            getFragmentAsInterface(getOwner()).onUndoFinished();
        }
    }

    /**
     * Holds the values captured in onUndoPrepared and passes them to the owner's onUndoStarted
     * when run. The undoable is transient here as well.
     */
    private class UndoReadyPending implements SerializableRunnable {
        private static final long serialVersionUID = 6505389667963956874L;
        private final transient Undoable mUndoable;
        private final String mMessage;
        private final Sound mSound;

        private UndoReadyPending(Undoable undoable, String message, Sound sound) {
            mUndoable = undoable;
            mMessage = message;
            mSound = sound;
        }

        @Override
        public void run() {
            getFragmentAsInterface(getOwner()).onUndoStarted(mUndoable, mMessage, mSound);
        }
    }
}
