/*
 * Runs filter creation for one account behind a progress dialog and reports how it ended.
 * newInstance stores the FilterParameters and account name in the arguments; execute posts a
 * CreateFilterEvent, whose access reads them back and calls DataManager.createFilter with the
 * event as the callback. The listener from getCallHandler picks one of four outcomes, shows a
 * toast for it and dismisses the dialog. Only the success path sends RESULT_OK to the target; the
 * three error paths instead log a Settings_Filters_Error analytics event with the reason.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.ui.fragments.mailbox.FilterParameters;
import ru.pelraro.utils.streams.StringUtils;

public class CreateFilterProgress extends BaseCommandCompleteDialog {

	public static CreateFilterProgress newInstance(FilterParameters filterParams, String accountName) {
		CreateFilterProgress dialog = new CreateFilterProgress();
		// The keys added here must match the ones CreateFilterEvent.access reads back.
		Bundle args = createArgumentsWithId(0, R.string.filter_creating_progress);
		args.putSerializable("filter_parameters", filterParams);
		args.putString("account_name", accountName);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	protected void execute() {
		getAccessorComponent().postEvent(new CreateFilterEvent(this));
	}

	/**
	 * A non-empty list holds filters that already exist: the plural form is chosen by the list
	 * size and the joined names are formatted into it, so two names use the plural form for 2. A
	 * null or empty list shows the plain added message. Either way the target gets RESULT_OK.
	 */
	private void showCreateResult(List<String> names) {
		if (names != null && names.size() > 0) {
			String message = getResources().getQuantityString(R.plurals.filterAlreadyExist, names.size());
			Toast.makeText(getActivity(), String.format(message, StringUtils.join(names)), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getActivity(), R.string.filter_has_been_added, Toast.LENGTH_LONG).show();
		}
		sendResultCode(Activity.RESULT_OK);
	}

	@Analytics
	private void showCreateError(@Analytics.Param String description) {
		Toast.makeText(getActivity(), R.string.unable_to_create_filter, Toast.LENGTH_LONG).show();
		final String name = "Settings_Filters_Error";
		final Context context = getActivity();
		final Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("Error", String.valueOf(description));
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(context).logEvent(name, map);
		}
	}

	@Analytics
	private void showOverLimitError(@Analytics.Param String description) {
		Toast.makeText(getActivity(), R.string.filter_over_limit_error, Toast.LENGTH_LONG).show();
		final String name = "Settings_Filters_Error";
		final Context context = getActivity();
		final Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("Error", String.valueOf(description));
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(context).logEvent(name, map);
		}
	}

	@Analytics
	private void showSameParametersError(@Analytics.Param String description) {
		Toast.makeText(getActivity(), R.string.filter_with_same_parameters_already_exists, Toast.LENGTH_LONG).show();
		final String name = "Settings_Filters_Error";
		final Context context = getActivity();
		final Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("Error", String.valueOf(description));
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(context).logEvent(name, map);
		}
	}

	private static class CreateFilterEvent extends FilterDialogFragmentAccessEvent<CreateFilterProgress, DataManager.CreateFilterListener> {
		private static final long serialVersionUID = 922771239715859105L;

		protected CreateFilterEvent(CreateFilterProgress target) {
			super(target);
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			CreateFilterProgress dialog = getOwnerOrThrow();
			FilterParameters parameters = (FilterParameters) dialog.getArguments().getSerializable("filter_parameters");
			String accountName = dialog.getArguments().getString("account_name");
			DataManager dataManager = getDataManagerOrThrow();
			// The event itself is passed on as the callback for this request.
			dataManager.createFilter(accountName, holder, parameters, this);
		}

		@NonNull
		@Override
		protected DataManager.CreateFilterListener getCallHandler(@NonNull final CreateFilterProgress progress) {
			return new DataManager.CreateFilterListener() {
				@Override
				public void onFilterCreated(List<String> duplicates) {
					progress.showCreateResult(duplicates);
					dismiss();
				}

				@Override
				public void onFilterCreateFailed(String reason) {
					progress.showSameParametersError(reason);
					dismiss();
				}

				@Override
				public void onFilterCreateWarning(String reason) {
					progress.showOverLimitError(reason);
					dismiss();
				}

				@Override
				public void onFilterCreateError(String reason) {
					progress.showCreateError(reason);
					dismiss();
				}

				private void dismiss() {
					progress.dismissAllowingStateLoss();
				}
			};
		}
	}
}
