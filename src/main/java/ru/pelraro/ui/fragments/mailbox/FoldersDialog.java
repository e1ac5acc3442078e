/*
 * Shows a folder picker for one account and hands the picked folder back to a target fragment.
 * newInstance stores the account name next to the base dialog arguments. createAdapter reads the
 * name back and posts a GetFoldersEvent for it, and the loaded list reaches the adapter through
 * onFoldersLoaded. subscribeToFolderEvents posts a LoadFoldersEvent, which reads folders straight
 * from the data manager, filters them with ContextualMailBoxFolder.foldersWithoutAllMail and fills
 * the adapter itself. A selection is delivered as an onActivityResult call on the target with
 * RESULT_OK and the folder_id and folder_name extras.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.ContextualMailBoxFolder;
import ru.pelraro.logic.content.Detachable;
import ru.pelraro.logic.content.EmptyCallHandler;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailBoxFolderEntry;
import ru.pelraro.ui.dialogs.FolderSelectDialog;
import ru.pelraro.ui.fragments.adapter.folders.BaseFoldersAdapter;
import ru.pelraro.ui.fragments.adapter.folders.FoldersDialogAdapter;

public class FoldersDialog extends FolderSelectDialog implements OnFoldersLoadingCompleted	{

	public static FolderSelectDialog newInstance(String account, @StringRes int title, long... excluded) {
		FolderSelectDialog dialog = new FoldersDialog();
		// The excluded ids go into the base arguments. The account is added under
		// extra_account_name, the exact key createAdapter reads, so the two strings must stay
		// equal.
		Bundle args = createArguments(title, null, excluded);
		args.putString("extra_account_name", account);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	protected BaseFoldersAdapter createAdapter(Context context) {
		Bundle arguments = getArguments();
        String accountName = arguments.getString("extra_account_name");
        BaseFoldersAdapter adapter = new FoldersDialogAdapter(context, getFolderIds());
        // The folder request is posted while the adapter is still being built. Its result arrives
        // later through onFoldersLoaded, not through this return value.
        requestFolders(context, accountName);
		return adapter;
	}
	
	@Override
    protected void subscribeToFolderEvents() {
		getAccessorComponent().postEvent(new LoadFoldersEvent(this));
    }

	private void requestFolders(Context context, String login) {
	    getAccessorComponent().postEvent(new GetFoldersEvent(this, login));
	}

    @Override
    public void onFoldersLoaded(List<MailBoxFolder> folders) {
        getAdapter().setEntries(folders);
    }	

    @Override
	protected void onFolderSelected(MailBoxFolderEntry entry) {
		// With no target fragment the selection is dropped and nothing is reported.
		if (getTargetFragment() != null) {
			Intent intent = new Intent();
			intent.putExtra("folder_id", entry.getId());
			// The display name is resolved against the current activity, so this runs while the
			// dialog is attached.
			intent.putExtra("folder_name", entry.getName(getActivity()));

			getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
		}
	}

    /**
     * As a static nested class it holds no hidden reference to the dialog. It reaches its owner
     * only through getOwnerOrThrow, which throws if the owner is gone.
     */
    private static class LoadFoldersEvent extends FragmentAccessEvent<FolderSelectDialog, EmptyCallHandler> {

        private static final long serialVersionUID = 4919152619948761596L;

        protected LoadFoldersEvent(FolderSelectDialog owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            List<MailBoxFolder> folders = getDataManagerOrThrow().getFolders(accessCallBackHolder);
            List<MailBoxFolder> resultFolders = ContextualMailBoxFolder.foldersWithoutAllMail(folders);
            // Writes to the adapter directly instead of going through onFoldersLoaded, then
            // signals completion itself.
            getOwnerOrThrow().getAdapter().setEntries(resultFolders);
            onEventComplete();
        }

        @Override
        @NonNull
        protected EmptyCallHandler getCallHandler(@NonNull FolderSelectDialog object) {
            // No result callback is needed, because access() already wrote the folders into the
            // adapter.
            return new EmptyCallHandler();
        }
    }

    private static final class GetFoldersEvent extends ru.pelraro.logic.content.GetFoldersEvent<FoldersDialog> {

        private static final long serialVersionUID = -3217559768437682474L;

        protected GetFoldersEvent(FoldersDialog owner, String accountName) {
            super(owner, accountName);
        }

        /**
         * Once the base event completes, it detaches itself from the owner's accessor component.
         */
        @Override
        public void onEventComplete() {
            getOwnerOrThrow().getAccessorComponent().detach((Detachable) this);
        }
    }

}
