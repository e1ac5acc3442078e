/*
 * Progress dialog that renames a mailbox folder in the background and reports the outcome. execute
 * posts a RenameFolderEvent, which reads the folder from the arguments and passes it to the data
 * manager's changeFolder. The data manager answers through the listener built in getCallHandler;
 * each of its outcomes dismisses the dialog, sends a result code and shows a message. The
 * access-denied, folder-denied and cancel paths are handled by the event's own callbacks.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.my.mail.R;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.util.reporter.ErrorReporter;

public class RenameFolderProgress extends BaseCommandCompleteDialog {

    public static RenameFolderProgress newInstance(MailBoxFolder folder) {
        RenameFolderProgress f = new RenameFolderProgress();
        // Uses request code 0 and the renaming-progress text. The folder is stored as a
        // Serializable so that the event can read it back from the arguments.
        f.setArguments(createArguments(0, R.string.folder_renaming_progress, folder));
        return f;
    }


    protected static Bundle createArguments(int resultReceiverCode, int msgTextId, MailBoxFolder folder) {
        Bundle args = createArgumentsWithId(resultReceiverCode, msgTextId);
        args.putSerializable("extra_folder", folder);
	    return args;
    }

	@Override
	protected void execute() {
		getAccessorComponent().postEvent(new RenameFolderEvent(this));		
	}


    /**
     * Shows the success message and sends RESULT_OK to whoever receives this dialog's results.
     */
    private void onRenameSucceeded() {
        AppReporter.getInstance(getContext()).createBuilder()
                .withText(R.string.rename_folder_status_ok)
                .show();

        sendResultCode(Activity.RESULT_OK);
    }

    @Analytics
    private void onRenameNotFound(@Analytics.Param String folderPath) {
        AppReporter.getInstance(getContext()).createBuilder()
                .withText(R.string.rename_folder_status_not_exits)
                .markError()
                .show();

        final FragmentActivity activity = getActivity();
        final Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("Error", String.valueOf(folderPath));

        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(activity).logEvent("Settings_Folders_Error", params);
        }
    }

    @Analytics
    private void onRenameFailed(@Analytics.Param String folderPath) {
        ErrorReporter.getInstance(getContext()).createBuilder()
                .withText(R.string.rename_folder_status_error)
                .markError()
                .show();

        final FragmentActivity activity = getActivity();
        final Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("Error", String.valueOf(folderPath));

        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(activity).logEvent("Settings_Folders_Error", params);
        }
    }

    /**
     * Dismisses first, then sends RESULT_OK. Every listener outcome calls this before its own
     * reporting, so all three outcomes send RESULT_OK.
     */
    private void dismissWithResult() {
        dismissAllowingStateLoss();
        sendResultCode(Activity.RESULT_OK);
    }
	
	/**
	 * Event posted through the fragment's accessor component. It holds the dialog as its owner and
	 * gets a change-folder listener bound to that owner from getCallHandler.
	 */
	private static class RenameFolderEvent extends FragmentAccessEvent<RenameFolderProgress, DataManager.ChangeFolderListener> {
		private static final long serialVersionUID = -7126642548028962846L;
		
		protected RenameFolderEvent(RenameFolderProgress owner) {
			super(owner);
		}

		@Override
		public void access(AccessCallBackHolder accessCallBackHolder)
				throws AccessibilityException {
			// The folder comes from the owner's arguments. The event itself is passed to
			// changeFolder together with the callback holder.
			MailBoxFolder folder = (MailBoxFolder)getOwnerOrThrow().getArguments().getSerializable("extra_folder");
			getDataManagerOrThrow().changeFolder(accessCallBackHolder, 
					folder, this);
		}

		@Override
		protected void onAccess(@NonNull RenameFolderProgress progress) {
			super.onAccess(progress);
			// After a successful access, the progress dialog is dismissed.
			progress.dismissAllowingStateLoss();
		}

		@Override
		public void onAccessDenied() {
			RenameFolderProgress owner = getOwner();
			if (owner != null) {
				owner.dismissAllowingStateLoss();
			}
		}

		@Override
		public void onFolderAccessDenied(AccessCallBack accessCallBack,
				MailBoxFolder folder) {
			// Folder-level denial sends result code 101 with the folder as an extra, not
			// RESULT_OK. The error message uses the app context and is skipped when that context
			// is null. setLogicallyComplete then marks the event as done.
			RenameFolderProgress owner = getOwnerOrThrow();
			owner.dismissAllowingStateLoss();
			Intent data = new Intent();
			data.putExtra("extra_folder", (Serializable) folder);
			owner.sendResult(101, data);

			Context context = getAppContext();
			if (context != null) {
				AppReporter.getInstance(context).createBuilder()
						.withText(R.string.rename_folder_status_error)
						.markError()
						.show();
			}
			setLogicallyComplete(true);
		}

		@Override
		public boolean onCancelled() {
			RenameFolderProgress owner = getOwner();
			if (owner != null) {
				owner.dismissAllowingStateLoss();
			}
			// Always returns true, whether or not an owner was still present to dismiss.
			return true;
		}

		@NonNull
		@Override
		protected DataManager.ChangeFolderListener getCallHandler(@NonNull final RenameFolderProgress progress) {
			return new DataManager.ChangeFolderListener() {

                @Override
                public void onFolderChanged() {
					progress.dismissWithResult();
                    progress.onRenameSucceeded();
                }

                @Override
                public void onFolderChangeFailed(String folderPath) {
					progress.dismissWithResult();
                    progress.onRenameNotFound(folderPath);
                }

                @Override
                public void onFolderChangeWarning(String folderPath) {
					progress.dismissWithResult();
                    progress.onRenameFailed(folderPath);
                }
            };
		}
	}

}
