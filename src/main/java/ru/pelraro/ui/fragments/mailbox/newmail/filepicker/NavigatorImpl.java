/*
 * Turns the new-mail picker's attachment-source choices into screen launches. Each open method
 * first calls finish on the FinishableView, passing a listener object whose onFinishComplete does
 * the actual launch, and then logs an analytics event through the fragment's context. Activities
 * are started through the AbstractAccessFragment with a RequestCode that marks the source: cloud,
 * another app, money form, file browser or gallery. The file browser and gallery are not started
 * by their listeners. Instead, the listeners post a WriteExternalStoragePermissionCheckEvent
 * subclass to the fragment's accessor component, and that event starts the activity from its
 * access method.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.mail.R;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.EmptyCallHandler;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.MailFileBrowserActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;
import ru.pelraro.ui.fragments.mailbox.WriteExternalStoragePermissionCheckEvent;
import ru.pelraro.ui.fragments.settings.AccountAvatarAndNameFragment;
import ru.pelraro.ui.fragments.settings.GetPhotoFromCamera;
import ru.pelraro.ui.fragments.settings.PhotoActionInterface;
import ru.pelraro.ui.mediabrowser.MediaBrowserActivity;
import ru.pelraro.ui.webview.AttachMoneyActivity;
import ru.pelraro.utils.safeutils.PackageManagerUtil;

public class NavigatorImpl implements Navigator {

	/**
	 * Serves as the context source, resource lookup and activity starter, and supplies the
	 * accessor component for posted events. All of these are read when a listener runs, not when
	 * the navigator is built.
	 */
	private final AbstractAccessFragment accessFragment;
	/**
	 * Receives every finish request. When a listener is passed, the launch it holds is deferred to
	 * its onFinishComplete.
	 */
	private final FinishableView finishableView;

	public NavigatorImpl(AbstractAccessFragment accessFragment, FinishableView finishableView) {
		this.accessFragment = accessFragment;
		this.finishableView = finishableView;
	}

	/**
	 * The selectedItems value travels through OpenGallery and OpenGalleryBrowserEvent, and ends up
	 * in the gallery intent as the EXT_SELECTED_ITEMS extra.
	 */
	@Analytics
	@Override
	public void openGallery(Serializable selectedItems) {
		// Finish is requested before the event is logged, so logging happens in this call while
		// the launch itself waits for the listener.
		finishableView.finish(null, new OpenGallery(selectedItems));
		Context context = getFragmentContext();
		// LinkedHashMap keeps insertion order, so parameters reach the logger in the order they
		// are put.
		Map<String, String> map = new LinkedHashMap<>();
		map.put("Action", String.valueOf("Gallery"));
		// The event is not logged for a dummy context
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.getInstance(context).logEvent("EditMessage_Attach_Action", map);
		}
	}

	@Analytics
	@Override
	public void openCamera() {
		// OpenCamera needs no arguments; camera availability is checked only when the listener
		// runs.
		finishableView.finish(null, new OpenCamera());
		Context context = getFragmentContext();
		Map<String, String> map = new LinkedHashMap<>();
		map.put("Action", String.valueOf("Camera"));
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.getInstance(context).logEvent("EditMessage_Attach_Action", map);
		}
	}

	@Analytics
	@Override
	public void openFileBrowser() {
		// The file browser is only reached after the posted permission event succeeds, so this log
		// records the choice and not a successful launch.
		finishableView.finish(null, new OpenFileBrowser());
		Context context = getFragmentContext();
		Map<String, String> map = new LinkedHashMap<>();
		map.put("Action", String.valueOf("File"));
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.getInstance(context).logEvent("EditMessage_Attach_Action", map);
		}
	}

	@Analytics
	@Override
	public void openSystemFilePicker() {
		// The system picker is not limited to any package, unlike the cloud picker.
		finishableView.finish(null, new OpenSystemFilePicker());
		Context context = getFragmentContext();
		Map<String, String> map = new LinkedHashMap<>();
		map.put("Action", String.valueOf("OpenExternal"));
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.getInstance(context).logEvent("EditMessage_Attach_Action", map);
		}
	}

	@Analytics
	@Override
	public void openMoneySendWindow(String accountLogin, @Analytics.Param String moneyResult) {
		finishableView.finish(null, new OpenMoneySendWindow(accountLogin, moneyResult));
		Context context = getFragmentContext();
		Map<String, String> map = new LinkedHashMap<>();
		map.put("Action", String.valueOf("Open"));
		// String.valueOf turns a null moneyResult into the text "null" instead of throwing.
		map.put("Mail", String.valueOf(moneyResult));
		if (!(context instanceof DummyContext)) {
			// This event name differs from the EditMessage_Attach_Action name that the other four
			// choices log.
			AnalyticsLogger.getInstance(context).logEvent("MoneyTransfer_WebForm_Action", map);
		}
	}

	/**
	 * Unlike the other choices, no analytics event is logged for the cloud picker.
	 */
	@Override
	public void openCloudPicker() {
		finishableView.finish(null, new OpenCloudPicker());
	}

	/**
	 * A null listener means no launch follows the finish. intentWithData may itself be null.
	 */
	@Override
	public void finishWithResult(@Nullable Intent intentWithData) {
		finishableView.finish(intentWithData, null);
	}

	@NonNull
	private Intent createGetContentIntent() {
		return new Intent(Intent.ACTION_GET_CONTENT, null)
				.addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
	}

	/**
	 * The context is read fresh from the fragment on every call and never cached, so it always
	 * reflects the fragment's current state.
	 */
	Context getFragmentContext() {
		return accessFragment.getContext();
	}

	/**
	 * Tries the cloud app's own picker first and falls back to shareCloudLink when that app cannot
	 * take the request.
	 */
	private class OpenCloudPicker implements FinishableView.OnFinishCompleteListener {

		@Override
		public void onFinishComplete() {
			launchCloudPicker();
		}

		private void launchCloudPicker() {
			Intent intent = createGetContentIntent();
			// Lets the cloud app return several items at once.
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			// Setting the package restricts resolution to the cloud app named in resources, so
			// resolveActivity only considers that app.
			intent.setPackage(accessFragment.getResources().getString(R.string.cloud_package_name));
			ComponentName cn = PackageManagerUtil.createRequestInitiator(getFragmentContext())
					.resolveActivity(intent).withDefault(null).get();

			// No activity of the cloud app can handle the request
			if (cn == null) {
				shareCloudLink();
			} else {
				accessFragment.startActivityForRequest(intent, RequestCode.GET_ATTACH_FROM_CLOUD);
			}
		}

		/**
		 * Hands the cloud_link text to the ads manager's link tracker, with the cloud package name
		 * as its URL.
		 */
		private void shareCloudLink() {
			String text = accessFragment.getResources().getString(R.string.cloud_link);
			String packageName = accessFragment.getResources().getString(R.string.cloud_package_name);

			CommonDataManager.getInstance(getFragmentContext()).getAdsManager()
					.createLinkTracker(text)
					.withUrl(packageName);
		}
	}

	private class OpenSystemFilePicker implements FinishableView.OnFinishCompleteListener {

		@Override
		public void onFinishComplete() {
			// No package or multi-select extra is set, so any app that handles GET_CONTENT can
			// answer with a single item.
			Intent intent = createGetContentIntent();
			accessFragment.startActivityForRequest(intent, RequestCode.GET_ATTACH_FROM_ANOTHER_APP);
		}
	}

	/**
	 * Carries the login and money result from openMoneySendWindow into the AttachMoneyActivity
	 * extras.
	 */
	private class OpenMoneySendWindow implements FinishableView.OnFinishCompleteListener {

		private final String accountLogin;
		private String moneyResult;

		private OpenMoneySendWindow(String accountLogin, String moneyResult) {
			this.accountLogin = accountLogin;
			this.moneyResult = moneyResult;
		}

		@Override
		public void onFinishComplete() {
			Intent intent = new Intent(getFragmentContext(), AttachMoneyActivity.class);
			intent.putExtra("account_login", accountLogin);
			intent.putExtra("money_result", moneyResult);
			accessFragment.startActivityForRequest(intent, RequestCode.ATTACH_MONEY);
		}
	}

	private class OpenCamera implements FinishableView.OnFinishCompleteListener {

		@Override
		public void onFinishComplete() {
			// The front-camera check decides the flag that GetPhotoFromCamera is built with.
			final boolean isCameraFront = AccountAvatarAndNameFragment.isFrontCameraAvailable(getFragmentContext());
			GetPhotoFromCamera callback = new GetPhotoFromCamera(isCameraFront);
			// The cast requires the fragment to implement PhotoActionInterface; otherwise a
			// ClassCastException is thrown here, after the view has already been asked to finish.
			callback.getPhoto(accessFragment, (PhotoActionInterface) accessFragment);
		}
	}

	/**
	 * Being static, the event holds no reference to the navigator. It reaches the fragment only
	 * through the owner given to the base class.
	 */
	private static class OpenFileBrowserEvent extends WriteExternalStoragePermissionCheckEvent<AbstractAccessFragment, EmptyCallHandler> {

		protected OpenFileBrowserEvent(AbstractAccessFragment owner) {
			super(owner);
		}

		@Override
		public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
			// The base access runs first; if it throws AccessibilityException, the browser is
			// never started and onEventComplete is not reached.
			super.access(callBackHolder);
			Intent intent = new Intent(getAppContextOrThrow(), MailFileBrowserActivity.class).
					putExtra("extra_only_folder", false);
			getOwnerOrThrow().startActivityForRequest(intent, RequestCode.GET_ATTACH_FROM_FILE_BROWSER);
			// Completion is signalled only after the start request has been issued.
			onEventComplete();
		}

		@NonNull
		@Override
		protected EmptyCallHandler getCallHandler(@NonNull AbstractAccessFragment owner) {
			// A new, empty handler is returned on each call.
			return new EmptyCallHandler();
		}

	}

	private static class OpenGalleryBrowserEvent extends WriteExternalStoragePermissionCheckEvent<AbstractAccessFragment, EmptyCallHandler> {

		/**
		 * Holds the selection passed to openGallery until access builds the intent.
		 */
		private Serializable mExtras;

		private OpenGalleryBrowserEvent(AbstractAccessFragment owner, Serializable selectedItems) {
			super(owner);
			mExtras = selectedItems;
		}

		@Override
		public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
			// As with the file browser, a failure in the base access stops the launch before the
			// intent is built.
			super.access(callBackHolder);
			Intent intent = new Intent(getAppContextOrThrow(), MediaBrowserActivity.class);
			intent.putExtra("EXT_SELECTED_ITEMS", mExtras);
			getOwnerOrThrow().startActivityForRequest(intent, RequestCode.GET_ATTACH_FROM_GALLERY_BROWSER);
			onEventComplete();
		}

		@NonNull
		@Override
		protected EmptyCallHandler getCallHandler(@NonNull AbstractAccessFragment owner) {
			return new EmptyCallHandler();
		}

	}

	private class OpenFileBrowser implements FinishableView.OnFinishCompleteListener {

		@Override
		public void onFinishComplete() {
			// Posting instead of starting directly routes the launch through the fragment's
			// accessor component and the event's access check.
			accessFragment.getAccessorComponent().postEvent(new OpenFileBrowserEvent(accessFragment));
		}
	}

	private class OpenGallery implements FinishableView.OnFinishCompleteListener {

		private Serializable selectedItems;

		public OpenGallery(Serializable selectedItems) {

			this.selectedItems = selectedItems;
		}

		@Override
		public void onFinishComplete() {
			// Hands the stored selection on to the event, which places it in the gallery intent.
			accessFragment.getAccessorComponent().postEvent(new OpenGalleryBrowserEvent(accessFragment, selectedItems));
		}
	}
}
