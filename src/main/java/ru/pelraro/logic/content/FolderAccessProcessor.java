/*
 * Reacts to denied folder access by collecting the waiting callbacks and then either showing a
 * password dialog or retrying access at once. The single dialog is tracked by its fragment tag and
 * by the dialogShown flag. setHost recomputes that flag from the new host, and each dialog outcome
 * resets it before the processor retries or cancels through the base class. Host supplies fragment
 * lookup, progress hiding, the resumed state and unlock notification.
 */
package ru.pelraro.logic.content;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.jetbrains.annotations.Nullable;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.ui.FolderPasswordDialog;
import ru.pelraro.ui.FolderPasswordDialogHost;

/**
 * Обработчик доступа к закрытой папке -- запросу пароля
 */
public class FolderAccessProcessor extends AccessProcessor<FolderAccessProcessor.Host> implements FolderPasswordDialogHost {

	private static final long serialVersionUID = -6007505521869035699L;
	private static final String PASSWORD_TAG = "FolderPassword";

	/**
	 * Transient, so the flag is false after deserialization until setHost reads the real state
	 * from the host.
	 */
	private transient boolean dialogShown;


	@Override
	public void setHost(@Nullable Host host) {
		// A null host counts as having no dialog open.
		dialogShown = findPasswordDialog(host) != null; // запоминаем что у нового хозяина есть открытый диалог
		super.setHost(host);
	}


	/**
	 * Обработка события, связанного с недоступностью папки
	 *
	 * @param callBack    коллбек для пуша события и последующей его обработки
	 * @param folderToKey недоступная папка
	 */
	public void onFolderAccessDenied(final AccessCallBack callBack, MailBoxFolder folderToKey) {
		// The callback is always notified and registered. The dialog-or-retry step runs only when
		// a folder is given and no dialog is open, and progress is hidden only in that case.
		callBack.onAccessDenied();
		addAccessCallback(callBack);
		if (folderToKey != null && !dialogShown) { // чтобы не показывать диалог поверх уже открытого
			// When the host is not resumed or the base state check fails, access is retried
			// instead of showing a dialog.
			if (!isStateGoodEnoughForProblemResolve()) {
				retryAccess();
			} else {
				showPasswordDialog(folderToKey);
			}
			getHost().hideProgress();
		}
	}


	private void showPasswordDialog(MailBoxFolder folderToKey) {
		// Any dialog already under the same tag is dismissed first, so at most one is shown.
		dismissPasswordDialog();
		dialogShown = true;
		DialogFragment dialog = FolderPasswordDialog.newInstance(folderToKey);
		getHost().showFragment(dialog, PASSWORD_TAG);
	}


	private void dismissPasswordDialog() {
		DialogFragment dialog = findPasswordDialog(getHost());
		if (dialog != null) {
			// The flag is cleared only when a dialog was actually found.
			dialogShown = false;
			dialog.dismissAllowingStateLoss();
		}
	}


	private DialogFragment findPasswordDialog(@Nullable Host host) {
		return host != null ? (DialogFragment) host.findFragment(PASSWORD_TAG) : null;
	}


	@Override
	protected boolean isStateGoodEnoughForProblemResolve() {
		// Calls getHost(), so a host must be set before this runs.
		return super.isStateGoodEnoughForProblemResolve() && getHost().isActivityResumed();
	}


	@Override
	public void clear() {
		super.clear();
		dismissPasswordDialog();
	}


	@SuppressWarnings("NullableProblems")
	@Override
	public void onFolderLoginCancelled(MailBoxFolder folder) {
		dialogShown = false;
		cancelAccess();
	}


	@SuppressWarnings("NullableProblems")
	@Override
	public void onFolderLoginCompleted(MailBoxFolder folder) {
		// Does not clear dialogShown; onFolderRefreshed is the path that clears it and retries
		// access.
		getHost().onFolderUnlocked(folder);
	}


	public void onFolderRefreshed(@Nullable MailBoxFolder folder) {
		dialogShown = false;
		retryAccess();
	}


	@Override
	public void onFolderLoginDenied() {
		dialogShown = false;
		retryAccess();
	}


	public interface Host {

		void hideProgress();

		@Nullable
		Fragment findFragment(@SuppressWarnings("SameParameterValue") String key);

		void showFragment(Fragment fragment, @SuppressWarnings("SameParameterValue") String tag);

		void onFolderUnlocked(@Nullable MailBoxFolder folder);

		boolean isActivityResumed();
	}
}
