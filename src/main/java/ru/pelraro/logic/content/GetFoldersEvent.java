/*
 * Requests the folder list of one account and delivers it to a fragment that implements the
 * folder-loaded callback. access hands the stored account and this event to the data manager's
 * loadFolders. getCallHandler builds a listener for a given fragment whose success path calls
 * fragment.onFoldersLoaded with the list exactly as it was received.
 */
package ru.pelraro.logic.content;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.List;

import ru.pelraro.accessevent.AccessorComponentProvider;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.ui.fragments.mailbox.OnFoldersLoadingCompleted;

/**
 * Because of the intersection bound, getCallHandler can call onFoldersLoaded on the fragment
 * directly, with no cast or instanceof check.
 */
public abstract class GetFoldersEvent<T extends Fragment & OnFoldersLoadingCompleted & AccessorComponentProvider & AccessibilityErrorDelegateProvider>
		extends FragmentAccessEventBase<T, DataManager.LoadFoldersListener> {

	private static final long serialVersionUID = -4528059396740441892L;

	private final String mAccount;

	protected GetFoldersEvent(T fragment, String account) {
		super(fragment);
		mAccount = account;
	}

	@Override
	public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
		getDataManagerOrThrow().loadFolders(mAccount, this);
	}

	@NonNull
	@Override
	protected DataManager.LoadFoldersListener getCallHandler(@NonNull final T fragment) {
		return new DataManager.LoadFoldersListener() {
			@Override
			public void onFoldersLoaded(List<MailBoxFolder> list) {
				// There is no null check here, unlike in the filters event, so the fragment gets
				// whatever list the data manager delivers.
				fragment.onFoldersLoaded(list);
			}

			@Override
			public void onFoldersFailed() {
			}
		};
	}
}
