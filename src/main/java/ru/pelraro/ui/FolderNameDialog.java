/*
 * Lets the user rename a mail folder. The arguments carry the folder and a copy of the existing
 * folders, and onAttach reads both back. createContentView fills the input with the current name,
 * capped at 32 characters. onPositive checks the new name and, on success, adds a
 * RenameFolderProgress dialog that gets this dialog's target fragment. onCreateDialog builds the
 * alert, and buildDialog replaces the positive button's click handler once the dialog is shown, so
 * a click goes straight to onPositive, which dismisses only on the unchanged-name and success
 * paths.
 */
package ru.pelraro.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.ui.dialogs.RenameFolderProgress;
import ru.pelraro.ui.dialogs.TextInputDialog;
import ru.pelraro.uikit.dialog.AlertDialog;
import ru.pelraro.util.reporter.AppReporter;

public class FolderNameDialog extends TextInputDialog {

	private MailBoxFolder currentFolder;
	private ArrayList<MailBoxFolder> existingFolders;

	public static FolderNameDialog newInstance(MailBoxFolder mailBoxFolder, List<MailBoxFolder> existingFolders) {
		final FolderNameDialog dialog = new FolderNameDialog();
		dialog.setArguments(createArguments(mailBoxFolder, existingFolders));
		return dialog;
	}

	/**
	 * Both keys are stored only when a folder is given; otherwise onAttach reads null for both.
	 * The existing folders are copied into an ArrayList because the Bundle needs a Serializable
	 * value, so existingFolders must not be null when a folder is passed.
	 */
	protected static Bundle createArguments(MailBoxFolder mailBoxFolder, List<MailBoxFolder> existingFolders) {
		final Bundle args = TextInputDialog.buildArguments(R.string.edit_folder, 0);
		if (mailBoxFolder != null) {
			args.putSerializable("folder", mailBoxFolder);
			args.putSerializable("existFolders", new ArrayList<MailBoxFolder>(existingFolders));
		}
		return args;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The unchecked cast below relies on createArguments having stored an ArrayList under
		// "existFolders".
		currentFolder = (MailBoxFolder) getArguments().getSerializable("folder");
		existingFolders = (ArrayList<MailBoxFolder>) getArguments().getSerializable("existFolders");
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		View result = super.createContentView(inflater);
		// setFilters replaces any filters the base input had, so 32 becomes the only length limit.
		getInput().setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
		getInput().setSingleLine(true);
		if (currentFolder != null) {
			String currentName = currentFolder.getName(getActivity());
			getInput().setText(currentName);
			// Moves the caret to the end of the prefilled name, so typing appends to it.
			getInput().setSelection(currentName.length());
		}
		return result;
	}

	@Override
	protected void onPositive() {
		// The checks run in order: empty input, unchanged name (case-sensitive), a clash with an
		// existing name (case-insensitive), then whitespace only. For example "   " is not empty
		// for TextUtils and passes the first three checks, so the fourth clears the field and
		// shows the same "need name" error.
		String newName = getInput().getText().toString();
		if (TextUtils.isEmpty(newName)) {
			showError(getString(R.string.folder_need_input_name));
		} else if (currentFolder.getName().equals(newName)) {
			dismissAllowingStateLoss();
		} else if (hasFolderWithName(newName)) {
			showError(getString(R.string.folder_name_conflict, newName));
		} else if (newName.trim().isEmpty()) {
			getInput().setText("");
			showError(getString(R.string.folder_need_input_name));
		} else {
			// The folder is renamed before the progress dialog is created, so the progress dialog
			// receives the new name. The target fragment and RENAME_FOLDER code are forwarded so
			// the result reaches the fragment that opened this dialog.
			dismissAllowingStateLoss();
			currentFolder.setName(newName);
			RenameFolderProgress progressDialog = RenameFolderProgress.newInstance(currentFolder);
			progressDialog.setTargetWithCode(getTargetFragment(), RequestCode.RENAME_FOLDER);
			FragmentManager fm = getFragmentManager();
			FragmentTransaction tr = fm.beginTransaction();
			tr.add(progressDialog, "rename_folder_dialog");
			tr.commitAllowingStateLoss();
		}
	}

	private void showError(String message) {
		AppReporter.from(getContext()).getBuilder().setMessage(message).applyStyle().show();
	}

	/**
	 * A linear scan of the list read in onAttach that ignores case, so "inbox" matches an existing
	 * "INBOX".
	 */
	protected boolean hasFolderWithName(final String name) {
		for (MailBoxFolder mbf : existingFolders) {
			if (mbf.getName().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final FragmentActivity activity = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getTitleText())
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onPositive();
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onNegative();
			}
		})
		.setCancelable(true)
		.setView(createContentView(LayoutInflater.from(builder.getContext())));
		final AlertDialog dialog = builder.create();
		return buildDialog(dialog);
	}

	/**
	 * Rebinding the positive button inside the show listener means onPositive runs on each tap.
	 * The method returns the Dialog obtained from the built AlertDialog.
	 */
	private Dialog buildDialog(final AlertDialog dialog) {
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface unused) {
					dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onPositive();
						}
					});
				}
		});
		return dialog.getDialog();
	}
}
