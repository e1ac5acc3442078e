/*
 * Asks for a folder's password. The folder is passed in the arguments, and the activity is cast to
 * FolderPasswordDialogHost in onAttach. The title is filled with the folder's name, and the input
 * is masked. A non-empty password starts a FolderLoginProgressDialog, an empty one shows an error
 * and tells the host login was denied, and cancelling tells the host login was cancelled. The
 * actionStarted flag lets only the first button action of either kind run.
 */
package ru.pelraro.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.my.mail.R;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.ui.dialogs.TextInputDialog;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.ErrorReporter;
import ru.pelraro.utils.CastUtils;

@LogConfig(logLevel = Level.D, logTag = "FolderPasswordDialog")
public class FolderPasswordDialog extends TextInputDialog {

	private static final Log LOG = Log.getLog(FolderPasswordDialog.class);

	private MailBoxFolder folder;
	private FolderPasswordDialogHost host;
	/**
	 * Set by the first successful acquireAction and never reset here, so after an empty-password
	 * error a later tap on either button does nothing.
	 */
	private boolean actionStarted;

	public static FolderPasswordDialog newInstance(MailBoxFolder folder) {
		final FolderPasswordDialog dialog = new FolderPasswordDialog();
		dialog.setArguments(createArguments(folder));
		return  dialog;
	}

	protected static Bundle createArguments(MailBoxFolder folder) {
		final Bundle args = TextInputDialog.buildArguments(R.string.dlg_folder_password_title, 0);
		args.putSerializable("folderName", folder);
		return args;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// host is used without a null check in onPositive and onNegative, so the attaching
		// activity is expected to implement FolderPasswordDialogHost.
		host = CastUtils.castTo(activity, FolderPasswordDialogHost.class);
		folder = (MailBoxFolder) getArguments().getSerializable("folderName");
		LOG.d("onAttach");
	}

	@Override
	public CharSequence getTitleText() {
		// Reads the title string id stored under "title" and formats it with the folder's display
		// name, which needs folder to have been set in onAttach.
		return getString(getArguments().getInt("title"), folder.getName(getActivity()));
	}

	@Override
	protected View createContentView(final LayoutInflater inflater) {
		View contentView = super.createContentView(inflater);
		// A text password input, so the input is masked.
		getInput().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		return contentView;
	}

	@Override
	protected void onPositive() {
		if (acquireAction()) {
			super.onPositive();
			String folderPassword = getInput().getText().toString();
			// An empty password ends the attempt here: the error is shown and the host is told the
			// login was denied, with no progress dialog.
			if (TextUtils.isEmpty(folderPassword)) {
				ErrorReporter.from(getContext())
						.getBuilder()
						.setMessage(getString(R.string.mailbox_folder_need_input_password))
						.applyStyle()
						.setErrorStyle()
						.show();
				host.onFolderLoginDenied();
			} else {
				// The folder and password go to the progress dialog, which is added under
				// "tag_progress" and committed with state loss allowed.
				FolderLoginProgressDialog progressDialog = FolderLoginProgressDialog.newInstance(folder, folderPassword);
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(progressDialog, "tag_progress");
				ft.commitAllowingStateLoss();
			}
		}
	}

	@Override
	protected void onNegative() {
		if (acquireAction()) {
			super.onNegative();
			host.onFolderLoginCancelled(folder);
		}
	}

	// Only the first button action is handled; later ones are ignored.
	private boolean acquireAction() {
		boolean result;
		if(!actionStarted) {
			actionStarted = true;
			result = true;
		} else {
			result =  false;
		}
		return result;
	}

}
