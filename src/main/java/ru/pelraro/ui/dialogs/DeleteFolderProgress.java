/*
 * Deletes a mailbox folder behind a progress dialog. newInstance stores the MailBoxFolder under
 * extra_folder; execute posts a DeleteFolderEvent, whose access passes the folder to
 * DataManager.moveFolder with the event as the callback. The ChangeFolderListener maps success to
 * a status message plus RESULT_OK, and maps its two error callbacks to status messages plus a
 * Settings_Folders_Error analytics event. When access to the folder is denied,
 * onFolderAccessDenied instead sends the folder back to the target with its own result code. Each
 * path dismisses the dialog.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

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

public class DeleteFolderProgress extends BaseCommandCompleteDialog {

	public static DeleteFolderProgress newInstance(MailBoxFolder folder) {
		DeleteFolderProgress dialog = new DeleteFolderProgress();
		dialog.setArguments(createArguments(0, R.string.folder_deleting_progress, folder));
		return dialog;
	}

	/**
	 * The key extra_folder is shared with access and with the intent built in
	 * onFolderAccessDenied.
	 */
	protected static Bundle createArguments(int title, int message, MailBoxFolder folder) {
		Bundle args = createArgumentsWithId(title, message);
		args.putSerializable("extra_folder", folder);
		return args;
	}

	@Override
	protected void execute() {
		getAccessorComponent().postEvent(new DeleteFolderEvent(this));
	}

	/**
	 * Only success sends RESULT_OK; the error paths only report and log.
	 */
	private void onDeleteSuccess() {
		showStatus(R.string.delete_folder_status_ok);
		sendResultCode(Activity.RESULT_OK);
	}

	@Analytics
	private void showNotExistError(@Analytics.Param String description) {
		showStatus(R.string.delete_folder_status_not_exist);
		final String name = "Settings_Folders_Error";
		final Context context = getActivity();
		final Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("Error", String.valueOf(description));
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(context).logEvent(name, map);
		}
	}

	@Analytics
	private void showDeleteError(@Analytics.Param String description) {
		showStatus(R.string.delete_folder_status_error);
		final String name = "Settings_Folders_Error";
		final Context context = getActivity();
		final Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("Error", String.valueOf(description));
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(context).logEvent(name, map);
		}
	}

	/**
	 * Status text goes through AppReporter without markAsError, unlike the access-denied path.
	 */
	private void showStatus(int id) {
		AppReporter.getInstance(getContext()).createBuilder().setMessageRes(id).show();
	}

	private static class DeleteFolderEvent extends FragmentAccessEvent<DeleteFolderProgress, DataManager.ChangeFolderListener> {
		private static final long serialVersionUID = -8745089087703422957L;

		protected DeleteFolderEvent(DeleteFolderProgress target) {
			super(target);
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			Bundle args = getOwnerOrThrow().getArguments();
			MailBoxFolder folder = (MailBoxFolder) args.getSerializable("extra_folder");
			getDataManagerOrThrow().moveFolder(holder, folder, this);
		}

		@NonNull
		@Override
		protected DataManager.ChangeFolderListener getCallHandler(@NonNull final DeleteFolderProgress progress) {
			return new DataManager.ChangeFolderListener() {

				// onFolderChangeFailed shows not-exist and
				// onFolderChangeWarning shows the general error.
				@Override
				public void onFolderChanged() {
					progress.onDeleteSuccess();
					progress.dismissAllowingStateLoss();
				}

				@Override
				public void onFolderChangeFailed(String errorStatus) {
					progress.showNotExistError(errorStatus);
					progress.dismissAllowingStateLoss();
				}

				@Override
				public void onFolderChangeWarning(String errorStatus) {
					progress.showDeleteError(errorStatus);
					progress.dismissAllowingStateLoss();
				}
			};
		}

		@Override
		public void onAccessed() {
			super.onAccessed();
			DeleteFolderProgress progress = getOwner();
			if (progress != null) {
				progress.dismissAllowingStateLoss();
			}
		}

		@Override
		protected void onAccess(@NonNull DeleteFolderProgress onAccess) {
			super.onAccess(onAccess);
			onAccess.dismissAllowingStateLoss();
		}

		@Override
		public void onAccessDenied() {
			getOwnerOrThrow().dismissAllowingStateLoss();
		}

		@Override
		public void onFolderAccessDenied(AccessCallBack callBack, MailBoxFolder mailBoxFolder) {
			DeleteFolderProgress dialog = getOwnerOrThrow();
			dialog.dismissAllowingStateLoss();

			Intent intent = new Intent();
			intent.putExtra("extra_folder", (Serializable)mailBoxFolder);

			// hands the locked folder back to the target with result code 101
			dialog.sendResult(101, intent);

			Context context = getAppContext();
			if (context != null) {
				AppReporter.getInstance(context).createBuilder().setMessageRes(R.string.delete_folder_status_error).markAsError().show();
			}

			setLogicallyComplete(true);
		}

		@Override
		public boolean onCancelled() {
			DeleteFolderProgress progress = getOwner();
			if (progress != null) {
				progress.dismissAllowingStateLoss();
			}
			return true;
		}
	}
}
