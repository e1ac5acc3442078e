/*
 * Runs a progress dialog while attachments are saved to cloud storage, then reports the outcome.
 * execute posts a SaveAttachmentsToCloudEvent that hands the subclass's attachments to the data
 * manager. The manager answers through a listener that getCallHandler builds for the owning
 * dialog. Success shows a snackbar whose action opens the saved folder, failure shows a
 * storage-full message, and cancellation returns a retry flag. Each outcome sends a result code
 * and then dismisses the dialog. Subclasses supply the attachments, the snackbar text and
 * duration, and the container id.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.my.mail.R;

import java.util.Collection;
import java.util.List;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.mailbox.SnackbarHolder;
import ru.pelraro.ui.fragments.mailbox.SnackbarParams;
import ru.pelraro.ui.fragments.mailbox.SnackbarWrapper;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.utils.safeutils.PackageManagerUtil;

/**
 * Progress dialog for saving attachment to mail cloud
 */
public abstract class SaveToCloudBaseProgress extends BaseCommandCompleteDialog {

	protected SaveToCloudBaseProgress() {
	}

	/**
	 * The attachments are taken from getAttaches at this moment and passed to the event, which
	 * forwards them to the data manager in access.
	 */
	@Override
	protected void execute() {
		getAccessorComponent().postEvent(new SaveAttachmentsToCloudEvent(this, getAttaches()));
	}

	private void showCloudFullMessage() {
		final Resources resources = getResources();
		// The plural form follows the attachment count, so one attachment and several attachments
		// pick different wording. getAttaches is called again here, after the save has failed.
		final String cloudFullMessage = resources.getQuantityText(R.plurals.cloud_mail_ru_is_full, getAttaches().size()).toString();
		AppReporter.getInstance(getContext()).createBuilder()
				.withMessage(cloudFullMessage)
				.show();
	}

	/**
	 * savedAttaches and folder come from onCloudSaveCompleted, and the folder id becomes the
	 * target of the View action.
	 */
	private void showViewCloudSnackbar(List<String> savedAttaches, String folder) {
		final FragmentActivity activity = getActivity();
		final ViewCloudClickListener listener = new ViewCloudClickListener(folder, activity);
		SnackbarParams params = new SnackbarParams()
				.setText(getSnackbarText(savedAttaches, folder))
				.setDuration(getSnackbarDuration(savedAttaches))
				.setAction(getString(R.string.view), listener);
		// An activity that shows snackbars itself takes precedence. Otherwise the snackbar is
		// shown through this fragment at the view with getSnackbarContainerId.
		if(activity instanceof SnackbarHolder){
			((SnackbarHolder)activity).showSnackbar(params);
		} else {
			SnackbarWrapper.forFragmentAndId(this, getSnackbarContainerId())
					.show(params);
		}
	}

	protected abstract int getSnackbarDuration(List<String> savedAttaches);

	protected abstract String getSnackbarText(List<String> savedAttaches, String folder);

	protected abstract Collection<Attach> getAttaches();

	protected @IdRes abstract int getSnackbarContainerId();

	/**
	 * Handles the snackbar View action. When the cloud package is installed it opens the saved
	 * folder, and otherwise it falls back to openCloudInStore.
	 */
	private static class ViewCloudClickListener implements View.OnClickListener {

		private final String folderId;
		private final Context context;

		public ViewCloudClickListener(String folderId, Context context) {
			this.folderId = folderId;
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			if (isCloudInstalled()) {
				openCloudFolder();
			} else {
				openCloudInStore();
			}
		}

		/**
		 * Uses the shared ads manager to create a link tracker from the cloud_link resource, with
		 * the cloud package name resource passed as its URL.
		 */
		private void openCloudInStore() {
			final String cloudLink = getContext().getResources().getString(R.string.cloud_link);
			final String packageName = getContext().getResources().getString(R.string.cloud_package_name);

			CommonDataManager manager = CommonDataManager.getInstance(getContext());
			manager.getAdsManager().createLinkTracker(cloudLink).withUrl(packageName);
		}

		private void openCloudFolder() {
			final Intent intent = new Intent();
			// The login of the current mailbox goes into the URI as the account query parameter.
			Uri uri = buildFolderUri(CommonDataManager.getInstance(getContext()).getCurrentMailbox().getProfile().getLogin(), folderId);
			intent
					.setAction(Intent.ACTION_VIEW)
					.setPackage("ru.pelraro.cloud")
					.setData(uri);

			// check that the cloud app can handle the intent
			final ComponentName componentName = PackageManagerUtil.createRequestInitiator(getContext())
					.resolveActivity(intent).withFallback(null).execute();
			// resolveActivity falls back to null when no activity in the cloud package takes the
			// intent. In that case the store path is used, because startActivity would otherwise
			// throw ActivityNotFoundException.
			if (componentName == null) {
				openCloudInStore();
			} else {
				getContext().startActivity(intent);
			}
		}

		private static Uri buildFolderUri(String login, String folderId) {
			Uri.Builder builder = new Uri.Builder();
			return builder.scheme(ContentResolver.SCHEME_CONTENT)
					.authority("ru.pelraro.cloud.filestructure")
					.appendPath("openfolder")
					.appendPath(folderId)
					.appendQueryParameter("account", login)
					.build();
		}

		/**
		 * The package counts as installed only when the package info lookup returns non-null. The
		 * null fallback turns a failed lookup into not installed.
		 */
		private boolean isCloudInstalled() {
			return PackageManagerUtil.createRequestInitiator(getContext())
					.getPackageInfo("ru.pelraro.cloud")
					.withFallback(null).execute() != null;
		}

		private Context getContext() {
			return context;
		}
	}

	/**
	 * Carries the attachment collection to the data manager and maps its three callbacks back to
	 * the owning dialog. mAttaches is a final field of this serializable event, so it is part of
	 * the event's serialized state.
	 */
	private static class SaveAttachmentsToCloudEvent extends FragmentAccessEvent<SaveToCloudBaseProgress, DataManager.SaveAttachToCloudListener> {

		private static final long serialVersionUID = -8745089087503422957L;

		private final Collection<Attach> mAttaches;

		protected SaveAttachmentsToCloudEvent(SaveToCloudBaseProgress owner, Collection<Attach> attaches) {
			super(owner);
			mAttaches = attaches;
		}

			@Override
			public void access(AccessCallBackHolder context) throws AccessibilityException {
				// Passes this event as the callback target for the save, together with the
				// attachments captured in execute.
				getDataManagerOrThrow().saveAttachesToCloud(context, this, mAttaches);
			}

			@NonNull
			@Override
			protected DataManager.SaveAttachToCloudListener getCallHandler(@NonNull final SaveToCloudBaseProgress owner) {
				// Each branch sends its result before dismissAllowingStateLoss, which dismisses
				// even after the state has been saved, where a plain dismiss would throw.
				return new DataManager.SaveAttachToCloudListener() {
					@Override
					public void onCloudSaveCompleted(List<String> attaches, String folder) {
						owner.showViewCloudSnackbar(attaches, folder);
						owner.sendResultCode(Activity.RESULT_OK);
						owner.dismissAllowingStateLoss();
					}

					@Override
					public void onCloudSaveFailed() {
						owner.showCloudFullMessage();
						owner.sendResultCode(Activity.RESULT_CANCELED);
						owner.dismissAllowingStateLoss();

					}

					@Override
					public void onCloudSaveCancelled() {
						// Cancellation sends RESULT_CANCELED with retry=true. This lets the
						// receiver tell it apart from onCloudSaveFailed, which sends
						// RESULT_CANCELED with no data.
						owner.sendResult(Activity.RESULT_CANCELED, new Intent().putExtra("retry", true));
						owner.dismissAllowingStateLoss();
					}
				};
			}
		}
}
