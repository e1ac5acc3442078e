/*
 * Fluent builder that configures a PendingAccessChecker and runs an action only after that
 * checker's verifyAccess passes. Each with or without method changes the checker and returns the
 * builder typed as the subclass T, so chained calls keep the subclass type. The builder and the
 * checker share the mailbox context. The builder also serves as the checker's folder resolver,
 * looking folders up under the current profile. Configure first, then call doAction; the checks
 * run again on every doAction call.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import java.util.concurrent.Callable;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.ActionBuilder;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.Permission;

public class ActionBuilderImpl<T extends ActionBuilderImpl<?>> implements ActionBuilder<T>, PendingAccessChecker.FolderResolver {

	private MailboxContext mMailboxContext;
	private final PendingAccessChecker mAccessChecker;
	private final Context mContext;
	private final CommonDataManager mDataManager;
	private AccessCallBackHolder mAccessCallBackHolder;

	public ActionBuilderImpl(Context context, CommonDataManager dataManager) {
		this.mContext = context;
		this.mDataManager = dataManager;
		this.mMailboxContext = mDataManager.getCurrentMailbox();
		// The builder passes itself as the checker's folder resolver, so folder checks call back
		// into resolveFolder.
		this.mAccessChecker = new PendingAccessChecker(context, mMailboxContext, dataManager, this);
	}

	@Override
	public T withCustomProfile(MailboxProfile mailboxProfile) {
		// The new context replaces the one taken from the data manager, and the checker is given
		// it too so both check against the same mailbox.
		this.mMailboxContext = new BaseMailboxContext(mailboxProfile);
		mAccessChecker.setMailboxContext(mMailboxContext);
		return thisImpl();
	}

	@Override
	public T withoutAuthorizedAccessCheck() {
		mAccessChecker.disableMailboxCheck();
		return thisImpl();
	}

	@Override
	public T withoutPinAccessCheck() {
		mAccessChecker.disableAccessRightsCheck();
		return thisImpl();
	}

	@Override
	public T withAccessCallBack(AccessCallBackHolder accessCallBackHolder) {
		this.mAccessCallBackHolder = accessCallBackHolder;
		return thisImpl();
	}

	protected AccessCallBackHolder getAccessCallBackHolder() {
		return mAccessCallBackHolder;
	}

	@Override
	public T withoutDataManagerCheck() {
		mAccessChecker.disableResolverCheck();
		return thisImpl();
	}

	@Override
	public T withFolderAccessCheck(long folderId) {
		// The single id is wrapped in a one-element array because includeFolders takes an array of
		// folder ids.
		mAccessChecker.includeFolders(new long[]{folderId});
		return thisImpl();
	}

	@Override
	public T withoutAllFoldersAccessCheck() {
		mAccessChecker.disableFolderCheck();
		return thisImpl();
	}

	@Override
	public T withPendingAccessCheck(long folderId) {
		mAccessChecker.addExtraFolders(folderId);
		return thisImpl();
	}

	@Override
	public T withoutAccessCheck(long folderId) {
		mAccessChecker.excludeFolder(folderId);
		return thisImpl();
	}

	@Override
	public T withPermissionCheck(Permission permission) {
		mAccessChecker.addPermission(permission);
		return thisImpl();
	}

	@Override
	public T doAction(final AccessAction action) throws AccessibilityException {
		performChecks();
		action.run();
		return thisImpl();
	}

	@Override
	public <R> R doAction(Callable<R> callable) throws AccessibilityException {
		performChecks();
		try {
			return callable.call();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void performChecks() throws AccessibilityException {
		mAccessChecker.verifyAccess();
	}

	protected MailboxContext getMailboxContext() {
		return mMailboxContext;
	}

	@Override
	public MailBoxFolder resolveFolder(long folderId) throws FolderResolveException {
		// Looks the folder up under the current context's profile, so a profile set by
		// withCustomProfile applies here. The callback holder is passed as stored and is null if
		// withAccessCallBack was never called.
		return mDataManager.getFolderByIdForProfile(mAccessCallBackHolder, folderId, mMailboxContext.getProfile());
	}

	protected PendingAccessChecker getAccessChecker() {
		return mAccessChecker;
	}

	protected Context getContext() {
		return mContext;
	}

	public CommonDataManager getDataManager() {
		return mDataManager;
	}

	@SuppressWarnings("unchecked")
	protected T thisImpl() {
		return (T) this;
	}

}
