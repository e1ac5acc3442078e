/*
 * Asks the user to confirm deleting one or more filters of an account. Once confirmed, it opens a
 * DeleteFilterProgress with the same account and filter names, aimed at this dialog's own target
 * fragment and request code.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.os.Bundle;

import com.my.mail.R;

import ru.pelraro.ui.RequestCode;

public class DeleteFilterDialog extends AlertResultReceiverDialog {

	private String accountName;
	private String[] filters;

	public static DeleteFilterDialog newInstance(String accountName, String... filters) {
		DeleteFilterDialog dialog = new DeleteFilterDialog();
		dialog.setArguments(createArguments(accountName, filters));
		return dialog;
	}

	/**
	 * With no filter names given, the varargs parameter is an empty array, which is stored as it
	 * is.
	 */
	protected static Bundle createArguments(String accountName, String... filters) {
		Bundle args = createResArguments(R.string.delete_filter, R.string.delete_filter_confirmation);
		args.putStringArray("filters", filters);
		args.putString("account_name", accountName);
		return args;
	}

	@Override
	protected void onDeletionConfirmed() {
		BaseCommandCompleteDialog dialog = DeleteFilterProgress.newInstance(accountName, filters);
		// The request code this dialog was given is turned back into a RequestCode, so the
		// progress dialog's result reaches the target under the same code.
		dialog.setTargetWithCode(getTargetFragment(), RequestCode.from(getTargetRequestCode()));
		getFragmentManager().beginTransaction().add(dialog, "delete_filter_dialog").commitAllowingStateLoss();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The fields are filled here from the arguments; onDeletionConfirmed relies on onAttach
		// having run first.
		accountName = getArguments().getString("account_name");
		filters = getArguments().getStringArray("filters");
	}
}
