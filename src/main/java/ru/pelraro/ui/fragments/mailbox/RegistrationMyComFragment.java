/*
 * Runs the phone-based mailbox registration screen and lets the user attach an avatar before the
 * account is created. Fields are wired in onCreateView and can be prefilled from return params in
 * the host intent. The next button sends a RegistrationByPhoneCmd with the account data, the phone
 * token and a safety-verification result, and success is handed to the host
 * RegistrationPhoneActivity. The avatar path goes source dialog, then camera, gallery or another
 * app, then the crop activity, then loadAvatar, which sets compressedPath. completeRegistration
 * later uploads that file, and an upload failure turns the next button into a retry. selectedPath,
 * compressedPath and avatarAdded survive recreation through the saved-state bundle.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.my.mail.R;
import com.my.tracker.MyTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.AuthUtil;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.request.AuthorizeRequestCommand;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.cmd.server.ChangeAvatarCommand;
import ru.pelraro.imageloader.BaseBitmapDownloadedCallback;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.PermissionAccess;
import ru.pelraro.logic.content.ProgressDetachable;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.navigation.restoreauth.MyComRegisterParams;
import ru.pelraro.logic.navigation.restoreauth.ReturnParams;
import ru.pelraro.logic.navigation.restoreauth.SessionRestoreHelper;
import ru.pelraro.mailbox.cmd.Cancelable;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.CompleteObserver;
import ru.pelraro.mailbox.cmd.OnCommandCompleted;
import ru.pelraro.mailbox.cmd.Schedulers;
import ru.pelraro.registration.RegFlowAnalytics;
import ru.pelraro.registration.request.CheckEmailCmd;
import ru.pelraro.registration.request.GetAltEmailByNameCmd;
import ru.pelraro.registration.request.RegistrationByPhoneCmd;
import ru.pelraro.registration.ui.AbstractRegistrationFragment;
import ru.pelraro.registration.ui.AccountData;
import ru.pelraro.registration.ui.BaseRegistrationConfirmActivity;
import ru.pelraro.registration.ui.ErrorValue;
import ru.pelraro.registration.ui.RegistrationResultImpl;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.ui.CropAvatarActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.settings.AccountAvatarAndNameFragment;
import ru.pelraro.ui.fragments.settings.AvatarSourceDialog;
import ru.pelraro.ui.fragments.settings.ChoosePhotoActions;
import ru.pelraro.ui.fragments.settings.PhotoActionInterface;
import ru.pelraro.ui.registration.RegistrationPhoneActivity;
import ru.pelraro.uikit.dialog.ProgressDialog;
import ru.pelraro.util.SafetyVerifyManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.ErrorReporter;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.NetworkUtils;
import ru.pelraro.utils.resize.FileInputStreamWrapper;
import ru.pelraro.utils.resize.InputStreamWrapper;
import ru.pelraro.utils.resize.UriInputStreamWrapper;

/**
 * Registration fragment built on AbstractRegistrationFragment. As a PhotoActionInterface it gets
 * picked or captured images back through onPhotoAction, onPhotoActionWithTime and onPhotoDismiss.
 */
@LogConfig(logTag = "RegistrationMyComFragment", logLevel = Level.V)
public class RegistrationMyComFragment extends AbstractRegistrationFragment implements PhotoActionInterface {

	/**
	 * Static so that the static nested ProgressHandler can log upload progress.
	 */
	private static final Log log = Log.getLog(RegistrationMyComFragment.class);
	/**
	 * A new handler is created for each avatar upload in uploadAvatar. onDetach forwards to it
	 * when one exists.
	 */
	protected ProgressHandler progressHandler;

	private TextView usernameView;
	private TextView emailView;
	private TextView lastNameView;

	private View upDivider;
	private ImageView avatarView;
	private ChoosePhotoActions choosePhotoActions;
	/**
	 * Camera output path recorded by onPhotoDismiss. It is read when the TAKE_PHOTO result
	 * arrives, because that branch does not read the result intent.
	 */
	private String selectedPath;
	/**
	 * Path of the cropped image, set only once loadAvatar's loader completes. Empty or null means
	 * there is no avatar to upload in completeRegistration.
	 */
	private String compressedPath;
	/**
	 * Set to true only by completeRegistration. On restore it puts the screen back into retry
	 * mode.
	 */
	private boolean avatarAdded = false;
	/**
	 * Set on successful phone registration so that onPause stops scheduling a session restore.
	 */
	private boolean registrationCompleted = false;
	/**
	 * Pixel size from resources, used for both thumbnail loading and LoadAvatarRegistration
	 * params.
	 */
	private int avatarSize;
	/**
	 * Host activity, non-null between onAttach and onDetach. OnSendAvatarComplete checks it before
	 * use.
	 */
	private RegistrationPhoneActivity phoneActivity;
	private ProgressDialog progressDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Any other host type fails here with a ClassCastException, so this fragment can only live
		// in a RegistrationPhoneActivity.
		this.phoneActivity = (RegistrationPhoneActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (progressHandler != null) {
			progressHandler.onDetach();
		}
		// Cleared so that a late upload callback finds null and does nothing.
		phoneActivity = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		avatarSize = getResources().getDimensionPixelSize(R.dimen.registration_add_account_size);
		// Restores the keys written by onSaveInstanceState. With no saved state the fields keep
		// their defaults (null, null, false).
		if (savedInstanceState != null) {
			selectedPath = savedInstanceState.getString("selected_path");
			compressedPath = savedInstanceState.getString("compressed_path");
			avatarAdded = savedInstanceState.getBoolean("added");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View content = super.onCreateView(inflater, container, savedInstanceState);
		content.findViewById(R.id.add_account_avatar).setOnClickListener(addAvatarClickListener);
		avatarView = (ImageView) content.findViewById(R.id.account_avatar);
		EditText et = (EditText) content.findViewById(R.id.email);
		// Pressing done, next or enter in the email field acts like the next button.
		et.setOnEditorActionListener(editorActionListener);
		upDivider = content.findViewById(R.id.up_divider1);
		emailView = et;
		usernameView = (TextView) content.findViewById(R.id.username);
		lastNameView = (TextView) content.findViewById(R.id.last_name);

		// Must run after the fields are found above, since it writes into them.
		prefillFromParams();
		return content;
	}

	private void prefillFromParams() {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			final ReturnParams returnParams = ReturnParams.fromIntent(activity.getIntent());
			// Only MyComRegisterParams prefill the fields. Other param types, or none, leave them
			// as inflated.
			if (returnParams instanceof MyComRegisterParams) {
				MyComRegisterParams registerParams = (MyComRegisterParams) returnParams;
				emailView.setText(registerParams.getEmail());
				usernameView.setText(registerParams.getFirstName());
				lastNameView.setText(registerParams.getLastName());
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Context context = getContext();
		// Skipped before a view exists and after registration succeeded, so a finished
		// registration is never offered for restore.
		if (context != null && getView() != null && !registrationCompleted) {
			saveRegistrationSession(context);
		}
	}

	private void saveRegistrationSession(Context context) {
		SessionRestoreHelper restoreHelper = new SessionRestoreHelper(context);
		// Stores the current field texts, the phone token and whether an account of this type
		// already exists, so the session can be restored later.
		restoreHelper.scheduleRestore(
				new MyComRegisterParams(
						emailView.getText().toString(),
						usernameView.getText().toString(),
						lastNameView.getText().toString(),
						getPhoneToken(),
						AuthUtil.hasAccounts(context, "com.my.mail")
				)
		);
	}

	@Override
	protected String getAgreementUrl() {
		String agreementUrl = ConfigurationRepository.getInstance(getContext()).getConfiguration().getAgreementUrl();
		// Falls back to the base URL when the configured one is null or empty.
		return TextUtils.isEmpty(agreementUrl) ? super.getAgreementUrl() : agreementUrl;
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Verification starts at view creation; prepareSafetyVerification later reads whatever
		// result it has produced by the time next is pressed.
		if (ConfigurationRepository.getInstance(getContext()).getConfiguration().isSafetyVerificationEnabled()) {
			initSafetyVerification();
		}
	}

	/**
	 * Installed on the next button by lockFieldsForRetry. It retries the upload of the same
	 * cropped file.
	 */
	private final View.OnClickListener retryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			uploadAvatar(compressedPath);
		}
	};

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// avatarAdded means the account already exists, so the fields are locked again. The
		// thumbnail is reloaded only if a cropped file is known.
		if (avatarAdded) {
			if (compressedPath != null) {
				Locator.from(getContext()).locate(ImageLoaderRepository.class)
						.getMailImageLoader().loadThumbnail(compressedPath,
								new BaseBitmapDownloadedCallback(avatarView),
								avatarSize,avatarSize, getActivity());
				showEditAvatarButton();
			}
			lockFieldsForRetry();
		}
	}

	@Override
	protected void setEmailSuggestions(List<String> emails) {
		List<String> newEmails = new ArrayList<String>();
		String domain = getString(R.string.main_domain);
		for (String email : emails) {
			newEmails.add(email.replace("@" + domain, ""));
		}
		super.setEmailSuggestions(newEmails);
	}

	private View.OnClickListener addAvatarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showAvatarSourceDialog();
		}
	};

	/**
	 * Completion callback for the avatar upload. It holds the fragment weakly so the pending
	 * command does not keep it alive. Success finishes registration and failure locks the fields
	 * for a retry; both dismiss the host progress first.
	 */
	private static class OnSendAvatarComplete implements OnCommandCompleted {

		private final WeakReference<RegistrationMyComFragment> fragmentRef;

		public OnSendAvatarComplete(RegistrationMyComFragment fragment) {
			fragmentRef = new WeakReference<RegistrationMyComFragment>(fragment);
		}

		@Override
		public void onCompleted(Command command) {
			RegistrationMyComFragment fragment = fragmentRef.get();
			if (fragment != null && fragment.phoneActivity != null) {
				// Assumes the upload command is an AuthorizedCommandImpl.
				AuthorizedCommandImpl cmd = (AuthorizedCommandImpl) command;
				fragment.phoneActivity.dismissProgress();
				if (cmd.isSuccessful()) {
					fragment.phoneActivity.finishRegistration();
				} else {
					fragment.lockFieldsForRetry();
				}
			}
		}
	}

	@Override
	protected String getDomain() {
		return getString(R.string.main_domain);
	}

	private void showAvatarProgress() {
		// Kept in a field so that loadAvatar's completion can dismiss it.
		progressDialog = ProgressDialog.createDialog(getActivity(), "", getString(R.string.registration_avatar_prepare));
	}

	/*
		Avatar manipulation
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == RequestCode.TAKE_PHOTO.id()) {
				onPhotoAction(selectedPath);
			} else if (requestCode == RequestCode.FILE_FROM_ANOTHER_APP.id()) {
				AccountAvatarAndNameFragment.handleAttachmentIntent(data, getActivity(), this);
			} else if (requestCode == RequestCode.FILE_FROM_GALLERY_BROWSER.id()) {
				// Only the first element of the set is used. With several files, HashSet iteration
				// order decides which one.
				HashSet<String> files = (HashSet<String>)
						data.getSerializableExtra("EXT_FILE_SET");
				if (files != null && files.size() > 0) {
					onPhotoAction(files.iterator().next());
				}
			} else if (requestCode == RequestCode.SELECT_AVATAR_SOURCE.id()) {
				// The dialog returns the chosen action, which is stored so that takePhoto can
				// rerun it after a permission grant.
				choosePhotoActions = (ChoosePhotoActions) data.getSerializableExtra(
						"extra_item_click_action");
				takePhoto();
			} else if (requestCode == RequestCode.CROP_AVATAR.id()) {
				// The crop activity returns the path of the cropped file.
				loadAvatar(data.getStringExtra("extra_file_path"));
			}
		}
	}

	/**
	 * Runs the stored photo action. If storage permission is missing, it requests it, and
	 * onRequestPermissionsResult calls this again on grant, reusing choosePhotoActions.
	 */
	private void takePhoto() {
		try {
			if (choosePhotoActions != null) {
				choosePhotoActions.takePhoto(this, this);
			}
		} catch (PermissionAccess.PermissionException e) {
			List<Permission> needPermissions = new ArrayList<Permission>();
			needPermissions.add(Permission.WRITE_EXTERNAL_STORAGE);
			requestPermissions(Permission.permissionsToNames(getActivity(), needPermissions),
					RequestCode.GET_EXTERNAL_STORAGE_PERMISSION.id());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result means the request was interrupted and is ignored. This fragment asks for
		// exactly one permission, so any other result shape is treated as a programming error.
		if (permissions.length == 0 || grantResults.length == 0) {
			return;
		}
		if (permissions.length != 1 || !Permission.WRITE_EXTERNAL_STORAGE.getName().equals(permissions[0])) {
			throw new IllegalStateException("Expected: Permission.WRITE_EXTERNAL_STORAGE, but was: "
					+ TextUtils.join(",", permissions));
		}
		// A denial does nothing, so the user has to pick the avatar source again.
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			takePhoto();
		}
	}

	@Override
	@Analytics
	protected void processNextButtonClicked() {
		startProgress();
		// Must come before the command is built, because it stores the JWS result into the account
		// data that the command sends.
		prepareSafetyVerification();
		final RegistrationByPhoneCmd cmd = new RegistrationByPhoneCmd(getActivity(), getAccountData(), getPhoneToken());
		cmd.execute((RequestArbiter) Locator.locate(getContext().getApplicationContext(), RequestArbiter.class))
				.observe(Schedulers.mainThread(), new CompleteObserver<Object>() {
					@Override
					public void onComplete() {
						// Results that arrive after the fragment is removed are dropped.
						if (!isAdded())
							return;
						CommandStatus rawResult = (CommandStatus) cmd.getResult();
						// OK goes to the success path. ERROR with a non-empty list shows those
						// errors. ERROR with a null or empty list, or any other status, shows the
						// unknown error. Only ERROR raises the server error count.
						if (rawResult instanceof CommandStatus.OK) {
							onPhoneRegistrationSuccess(cmd);
						} else {
							stopProgress();
							if (rawResult instanceof CommandStatus.ERROR) {
								incServerErrorsCount();
								List errors = (List) rawResult.getData();
								if (errors == null || errors.isEmpty()) {
									showUnknownError();
								} else {
									showResErrors(errors);
								}
							} else {
								showUnknownError();
							}
						}
					}
				});
		// Logged as soon as the request is started, not when it completes. It is skipped when the
		// activity is a DummyContext.
		final FragmentActivity activity = getActivity();
		Map<String, String> info = new LinkedHashMap<>();
		info.put("Action", String.valueOf("LocalChecksPassed"));
		if (!((Object) activity instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(activity).logEvent("Registration_View", info);
		}
	}

	/**
	 * Copies the current verification token into the account data, then cancels any verification
	 * still running.
	 */
	protected void prepareSafetyVerification() {
		final SafetyVerifyManager svm = SafetyVerifyManager.getInstance(getContext());
		final String jwsVerification = svm.getJwsResult();
		getAccountData().setJwsVerification(jwsVerification);
		svm.cancel();
	}

	private void initSafetyVerification() {
		SafetyVerifyManager.getInstance(getContext()).startVerification(getContext());
	}

	@Analytics
	private void onPhoneRegistrationSuccess(RegistrationByPhoneCmd cmd) {
		// Set first so that a later onPause no longer schedules a restore.
		registrationCompleted = true;
		CommandStatus rawResult = (CommandStatus) cmd.getResult();
		// Assumes an OK result carries an MpopCookieResult. Its cookie is stored as the account
		// password.
		AuthorizeRequestCommand.MpopCookieResult cookieResult =
				(AuthorizeRequestCommand.MpopCookieResult) rawResult.getData();
		AccountData accountData = getAccountData();
		accountData.setPassword(cookieResult.getCookie());
		// The phone comes from the "sms_phone" intent extra and may be null.
		accountData.setPhone(getSmsPhone());
		phoneActivity.onAccountRegistered(new RegistrationResultImpl(cookieResult), accountData,
				Authenticator.Type.SMS.toString(), RegFlowAnalytics.PHONE);
		final FragmentActivity activity = getActivity();
		Map<String, String> info = new LinkedHashMap<>();
		// Reports counters and flags collected by the base class on this success.
		info.put("Result", String.valueOf("Success"));
		info.put("LocalErrorsCount", String.valueOf(getLocalErrorsCount()));
		info.put("ServerErrorsCount", String.valueOf(getServerErrorsCount()));
		info.put("NextButtonClicksCount", String.valueOf(getNextButtonClicksCount()));
		info.put("HasNameErrors", String.valueOf(hasNameErrors()));
		info.put("HasSecondNameErrors", String.valueOf(hasSecondNameErrors()));
		info.put("SuggestedEmailClicked", String.valueOf(isSuggestedEmailClicked()));
		info.put("SuggestedEmailUsed", String.valueOf(isSuggestedEmailUsed()));
		if (!((Object) activity instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(activity).logEvent("RegistrationMycom_Result", info);
		}
	}

	@Override
	protected CheckEmailCmd<CheckEmailCmd.Params> getCheckEmailCmd() {
		// Email checks are made with the phone token alongside the account data.
		CheckEmailCmd.Params params = new CheckEmailCmd.Params(getAccountData(), getPhoneToken());
		return new CheckEmailCmd<CheckEmailCmd.Params>(getActivity(), params);
	}

	@Analytics
	@Override
	protected void processError(@Analytics.Param ErrorValue type) {
		// Base handling runs first, then the error type is logged.
		super.processError(type);
		final FragmentActivity activity = getActivity();
		Map<String, String> info = new LinkedHashMap<>();
		info.put("Error", String.valueOf(type));
		if (!((Object) activity instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(activity).logEvent("RegistrationMycom_Error", info);
		}
	}

	@Override
	protected GetAltEmailByNameCmd<GetAltEmailByNameCmd.Params> getGetAltEmailByNameCmd() {
		GetAltEmailByNameCmd.Params params = new GetAltEmailByNameCmd.Params(getAccountData(), getPhoneToken());
		return new GetAltEmailByNameCmd<GetAltEmailByNameCmd.Params>(getActivity(), params);
	}

	@Analytics
	private void showUnknownError() {
		// Fallback message for results that carry no usable errors.
		ErrorReporter.getInstance(getContext())
				.error()
				.message(R.string.unknown_error)
				.show();
		final FragmentActivity activity = getActivity();
		Map<String, String> info = new LinkedHashMap<>();
		info.put("Error", String.valueOf("Unknown"));
		if (!((Object) activity instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(activity).logEvent("RegistrationMycom_Error", info);
		}
	}

	@Override
	public void onPhotoAction(String path) {
		// A plain file path is wrapped for the crop activity; onPhotoActionWithTime wraps a URI
		// string with its capture time instead.
		startCrop(new FileInputStreamWrapper(path));
	}

	@Override
	public void onPhotoActionWithTime(String path, long timeTaken) {
		startCrop(new UriInputStreamWrapper(path, timeTaken));
	}

	private void startCrop(InputStreamWrapper wrapper) {
		Intent i = new Intent(getActivity(), CropAvatarActivity.class);
		i.putExtra("extra_input_stream_wrapper", wrapper);
		// The cropped result comes back as CROP_AVATAR and goes to loadAvatar.
		startActivityForResult(i, RequestCode.CROP_AVATAR.id());
	}

	private void loadAvatar(final String path) {
		// The loader result is dropped if the fragment or its view is gone. This early return
		// guards the start.
		if (!isAdded()) return;
		showAvatarProgress();
		Context context = getActivity().getApplicationContext();
		RequestArbiter requestArbiter = Locator.locate(context, RequestArbiter.class);
		// The loader is given the target avatar size and the cropped file path.
		final LoadAvatarRegistration loader = new LoadAvatarRegistration(context, new LoadAvatarRegistration.Params(avatarSize, path));
		loader
				.execute(requestArbiter)
				.observe(Schedulers.mainThread(), new CompleteObserver<LoadAvatarRegistration.Result>() {
					@Override
					public void onComplete() {
						if (!isAdded() || getView() == null) {
							return;
						}
						progressDialog.dismiss();
						// The path is recorded only after the bitmap has loaded, so
						// completeRegistration uploads only an image that was shown.
						compressedPath = path;
						avatarView.setImageBitmap(
								((LoadAvatarRegistration.Result) loader.getResult()).getBitmap());
						showEditAvatarButton();
					}
				});
	}

	private void showEditAvatarButton() {
		// Needs a live view; callers reach it from view restore or loader completion.
		Button editAvatar = (Button) getView().findViewById(R.id.account_avatar_text_button);
		editAvatar.setText(R.string.edit_avatar);
	}

	@Analytics
	private void showAvatarSourceDialog() {
		// The offered actions depend on whether a camera and a front camera are available.
		AvatarSourceDialog dialog = AvatarSourceDialog.newInstance(
				R.string.mapp_choose_photo,
				null,
				ChoosePhotoActions.getActions(AccountAvatarAndNameFragment
						.isCameraAvailable((Context) getActivity()),
						AccountAvatarAndNameFragment.isFrontCameraAvailable((Context) getActivity())));
		dialog.setTargetWithCode(this, RequestCode.SELECT_AVATAR_SOURCE);
		// Allowing state loss lets the dialog be added even after state was saved. Its choice
		// comes back via onActivityResult with SELECT_AVATAR_SOURCE.
		getFragmentManager().beginTransaction().add(dialog, "TAG_SELECT_AVATAR_SOURCE").commitAllowingStateLoss();
		final FragmentActivity activity = getActivity();
		Map<String, String> info = new LinkedHashMap<>();
		info.put("Action", String.valueOf("AddAvatar"));
		if (!((Object) activity instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(activity).logEvent("RegistrationMycom_Action", info);
		}
	}

	@Override
	public void onPhotoDismiss(String path) {
		// Recorded before the camera runs so that the TAKE_PHOTO result can find the file.
		selectedPath = path;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys must match those read in onCreate.
		outState.putString("selected_path", selectedPath);
		outState.putString("compressed_path", compressedPath);
		outState.putBoolean("added", avatarAdded);
	}

	@Override
	protected void putExtrasInConfirmationIntent(Intent intent) {
		super.putExtrasInConfirmationIntent(intent);
		// Passes the cropped avatar path, possibly null, to the confirmation screen.
		intent.putExtra("avatar_path", compressedPath);
	}

	@Nullable
	private String getSmsPhone() {
		Activity activity = getActivity();
		// Null when detached. Assumes the intent has extras.
		return activity == null ? null : activity.getIntent().getExtras().getString("sms_phone");
	}

	/**
	 * Called once the account exists. It stores the SMS phone on the account, then either finishes
	 * at once or uploads the avatar.
	 */
	public void completeRegistration() {
		avatarAdded = true;
		MyTracker.trackRegistrationEvent();

		String smsPhone = getSmsPhone();
		// The account is addressed by the registered email and the account type string.
		Account account = new Account(getAccountData().getEmail(), "com.my.mail");
		AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(getActivity().getApplicationContext());
		accountManager.setUserData(account, "phone_number", smsPhone);
		String mapiToken = accountManager.getUserData(account, "ru.pelraro");
		// With no avatar there is nothing to upload. Without the token stored under "ru.pelraro", or
		// without a network, the user is told the avatar was skipped and registration still
		// finishes.
		if (TextUtils.isEmpty(compressedPath)) {
			// Registration finishes right away when no avatar was cropped.
			phoneActivity.finishRegistration();
		} else if (TextUtils.isEmpty(mapiToken)) {
			ErrorReporter.getInstance(getContext()).error()
					.message(R.string.registration_error_avatar).show();
			phoneActivity.finishRegistration();
		} else if (NetworkUtils.isNetworkAvailable(phoneActivity)) {
			// On success or cancel, the upload itself finishes registration; on failure it
			// switches the screen to retry.
			uploadAvatar(compressedPath);
		} else {
			ErrorReporter.getInstance(getContext()).error()
					.message(R.string.registration_error_avatar_no_connection).show();
			phoneActivity.finishRegistration();
		}
	}

	/**
	 * Shows host progress with a cancel button; cancelling stops the upload and finishes
	 * registration without the avatar.
	 */
	private void showCancelableProgress(final Cancelable cancelable) {
		phoneActivity.showProgress(getString(R.string.registration_title),
				getString(R.string.mailbox_sending_avatar),
				getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelable.cancel();
						phoneActivity.finishRegistration();
					}
				});
	}

	/**
	 * Puts the screen into avatar-retry mode: account fields disabled, next relabelled and rebound
	 * to retry the upload, and the error area showing one avatar hint. Requires a non-null view.
	 */
	private void lockFieldsForRetry() {
		View contentView = getView();
		contentView.findViewById(R.id.username).setEnabled(false);
		contentView.findViewById(R.id.last_name).setEnabled(false);
		contentView.findViewById(R.id.email).setEnabled(false);
		contentView.findViewById(R.id.email_layout).setEnabled(false);
		View errorTextsContainer = contentView.findViewById(R.id.reg_erros);
		errorTextsContainer.setEnabled(false);
		errorTextsContainer.findViewById(R.id.linear_container).setBackgroundResource(R.drawable.reg_edit_text_error_right);
		Button nextButton = (Button) contentView.findViewById(R.id.next);
		nextButton.setOnClickListener(retryClickListener);
		nextButton.setText(R.string.retry);

		// Existing errors are cleared before the hint is added, so it is the only one shown.
		hideErrorContainer();
		hideErrorViews();
		addError(getString(R.string.registration_error_avatar_hint));
		showErrors();
	}

	@Override
	protected void hideErrorContainer() {
		super.hideErrorContainer();
		// The divider is visible only while no error list is shown; showErrors hides it again.
		upDivider.setVisibility(View.VISIBLE);
	}

	@Override
	protected void showErrors() {
		super.showErrors();
		upDivider.setVisibility(View.GONE);
	}

	private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// IME_NULL is what the hardware enter key reports, so enter, done and next all submit.
			if (actionId == EditorInfo.IME_NULL
					|| actionId == EditorInfo.IME_ACTION_DONE
					|| actionId == EditorInfo.IME_ACTION_NEXT) {
				onNextButtonClicked();
				return true;
			}
			return false;
		}
	};

	/**
	 * Finds the profile by the registered email and starts an async avatar change. The returned
	 * Cancelable backs the progress dialog's cancel button.
	 */
	private void uploadAvatar(String path) {
		CommonDataManager dataManager = CommonDataManager.getInstance(getActivity());
		BaseMailboxContext context = new BaseMailboxContext(dataManager.getProfileByLogin(getAccountData().getEmail()));
		// A fresh handler per attempt; a retry replaces the previous one.
		progressHandler = new ProgressHandler(this);
		showCancelableProgress(dataManager.changeAvatarAsync(context, path, progressHandler, new OnSendAvatarComplete(RegistrationMyComFragment.this)));
	}

	@Override
	protected void startProgress() {
		// Progress is shown by the host activity, not by this fragment.
		phoneActivity.showProgress(getString(R.string.reg_dialog_text));
	}

	@Override
	protected void stopProgress() {
		phoneActivity.dismissProgress();
	}

	private String getPhoneToken() {
		// Token from the "phone_token" intent extra; null if absent. It is sent with registration
		// and email checks.
		return getActivity().getIntent().getStringExtra("phone_token");
	}

	public boolean isAvatarAdded() {
		return avatarAdded;
	}

	/**
	 * Forwards upload progress to the host activity, which must be a
	 * BaseRegistrationConfirmActivity, and logs each update.
	 */
	protected static class ProgressHandler extends ProgressDetachable<RegistrationMyComFragment, ChangeAvatarCommand.ProgressData> {

		private static final long serialVersionUID = 5978458733746673937L;

		public ProgressHandler(RegistrationMyComFragment avatarFragment) {
			super(avatarFragment);
		}

		@Override
		protected void onProgressUpdate(ChangeAvatarCommand.ProgressData value) {
			log.d("progress =" + value.getProgress() + ", total = " + value.getTotal());
			((BaseRegistrationConfirmActivity) getProgressTarget().getActivity()).updateProgress(value.getProgress(), value.getTotal());
		}
	}

}
