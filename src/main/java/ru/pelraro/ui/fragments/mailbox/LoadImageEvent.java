/*
 * Saves an image from a URL for an account to a destination, showing a progress dialog while the
 * data manager works. access first runs the parent class's access step. It then adds a tagged
 * progress dialog and starts the save, passing this event as the callback carrier. The listener
 * from getCallHandler dismisses the dialog, then either reports the saved folder and calls the
 * subclass hook, or reports an error.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.mail.R;

import java.io.File;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.ProgressDialogFragment;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.util.reporter.ErrorReporter;

abstract class LoadImageEvent<T extends AbstractAccessFragment> extends WriteExternalStoragePermissionCheckEvent<T, DataManager.SaveWebViewImageListener> {

    private static final long serialVersionUID = -5981245677806609017L;
    private final String mAccount;
    private final String mUrl;
    private final String mDestination;

    LoadImageEvent(T fragment, String account, String url, String destination) {
        super(fragment);
        mAccount = account;
        mUrl = url;
        mDestination = destination;
    }

    @Override
    public void access(AccessCallBackHolder ownerCallBackHolder) throws AccessibilityException {
        super.access(ownerCallBackHolder);
        // The dialog is shown before the save is started. The listener looks up the dialog by tag
        // and dismisses it only if it is showing, so it must already be in place when the save
        // finishes.
        T fragment = getOwnerOrThrow();
        showProgressDialog(getAppContextOrThrow(), fragment);
        getDataManagerOrThrow().saveWebViewImage(mUrl, mAccount, mDestination, this);
    }

    private void showProgressDialog(Context context, T fragment) {
        Resources resources = context.getResources();
        ProgressDialogFragment dialog = ProgressDialogFragment.createWithTitle(resources.getString(R.string.downloading));
        // Links the dialog back to the owning fragment with the progress request code.
        dialog.setTargetFragment(fragment, RequestCode.PROGRESS.id());
        // commitNowAllowingStateLoss adds the dialog synchronously, so findFragmentByTag can see
        // it when the save callback arrives. It also does not fail if the fragment state was
        // already saved.
        fragment.getFragmentManager().beginTransaction().add(dialog, "save_image_progress").commitNowAllowingStateLoss();
    }

    private void dismissProgressDialog(T fragment) {
        ProgressDialogFragment dialog = findProgressDialog(fragment);
        // Only a dialog that is still showing is dismissed. State loss is allowed because the
        // callback may arrive after the fragment saved its state.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismissAllowingStateLoss();
        }
    }

    @Nullable
    private ProgressDialogFragment findProgressDialog(T fragment) {
        // Returns null when the fragment is not added, so dismissal is skipped instead of asking a
        // fragment manager it may not have.
        return fragment.isAdded() ? ((ProgressDialogFragment) fragment.getFragmentManager().findFragmentByTag("save_image_progress")) : null;
    }

    @Override
    @NonNull
    protected DataManager.SaveWebViewImageListener getCallHandler(@NonNull final T fragment) {
        return new DataManager.SaveWebViewImageListener() {
            @Override
            public void onImageSaved(File file) {
                dismissProgressDialog(fragment);
                // file.getParent() gives the folder, so the message names the containing directory
                // rather than the file.
                String message = fragment.getString(R.string.file_saved_in_folder, file.getParent());
                AppReporter.getInstance(fragment.getActivity()).createBuilder()
                        .withMessage(message)
                        .applyDefaults()
                        .show();
                // The dialog is dismissed and the message shown before the subclass hook runs.
                onSuccess(fragment, mUrl, file);
            }

            @Override
            public void onImageSaveFailed() {
                dismissProgressDialog(fragment);
                onError(fragment);
            }
        };
    }

    /**
     * Default failure report naming the requested URL; subclasses may override it.
     */
    protected void onError(T fragment) {
        String message = fragment.getString(R.string.error_file_loading, mUrl);
        ErrorReporter.getInstance(fragment.getActivity()).createBuilder().withMessage(message).applyDefaults().show();
    }

    /**
     * Called after the save message, with the URL that was requested and the file it was written
     * to.
     */
    abstract void onSuccess(T fragment, String url, File file);
}
