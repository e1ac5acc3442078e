/*
 * Creates one mailbox folder behind a progress dialog. newInstance puts the MailBoxFolder into the
 * arguments, execute posts a CreateFolderEvent, and its access passes the folder to
 * DataManager.createFolder. Success shows a confirmation and sends RESULT_OK to the target.
 * Failure shows an error through ErrorReporter and logs a Settings_Folders_Error analytics event
 * with the status. The event's handlers for success, failure, denied access, access and
 * cancellation all dismiss the dialog.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.util.reporter.ErrorReporter;

public class CreateFolderProgress extends BaseCommandCompleteDialog {

	public static BaseCommandCompleteDialog newInstance(MailBoxFolder folder) {
		CreateFolderProgress dialog = new CreateFolderProgress();
		dialog.setArguments(createArguments(0, R.string.folder_creating_progress, folder));
		return dialog;
	}

	/**
	 * The folder is stored under the key that CreateFolderEvent.access reads back.
	 */
	protected static Bundle createArguments(int title, int message, MailBoxFolder folder) {
		Bundle args = createArgumentsWithId(title, message);
		args.putSerializable("folder", folder);
		return args;
	}

	@Override
	protected void execute() {
		getAccessorComponent().postEvent(new CreateFolderEvent(this));
	}

	private void onFolderCreated() {
		AppReporter.getInstance(getContext()).createBuilder().setMessageRes(R.string.add_folder_status_ok).show();
		sendResultCode(Activity.RESULT_OK);
	}

	@Analytics
	private void showError(@Analytics.Param String description) {
		ErrorReporter.getInstance(getContext()).createBuilder().setMessageRes(R.string.add_folder_status_error).show();
		final String name = "Settings_Folders_Error";
		final Context context = getActivity();
		final Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("Error", String.valueOf(description));
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(context).logEvent(name, map);
		}
	}

	private static class CreateFolderEvent extends FragmentAccessEvent<CreateFolderProgress, DataManager.CreateFolderListener> {
		private static final long serialVersionUID = -4030519178405027140L;

		protected CreateFolderEvent(CreateFolderProgress target) {
			super(target);
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			Bundle args = getOwnerOrThrow().getArguments();
			MailBoxFolder folder = (MailBoxFolder) args.getSerializable("folder");
			getDataManagerOrThrow().createFolder(holder, folder, this);
		}

		@NonNull
		@Override
		protected DataManager.CreateFolderListener getCallHandler(@NonNull final CreateFolderProgress progress) {
			return new DataManager.CreateFolderListener() {

				@Override
				public void onFolderCreated() {
					progress.onFolderCreated();
					progress.dismissAllowingStateLoss();
				}

				@Override
				public void onFolderCreateFailed(String errorStatus) {
					progress.showError(errorStatus);
					progress.dismissAllowingStateLoss();
				}
			};
		}

		@Override
		public void onAccessDenied() {
			getOwnerOrThrow().dismissAllowingStateLoss();
		}

		@Override
		protected void onAccess(@NonNull CreateFolderProgress onAccess) {
			super.onAccess(onAccess);
			onAccess.dismissAllowingStateLoss();
		}

		@Override
		public boolean onCancelled() {
			CreateFolderProgress progress = getOwner();
			if (progress != null) {
				progress.dismissAllowingStateLoss();
			}
			return true;
		}
	}
}
