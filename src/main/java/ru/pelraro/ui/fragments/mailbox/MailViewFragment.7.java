package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bridelio.android.view.web.MailWebView;

import java.io.File;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.EventLogger;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.chrometabs.CustomTab;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.impl.MarkNoSpamOperation;
import ru.pelraro.logic.content.impl.MoveTrashOperation;
import ru.pelraro.logic.content.impl.RemoveFromTrashOperation;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.SearchActivity;
import ru.pelraro.ui.attachmentsgallery.AttachIntent;
import ru.pelraro.ui.dialogs.BaseCommandCompleteDialog;
import ru.pelraro.ui.dialogs.CheckSenderInAddressBookCompleteDialog;
import ru.pelraro.ui.dialogs.EntityAction;
import ru.pelraro.ui.dialogs.FolderSelectDialog;
import ru.pelraro.ui.dialogs.MoveCompleteDialog;
import ru.pelraro.ui.dialogs.WaitForActionDialogComplereFactory;
import ru.pelraro.ui.dialogs.WebViewMenu;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.adapter.AttachmentsAdapter;
import ru.pelraro.ui.fragments.adapter.SmartReplyAdapter;
import ru.pelraro.ui.fragments.mailbox.mutations.MailViewMutationHost;
import ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment.MobilesPaymentViewDelegate;
import ru.pelraro.ui.fragments.mailbox.promodialog.DialogPromoManager;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.ui.webview.WebViewLoggingInterface;
import ru.pelraro.ui.writemail.SharingActivity;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.uikit.dialog.DateTimePickerDialog;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.printing.MessagePrinter;
import ru.pelraro.util.reporter.ErrorReporter;

/**
 * Shows one message with its header, attachments and web body, and runs the per-message actions
 * (move, delete, spam, archive, print, PDF) together with their analytics events.
 */
@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment
		implements LoaderManager.LoaderCallbacks, MailWebView.ActionModeListener, LoadHeaderInfoEvent.Receiver,
		AttachmentsAdapter.OnAttachClickListener, SmartReplyAdapter.SmartReplyClickListener,
		AmpBridge.AmpLoadingListener, ContentImagesView, GetMessageEventCallback, LoadSmartReplyEvent.SmartReplyLoadListener,
		MailFooterConfiguration.MailFooterContainer, MailFooterState.FooterBroker, MailMessageContentProvider,
		MessageRenderStatusListener, Replyable, SubmitHandlerListener, ToolbarPromoManager.MailView,
		MailViewMutationHost, DialogPromoManager.MailView, BubblePopupWindow.BubbleActionsListener,
		WebViewLoggingInterface.AmpListener, DateTimePickerDialog.DateTimePickerObserver {

	private static final Log log = Log.getLog(MailViewFragment.class);
	private MailApplication application;

	private TextView titleView;
	private TextView dateView;
    private CheckableImageView checkableImageView;
    private OnMenuListener menuListener;

	private HeaderInfo headerInfo;
	private RecyclerView recyclerView;
	private Collection<Attach> attachments;
	private Collection<AttachLink> attachLinks;
	private Collection<AttachCloud> cloudAttaches;
	private Collection<AttachCloudStock> cloudStockAttaches;
	private int attachCount;
	private SaveAsActionConfiguration saveAsConfiguration = new SaveAsActionConfiguration();
	private SaveToCloudConfiguration saveToCloudConfiguration = new SaveToCloudConfiguration();
	@Nullable
	private BannersContent topBanners;

	@Nullable
	private BannersContent bannersContent;

	private boolean contactAddPending = false;

	private boolean contentLoadEnabled = false;

	private MobilesPaymentViewDelegate mobilesPaymentDelegate;

	/**
	 * Loads the full content of one message and passes it to the printer.
	 */
	private static class PrintEvent extends FragmentAccessEvent<MailViewFragment, DataManager.SelectMailContentListener> {

		private static final long serialVersionUID = -6897607395798989237L;
		private final String mMessageId;
		private final long mFolderId;

		protected PrintEvent(MailViewFragment fragment, String messageId, long folderId) {
			super(fragment);
			mMessageId = messageId;
			mFolderId = folderId;
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			// The message id and folder id were captured when the event was built. The content is
			// selected with those values, not with whatever message the fragment shows when access
			// runs.
			getDataManagerOrThrow().selectMailContent(holder, mMessageId, mFolderId, this);
		}

		@Override
		@NonNull
		protected DataManager.SelectMailContentListener getCallHandler(@NonNull final MailViewFragment fragment) {
			return new DataManager.SelectMailContentListener() {
				@Override
				public void onMailContentSelected(MailMessageContent content) {
					MessagePrinter printer = new MessagePrinter(getAppContext(), content);
					printer.print(fragment.getActivity());
				}
			};
		}
	}

	/**
	 * Decides what happens to a body image once it is downloaded. Each constant builds the intent
	 * to launch, or returns null for nothing.
	 */
	private enum ActionOnAttach {
		NONE {
			@Override
			Intent perform(AttachIntent intent, File file) {
				return null;
			}
		},
		SHARE {
			@Override
			Intent perform(AttachIntent intent, File file) {
				return intent.createSendIntent(file);
			}
		},
		OPEN {
			@Override
			Intent perform(AttachIntent intent, File file) {
				return intent.createViewIntent(file);
			}
		};

		abstract Intent perform(AttachIntent intent, File file);
	}

	private static class LoadBodyImageEvent extends LoadImageEvent<MailViewFragment> {
		private static final long serialVersionUID = 858991321681457914L;
		/**
		 * Stays NONE unless setAction is called, so a plain event only downloads.
		 */
		private ActionOnAttach mAction = ActionOnAttach.NONE;

		LoadBodyImageEvent(MailViewFragment fragment, String url, String path) {
			// The account name is read when the event is built. Header info must therefore be
			// loaded before any image menu action runs.
			super(fragment, fragment.getHeaderInfo().getAccountName(), url, path);
		}

		void setAction(ActionOnAttach action) {
			mAction = action;
		}

		@Override
		void onSuccess(MailViewFragment fragment, String accountName, File result) {
			AttachIntent intent = new AttachIntent(fragment.getActivity(), "image/*");
			Intent launchIntent = mAction.perform(intent, result);
			fragment.startIntentSafely(launchIntent);
		}
	}

	/**
	 * Returns false for ids it does not know, so the caller can handle them. The email items first
	 * extract the address from the extra according to the item type.
	 */
	public boolean handleWebViewMenuItem(WebViewMenu.Item item) {
		switch(item.getId()) {
		case com.my.mail.R.id.action_email_send:
			sendEmailTo(extractEmailAddress(item.getExtra(), item.getType()));
			break;
		case com.my.mail.R.id.action_email_copy:
			copyEmailAddress(extractEmailAddress(item.getExtra(), item.getType()));
			break;
		case com.my.mail.R.id.action_email_find:
			searchMailsFrom(extractEmailAddress(item.getExtra(), item.getType()));
			break;
		case com.my.mail.R.id.action_image_open:
			openImage(item.getExtra());
			break;
		case com.my.mail.R.id.action_image_share:
			shareImage(item.getExtra());
			break;
		case com.my.mail.R.id.action_image_save_as:
			startSaveImageAs(item.getExtra());
			break;
		// Saving keeps the default NONE action. The image is only downloaded to the target path,
		// and no app is started because NONE yields a null intent.
		case com.my.mail.R.id.action_image_save:
			File file = new File(DirectoryRepository.from(getMailContext()).getStorageRoot(), "attach.png");
			getAccessProcessor().process(new LoadBodyImageEvent(this, item.getExtra(), file.getAbsolutePath()));
			break;
		case com.my.mail.R.id.action_link_open:
			openLink(item.getExtra());
			break;
		case com.my.mail.R.id.action_link_share:
			shareLink(item.getExtra());
			break;
		case com.my.mail.R.id.action_link_copy:
			copyLink(item.getExtra());
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * The URL is stored before the file browser event is sent, so it is already set when that
	 * event is processed.
	 */
	private void startSaveImageAs(String url) {
		saveAsConfiguration.setBodyImageSaveAs(url);
		openFileBrowser();
	}

	private void openFileBrowser() {
		getAccessProcessor().process(new OpenFileBrowserEvent(this));
	}

	private void startIntentSafely(Intent launchIntent) {
		// A null intent means the action asked for no follow-up app, as NONE does. It is not an
		// error.
		if(launchIntent == null) {return;}
		try {
			startActivity(launchIntent);
		} catch (ActivityNotFoundException | SecurityException ignored) {
			ErrorReporter.getInstance(getContext()).builder()
					.withMessage(com.my.mail.R.string.application_unavailable_to_open_this_file).report();
		}
	}

	private void openImage(String url) {
		// openImage, shareImage and the save item all load into this one fixed file under the
		// storage root. OPEN and SHARE then hand that file to the launched app.
		File file = new File(DirectoryRepository.from(getMailContext()).getStorageRoot(), "attach.png");
		LoadBodyImageEvent event = new LoadBodyImageEvent(this, url, file.getAbsolutePath());
		event.setAction(ActionOnAttach.OPEN);
		getAccessProcessor().process(event);
	}

	private void shareImage(String url) {
		File file = new File(DirectoryRepository.from(getMailContext()).getStorageRoot(), "attach.png");
		LoadBodyImageEvent event = new LoadBodyImageEvent(this, url, file.getAbsolutePath());
		event.setAction(ActionOnAttach.SHARE);
		getAccessProcessor().process(event);
	}

	private void copyLink(String url) {
		new CopyToClipboardListener(com.my.mail.R.string.clipboard_label_url, url, com.my.mail.R.string.copied_to_clipboard_toast_url)
				.copyToClipboard(getActivity());
	}

	private void openLink(String url) {
	    CustomTab.create(url).open(getActivity());
	}

	private void shareLink(String url) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, url);
		shareIntent.setType("text/plain");
		startActivity(shareIntent);
	}

	@Override
	public void copyEmailAddress(String from) {
		new CopyToClipboardListener(com.my.mail.R.string.clipboard_label_email, from, com.my.mail.R.string.copied_to_clipboard_toast_email)
				.copyToClipboard(getActivity());
	}

	@Override
	public void sendEmailTo(String to) {
		// The explicit class together with setPackage keeps this intent inside the app.
		// EXTRA_EMAIL takes an array, here holding the single recipient.
		Intent sendIntent = WriteActivity.createIntentForAction(Intent.ACTION_SEND)
									.setClass(getActivity(), SharingActivity.class)
									.addCategory(Intent.CATEGORY_DEFAULT)
									.setType("text/plain")
									.setPackage(getActivity().getPackageName())
									.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
		startActivity(sendIntent);
	}

	@Override
	public void searchMailsFrom(String from) {
		startActivity(new Intent(getActivity(), SearchActivity.class)
				.putExtra("extra_search_query", (Parcelable) MailboxSearch.createSearchForFrom(from))
				.putExtra("extra_search_type", SearchMailsFragment.SearchType.FROM.toString())
				.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
	}

	@Override
	@Analytics
	public void changeContactMuteState(String contactEmail, @Analytics.Param boolean isContactUnmuted) {
		getAccessProcessor().process(new ChangeAddressMuteStateEvent(this, contactEmail, isContactUnmuted));
		Map<String, String> details = new LinkedHashMap<>();
		String method = String.valueOf("menu");
		details.put("place", method);
		String isContactMuted = String.valueOf(isContactUnmuted);
		details.put("mute", isContactMuted);
		Context context = getMailContext();
		// Logging happens only with a real application context. With a DummyContext the mute
		// change above is still queued, but no event is sent.
		if (!(context instanceof DummyContext)) {
			EventLogger eventLogger = AnalyticsLogger.from(context);
			eventLogger.logEvent("ContactNotification_Action", details);
		}
	}

	@Analytics
	private void changeContactMuteStateFromMenu(@Nullable String contactEmail, @Analytics.Param boolean isContactUnmuted) {
		// A null or empty address skips the mute change, yet the analytics event below is still
		// logged with place "dots".
		if(!TextUtils.isEmpty(contactEmail)) {
			getAccessProcessor().process(new ChangeAddressMuteStateEvent(this, contactEmail, isContactUnmuted));
		}
		Map<String, String> details = new LinkedHashMap<>();
		String method = String.valueOf("dots");
		details.put("place", method);
		String isContactMuted = String.valueOf(isContactUnmuted);
		details.put("mute", isContactMuted);
		Context context = getMailContext();
		if (!(context instanceof DummyContext)) {
			EventLogger eventLogger = AnalyticsLogger.from(context);
			eventLogger.logEvent("ContactNotification_Action", details);
		}
	}

	@Analytics
	public void moveToFolder() {
		FolderSelectDialog dialog = FolderSelectDialog.newInstance(com.my.mail.R.string.action_move_to_folder, createEditorFactory(), createUndoListenerFabric(),
				new MailsUndoStringProvider(1), new WaitForActionDialogComplereFactory(), headerInfo.getFolderId(), 500014L);
		dialog.setRequestCode(RequestCode.MOVE_DIALOG);
		// commitAllowingStateLoss lets the dialog be added even after the activity has saved its
		// state. A dialog added that late is not restored with that state.
		getFragmentManager().beginTransaction().add(dialog, "FOLDER_SELECTION_DIALOG").commitAllowingStateLoss();
		Map<String, String> details = new LinkedHashMap<>();
		// silentDetails carries every key in details plus message_id and account. It goes only to
		// logEventSilently, so the plain event never gets those two keys.
		Map<String, String> silentDetails = new LinkedHashMap<>();
		String event = String.valueOf("Move");
		silentDetails.put("Action", event);
		details.put("Action", event);
		String from = String.valueOf(isThreadEnabled());
		silentDetails.put("Thread", from);
		details.put("Thread", from);
		String mailId = String.valueOf(getMessageId());
		silentDetails.put("message_id", mailId);
		String id = String.valueOf(getAccount());
		silentDetails.put("account", id);
		Context context = getMailContext();
		if (!(context instanceof DummyContext)) {
			EventLogger eventLogger = AnalyticsLogger.from(context);
			eventLogger.logEvent("Message_Action", details);
			eventLogger.logEventSilently("Message_Action", silentDetails);
		}
	}

	/**
	 * Each tag here must match the tag its dialog was added with, such as
	 * "FOLDER_SELECTION_DIALOG" in moveToFolder, "MarkSpam" in markAsSpam and "MoveCompleteDialog"
	 * in archiveMessage. If a tag is renamed in only one place, that dialog is left on screen.
	 */
	public void dismissDialogs() {
		removeFragmentByTag("MoveTrash");
		removeFragmentByTag("MoveFromTrash");
		removeFragmentByTag("MarkSpam");
		removeFragmentByTag("MarkNoSpam");
		removeFragmentByTag("MoveCompleteDialog");
		removeFragmentByTag("FOLDER_SELECTION_DIALOG");
		removeFragmentByTag("MarkSpamComplete");
		removeFragmentByTag("tag_selsec_emails_spinner");
		removeFragmentByTag("save_all_attaches_dialog");
	}

	private void removeFragmentByTag(String tag) {
		// The lookup is skipped while the fragment is detached, so a detached fragment removes
		// nothing.
		Fragment fragment = isAdded()
				? getFragmentManager().findFragmentByTag(tag)
				: null;
		if (fragment != null) {
			getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
			// This runs the removal at once, so the dialog is gone before the next tag is looked
			// up or dismissDialogs returns.
			getFragmentManager().executePendingTransactions();
		}
	}

	// A message already in the trash folder is removed from it; any other one is moved to the trash.
	private void deleteMessage() {
		if (headerInfo.getFolderId() != 500002L) {
			moveToTrash();
		} else {
			removeFromTrash();
		}
	}

	@Analytics
	private void removeFromTrash() {
		MailsUndoStringProvider undoStringProvider = new MailsUndoStringProvider(1);
		WaitForActionDialogComplereFactory waitForOperationCompleteDialogFabric = new WaitForActionDialogComplereFactory();
		new RemoveFromTrashOperation.Builder()
				.setEditorFactory(createEditorFactory())
				.setUndoStringProvider(undoStringProvider)
				.setUndoListener(createUndoListenerFabric().getForFolder(-1L))
				.setRequestCode(RequestCode.REMOVE_FROM_TRASH_DIALOG)
				.setWaitDialogFactory(waitForOperationCompleteDialogFabric)
				.setAccessHolder(getAccessHolder())
				.setFragmentManager(getActivity().getSupportFragmentManager())
				.build()
				.execute();
		Map<String, String> details = new LinkedHashMap<>();
		Map<String, String> silentDetails = new LinkedHashMap<>();
		String event = String.valueOf("Delete");
		silentDetails.put("Action", event);
		details.put("Action", event);
		String from = String.valueOf(isThreadEnabled());
		silentDetails.put("Thread", from);
		details.put("Thread", from);
		String mailId = String.valueOf(getMessageId());
		silentDetails.put("message_id", mailId);
		String id = String.valueOf(getAccount());
		silentDetails.put("account", id);
		Context context = getMailContext();
		if (!(context instanceof DummyContext)) {
			EventLogger eventLogger = AnalyticsLogger.from(context);
			eventLogger.logEvent("Message_Action", details);
			eventLogger.logEventSilently("Message_Action", silentDetails);
		}
	}

	@Analytics
	private void moveToTrash() {
		MailsUndoStringProvider undoStringProvider = new MailsUndoStringProvider(1);
		WaitForActionDialogComplereFactory waitForOperationCompleteDialogFabric = new WaitForActionDialogComplereFactory();

		// The undo listener is built for the same folder id that deleteMessage tests, 500002L.
		new MoveTrashOperation.Builder()
				.setUndoStringProvider(undoStringProvider)
				.setUndoListener(createUndoListenerFabric().getForFolder(500002L))
				.setEditorFactory(createEditorFactory())
				.setAccessHolder(getAccessHolder())
				.setFragmentManager(getActivity().getSupportFragmentManager())
				.setRequestCode(RequestCode.REMOVE_DIALOG)
				.setWaitDialogFactory(waitForOperationCompleteDialogFabric)
				.build()
				.execute();
		Map<String, String> details = new LinkedHashMap<>();
		Map<String, String> silentDetails = new LinkedHashMap<>();
		String event = String.valueOf("MoveToBin");
		silentDetails.put("Action", event);
		details.put("Action", event);
		String from = String.valueOf(isThreadEnabled());
		silentDetails.put("Thread", from);
		details.put("Thread", from);
		String mailId = String.valueOf(getMessageId());
		silentDetails.put("message_id", mailId);
		String id = String.valueOf(getAccount());
		silentDetails.put("account", id);
		Context context = getMailContext();
		if (!(context instanceof DummyContext)) {
			EventLogger eventLogger = AnalyticsLogger.from(context);
			eventLogger.logEvent("Message_Action", details);
			eventLogger.logEventSilently("Message_Action", silentDetails);
		}
	}

	@Analytics
	private void markAsSpam() {
		CheckSenderInAddressBookCompleteDialog spamDialog = CheckSenderInAddressBookCompleteDialog.newInstanceWithRemoveFlag(createEditorFactory(), isEditOperationEnabled(), new MailsUndoStringProvider(1), createUndoListenerFabric().getForFolder(950));
		spamDialog.setRequestCode(RequestCode.SPAM_DIALOG);
		getFragmentManager().beginTransaction().add(spamDialog, "MarkSpam").commitAllowingStateLoss();

		Map<String, String> details = new LinkedHashMap<>();
		Map<String, String> silentDetails = new LinkedHashMap<>();
		String action = String.valueOf("MarkSpam");
		silentDetails.put("Action", action);
		details.put("Action", action);
		String from = String.valueOf(isThreadEnabled());
		silentDetails.put("Thread", from);
		details.put("Thread", from);
		String mailId = String.valueOf(getMessageId());
		silentDetails.put("message_id", mailId);
		String id = String.valueOf(getAccount());
		silentDetails.put("account", id);
		Context context = getMailContext();
		if (!(context instanceof DummyContext)) {
			EventLogger eventLogger = AnalyticsLogger.from(context);
			eventLogger.logEvent("Message_Action", details);
			eventLogger.logEventSilently("Message_Action", silentDetails);
		}
	}

	@Analytics
	private void markAsNotSpam() {
		MailsUndoStringProvider undoStringProvider = new MailsUndoStringProvider(1);
		new MarkNoSpamOperation.Builder()
				.setAccessHolder(getAccessHolder())
				.setEditorFactory(createEditorFactory())
				.setUndoStringProvider(undoStringProvider)
				.setUndoListener(createUndoListenerFabric().getNotSpamListener())
				.setRequestCode(RequestCode.NO_SPAM_DIALOG)
				.setFragmentManager(getActivity().getSupportFragmentManager())
				.build()
				.execute();
		Map<String, String> details = new LinkedHashMap<>();
		Map<String, String> silentDetails = new LinkedHashMap<>();
		String event = String.valueOf("MarkNotSpam");
		silentDetails.put("Action", event);
		details.put("Action", event);
		String from = String.valueOf(isThreadEnabled());
		silentDetails.put("Thread", from);
		details.put("Thread", from);
		String mailId = String.valueOf(getMessageId());
		silentDetails.put("message_id", mailId);
		String id = String.valueOf(getAccount());
		silentDetails.put("account", id);
		Context context = getMailContext();
		if (!(context instanceof DummyContext)) {
			EventLogger eventLogger = AnalyticsLogger.from(context);
			eventLogger.logEvent("Message_Action", details);
			eventLogger.logEventSilently("Message_Action", silentDetails);
		}
	}

	@Analytics
	private void archiveMessage() {
		// The dialog is added under "MoveCompleteDialog", the same tag dismissDialogs removes. The
		// entity code marks the action as archiving a mail.
		BaseCommandCompleteDialog archiveCompeteDialog = MoveCompleteDialog.newInstance(500009L, createEditorFactory(), new MailsUndoStringProvider(1), createUndoListenerFabric().getForFolder(500009L));
		archiveCompeteDialog.setEntityActionCode(EntityAction.ARCHIVE.getCode(EntityAction.Entity.MAIL));
		getFragmentManager().beginTransaction().add(archiveCompeteDialog, "MoveCompleteDialog").commitAllowingStateLoss();
		Map<String, String> details = new LinkedHashMap<>();
		Map<String, String> silentDetails = new LinkedHashMap<>();
		String action = String.valueOf("Archive");
		silentDetails.put("Action", action);
		details.put("Action", action);
		String from = String.valueOf(isThreadEnabled());
		silentDetails.put("Thread", from);
		details.put("Thread", from);
		String mailId = String.valueOf(getMessageId());
		silentDetails.put("message_id", mailId);
		String id = String.valueOf(getAccount());
		silentDetails.put("account", id);
		Context context = getMailContext();
		if (!(context instanceof DummyContext)) {
			EventLogger eventLogger = AnalyticsLogger.from(context);
			eventLogger.logEvent("Message_Action", details);
			eventLogger.logEventSilently("Message_Action", silentDetails);
		}
	}

	/**
	 * The analytics blocks compare this context against DummyContext to decide whether to log.
	 */
	private Context getMailContext() {
		return application;
	}

	@Analytics
	private void printMessage() {
		getAccessProcessor().process(new PrintEvent(this, getMessageId(), getHeaderInfo().getFolderId()));
		Map<String, String> details = new LinkedHashMap<>();
		Map<String, String> silentDetails = new LinkedHashMap<>();
		String action = String.valueOf("Print");
		silentDetails.put("Action", action);
		details.put("Action", action);
		String from = String.valueOf(isThreadEnabled());
		silentDetails.put("Thread", from);
		details.put("Thread", from);
		String mailId = String.valueOf(getMessageId());
		silentDetails.put("message_id", mailId);
		String id = String.valueOf(getAccount());
		silentDetails.put("account", id);
		Context context = getMailContext();
		if (!(context instanceof DummyContext)) {
			EventLogger eventLogger = AnalyticsLogger.from(context);
			eventLogger.logEvent("Message_Action", details);
			eventLogger.logEventSilently("Message_Action", silentDetails);
		}
	}

	@Analytics
	private void saveAsPdf() {
		getAccessProcessor().process(new SaveAsPdfEvent(this, getMessageId(), getHeaderInfo().getFolderId()));
		Map<String, String> details = new LinkedHashMap<>();
		Map<String, String> silentDetails = new LinkedHashMap<>();
		String action = String.valueOf("SaveAsPdf");
		silentDetails.put("Action", action);
		details.put("Action", action);
		String from = String.valueOf(isThreadEnabled());
		silentDetails.put("Thread", from);
		details.put("Thread", from);
		String mailId = String.valueOf(getMessageId());
		silentDetails.put("message_id", mailId);
		String id = String.valueOf(getAccount());
		silentDetails.put("account", id);
		Context context = getMailContext();
		if (!(context instanceof DummyContext)) {
			EventLogger eventLogger = AnalyticsLogger.from(context);
			eventLogger.logEvent("Message_Action", details);
			eventLogger.logEventSilently("Message_Action", silentDetails);
		}
	}

}
