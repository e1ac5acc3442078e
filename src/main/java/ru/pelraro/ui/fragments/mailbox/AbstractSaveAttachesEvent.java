/*
 * Event that downloads a message's attachments through the data manager after the base access
 * step. It shows a cancelable progress dialog for that download. The dialog is added under a fixed
 * tag in the owner's fragment manager. It is retargeted to the fragment in onAttach, untargeted in
 * onDetach, and dismissed when the listener reports back. Success passes a map of saved files to
 * the subclass's onSuccessComplete. Failure and finish both dismiss the dialog and report a load
 * error if an activity is present.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.my.mail.R;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.data.cmd.AttachRequest;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.mailbox.cmd.Cancelable;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.ProgressCancelableDialog;
import ru.pelraro.ui.dialogs.ProgressDialogFragment;
import ru.pelraro.ui.dialogs.SaveAttachesDialog;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.AppReporter;

@LogConfig(logLevel = Level.D, logTag = "AbstractSaveAttachesEvent")
public abstract class AbstractSaveAttachesEvent<T extends AbstractAccessFragment> extends WriteExternalStoragePermissionCheckEvent<T, DataManager.LoadAttachListener> {
    private static final long serialVersionUID = 1335363094720258491L;
    /**
     * Set from the rawMailAddress argument and passed to downloadAttaches right after mFrom.
     */
    private final String mMsgId;
    /**
     * Set from the subject argument and passed to downloadAttaches before mMsgId.
     */
    private final String mFrom;
    /**
     * Null when the four-argument constructor is used; passed both to the download and to
     * onSuccessComplete.
     */
    private final String mDirForSaving;
    private final Collection<AttachInformation> mAttaches;
    /**
     * Built for the first owner and moved to each new fragment through onAttach and onDetach.
     */
    private final SaveAttachesProgressHandler<T> mProgressHandler;
    private static final Log log = Log.getLog(AbstractSaveAttachesEvent.class);
    /**
     * Tag under which the progress dialog is added and later looked up for binding, unbinding and
     * dismissal.
     */
    public final static String TAG_SAVE_ATTACHES_PROGRESS_DIALOG = "save_all_attaches_dialog";

    protected AbstractSaveAttachesEvent(T owner, Collection<AttachInformation> attaches, String rawMailAddress, String subject, String dirForSaving) {
        super(owner);
        mAttaches = attaches;
        mMsgId = rawMailAddress;
        mFrom = subject;
        mDirForSaving = dirForSaving;
        mProgressHandler = new SaveAttachesProgressHandler<T>(owner);
    }

    protected AbstractSaveAttachesEvent(T owner, Collection<AttachInformation> attaches, String rawMailAddress, String subject) {
        this(owner, attaches, rawMailAddress, subject, null);
    }

    @Override
    public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
        super.access(accessCallBackHolder);
        DataManager dm = getDataManagerOrThrow();
        // The download starts before the dialog is shown, because the dialog is given the returned
        // Cancelable as its current task.
        Cancelable cmd = dm.downloadAttaches(accessCallBackHolder, mAttaches, mFrom, mMsgId, mDirForSaving, mProgressHandler, this);
        CharSequence downloadingTitle = getOwnerOrThrow().getResources().getText(R.string.downloading);
        showDownloadProgress(downloadingTitle, cmd, getOwnerOrThrow().getFragmentManager());
    }

    @NonNull
    @Override
    protected DataManager.LoadAttachListener getCallHandler(@NonNull final T fragment) {
        // The listener captures the fragment passed in, so each callback acts on that fragment
        // rather than on the current owner.
        return new DataManager.LoadAttachListener() {
            @Override
            public void onAttachesLoaded(Map<String, AttachRequest.Result> files) {
                dismissProgressDialog(fragment);
                // Keeps every key but swaps each result for its file; an empty result map still
                // reaches onSuccessComplete with an empty file map.
                Map<String, File> realFiles = new HashMap<String, File>(files.size());
                for (Map.Entry<String, AttachRequest.Result> entry : files.entrySet()) {
                    realFiles.put(entry.getKey(), entry.getValue().getFile());
                }
                AbstractSaveAttachesEvent.this.onSuccessComplete(fragment, mDirForSaving, realFiles);
            }

            @Override
            public void onAttachesFailed() {
                AbstractSaveAttachesEvent.this.onErrorComplete(fragment);
            }

            // Finishing is handled like failure: the dialog is dismissed and the load error is
            // reported.
            @Override
            public void onAttachesFinished() {
                AbstractSaveAttachesEvent.this.onErrorComplete(fragment);
            }
        };
    }

    public abstract void onSuccessComplete(@NotNull final T fragment, String dirForSaving, Map<String, File> files);

    @SuppressLint("NewApi")
    protected void showAttachesDownloadProgressDialog(String title, Cancelable cmd, FragmentManager manager) {
        // The long total size is cast to int, so a total above Integer.MAX_VALUE wraps to its low
        // 32 bits.
        ProgressCancelableDialog dialog = SaveAttachesDialog.newInstance(title, (int) Attach.calcTotalAttachesSize(mAttaches));
        dialog.setCurrentTask(cmd);
        // Targets the owner with the PROGRESS request code, the same code bindProgressDialog sets
        // again after re-attachment.
        dialog.setTargetFragment(getOwner(), RequestCode.PROGRESS.id());
        manager.beginTransaction()
                .add(dialog, AbstractSaveAttachesEvent.TAG_SAVE_ATTACHES_PROGRESS_DIALOG)
                .commitAllowingStateLoss();
    }

    private void showDownloadProgress(CharSequence title, Cancelable cmd, FragmentManager manager) {
        showAttachesDownloadProgressDialog(title.toString(), cmd, manager);
    }

    private void dismissProgressDialog(T fragment) {
        // Does nothing when no dialog is under the tag or it is no longer showing.
        ProgressDialogFragment d = findProgressDialog(fragment, TAG_SAVE_ATTACHES_PROGRESS_DIALOG);
        if (d != null && d.isShowing()) {
            d.dismissAllowingStateLoss();
        }
    }

    private ProgressDialogFragment findProgressDialog(T fragment, String tag) {
        // The cast requires the fragment under the tag to be a ProgressDialogFragment; a missing
        // one comes back as null.
        return (ProgressDialogFragment) fragment.getFragmentManager().findFragmentByTag(tag);
    }

    private void reportLoadError(FragmentActivity activity) {
        AppReporter.getInstance(activity).createBuilder()
                .withMessageRes(R.string.error_loading_all_files)
                .show();
    }

    @Override
    public void onAttach(T fragment) {
        log.d("onAttach");
        log.d("mProgressHandler" + mProgressHandler);
        // After the base attach, the progress handler and any dialog still under the tag are
        // pointed at the new fragment.
        super.onAttach(fragment);
        mProgressHandler.onAttach(fragment);
        bindProgressDialog(fragment);
    }

    @Override
    public void onDetach() {
        log.d("onDetach");
        log.d("mProgressHandler" + mProgressHandler);
        T fragment = getOwner();
        // Unbinding runs before super.onDetach and is skipped when there is no owner.
        if (fragment != null) {
            unbindProgressDialog(fragment);
        }
        super.onDetach();
        mProgressHandler.onDetach();
    }

    private void bindProgressDialog(@NotNull T fragment) {
        String tag = AbstractSaveAttachesEvent.TAG_SAVE_ATTACHES_PROGRESS_DIALOG;
        ProgressDialogFragment progressDialog = findProgressDialog(fragment, tag);
        if (progressDialog != null) {
            progressDialog.setTargetFragment(fragment, RequestCode.PROGRESS.id());
        }
    }

    private void unbindProgressDialog(T fragment) {
        ProgressDialogFragment progressDialog = findProgressDialog(fragment, TAG_SAVE_ATTACHES_PROGRESS_DIALOG);
        if (progressDialog != null) {
            // Clears the target with the UNKNOWN request code, so the dialog no longer points at
            // the detached fragment.
            progressDialog.setTargetFragment(null, RequestCode.UNKNOWN.id());
        }
    }

    /**
     * The dialog is dismissed even when the fragment has no activity; only the error report needs
     * one.
     */
    public void onErrorComplete(@NotNull final T fragment) {
        dismissProgressDialog(fragment);
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            reportLoadError(activity);
        }
    }
}
