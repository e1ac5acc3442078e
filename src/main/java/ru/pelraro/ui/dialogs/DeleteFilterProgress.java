/*
 * Deletes a set of filters for one account behind a progress dialog. newInstance stores the
 * account name and filter names; execute posts a DeleteFilterEvent, whose access reads them back
 * and calls DataManager.deleteFilter with the event as the callback. On success a short toast is
 * shown and RESULT_OK is sent to the target. On failure an error toast is shown and a
 * Settings_Filters_Error analytics event records the description. Callbacks, access denial, access
 * and cancellation each end by dismissing the dialog.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;

public class DeleteFilterProgress extends BaseCommandCompleteDialog {

	public static DeleteFilterProgress newInstance(String accountName, String... filters) {
		DeleteFilterProgress dialog = new DeleteFilterProgress();
		dialog.setArguments(createArguments(0, R.string.filter_deleting_progress, accountName, filters));
		return dialog;
	}

	/**
	 * Stores the filters and account under the keys that DeleteFilterEvent.access reads.
	 */
	protected static Bundle createArguments(int title, int message, String accountName, String... filters) {
		Bundle args = createArgumentsWithId(title, message);
		args.putStringArray("filters", filters);
		args.putString("account_name", accountName);
		return args;
	}

	@Override
	protected void execute() {
		getAccessorComponent().postEvent(new DeleteFilterEvent(this));
	}

	private void onDeleteSuccess() {
		Toast.makeText(getActivity(), R.string.delete_filter_status_ok, Toast.LENGTH_SHORT).show();
		sendResultCode(Activity.RESULT_OK);
	}

	@Analytics
	private void showError(@Analytics.Param String description) {
		Toast.makeText(getActivity(), R.string.delete_filter_status_error, Toast.LENGTH_SHORT).show();
		final String name = "Settings_Filters_Error";
		final Context context = getActivity();
		final Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("Error", String.valueOf(description));
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(context).logEvent(name, map);
		}
	}

	private static class DeleteFilterEvent extends FragmentAccessEvent<DeleteFilterProgress, DataManager.DeleteFilterListener> {
		private static final long serialVersionUID = -5753297406902400706L;

		protected DeleteFilterEvent(DeleteFilterProgress target) {
			super(target);
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			Bundle args = getOwnerOrThrow().getArguments();
			String accountName = args.getString("account_name");
			String[] deleteSet = args.getStringArray("filters");
			getDataManagerOrThrow().deleteFilter(holder, this, accountName, deleteSet);
		}

		@Override
		public boolean onCancelled() {
			DeleteFilterProgress progress = getOwner();
			if (progress != null) {
				progress.dismissAllowingStateLoss();
			}
			return true;
		}

		@Override
		protected void onAccess(@NonNull DeleteFilterProgress onAccess) {
			// Dismisses immediately after the base handling, apart from the listener's own
			// dismiss.
			super.onAccess(onAccess);
			onAccess.dismissAllowingStateLoss();
		}

		@Override
		public void onAccessDenied() {
			getOwnerOrThrow().dismissAllowingStateLoss();
		}

		@NonNull
		@Override
		protected DataManager.DeleteFilterListener getCallHandler(@NonNull final DeleteFilterProgress progress) {
			return new DataManager.DeleteFilterListener() {

				@Override
				public void onFilterDeleted() {
					progress.onDeleteSuccess();
					progress.dismissAllowingStateLoss();
				}

				@Override
				public void onFilterDeleteFailed(String description) {
					progress.showError(description);
					progress.dismissAllowingStateLoss();
				}
			};
		}
	}
}
