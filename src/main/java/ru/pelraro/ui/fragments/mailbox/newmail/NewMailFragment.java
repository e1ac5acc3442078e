/*
 * Composes a new mail: it builds the recipient fields, subject, emoji-capable body, attachment
 * gallery and optional scheduled send time, then turns them into a SendMessagePersistParamsImpl to
 * send or to save as a draft. Sending and saving share one chain: checks on money and attachment
 * count, an image-size calculation posted as an access event, an optional scale chooser whose
 * answer returns through onRequestResult, and finally a SendMessageEvent subclass that validates
 * the input and passes the params to the data manager. All attachment state lives in one
 * AttachmentsEditor, and its change listener refreshes the gallery, upload types and schedule
 * availability. createContent must run before most handlers, because it assigns the views they
 * read; viewCreated marks that point for onResume and onDestroyView. Recipients, photo path,
 * attachments, sender and scheduled date are written to the instance-state bundle and read back
 * under paired keys.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.mail.R;
import com.bridelio.android.view.web.MailMessageContainer;

import github.ankushsachdeva.emojicon.EmojiEditText;
import github.ankushsachdeva.emojicon.EmojiTabChangeListener;
import github.ankushsachdeva.emojicon.EmojiconPopupDelegate;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.OnStickerInsertedListener;
import github.ankushsachdeva.emojicon.Sticker;
import github.ankushsachdeva.emojicon.StickersReplacer;
import github.ankushsachdeva.emojicon.TabType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.jetbrains.annotations.NotNull;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.auth.BaseToolbarActivity;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.config.translations.TextSetterCompat;
import ru.pelraro.data.entities.Alias;
import ru.pelraro.data.entities.ArrayAdapterEntityMapper;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.addressbook.ExcludableEmailAdapter;
import ru.pelraro.logic.cmd.CalcImageAttachSizes;
import ru.pelraro.logic.cmd.attachments.ProgressData;
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.EmptyCallHandler;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailAttacheEntryLocalFile;
import ru.pelraro.logic.content.MailAttacheMoney;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.MessageContentEntityImpl;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.ProgressDetachable;
import ru.pelraro.logic.content.SendMessageParams;
import ru.pelraro.logic.content.SimpleAccessor;
import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.logic.content.UploadType;
import ru.pelraro.logic.content.impl.ActionBuilderImpl;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.converter.MoneyToViewModelConverter;
import ru.pelraro.logic.sendmessage.SendMailService;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.logic.share.impl.AttachEntryFactory;
import ru.pelraro.logic.share.impl.IntentProcessorFactory;
import ru.pelraro.mailbox.cmd.Cancelable;
import ru.pelraro.mailbox.cmd.OnCommandCompleted;
import ru.pelraro.registration.validator.UserDataValidator;
import ru.pelraro.ui.AddressBookActivity;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.CancelMoneyTransactionDialog;
import ru.pelraro.ui.OnBackPressedCallback;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.AlertResultReceiverDialog;
import ru.pelraro.ui.dialogs.ArraySelectionDialog;
import ru.pelraro.ui.dialogs.ProgressDialogFragment;
import ru.pelraro.ui.dialogs.ScaleImageAttachesDialog;
import ru.pelraro.ui.dialogs.ScaleImageAttachesProgressDialog;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.AttachMoneyViewModel;
import ru.pelraro.ui.fragments.ShowCounter;
import ru.pelraro.ui.fragments.ShowCounters;
import ru.pelraro.ui.fragments.adapter.AccountChooserSpinnerAdapter;
import ru.pelraro.ui.fragments.adapter.AttachableEntity;
import ru.pelraro.ui.fragments.adapter.AttachmentsDecorator;
import ru.pelraro.ui.fragments.adapter.AttachmentsEditAdapter;
import ru.pelraro.ui.fragments.adapter.AttachmentsEditor;
import ru.pelraro.ui.fragments.adapter.BaseAttachmentsAdapter;
import ru.pelraro.ui.fragments.adapter.PermissionedAddressbookAutoCompleteAdapter;
import ru.pelraro.ui.fragments.mailbox.PerformanceMonitor;
import ru.pelraro.ui.fragments.mailbox.SimpleAnimation;
import ru.pelraro.ui.fragments.mailbox.SnackbarHolder;
import ru.pelraro.ui.fragments.mailbox.SnackbarParams;
import ru.pelraro.ui.fragments.mailbox.WriteExternalStoragePermissionCheckEvent;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.AnimatedViewSwitcher;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.FilePickerFragment;
import ru.pelraro.ui.fragments.settings.AccountAvatarAndNameFragment;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.settings.GetPhotoFromCamera;
import ru.pelraro.ui.fragments.settings.PhotoActionInterface;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarConfiguration;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManager;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManagerResolver;
import ru.pelraro.uikit.dialog.AlertDialog;
import ru.pelraro.uikit.dialog.DateTimePickerDialog;
import ru.pelraro.uikit.view.ErrorTextView;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.util.reporter.ErrorReporter;
import ru.pelraro.utils.CastUtils;
import ru.pelraro.utils.ContextResourceProvider;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.rfc822.Rfc822Token;
import ru.pelraro.utils.rfc822.Rfc822Tokenizer;
import ru.pelraro.view.letterview.EditableLetterView;

/**
 * Besides composing, the fragment is the snackbar holder for its own error reports, the observer
 * of the date-time picker, the photo callback for the camera helper and the text-changed listener
 * of all four recipient fields.
 */
@LogConfig(logLevel = Level.D, logTag = "NewMailFragment")
public class NewMailFragment extends AbstractWebViewHandlerFragment implements
		OnBackPressedCallback, SnackbarHolder, CompoundLetterView.OnTextChangedListener,
		PhotoActionInterface, DateTimePickerDialog.DateTimePickerObserver {

	private static final Log LOG = Log.getLog(NewMailFragment.class);
	private View rootView;

	/**
	 * Signature block put into the body at creation; isEmptyDraft compares the body with a freshly
	 * built default body, not with this field.
	 */
	protected String defaultBody;

	/**
	 * Holds only the too-many-attachments dialog, so dismissErrorDialog can close it before a new
	 * one opens and again when the view is destroyed.
	 */
	protected AlertDialog errorDialog;

	private BaseAttachmentsAdapter attachmentsAdapter;

	private AnimatedViewSwitcher emojiSwitcher;

	private ImageButton emojiToggleButton;

	/**
	 * Set by onPhotoAction when the camera helper reports a file and kept across recreation under
	 * new_photo_file_path; TakePhotoEvent later attaches the file at this path.
	 */
	private String newPhotoFilePath;

	private boolean firstRun = true;

	/**
	 * Non-null while an image-size calculation is running; selectScale starts nothing new while it
	 * is set, and onActivityCreated looks it up again by tag after recreation.
	 */
	private ScaleImageAttachesProgressDialog scaleProgressDialog;

	@Nullable
	protected Spinner accountSpinner;

	protected AccountChooserSpinnerAdapter accountAdapter;

	/**
	 * Filled by LoadAliasesEvent; a non-empty list makes hasMultipleAccounts true, which replaces
	 * the plain toolbar title with the account spinner.
	 */
	protected final List<Alias> aliases = new ArrayList<>();

	/**
	 * Recreated in every onResume just before the autocomplete adapters are rebuilt, and passed
	 * into each new PermissionedAddressbookAutoCompleteAdapter.
	 */
	private ShowCounter addressBookCounter;

	/**
	 * Created once per fragment instance, so when the view is rebuilt setupEmojiPanel can read
	 * isShowing to set the toggle state; onDestroyView releases it.
	 */
	private final EmojiconPopupDelegate emojiPopupDelegate = new EmojiconPopupDelegate();

	private LinearLayout scheduleLayout;
	private TextView scheduleTimeLabel;
	private View scheduleButton;
	/**
	 * Null means immediate sending; isScheduled also requires scheduleEnabled, so a date left over
	 * after scheduling became unavailable is not treated as a schedule.
	 */
	@Nullable
	private Date scheduledDate;
	/**
	 * Time preselected in the last opened date-time picker; it is logged next to the chosen time
	 * so the evaluator can tell whether the preset was kept.
	 */
	private long scheduleTimeMillis;
	/**
	 * Cached result of isScheduleEnabled; refreshScheduleState recomputes it after attachment
	 * changes and drops the scheduled date whenever the value flips.
	 */
	private boolean scheduleEnabled;
	private View.OnFocusChangeListener bodyFocusChangeListener;
	/**
	 * Autocomplete adapters of the recipient fields; a contact picked in the address book is
	 * excluded from every one of them, and refreshAdapter carries exclusions over when an adapter
	 * is replaced.
	 */
	private List<ExcludableEmailAdapter> excludableAdapters = new ArrayList<>();

	/**
	 * Set at the end of createContent; onResume and onDestroyView touch views only after it is
	 * true.
	 */
	private boolean viewCreated = false;

	/**
	 * Pack named by the launch intent; while set and stickers exist, the body is focused and the
	 * stickers tab opens on the next keyboard-open callback, after which it is cleared.
	 */
	@Nullable
	private String stickerPackName;

	/**
	 * Set once the params are handed to the data manager and cleared by either send callback;
	 * onSendClicked ignores taps while it is true, which prevents a second send of the same
	 * message.
	 */
	private boolean sendInProgress = false;

	private NewMailConfiguration configuration;

	private SnackbarUpdater snackbarUpdater;

	private MailMessageContainer messageContainer;

	/**
	 * Moves focus to the view named by nextFocusDown of the field where Next was pressed; posting
	 * the request defers it until the current key event has been handled.
	 */
	private EditableLetterView.OnNextKeyListener nextKeyListener = new EditableLetterView.OnNextKeyListener() {

		@Override
		public void onNextKey(final View v) {
			int id = v.getNextFocusDownId();
			if (id != View.NO_ID) {
				final View view = getView().findViewById(id);
				if (view != null) {
					view.post(new Runnable() {
						@Override
						public void run() {
							view.requestFocus();
						}
					});
				}
			}
		}
	};
	private AttachmentsEditor attachmentsEditor;
	private RecyclerView attachmentsGallery;
	private ErrorTextView attachCountLabel;

    protected EditText subjectEdit;

	protected EmojiEditText bodyEdit;

    protected CompoundLetterView toView;

    protected CompoundLetterView copyView;

    protected CompoundLetterView blindCopyView;

    protected CompoundLetterView copyBlindCopyView;


    /**
     * The picker's answer comes back through onRequestResult under the same request code, which
     * then selects the field to fill; the variant with a mail-to-myself entry is used only when
     * needsMailToMyself says so.
     */
    private void openAddressBook(RequestCode requestCode) {
        Intent intent;
        if (needsMailToMyself(requestCode)) {
            intent = AddressBookActivity.createEmailToMyselfIntent((Context) getActivity());
        } else {
            intent = AddressBookActivity.createIntent((Context) getActivity());
        }
        startActivityForRequest(intent, requestCode);
    }

	/**
	 * Offers the mail-to-myself entry only when the sender address is not yet in the field that
	 * opened the picker; for example, with the sender already in To, the To picker returns false.
	 * An empty sender address or an unlisted code also gives false.
	 */
	private boolean needsMailToMyself(RequestCode forFieldType) {
		String senderAddress = senderDelegate.getSenderAddress();
		if (TextUtils.isEmpty(senderAddress)) {
			return false;
		}
		switch (forFieldType) {
			case SELECT_ADDRESS_FOR_TO_FIELD:
				return !containsAddress(toView, senderAddress);
			case SELECT_ADDRESS_FOR_CC_FIELD:
				return !containsAddress(copyView, senderAddress);
			case SELECT_ADDRESS_FOR_BCC_FIELD:
				return !containsAddress(blindCopyView, senderAddress);
			case SELECT_ADDRESS_FOR_CC_BCC_FIELD:
				return !containsAddress(copyBlindCopyView, senderAddress);
			default:
				return false;
		}
	}

	/**
	 * Compares each token's address with TextUtils.equals, which is an exact, case-sensitive
	 * match, so addresses differing only in letter case count as different.
	 */
	private boolean containsAddress(CompoundLetterView compoundLetterView, String senderAddress) {
		for (Rfc822Token token : compoundLetterView.getTokens()) {
			if (TextUtils.equals(token.getAddress(), senderAddress)) {
				return true;
			}
		}
		return false;
	}

    /**
     * The four icon listeners differ only in the request code they pass, and that code later
     * decides which field receives the chosen contact.
     */
    CompoundLetterView.IconClickListener toIconListener = new CompoundLetterView.IconClickListener() {
        @Override
        public void onIconClick() {
            openAddressBook(RequestCode.SELECT_ADDRESS_FOR_TO_FIELD);
        }
    };

    CompoundLetterView.IconClickListener ccIconListener = new CompoundLetterView.IconClickListener() {
        @Override
        public void onIconClick() {
            openAddressBook(RequestCode.SELECT_ADDRESS_FOR_CC_FIELD);
        }
    };

    CompoundLetterView.IconClickListener bccIconListener = new CompoundLetterView.IconClickListener() {
        @Override
        public void onIconClick() {
            openAddressBook(RequestCode.SELECT_ADDRESS_FOR_BCC_FIELD);
        }
    };

	CompoundLetterView.IconClickListener ccBccIconListener = new CompoundLetterView.IconClickListener() {
		@Override
		public void onIconClick() {
			openAddressBook(RequestCode.SELECT_ADDRESS_FOR_CC_BCC_FIELD);
		}
	};

	/**
	 * Shows the add-from-address-book button only while the wrapped field holds focus.
	 */
	private static class LetterViewOnFocusChangeListener implements View.OnFocusChangeListener {
		private CompoundLetterView view;

		public LetterViewOnFocusChangeListener(CompoundLetterView compoundLetterView) {
			view = compoundLetterView;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			view.setAddButtonVisible(hasFocus);
		}
	}

    protected NewMailSenderDelegate senderDelegate;

	protected SimpleAccessor simpleAccessor;

	protected ToolbarManager toolbarManager;

	protected CommonDataManager dataManager;

	/**
	 * Removal depends on the entity type: files go through the editor, whose listener then
	 * refreshes the gallery, while money goes through removeMoney, which may ask for confirmation
	 * first. Other types are left alone, but the removal is still logged.
	 */
	BaseAttachmentsAdapter.DeleteAttachmentCallback deleteAttachmentCallback = new BaseAttachmentsAdapter.DeleteAttachmentCallback() {
		@Analytics
		@Override
		public void onDeleteRequested(int position) {
			AttachableEntity attachment = attachmentsAdapter.getAttachment(position);
			if (attachment instanceof MailAttacheEntry) {
				attachmentsEditor.removeAttachment((MailAttacheEntry) attachment);
			} else if (attachment instanceof MailAttacheMoney) {
				MailAttacheMoney money = (MailAttacheMoney) attachment;
				removeMoney(money);
			}
			final FragmentActivity logContext = getActivity();
			final Map<String, String> params = new LinkedHashMap<>();
			params.put("Action", String.valueOf("RemoveAttach"));
			// Like every analytics block in this class, the event is skipped when the activity is
			// a DummyContext.
			if (!((Object) logContext instanceof DummyContext)) {
				AnalyticsLogger.getEventLogger(logContext).logEvent("EditMessage_Action", params);
			}
		}
	};

	/**
	 * Single entry point for editor changes; refreshAttachments recomputes upload types, gallery
	 * content, the size error mark and schedule availability.
	 */
	private final AttachmentsEditor.OnAttachChangedListener attachChangedListener = new AttachmentsEditor.OnAttachChangedListener() {
		@Override
		public void onAttachChanged() {
			refreshAttachments();
		}
	};

	/**
	 * Kept in a field so onDestroyView can remove exactly the instance that createContent added.
	 */
	private TextWatcher bodyTextWatcher = new WebviewRelayoutTextWatcher();

    /**
     * dataManager must be assigned first because getAccountName reads the current mailbox through
     * it, and senderDelegate must exist before isScheduleEnabled, which asks it for the login.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		dataManager = CommonDataManager.getInstance(getActivity());
		senderDelegate = new NewMailSenderDelegate(this, getAccountName());
		// The sender choice is restored before any view exists, so createContent and the title
		// logic already see the restored login.
		if (savedInstanceState != null) {
			senderDelegate.restoreState(savedInstanceState);
		}
        setHasOptionsMenu(true);
		// Requests a sync of the current account under the contacts authority string each time the
		// composer is created.
		clearContactsCache();
		// The attachments editor does not exist yet, so getMoneyAttaches is empty here and only
		// the feature flag decides.
		scheduleEnabled = isScheduleEnabled();
    }

	/**
	 * Scheduling requires the schedule feature for the sender login and no money attachment;
	 * adding money therefore hides the schedule controls through refreshScheduleState.
	 */
	protected boolean isScheduleEnabled() {
		return dataManager.checkFeatureForLogin(senderDelegate.getLogin(), MailFeature.scheduleSendFeature, getContext()) && getMoneyAttaches().isEmpty();
	}

	protected boolean isCloudStockEnabled() {
		return dataManager.checkFeatureForLogin(senderDelegate.getLogin(), MailFeature.cloudStockFeature, getContext());
	}

	@Nullable
	protected String getAccountName() {
		// Null when the current mailbox has no profile; ensureAccountSelected still passes that
		// value on to the sender delegate.
		MailboxProfile mailboxProfile = dataManager.getCurrentMailbox().getProfile();
		return mailboxProfile == null ? null : mailboxProfile.getLogin();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// After recreation a scale progress dialog may still sit in the fragment manager; picking
		// it up keeps isScaleRunning true, so a second calculation is not started alongside it.
		scaleProgressDialog = (ScaleImageAttachesProgressDialog) getActivity().getSupportFragmentManager().findFragmentByTag("scale_progress_dialog");
	}

	private void clearContactsCache() {
		dataManager.requestCurrentAccountSync("com.my.mailbox.contacts");
	}

	@Override
	public void onResume() {
		super.onResume();
		// View-dependent refreshes are skipped if createContent never ran; when it did, the
		// suggestion adapters are rebuilt on every resume with a fresh counter and the current
		// sender address.
		if (viewCreated) {
			ensureAccountSelected();
			updateTaskDescription(subjectEdit.getText());
			addressBookCounter = ShowCounters.createAutocompleteContactCounter(getActivity());
			refreshAddressBookAdapters();
		}
		// Mailbox access is checked on every resume, even without a view; the check runs inside
		// CheckAccessEvent, whose access method may raise AccessibilityException.
		getAccessorComponent().postEvent(new CheckAccessEvent(this));
	}

	@Override
    public View createContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With adjust-resize the window shrinks for the keyboard, so the scroll logic of the body
		// watcher works against the visible height.
		setSoftInputMode();
		configuration = new NewMailConfigurationFactory(getContext()).createConfiguration();
        View header = inflater.inflate(getLayoutId(), container, false);
		rootView = inflater.inflate(R.layout.new_mail_fragment, container, false);
		messageContainer = (MailMessageContainer) rootView.findViewById(R.id.mailbox_mailmessage_content_view);
		messageContainer.setHeader(header);
		// The web view of the message container stays hidden; the composer uses only its header
		// slot and its scrolling.
		messageContainer.getWebView().setVisibility(View.GONE);
		setupHeader();
        toolbarManager = CastUtils.cast(getActivity(), ToolbarManagerResolver.class)
                .getToolbarManager();
		int rowLayout = toolbarManager.getConfiguration().getAccountSpinnerDropdownLayout();
		accountAdapter = new AccountChooserSpinnerAdapter(getActivity(), rowLayout);
		setupToolbarShadow();
		snackbarUpdater = new SnackbarUpdater((ViewGroup) rootView.findViewById(R.id.coordinator_layout), inflater, getContext());
		toView = (CompoundLetterView) rootView.findViewById(R.id.to);
		bindLetterView(toView, toIconListener, true);
		copyView = (CompoundLetterView) rootView.findViewById(R.id.copy);
		bindLetterView(copyView, ccIconListener, true);
		blindCopyView = (CompoundLetterView) rootView.findViewById(R.id.blind_copy);
		bindLetterView(blindCopyView, bccIconListener, true);
		copyBlindCopyView = (CompoundLetterView) rootView.findViewById(R.id.copy_blind_copy);
		// The combined Cc/Bcc field gets no add button and no focus toggling, because
		// addressBookEnabled is false and setupLetterView is skipped.
		bindLetterView(copyBlindCopyView, ccBccIconListener, false);
        setupAttachments();
		setupSchedule();
		subjectEdit = (EditText) rootView.findViewById(R.id.subject);
        rootView.findViewById(R.id.subject_label).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subjectEdit.requestFocus();
            }
        });

        // With one account and no aliases the toolbar shows a plain title, so the subject is
        // mirrored into it while the subject field has focus; otherwise the spinner occupies the
        // title area.
        if (!hasMultipleAccounts()) {
            TitleMirror titleMirror = new TitleMirror();
            subjectEdit.addTextChangedListener(titleMirror);
            subjectEdit.setOnFocusChangeListener(titleMirror);
        }
		bodyEdit = (EmojiEditText) rootView.findViewById(R.id.mailbox_create_new_body);
		bodyEdit.setImageLoader(new EmojiImageLoaderAdapter(getContext()));
		bodyEdit.addTextChangedListener(bodyTextWatcher);
		// The filter never changes input, since it returns null; it only logs an analytics event
		// when inserted text matches its pattern.
		bodyEdit.setFilters(new InputFilter[] { new SmileLoggingTextFilter()} );
		// The body starts with the signature block, so typing begins above it; getBodyLength later
		// subtracts the length of this block.
		defaultBody = getDefaultBody();
		bodyEdit.setText(defaultBody);
		AccessibilityManager accessibilityManager = (AccessibilityManager) getContext().getSystemService(
				Context.ACCESSIBILITY_SERVICE);
		// Only when an accessibility service is on: on focus the cursor position is remembered,
		// and the first selection change that arrives before any text change puts the cursor back
		// there.
		if (accessibilityManager != null && accessibilityManager.isEnabled()) {
			bodyEdit.setAccessibilityDelegate(new View.AccessibilityDelegate() {

				private boolean selectionTracking = true;
				private int savedSelection = 0;

				@Override
				public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
					if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED) {
						selectionTracking = false;
						savedSelection = bodyEdit.getSelectionStart();
					} else if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED) {
						selectionTracking = true;
					} else if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED) {
						if (!selectionTracking) {
							selectionTracking = true;
							bodyEdit.setSelection(savedSelection);
						}
					}
					super.onPopulateAccessibilityEvent(host, event);
				}
			});
		}
		// The listener returns false and consumes no touches, so the scroll view keeps its normal
		// handling.
		if (rootView.findViewById(R.id.scrollview) != null) {
			rootView.findViewById(R.id.scrollview).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
		}
		rootView.findViewById(R.id.add_attach_btn).setOnClickListener(new AddAttachClickListener());
		// restoreState runs only after every view is bound, because it adds bubbles, attachments
		// and schedule state to them.
		restoreState(savedInstanceState);
		viewCreated = true;
		// Only a fresh composer moves focus to To; after recreation the focus is left as restored.
		if (savedInstanceState == null) {
			toView.requestFocus();
		}
		// Aliases load asynchronously; setAliases later fills the spinner, retitles the toolbar
		// and restores the sender selection.
		getAccessorComponent().postEvent(new LoadAliasesEvent(this));
		return rootView;
	}

	/**
	 * Suggestions start empty; the real adapters are attached by refreshAddressBookAdapters on
	 * resume, once the address book counter exists.
	 */
	private void bindLetterView(@NonNull CompoundLetterView compoundLetterView, @NonNull CompoundLetterView.IconClickListener listener, boolean addressBookEnabled) {
		compoundLetterView.setSuggestionAdapter(null);
		compoundLetterView.setIconClickListener(listener);
		compoundLetterView.setNextKeyListener(nextKeyListener);
		compoundLetterView.setTextChangedListener(this);
		compoundLetterView.setAddButtonVisible(addressBookEnabled);
		if (addressBookEnabled) {
			setupLetterView(compoundLetterView);
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after createContent, so bodyEdit and the emoji views already exist when the panel
		// is wired.
		setupEmojiPanel(CastUtils.cast(view, ViewGroup.class));
	}

	@Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
		updateEmojiPanelVisibility();
	}

	/**
	 * Wires the body's focus listener, the toggle button and every popup callback, then attaches
	 * the popup to the root view; the listeners must be set before attach so no callback is
	 * missed.
	 */
	private void setupEmojiPanel(ViewGroup rootView) {
		setBodyFocusChangeListener(new EmojiconFocusChangeListener());
		bodyEdit.setOnFocusChangeListener(getBodyFocusChangeListener());
		emojiToggleButton = (ImageButton) rootView.findViewById(R.id.toggle_btn);
		emojiToggleButton.setImageResource(R.drawable.ic_keyboard_smile_composite);
		emojiToggleButton.setOnClickListener(new EmojiconKbdToggleListener());
		emojiSwitcher = (AnimatedViewSwitcher) rootView.findViewById(R.id.toggleEmoji);
		// Child 1 of the switcher stands for the shown popup and child 0 for the keyboard, the
		// same indices EmojiconShowListener writes later.
		emojiSwitcher.updateChildVisibility(emojiPopupDelegate.isShowing() ? 1 : 0);
		emojiSwitcher.setKeepIndexOnSave(false);
		emojiPopupDelegate.setStickerInsertedListener(new StickerInsertedListener());
		emojiPopupDelegate.setSoftKeyboardListener(new KeyboardListener());
		emojiPopupDelegate.setAdditionalPaddingListener(new EmojiKbdAdditionalPaddingListener());
		emojiPopupDelegate.setPopupShownListener(new EmojiconShowListener());
		emojiPopupDelegate.setEditText(bodyEdit);
		emojiPopupDelegate.setTabChangeListener(new EmojiTabsIndicator((ViewGroup) rootView.findViewById(R.id.emoji_panel)));
		emojiPopupDelegate.setImageLoader(new EmojiImageLoaderAdapter(getContext()));
		emojiPopupDelegate.setStickersProvider(new ConfigurationStickersProvider(getContext()));
		emojiPopupDelegate.attach(rootView);
		// The body is focused only when a sticker pack was requested and sticker groups exist;
		// opening the stickers tab waits for the keyboard-open callback.
		focusBodyIfNeeded();
		updateEmojiPanelVisibility();
	}

	protected void setBodyFocusChangeListener(View.OnFocusChangeListener l) {
		bodyFocusChangeListener = l;
	}

	protected View.OnFocusChangeListener getBodyFocusChangeListener() {
		return bodyFocusChangeListener;
	}

	@Override
	public void onCompoundTextChanged(@NonNull CompoundLetterView view) {
		messageContainer.scrollTo(0, (int) view.getY() + view.getAutoCompleteView().getTop());
		adjustPopupHeight(view);
	}

	/**
	 * Example: root top 100 on screen, root height 1000, field bottom 700 gives 1000 - (700 - 100)
	 * = 400 pixels free; if list_height is 300 the dropdown wraps its content, otherwise it is
	 * fixed at list_height.
	 */
	private void adjustPopupHeight(@NonNull CompoundLetterView view) {
		int[] loc = new int[2];
		if (getView() != null) {
			getView().getLocationOnScreen(loc);
			int rootViewTop = loc[1];
			view.getLocationOnScreen(loc);
			int popupBottom = loc[1] + view.getHeight();
			int popupMinHeight = getResources().getDimensionPixelOffset(R.dimen.list_height);
			int viewHeight = getView().getHeight() - (popupBottom - rootViewTop) > popupMinHeight ? ViewGroup.LayoutParams.WRAP_CONTENT : popupMinHeight;
			view.setDropDownHeight(viewHeight);
		}
	}

	/**
	 * The toggle row exists only while the body is focused; losing focus also closes an open
	 * popup.
	 */
	private void updateEmojiPanelVisibility() {
		if (bodyEdit.hasFocus()) {
			emojiSwitcher.setVisibility(View.VISIBLE);
		} else {
			emojiSwitcher.setVisibility(View.GONE);
			emojiPopupDelegate.dismiss();
		}
	}

	/**
	 * isInMultiWindowMode exists from API level N, hence the version check before the call.
	 */
	private boolean isInMultiWindow() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getActivity() != null && getActivity().isInMultiWindowMode();
	}

	private void hideKeyboard(View view) {
		((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	protected int getLayoutId() {
		return configuration.getEditLayout();
	}

	public void setupLetterView(CompoundLetterView view) {
		view.setAddButtonVisible(false);
		view.setFocusChangeListener(new LetterViewOnFocusChangeListener(view));
	}

	/**
	 * On focus the toolbar shows the subject text; on blur updateTitle brings back the sender
	 * title.
	 */
	private void updateActionBarTitle(boolean hasFocus) {
		if (hasFocus) {
			ActionBar ab = ((AppCompatActivity) NewMailFragment.this.getActivity()).getSupportActionBar();
			ab.setTitle(subjectEdit.getText().toString());
		} else {
			updateTitle();
		}
	}

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(toolbarManager.getConfiguration().getNewMailMenu(), menu);
		super.onCreateOptionsMenu(menu, inflater);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Home behaves like back: an empty draft closes at once, any other draft first asks to be
		// saved.
		if (itemId == android.R.id.home) {
			onBackRequested();
			return true;
		} else if (itemId == R.id.toolbar_action_send) {
			onSendClicked();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * With a scheduled date the send action shows the configuration's back icon instead of the
	 * send icon; updateScheduleUi invalidates the menu so this runs again.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		ToolbarConfiguration toolbarConfiguration = toolbarManager.getConfiguration();
		menu.findItem(R.id.toolbar_action_send).setIcon(isScheduled() ? toolbarConfiguration.getBackIcon() : toolbarConfiguration.getSendIcon());
	}

	private void setupHeader() {
		setupHeaderView((NewMailHeaderView) rootView.findViewById(R.id.header));
	}

	/**
	 * Hands the header the ids of the views it manages, which initViews then looks up.
	 */
	protected void setupHeaderView(NewMailHeaderView view) {
		view.setToViewId(R.id.to);
		view.setCcViewId(R.id.copy);
		view.setBccViewId(R.id.blind_copy);
		view.setSubjectViewId(R.id.copy_blind_copy);
		view.setCcBccContainerId(R.id.gray_line_divider_4);
		view.initViews();
	}

	/**
	 * The sender is reset to the current account when none is set or when the profile count
	 * differs from the adapter's entries, for example two profiles now while the adapter still
	 * holds one.
	 */
	private void ensureAccountSelected() {
		boolean shouldUpdateSpinner = TextUtils.isEmpty(getSenderLogin())
				|| dataManager.getProfiles().size() != accountAdapter.countProfileEntries();
		if (shouldUpdateSpinner) {
			setSenderLogin(getAccountName());
			updateTitle();
		}
	}

    private void setupToolbarShadow() {
        toolbarManager.applyStyle();
		rootView.findViewById(R.id.shadow_line).setVisibility(toolbarManager.getConfiguration().getVisibility());
        updateTitle();
    }

	/**
	 * Does nothing while the sender login is empty; otherwise it picks between spinner and plain
	 * title.
	 */
	private void updateTitle() {
		String title = getSenderLogin();
		if (!TextUtils.isEmpty(title)) {
		    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
			if (hasMultipleAccounts()) {
				actionBar.setDisplayShowTitleEnabled(false);
				setupAccountSpinner(actionBar);
			} else {
				actionBar.setDisplayShowTitleEnabled(true);
				actionBar.setTitle(title);
			}
        }
	}

	/**
	 * Inflates a new custom view on every call, selects the entry matching the sender address, and
	 * lets a tap anywhere on the custom view open the spinner.
	 */
	@SuppressLint("NewApi")
	private void setupAccountSpinner(ActionBar actionBar) {
		int searchViewLayout = toolbarManager.getConfiguration().getAccountsSpinnerLayout();
		View customView = LayoutInflater.from(getActivity()).inflate(searchViewLayout, null);
		accountSpinner = (Spinner) customView.findViewById(R.id.spinner);
		accountSpinner.setAdapter(accountAdapter);
		String senderLogin = senderDelegate.getSenderAddress();
		int position = accountAdapter.findPositionByLabel(senderLogin);
		accountSpinner.setSelection(position);
		accountSpinner.setOnItemSelectedListener(new SpinnerListener(senderLogin));
		accountSpinner.setOnTouchListener(new AccountsSpinnerTouchListener());
		actionBar.setCustomView(customView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
		customView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				accountSpinner.performClick();
			}
		});
	}

	/**
	 * Logs each finger lift on the spinner as opening the account list; returning false leaves the
	 * touch itself to the spinner.
	 */
	private class AccountsSpinnerTouchListener implements View.OnTouchListener {

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(final View view, final MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				logAccountsListOpened();
			}
			return false;
		}

		@Analytics
		private void logAccountsListOpened() {
			final FragmentActivity logContext = NewMailFragment.this.getActivity();
			final Map<String, String> params = new LinkedHashMap<>();
			params.put("action", String.valueOf("list"));
			if (!((Object) logContext instanceof DummyContext)) {
				AnalyticsLogger.getEventLogger(logContext).logEvent("ChoseSenderEmail_Action", params);
			}
		}
	}

	/**
	 * Several profiles or any loaded alias both count as a choice of senders.
	 */
	private boolean hasMultipleAccounts() {
		return dataManager.getProfiles().size() > 1 || !aliases.isEmpty();
	}

	/**
	 * The row with the chosen time starts hidden; updateScheduleUi later shows either that row or
	 * the schedule button, never both.
	 */
	private void setupSchedule() {
		scheduleLayout = (LinearLayout) rootView.findViewById(R.id.schedule_layout);
		scheduleLayout.setVisibility(View.GONE);
		scheduleButton = rootView.findViewById(R.id.schedule_btn);
		scheduleButton.setVisibility(scheduleEnabled ? View.VISIBLE : View.GONE);
		scheduleButton.setOnClickListener(new SetScheduleClickListener());
		scheduleTimeLabel = (TextView) scheduleLayout.findViewById(R.id.schedule_time_label);
		scheduleTimeLabel.setFocusableInTouchMode(false);
		scheduleTimeLabel.setOnClickListener(new ChangeScheduleClickListener());
		ImageButton removeScheduleButton = (ImageButton) scheduleLayout.findViewById(R.id.cancel_schedule_btn);
		removeScheduleButton.setOnClickListener(new CloseScheduleClickListener());
	}

	/**
	 * When scheduling is unavailable both controls are hidden; otherwise a set date shows the time
	 * row with a formatted label and hides the schedule button, and no date does the reverse.
	 */
	private void updateScheduleUi() {
		if (!scheduleEnabled) {
			scheduleLayout.setVisibility(View.GONE);
			scheduleButton.setVisibility(View.GONE);
		} else {
			boolean scheduled = isScheduled();
			if (scheduled) {

				// The year is printed only when it differs from the current year, which also
				// switches from the full month name to the short form.
				boolean withYear = scheduledDate.getYear() != new Date().getYear();
				boolean is24HourMode = DateFormat.is24HourFormat(getContext());
				java.text.DateFormat dateFormat = new SimpleDateFormat(withYear ? "dd MMM yyyy" : "dd MMMM", Locale.getDefault());
				String dateText = dateFormat.format(scheduledDate);
				// Removes every dot from the date part, such as one after an abbreviated month
				// name.
				dateText = dateText.replace(".", "");

				// Follows the device's 12- or 24-hour setting for the time part.
				java.text.DateFormat timeFormat = new SimpleDateFormat(is24HourMode ? "HH:mm" : "h:mm a", Locale.getDefault());
				String timeText = timeFormat.format(scheduledDate);

				String text = dateText + " " + timeText;

				scheduleTimeLabel.setText(text);
			}
			scheduleLayout.setVisibility(scheduled ? View.VISIBLE : View.GONE);
			scheduleButton.setVisibility(scheduled ? View.GONE : View.VISIBLE);
		}

		// Invalidating the menu makes onPrepareOptionsMenu swap the send icon to match the
		// schedule state.
		getActivity().invalidateOptionsMenu();
	}

	/**
	 * updateAttachmentsUi runs before the adapter is attached, so an empty editor hides the
	 * gallery from the start.
	 */
	private void setupAttachments() {
		attachmentsGallery = (RecyclerView) rootView.findViewById(R.id.attachments_gallery);
		attachmentsEditor = new AttachmentsEditor();
		attachCountLabel = (ErrorTextView) rootView.findViewById(R.id.mailbox_attach_count_label);
		attachmentsAdapter = createAttachmentsAdapter();
		attachmentsEditor.setListener(attachChangedListener);
		updateAttachmentsUi();
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		attachmentsGallery.setItemAnimator(new SimpleAnimation());
		attachmentsGallery.addItemDecoration(new AttachmentsDecorator(getActivity()));
		attachmentsGallery.setLayoutManager(linearLayoutManager);
		attachmentsGallery.setAdapter(attachmentsAdapter);
	}

	/**
	 * Overridable factory; the adapter starts empty and reports delete taps through
	 * deleteAttachmentCallback.
	 */
	protected BaseAttachmentsAdapter createAttachmentsAdapter() {
		return new AttachmentsEditAdapter(getActivity(), new ArrayList<>(), getSenderLogin(), deleteAttachmentCallback);
	}

	/**
	 * A fresh start adds the self-copy recipients and may open the camera or remember a sticker
	 * pack from the launch intent; recreation instead reads back every key written by
	 * onSaveInstanceState.
	 */
	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			boolean ccBccVisible = savedInstanceState.getBoolean("cc_bcc_visible");
			((NewMailHeaderView)rootView.findViewById(R.id.header)).setCcBccVisible(ccBccVisible);
			restoreRecipients(savedInstanceState, "to", toView);
			restoreRecipients(savedInstanceState, "cc", copyView);
			restoreRecipients(savedInstanceState, "bcc", blindCopyView);
			restoreRecipients(savedInstanceState, "cc_bcc", copyBlindCopyView);
			restorePhotoPath(savedInstanceState);
			restoreAttachmentsState(savedInstanceState);
			restoreSchedule(savedInstanceState);
		} else {
			addDefaultRecipient();
			openCameraIfRequested();
			readStickerIntent();
		}
	}

	/**
	 * Each saved string is a token's toString output; parsing it again may yield several tokens,
	 * and addTokens drops those without an address.
	 */
	private void restoreRecipients(Bundle savedInstanceState, String tag, CompoundLetterView forField) {
		List<String> addresses = savedInstanceState.getStringArrayList(tag);
		if (addresses != null) {
			for (String address : addresses) {
				Rfc822Token[] parsedTokens = Rfc822Tokenizer.parse(address);
				addTokens(parsedTokens, forField);
			}
		}
	}

	/**
	 * May be null when no photo was taken before recreation.
	 */
	private void restorePhotoPath(Bundle savedInstanceState) {
		newPhotoFilePath = savedInstanceState.getString("new_photo_file_path");
	}

	private void restoreAttachmentsState(Bundle savedInstanceState) {
		AttachmentsEditor.State attachmentsState = (AttachmentsEditor.State) savedInstanceState.getSerializable("attachments_editor_state");
		if (attachmentsState != null) {
			restoreAttachmentsEditor(attachmentsState);
		}
	}

	/**
	 * The camera opens only when the launch intent's action equals the new-mail-photo action
	 * string.
	 */
	private void openCameraIfRequested() {
		String action = getActivity().getIntent().getAction();
		String cameraAction = getString(R.string.action_new_mail_photo);
		boolean openCamera = TextUtils.equals(action, cameraAction);
		if (openCamera) {
			openCamera();
		}
	}

	/**
	 * Only the sticker action reads the extra; otherwise stickerPackName stays null.
	 */
	private void readStickerIntent() {
		Intent intent = getActivity().getIntent();
		String action = intent.getAction();
		String stickerAction = getString(R.string.action_new_mail_with_sticker);
		boolean openSticker = TextUtils.equals(action, stickerAction);
		if (openSticker) {
			stickerPackName = intent.getStringExtra("sticker-pack-name");
		}
	}

	/**
	 * send_date is written only when a date was set, so a missing key leaves scheduledDate null;
	 * the UI is refreshed either way.
	 */
	private void restoreSchedule(Bundle savedInstanceState) {
		if (savedInstanceState.containsKey("send_date")) {
			long time = savedInstanceState.getLong("send_date");
			scheduledDate = new Date(time);
		}
		updateScheduleUi();
	}

	/**
	 * Replaces the editor with one rebuilt from saved state and re-attaches the listener, since
	 * the new instance has none; refreshAttachments then resets the adapter to the editor's
	 * current entries plus money.
	 */
	protected void restoreAttachmentsEditor(AttachmentsEditor.State attachmentsState) {
		attachmentsEditor = new AttachmentsEditor(attachmentsState);
		attachmentsEditor.setListener(attachChangedListener);
		updateUploadTypes();
		final List<MailAttacheEntry> addedEntries = attachmentsEditor.getAddedEntries();
		final List<AttachableEntity> allEntities = new ArrayList<>();
		allEntities.addAll(addedEntries);
		allEntities.addAll(getMoneyAttaches());
		attachmentsAdapter.setAttachments(allEntities);
		refreshAttachments();
		refreshScheduleState();
	}

	/**
	 * Empty until setupAttachments creates the editor, which is the case during onCreate.
	 */
	protected Collection<MailAttacheMoney> getMoneyAttaches() {
		if (attachmentsEditor != null) {
			return MoneyToViewModelConverter.convertAll(attachmentsEditor.getMoney());
		} else {
			return Collections.emptyList();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Replaces the activity transition animation with the composer's own exit animation.
		getActivity().overridePendingTransition(R.anim.activity_open_out, R.anim.activity_exit_out);
	}

	/**
	 * Only a change in availability resets the date; for example, adding money turns scheduling
	 * off, clears the date and hides both schedule controls.
	 */
	private void refreshScheduleState() {
		boolean wasEnabled = scheduleEnabled;
		scheduleEnabled = isScheduleEnabled();
		if (wasEnabled != scheduleEnabled) {
			scheduledDate = null;
			updateScheduleUi();
		}
	}

	/**
	 * Logs the pair and returns null when the text does not end with match.
	 */
	protected String replaceSuffix(String string, String match, String replacement) {
		LOG.d(match + " > " + replacement);
		return replaceSuffixIfMatches(string, match, replacement);
	}

	/**
	 * Example: "photo.txt" with ".txt" and ".jpg" gives "photo.jpg"; "a.txt.bak" with ".txt" gives
	 * null, because the last occurrence is not at the end.
	 */
	private static String replaceSuffixIfMatches(String text, String match, String replacement) {
		int matchIndex = text.lastIndexOf(match);

		if (matchIndex > -1 && matchIndex == (text.length() - match.length())) {
			return text.substring(0, matchIndex) + replacement;
		}

		return null;
	}

	/**
	 * The match counts only at the start of the text or right after a newline, and only if
	 * followed by the end, a space or a newline; for "Re: hi" with "Re:" the result is replaced,
	 * while "Re:x" gives null.
	 */
	protected static String replaceFirstAtLineStart(String text, String match, String replacement) {
		int matchIndex = text.indexOf(match);
		if (matchIndex != -1 && !((matchIndex > 0) && (text.charAt(matchIndex - 1) != '\n'))) {
			int i = matchIndex + match.length() - 1;
			if (i != text.length() - 1) {
				if (i >= text.length()) {
					return null;
				}
				char predictedTailMeaningfulChar = text.charAt(i + 1);
				if (predictedTailMeaningfulChar != ' ' && predictedTailMeaningfulChar != '\n') {
					return null;
				}
			}
			// Pattern.quote makes replaceFirst hit the same literal occurrence that indexOf found;
			// the replacement itself is still read as a regex replacement string.
			return text.replaceFirst(Pattern.quote(match), replacement);
		}

		return null;
	}

    /**
     * Null input is ignored; addresses are trimmed, while display names are kept as parsed.
     */
    protected void addTokens(Rfc822Token[] parsedTokens, CompoundLetterView boundLetterView) {
        if (parsedTokens == null) {
            return;
        }
        for (Rfc822Token token: parsedTokens) {
			if (token.getAddress() != null) {
				boundLetterView.addBubble(new EmailBubble(token.getAddress().trim(), token.getDisplayName()));
			}
        }
    }

    /**
     * With the email-to-myself setting on, the own login is added to both Bcc and the combined
     * Cc/Bcc field.
     */
    private void addDefaultRecipient() {
		MailboxProfile profile = dataManager.getCurrentMailbox().getProfile();
		if (profile != null && BaseSettingsActivity.isEmailToMyselfEnabled(getActivity())) {
            blindCopyView.addBubble(new EmailBubble(profile.getLogin()));
            copyBlindCopyView.addBubble(new EmailBubble(profile.getLogin()));
        }
    }

	/**
	 * Upload types are recomputed first because the size check sums the default-upload entries;
	 * the size error only marks the count label, and sending is blocked later by validation.
	 */
	protected void refreshAttachments() {
		updateUploadTypes();
		final List<AttachableEntity> entries = new ArrayList<>();
		entries.addAll(attachmentsEditor.getCurrentEntries());
		entries.addAll(getMoneyAttaches());
		attachmentsAdapter.setAttachments(entries);
		updateAttachmentsUi();
		final boolean hasError = getAttachmentsSizeResult().isError();
		attachCountLabel.setError(hasError);
		refreshScheduleState();
	}

	/**
	 * The count in the label includes money items alongside files, while the size part of the
	 * label is built from the file entries alone.
	 */
	private void updateAttachmentsUi() {
		int visibility = hasAttachments() ? View.VISIBLE : View.GONE;
		final List<MailAttacheEntry> entries = new ArrayList<>(attachmentsEditor.getCurrentEntries());
		if (hasAttachments()) {
			attachCountLabel.setText(
					AttachmentHelper.getAttachmentsLabel(getActivity(), entries.size() + getMoneyAttaches().size(), entries)
			);
		}
		attachmentsGallery.setVisibility(visibility);
		rootView.findViewById(R.id.attachments_label).setVisibility(visibility);
		rootView.findViewById(R.id.gray_line_divider3).setVisibility(visibility);
		updateMoneyWarning();
	}

	/**
	 * With money present, the gallery divider becomes invisible but keeps its space, the notice
	 * divider is removed and the transaction notice text is set.
	 */
	private void updateMoneyWarning() {
		final boolean hasMoney = attachmentsEditor.hasMoney();
		final int visibility = hasMoney ? View.VISIBLE : View.GONE;
		rootView.findViewById(R.id.money_warning).setVisibility(visibility);
		if (hasMoney) {
			rootView.findViewById(R.id.gray_line_divider3).setVisibility(View.INVISIBLE);
			rootView.findViewById(R.id.notice_warning_divider).setVisibility(View.GONE);
			TextSetterCompat.setText(
			        (TextView) rootView.findViewById(R.id.warning_message),
					R.string.transaction_notice_text);
		}
	}

	protected boolean hasAttachments() {
		return hasAttachmentsInEditor() || !getMoneyAttaches().isEmpty();
	}

	/**
	 * Counts only file entries; money is checked separately by hasAttachments.
	 */
	private boolean hasAttachmentsInEditor() {
		return getAttachmentsCount() > 0;
	}

	/**
	 * The 100 in the message matches the count compared in sendOrScale; the positive button goes
	 * on to sending through the scaling step anyway.
	 */
	private AlertDialog buildTooManyAttachmentsDialog(DialogInterface.OnClickListener onPosListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.error).
				setMessage(getString(R.string.new_letter_too_many_attachments, String.valueOf(100))).
				setCancelable(true).setPositiveButton(R.string.new_letter_send, onPosListener).
				setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		return builder.create();
	}

	private void dismissErrorDialog() {
		if (errorDialog != null) {
			errorDialog.dismiss();
			errorDialog = null;
		}
	}

	/**
	 * With cloud storage on, size never blocks, since updateUploadTypes moves overflow to cloud
	 * uploads; otherwise the sum of added and default-upload entries is validated.
	 */
	private UserDataValidator.Result getAttachmentsSizeResult() {
		if (isCloudStockEnabled()) {
			return new UserDataValidator.OkResult();
		} else {
			long addedSize = attachmentsEditor.sumFileSize(attachmentsEditor.getAddedEntries());
			long uploadSize = attachmentsEditor.sumFileSize(attachmentsEditor.getDefaultUploadEntries());
			long uploadingFileSize = addedSize + uploadSize;
			return new AttachmentsSizeValidator().getValidationResult(uploadingFileSize);
		}
	}

	/**
	 * Order decides which error the user sees, because findFirstError returns the first failing
	 * result: size, then recipients, then address syntax.
	 */
	protected List<UserDataValidator.Result> getSendValidationResults() {
		List<UserDataValidator.Result> results = new ArrayList<>();
		UserDataValidator.Result attachmentsSize = getAttachmentsSizeResult();
		results.add(attachmentsSize);
		results.add(getRecipientsValidationResult());
		results.add(getAddressesValidationResult());
		return results;
	}

	/**
	 * Drafts skip the recipients check, so a draft may have no recipient at all.
	 */
	protected List<UserDataValidator.Result> getDraftValidationResults() {
		List<UserDataValidator.Result> results = new ArrayList<>();
		results.add(getAddressesValidationResult());
		results.add(getAttachmentsSizeResult());
		return results;
	}

	private UserDataValidator.Result getAddressesValidationResult() {
		return new EmailAddressesValidator().getValidationResult(collectEmailAddresses());
	}

	/**
	 * The combined Cc/Bcc field is not part of the validated addresses.
	 */
	private EmailAddresses collectEmailAddresses() {
		final List<Rfc822Token> to = toView.getTokens();
		final List<Rfc822Token> cc = copyView.getTokens();
		final List<Rfc822Token> bcc = blindCopyView.getTokens();
		return new EmailAddresses(to, cc, bcc);
	}

	protected UserDataValidator.Result getRecipientsValidationResult() {
		return new RecipientsValidator().getValidationResult(collectEmailAddresses());
	}

	private UserDataValidator.Result getSendDateValidationResult() {
		// 0 is passed when no date is set.
		return new SendDateValidator(getContext()).getValidationResult(scheduledDate == null ? 0L : scheduledDate.getTime());
	}

	/**
	 * Starts the send trace, posts the event that matches the schedule state and logs counts;
	 * validation happens inside the event, so this log entry is written even when validation later
	 * fails.
	 */
	@Analytics
	protected void sendMessage() {
		PerformanceMonitor.fromContext(getContext()).getSendMessageTrace().start();
		if (isScheduled()) {
			getAccessorComponent().postEvent(new SendLaterEvent(this));
		} else {
			getAccessorComponent().postEvent(new SendMessageEvent(this));
		}

		final FragmentActivity logContext = getActivity();
		final Map<String, String> params = new LinkedHashMap<>();

		params.put("Action", String.valueOf("Send"));
		params.put("AttachCount", String.valueOf(getAttachmentsCount()));
		params.put("StickersCount", String.valueOf(getStickersCount()));
		params.put("MoneyCount", String.valueOf(getMoneyCount()));
		params.put("Mail", String.valueOf(getSendMessageType()));

		final PlainTextSizeEvaluator bodyEvaluator = new PlainTextSizeEvaluator();
		// The length is bucketed by PlainTextSizeEvaluator, whose abortLogging always returns
		// false, so only a DummyContext stops the event.
		params.put("BodyLength", String.valueOf(bodyEvaluator.evaluate(getBodyLength())));
		boolean hasLogged = bodyEvaluator.abortLogging();
		final PlainTextSizeEvaluator signatureEvaluator = new PlainTextSizeEvaluator();
		params.put("SignatureLength", String.valueOf(signatureEvaluator.evaluate(getSubscriptLength())));
		hasLogged = hasLogged || signatureEvaluator.abortLogging();

		if (!((Object) logContext instanceof DummyContext) && !hasLogged) {
			AnalyticsLogger.getEventLogger(logContext).logEvent("EditMessage_Action", params);
		}
	}

	@Keep
	private int getMoneyCount() {
		// Counts money items in the editor, not their view models.
		return attachmentsEditor.getMoney().size();
	}

	@Keep
	private int getStickersCount() {
		Matcher matcher = StickersReplacer.getStickerPattern().matcher(bodyEdit.getText());
		int stickersCount = 0;
		while (matcher.find()) {
			++stickersCount;
		}
		// Counts pattern matches in the body, capped at 99, so 150 stickers are logged as 99.
		return Math.min(stickersCount, 99);
	}

	@Keep
	private Integer getBodyLength() {
		// Strips sticker markup, then subtracts the signature length; the result can be negative
		// when the user shortened the signature.
		return StickersReplacer.getStickerPattern().matcher(bodyEdit.getText()).replaceAll("").length() - getSubscriptLength();
	}

	@Keep
	private Integer getSubscriptLength() {
		// Rebuilt from the current sender's signature, so after a sender switch it may differ from
		// the block the body still holds.
		return getDefaultBody().length();
	}

	@Keep
	private int getAttachmentsCount() {
		return attachmentsEditor.getCurrentEntries().size();
	}

	protected void showValidationError(UserDataValidator.Result result) {
		showError(result.getErrorMessage(ContextResourceProvider.from(getActivity())));
	}

	/**
	 * Reported as a snackbar through this fragment's showSnackbar and logged with the error text
	 * as parameter.
	 */
	@Analytics
	private void showError(@Analytics.Param String error) {
		ErrorReporter.getInstance(getContext()).createBuilder()
				.setSnackbarHolder(this)
				.setMessage(error).build().report();
		final FragmentActivity logContext = getActivity();
		final Map<String, String> params = new LinkedHashMap<>();
		params.put("Error", String.valueOf(error));

		if (!((Object) logContext instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(logContext).logEvent("EditMessage_Error", params);
		}
	}

	/**
	 * Returns null when every result passes; the list order chooses which error wins.
	 */
	@Nullable
	protected static UserDataValidator.Result findFirstError(List<UserDataValidator.Result> results) {
		for (UserDataValidator.Result r: results) {
			if (r.isError()) {
				return r;
			}
		}
		return null;
	}

	@Analytics
	private void saveDraft() {
		getAccessorComponent().postEvent(new SendDraftEvent(this));

		final FragmentActivity logContext = getActivity();
		final Map<String, String> params = new LinkedHashMap<>();
		params.put("Action", String.valueOf("SaveInDrafts"));

		if (!((Object) logContext instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(logContext).logEvent("EditMessage_Action", params);
		}
	}

	/**
	 * From is set only when the sender is an alias; otherwise the login alone names the sender.
	 * The HTML body is built from the plain body just stored, and the send date goes in as
	 * seconds, with 0 meaning immediate.
	 */
	protected void fillMessageParams(SendMessagePersistParamsImpl msgParams) {
		msgParams.setTo(toView.getAddressesText());
		msgParams.setSubject(subjectEdit.getText().toString());
		msgParams.setMessageBodyPlain(getBodyText());
		msgParams.setMessageBodyHtml(buildBodyHtml(HtmlBodyFactory.BodyPlain.of(msgParams.getMessageBodyPlain())));
		msgParams.setCc(copyView.getAddressesText());
		msgParams.setBcc(blindCopyView.getAddressesText());
		msgParams.setLogin(getSenderLogin());
		if (senderDelegate.hasAlias()) {
			msgParams.setFrom(senderDelegate.getSenderAddress());
		}
		// getAttachmentsState recomputes upload types before taking the snapshot, so the stored
		// types match the current sender and sizes.
		msgParams.saveAttachmentsEditorState(getAttachmentsState());
		msgParams.setSendMessageType(getSendMessageType());
		msgParams.setSendingModeMessageId(getSendingModeMessageId());
		// Milliseconds are cut to whole seconds, for example 90,500 ms becomes 90.
		msgParams.setSendDate(scheduledDate == null ? 0L : scheduledDate.getTime() / 1000L);
		msgParams.setHtmlBodyFactory(getHtmlBodyFactory().name());
		msgParams.setTransactionCategory(MailItemTransactionCategory.NO_CATEGORIES);
	}

	public String buildBodyHtml(HtmlBodyFactory.BodyPlain source) {
		return getHtmlBodyFactory().getBodyHtml(getContext(), source, getSenderLogin(),
				getLocale(), MessageContentEntityImpl.empty(), HtmlBodyFactory.emptyAttachMetadata(getContext()), true);
	}

	/**
	 * Recomputes upload types so the saved snapshot carries current DEFAULT or CLOUD marks.
	 */
	protected AttachmentsEditor.State getAttachmentsState() {
		updateUploadTypes();
		return getAttachmentsEditor().saveState();
	}

	/**
	 * Without cloud storage every added entry uploads by default. With it, entries under 20 bytes
	 * are always default, and larger ones become cloud uploads once the running byte or file total
	 * passes the limit.
	 */
	private void updateUploadTypes() {
		final List<MailAttacheEntry> addedEntries = getAttachmentsEditor().getAddedEntries();
		if (isCloudStockEnabled()) {
			long fileSize = 0;
			long fileCount = 0;
			// Room left is 26214400 minus the bytes of entries already uploading by default; for
			// example 26214400 - 26213400 leaves 1000.
			final long spaceLeft = 26214400L - attachmentsEditor.sumFileSize(attachmentsEditor.getDefaultUploadEntries());
			final List<MailAttacheEntry> fileList = addedEntries;

			for (MailAttacheEntry entry: fileList) {
				long entrySize = entry.getFileSizeInBytes();
				// Small entries are counted first, so they use up the byte and count budget before
				// any larger entry is placed.
				if (entrySize < 20L) {
					++fileCount;
					fileSize = fileSize + entrySize;
					entry.setUploadType(UploadType.DEFAULT);
				}
			}

			for (MailAttacheEntry entry: fileList) {
				long entrySize = entry.getFileSizeInBytes();
				if (entrySize >= 20L) {
					fileSize = fileSize + entrySize;
					++fileCount;
					// Example with 1000 bytes of room: a 10-byte entry, then 600 and 500 bytes; 10
					// + 600 = 610 stays default, 610 + 500 = 1110 goes to cloud. Both totals only
					// grow, so every later large entry is cloud too.
					boolean onlyUploadByLink = fileSize > spaceLeft || fileCount > 100L;
					entry.setUploadType(onlyUploadByLink ? UploadType.CLOUD : UploadType.DEFAULT);
				}
			}
		} else {
			for (MailAttacheEntry entry: addedEntries) {
				entry.setUploadType(UploadType.DEFAULT);
			}
		}
	}

	public String getBodyText() {
		return bodyEdit.getText().toString();
	}

	protected HtmlBodyFactory getHtmlBodyFactory() {
		return HtmlBodyFactory.NEW_MAIL_FRAGMENT;
	}

	public Locale getLocale() {
		return getResources().getConfiguration().locale;
	}

    /**
     * Fixed to NEW_MAIL here; used for the params, analytics and the file picker.
     */
    public SendMessageType getSendMessageType(){
        return SendMessageType.NEW_MAIL;
    }

	public String getSenderLogin() {
		return senderDelegate.getLogin();
	}

	public void setSenderLogin(String login) {
		senderDelegate.setLogin(login);
	}

	/**
	 * Fragments need a public no-argument constructor so the system can recreate them; arguments
	 * come through newInstance.
	 */
	public NewMailFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity is cast to BaseMailActivity to get the accessor.
		simpleAccessor = CastUtils.cast(activity, BaseMailActivity.class).getSimpleAccessor();
	}

	@SuppressWarnings("deprecation")
	private void setSoftInputMode() {
		// Resizing for the keyboard keeps the body watcher's scroll calculations within the
		// visible height.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	protected Iterable<ExcludableEmailAdapter> getExcludableAdapters() {
		return excludableAdapters;
	}

	/**
	 * Four separate checks run in order: handling of successful results, the -2 result of the
	 * money screen, handling of failed results, and scaled attachments, which are handled whatever
	 * the result code.
	 */
	@Override
	public void onRequestResult(final RequestCode requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case SELECT_ADDRESS_FOR_TO_FIELD:
				case SELECT_ADDRESS_FOR_CC_FIELD:
				case SELECT_ADDRESS_FOR_BCC_FIELD:
                case SELECT_ADDRESS_FOR_CC_BCC_FIELD:
					handleAddressResult(requestCode, data);
					break;
				case GET_ATTACH_FROM_FILE_BROWSER:
					// The file browser returns an ArrayList of paths, while the gallery picker
					// below returns a serialized HashSet.
					List<MailAttacheEntry> entries = AttachEntryFactory.createFromPaths(data.getStringArrayListExtra("EXT_FILE_SET"));
					addAttachments(entries);
					scrollToLastAttachment();
					break;
				case GET_ATTACH_FROM_ANOTHER_APP:
					handleSendIntent(data);
					break;
				case GET_ATTACH_FROM_GALLERY_BROWSER:
					entries = AttachEntryFactory.createFromPaths((HashSet<String>) data.getSerializableExtra("EXT_FILE_SET"));
					addAttachments(entries);
					scrollToLastAttachment();
					break;
				// Confirming the save dialog saves the draft; any other answer falls through to
				// onCancelCompose below and discards the composer.
				case SAVE_DRAFT:
					saveDraftNow();
					break;
				case TAKE_PHOTO:
					// The photo is attached inside TakePhotoEvent, after the storage permission
					// check in its base class.
					getAccessorComponent().postEvent(new TakePhotoEvent(this));
					break;
				case GET_ATTACH_FROM_CLOUD:
					addCloudAttachments(data);
					break;
				case ATTACH_MONEY:
					// Adding money turns scheduling off through refreshScheduleState and limits
					// the sender list to the login and its aliases.
					addMoney((AttachMoney) data.getParcelableExtra("money_result"));
					refreshScheduleState();
					updateSenderList();
					break;
				case CANCEL_TRANSACTION:
					cancelMoney();
					break;
				default:
					break;
			}
		}
		// The money screen uses -2 as a result code; the network error goes to the activity's
		// snackbar only when the activity can show one.
		if (resultCode == -2 && requestCode == RequestCode.ATTACH_MONEY) {
			FragmentActivity activity = getActivity();
			AppReporter.getInstance(getContext()).createBuilder()
					.setSnackbarHolder(activity instanceof SnackbarHolder ? (SnackbarHolder) activity : null)
					.setMessageRes(R.string.network_error).build().report();
		}
		if (resultCode != Activity.RESULT_OK) {
			switch (requestCode) {
				case SAVE_DRAFT:
					onCancelCompose();
					break;
				default:
					break;
			}
		}
		// Scaled attachments replace the added entries, and then the action that triggered
		// scaling, sending or saving, continues.
		if (data != null && data.hasExtra("extra_scaled_attachments")) {
			switch (requestCode) {
				case SELECT_SCALE: {
					List<MailAttacheEntry> list = (List<MailAttacheEntry>) data.getSerializableExtra("extra_scaled_attachments");
					attachmentsEditor.replaceAddedEntries(list);
					sendMessage();
					break;
				}
				case SELECT_DRAFT_SCALE: {
					List<MailAttacheEntry> list = (List<MailAttacheEntry>) data.getSerializableExtra("extra_scaled_attachments");
					attachmentsEditor.replaceAddedEntries(list);
					saveDraft();
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * The address book tells whether a contact was chosen or mail-to-myself was tapped; any other
	 * value is ignored.
	 */
	private void handleAddressResult(RequestCode requestCode, Intent data) {
		String dataType = data.getStringExtra("user_action");
		if (dataType != null) {
			switch (dataType) {
				case "contact_chosen":
					addContactBubble(requestCode, data);
					break;
				case "mail_to_myself_clicked":
					addOwnAddressBubble(requestCode);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * The chosen address is excluded from every suggestion adapter; an empty display name falls
	 * back to the address itself.
	 */
	private void addContactBubble(RequestCode requestCode, Intent data) {
		final String email = data.getStringExtra("contact_email");
		final String name = data.getStringExtra("contact_display_name");
		if (email != null && !TextUtils.isEmpty(email)) {
			for (ExcludableEmailAdapter adapter : getExcludableAdapters()) {
				adapter.excludeEmail(email);
			}
			addBubbleToField(new EmailBubble(email, TextUtils.isEmpty(name) ? email : name), requestCode);
		}
	}

	/**
	 * The bubble name is the part before '@', for example box@host gives box; an address starting
	 * with '@' or without one adds nothing.
	 */
	private void addOwnAddressBubble(RequestCode requestCode) {
		String senderAddress = senderDelegate.getSenderAddress();
		int strI = senderAddress.indexOf("@");
		if (strI > 0) {
			String name = senderAddress.substring(0, strI);
			addBubbleToField(new EmailBubble(senderAddress, name), requestCode);
		}
	}

	/**
	 * The request code picks the target field; unknown codes are ignored.
	 */
	private void addBubbleToField(EmailBubble emailBubble, RequestCode requestCode) {
		switch (requestCode) {
			case SELECT_ADDRESS_FOR_TO_FIELD:
				toView.addBubble(emailBubble);
				toView.requestFocus();
				break;
			case SELECT_ADDRESS_FOR_CC_FIELD:
				copyView.addBubble(emailBubble);
				copyView.requestFocus();
				break;
			case SELECT_ADDRESS_FOR_BCC_FIELD:
				blindCopyView.addBubble(emailBubble);
				blindCopyView.requestFocus();
				break;
			case SELECT_ADDRESS_FOR_CC_BCC_FIELD:
				copyBlindCopyView.requestFocus();
				copyView.addBubble(emailBubble);
				break;
			default:
				break;
		}
	}

	/**
	 * Whatever permission was answered, once contacts permission no longer needs to be requested,
	 * the adapters are rebuilt and open suggestion lists are shown again.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (!Permission.READ_CONTACTS.shouldBeRequested(getActivity())) {
			clearContactsCache();
			refreshAddressBookAdapters();
			showDropDowns();
		}
	}

	/**
	 * After each edit it scrolls the container just enough to keep the cursor line, plus an extra
	 * margin, in view, then asks for a new layout of the body.
	 */
	private class WebviewRelayoutTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			int scrollAdditionalArea = getResources().getDimensionPixelSize(R.dimen.mail_view_header_cursor_additional_scroll);
			int cursorTop = getCursorTop(bodyEdit) - scrollAdditionalArea;
			int cursorBottom = getCursorBottom(bodyEdit) + scrollAdditionalArea;
			// Cursor above the visible part scrolls up to it; cursor below scrolls down until its
			// bottom touches the container's bottom edge, never below 0.
			if (cursorTop < messageContainer.getScrollContainerY()) {
				messageContainer.scrollTo(messageContainer.getScrollX(), cursorTop);
			} else if (cursorBottom > (messageContainer.getScrollContainerY() + messageContainer.getHeight())) {
				messageContainer.scrollTo(messageContainer.getScrollX(), Math.max(0, cursorBottom - messageContainer.getHeight()));
			}
			bodyEdit.requestLayout();
		}


		/**
		 * Ascent is negative, so baseline plus ascent is the top of the cursor's line; for example
		 * baseline 40 and ascent -30 give 10, plus the body's top inside its parent.
		 */
		private int getCursorTop(EditText bodyEdit) {
			int touchPos = bodyEdit.getSelectionStart();
			Layout layout = bodyEdit.getLayout();
			if (layout != null) {
				int line = layout.getLineForOffset(touchPos);
				int baseline = layout.getLineBaseline(line);
				int ascent = layout.getLineAscent(line);
				return bodyEdit.getTop() + (baseline + ascent);
			} else {
				// Before the first layout there is no Layout object, so 0 is returned.
				return 0;
			}
		}

		/**
		 * Top minus ascent plus descent equals baseline plus descent; with baseline 40, ascent -30
		 * and descent 8 the bottom is 48 plus the body's top.
		 */
		private int getCursorBottom(EditText bodyEdit) {
			int touchPos = bodyEdit.getSelectionStart();
			Layout layout = bodyEdit.getLayout();
			if (layout != null) {
				int line = layout.getLineForOffset(touchPos);
				int descent = layout.getLineDescent(line);
				int ascent = layout.getLineAscent(line);
				return getCursorTop(bodyEdit) - ascent + descent;
			} else {
				return 0;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
	}




	protected AttachmentsEditor getAttachmentsEditor() {
		return attachmentsEditor;
	}

	/**
	 * endDate is the chosen send time and startDate the picker's start; the log is written before
	 * the date is stored.
	 */
	@Override
	public void onDateTimeSelected(Date startDate, Date endDate, String selectedTab) {
		// The array order send, current, preset matches what ScheduleSendEvaluator reads.
		logScheduleSend(new Long[] {endDate.getTime(), startDate.getTime(), scheduleTimeMillis}, selectedTab);
		scheduledDate = new Date(endDate.getTime());
		updateScheduleUi();
	}

	protected void openDateSettings() {
		Intent dateSettings = new Intent(Settings.ACTION_DATE_SETTINGS);
		// NEW_TASK is added so the system date settings open in their own task.
		dateSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		dateSettings.addCategory(Intent.CATEGORY_DEFAULT);
		startActivity(dateSettings);
	}
	@Analytics
	private void logScheduleSend(@Analytics.Param Long[] times, @Analytics.Param String selectedTab) {
		final FragmentActivity logContext = getActivity();
		final Map<String, String> params = new LinkedHashMap<>();

		params.put("Action", String.valueOf("Ok"));

		final ScheduleSendEvaluator evaluator = new ScheduleSendEvaluator();
		params.put("delay", String.valueOf(evaluator.evaluate(times)));
		final boolean hasLogged = evaluator.abortLogging();

		params.put("tab", String.valueOf(selectedTab));
		if (!((Object) logContext instanceof DummyContext) && !hasLogged) {
			AnalyticsLogger.getEventLogger(logContext).logEvent("ScheduleSend_Action", params);
		}
	}

	@Override
	@Analytics
	public void onTabSelected(@Analytics.Param String tabName) {
		final FragmentActivity logContext = getActivity();
		final Map<String, String> params = new LinkedHashMap<>();
		params.put("Action", String.valueOf(tabName));

		if (!((Object) logContext instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(logContext).logEvent("ScheduleSend_Action", params);
		}
	}

	@Override
	@Analytics
	public void onCancelled(@Analytics.Param String tabName) {
		final FragmentActivity logContext = getActivity();
		final Map<String, String> params = new LinkedHashMap<>();

		params.put("Action", String.valueOf("Cancel"));
		params.put("Tab", String.valueOf(tabName));
		if (!((Object) logContext instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(logContext).logEvent("ScheduleSend_Action", params);
		}
	}

	/**
	 * A null result from the intent processor means no attachments; the gallery scrolls only if
	 * attachments existed before, so a first batch stays at the start.
	 */
	private void handleSendIntent(Intent intent) {
		NewMailParameters data = IntentProcessorFactory.createMailProcessor(getActivity()).process(intent);
		List<MailAttacheEntry> entryList;
		if (data == null) {
			entryList = new ArrayList<>();
		} else {
			entryList = data.getAttachments();
		}
		if (entryList.size() > 0) {
			boolean shouldScrollToLastAttachment = attachmentsEditor.hasAnyAttachments();
			addAttachments(entryList);
			if (shouldScrollToLastAttachment) {
				scrollToLastAttachment();
			}
		}
	}

	private void scrollToLastAttachment() {
		attachmentsGallery.scrollToPosition(attachmentsAdapter.getItemCount() -1);
	}

	/**
	 * Attaches the file at the path the camera helper reported.
	 */
	private void addPhotoFromCamera() {
		addFiles(newPhotoFilePath);
	}

	@Analytics
	private void addAttachments(@Analytics.Param List<MailAttacheEntry> entries) {
		attachmentsEditor.addAttachments(entries);
		final FragmentActivity logContext = getActivity();
		final Map<String, String> params = new LinkedHashMap<>();
		params.put("Action", String.valueOf("AddAttach"));
		params.put("Count", String.valueOf(entries.size()));
		if (!((Object) logContext instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(logContext).logEvent("EditMessage_Action", params);
		}
	}

	/**
	 * Builds entries for the given paths together with the already added entries, then adds them
	 * and scrolls to the end.
	 */
	private void addFiles(String... fileNames) {
		final ArrayList<MailAttacheEntry> existingEntries = attachmentsEditor.getAddedEntries();
		final List<MailAttacheEntry> entries = AttachEntryFactory.createFromPathsWithNames(Arrays.asList(fileNames), existingEntries);
		addAttachments(entries);
		scrollToLastAttachment();
	}

	/**
	 * Entries are built from the cloud picker's intent data by the factory.
	 */
	private void addCloudAttachments(Intent data) {
		List<MailAttacheEntry> entries = AttachEntryFactory.createFromIntentData(getContext(), data);
		addAttachments(entries);
		scrollToLastAttachment();
	}

	private void addMoney(AttachMoney attachMoney) {
		attachmentsEditor.addMoney(attachMoney);
	}
	private void cancelMoney() {
		attachmentsEditor.clearMoney();
	}

	/**
	 * The toolbar home path; unlike onBackPressed it does not close the emoji popup first.
	 */
	private void onBackRequested() {
		if (isEmptyDraft()) {
			onCancelCompose();
		} else {
			showSaveDraftDialog();
		}
	}

	public boolean isSendInProgress() {
		return sendInProgress;
	}

	public void setSendInProgress(boolean sendInProgress) {
		this.sendInProgress = sendInProgress;
	}

	/**
	 * True only while scheduling is available and a date is set.
	 */
	public boolean isScheduled() {
		return scheduleEnabled && scheduledDate != null;
	}

	@Nullable
	protected Date getScheduledDate() {
		return scheduledDate;
	}

	protected void setScheduledDate(@Nullable Date scheduledDate) {
		this.scheduledDate = scheduledDate;
		updateScheduleUi();
	}

	/**
	 * Ignores taps while a send is in progress or the activity is finishing.
	 */
	protected void onSendClicked() {
		if (!isSendInProgress() && !getActivity().isFinishing()) {
			sendOrScale(true);
		}
	}

	/**
	 * Checks run in order: money with a saved card, then more than 100 default uploads, and only
	 * then scaling or direct sending.
	 */
	protected void sendOrScale(boolean doScale) {
		if (hasInvalidMoney()) {
			showInvalidMoneyDialog(new SendWithInvalidMoney());
		} else if (countDefaultUploads() > 100) {
			showTooManyAttachmentsDialog();
		} else if (doScale) {
			selectScale(RequestCode.SELECT_SCALE);
		} else {
			sendMessage();
		}
	}

	/**
	 * Continuation run after the user agreed to drop the money attachment.
	 */
	interface OnInvalidMoneyHandledListener {
		void onHandled();
	}

	/**
	 * True when any money item's view model reports isCardSaved; such a message cannot go out with
	 * its money.
	 */
	private boolean hasInvalidMoney() {
		return !CollectionUtils.select(MoneyToViewModelConverter.convertAll(attachmentsEditor.getMoney()), new Predicate() {
            @Override
            public boolean evaluate(Object item) {
                return ((AttachMoneyViewModel) item).isCardSaved();
            }
        }).isEmpty();
	}

	/**
	 * The positive button clears all money and then reruns the original action; with money gone,
	 * hasInvalidMoney is false on the second pass, so the dialog does not return.
	 */
	private void showInvalidMoneyDialog(final OnInvalidMoneyHandledListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.error)
				.setMessage(getString(R.string.send_mail_with_invalid_transaction))
				.setCancelable(true)
				.setPositiveButton(R.string.send_mail_without_money, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						attachmentsEditor.clearMoney();
						listener.onHandled();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	/**
	 * With cloud storage on, only entries marked DEFAULT count against the limit; otherwise every
	 * file entry does.
	 */
	protected int countDefaultUploads() {
		if (isCloudStockEnabled()) {
			final Collection<MailAttacheEntry> defaultUploads = CollectionUtils.select(attachmentsEditor.getCurrentEntries(), new Predicate<MailAttacheEntry>() {
				@Override
				public boolean evaluate(MailAttacheEntry object) {
					return (object.getUploadType() == UploadType.DEFAULT);
				}
			});
			return defaultUploads.size();
		} else {
			return getAttachmentsCount();
		}
	}

	protected void showTooManyAttachmentsDialog() {
		dismissErrorDialog();
		errorDialog = buildTooManyAttachmentsDialog(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectScale(RequestCode.SELECT_SCALE);
			}
		});
		errorDialog.show();
		// Also closes any upload progress dialog still showing.
		dismissProgressDialog();
	}

	/**
	 * The picker receives the sender and the money and schedule states; its result arrives in
	 * onRequestResult under GET_ATTACH_FROM_GALLERY_BROWSER.
	 */
	@Analytics
	protected void openFilePicker() {
		BaseToolbarActivity.hideKeyboard(getActivity());
		final FilePickerFragment filePickerFragment = FilePickerFragment.newInstance(getSenderLogin(), attachmentsEditor.hasMoney(), isScheduled(), getSendMessageType().toString());
		filePickerFragment.setTargetWithCode(this, RequestCode.GET_ATTACH_FROM_GALLERY_BROWSER);
		filePickerFragment.show(getFragmentManager(), "PICKER_DIALOG");

		final FragmentActivity logContext = getActivity();
		final Map<String, String> params = new LinkedHashMap<>();

		if (!((Object) logContext instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(logContext).logEvent("EditMessage_Attach_View", params);
		}
	}

	protected void showDateTimePicker() {
		DateTimePickerDialog dialog = new DateTimePickerDialog();
		dialog.setStartDate(new Date());
		Configuration config = Locator.from(getContext()).locate(ConfigurationRepository.class).getConfiguration();
		Configuration.Schedule scheduleConfig = config.getSchedule();
		// The preset is the scheduled date when there is one, otherwise now plus the configured
		// duration times 60,000 ms; a value of 30 gives 1,800,000 ms ahead.
		scheduleTimeMillis = isScheduled() ? scheduledDate.getTime() : new Date().getTime() + scheduleConfig.getDurationMillis() * TimeUnit.SECONDS.toMillis(60L);
		Bundle args = new Bundle();
		Calendar calendar = Calendar.getInstance();
		args.putInt("startDayOfWeek", calendar.getFirstDayOfWeek());
		args.putInt("themeResource", R.style.CaldroidMailApp);
		args.putBoolean("squareTextViewCell", false);
		args.putString("default_tab_name", scheduleConfig.getStartTime());
		args.putLong("selected_time", scheduleTimeMillis);

		dialog.setArguments(args);
		String tag = "DATE_TIME_PICKER_DIALOG";

		// The tag check stops a second picker from opening on a repeated tap.
		if (getFragmentManager().findFragmentByTag(tag) == null) {
			dialog.show(getFragmentManager() , tag);
		}
	}

	/**
	 * Sets the recents entry to the subject, or to the compose string when the subject is empty,
	 * with the action bar colour.
	 */
	private void updateTaskDescription(Editable text) {
		Resources resources = getActivity().getResources();
		String title = TextUtils.isEmpty(text) ? resources.getString(R.string.compose) : text.toString();
		int color = ContextCompat.getColor(getActivity(), R.color.action_bar_bg);
		ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(title, null, color);
		getActivity().setTaskDescription(taskDescription);
	}


	@Override
    public void onDestroyView() {
		// Cleanup runs only if the view was built, because the fields it touches are set in
		// createContent.
		if (viewCreated) {
            excludableAdapters.clear();
            emojiPopupDelegate.setAdditionalPaddingListener((EmojiconsPopup.AdditionalPaddingListener) null);
            emojiPopupDelegate.setPopupShownListener((EmojiconPopupDelegate.PopupShownListener) null);
            bodyEdit.setOnFocusChangeListener(null);
			emojiPopupDelegate.release();
			emojiToggleButton = null;
			dismissErrorDialog();
			bodyEdit.removeTextChangedListener(bodyTextWatcher);
		}
        super.onDestroyView();
    }

	/**
	 * Only a progress dialog found by tag and currently showing is dismissed, allowing state loss.
	 */
	private void dismissProgressDialog() {
		final ProgressDialogFragment dialog = getProgressDialog();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismissAllowingStateLoss();
		}
	}

	/**
	 * Logs the enqueue event before closing the composer.
	 */
	protected void onMessageSent(SendMessageParams params) {
		logSend(new HashMap<String, String>(), params);
		finishAfterSend();

	}

	/**
	 * A host that implements OnSendCompleteListener decides what happens next; any other host
	 * activity is finished.
	 */
	private void finishAfterSend() {
		Activity activity = getActivity();
		if (activity instanceof OnSendCompleteListener) {
			((OnSendCompleteListener) activity).onSendComplete();
		} else {
			activity.finish();
		}
	}

	/**
	 * Subclasses extend eventData and must call this one, which adds recipient type, message type
	 * and origin and logs the funnel for mail to oneself.
	 */
	@CallSuper
	@Analytics
	protected void logSend(@Analytics.Param Map<String, String> eventData, SendMessageParams params) {
		final String recipientsType = getRecipientsType(params);
		eventData.put("recipients_type", recipientsType);
		eventData.put("type", getSendMessageType().getAnalyticsName());
		final WayToOpenNewEmail openedFrom = getOpenedFrom();
		eventData.put("opened_from", openedFrom.getAnalyticsName());
		if (isEmailToMyselfOnly(recipientsType, openedFrom)) {
			logEmailToMyselfFunnel();
		}

		final FragmentActivity logContext = getActivity();
		final Map<String, String> params1 = new LinkedHashMap<>();
		params1.putAll(eventData);

		if (!((Object) logContext instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(logContext).logEvent("Message_Send_Enqueue_Event", params1);
		}
	}

	/**
	 * The funnel counts only mail sent to oneself alone from the email-to-myself popup entry.
	 */
	private boolean isEmailToMyselfOnly(String recipientsType, WayToOpenNewEmail openedFrom) {
		return "current_only".equals(recipientsType) && openedFrom == WayToOpenNewEmail.NEW_EMAIL_POPUP_EMAIL_TO_MYSELF;
	}

	/**
	 * Falls back to OTHER when arguments are missing, the value is empty or from does not
	 * recognise it.
	 */
	@NotNull
	private WayToOpenNewEmail getOpenedFrom() {
		final Bundle arguments = getArguments();
		if (arguments != null) {
			final String openedFrom = arguments.getString("opened_from");
			if (!TextUtils.isEmpty(openedFrom)) {
				final WayToOpenNewEmail way = WayToOpenNewEmail.from(openedFrom);
				if (way != null) {
					return way;
				}
			}
		}
		return WayToOpenNewEmail.OTHER;
	}

	@Analytics
	private void logEmailToMyselfFunnel() {
		final FragmentActivity logContext = getActivity();
		final Map<String, String> params = new LinkedHashMap<>();

		if (!((Object) logContext instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(logContext).logEvent("NewEmailPopup_EmailToMyselfFunnel_Event", params);
		}
	}

	/**
	 * Example: To holding the login plus one other address gives current_and_others; no addresses
	 * at all give others_only, because neither flag is set.
	 */
	private String getRecipientsType(SendMessageParams params) {
		final Rfc822Token[] result = Rfc822Tokenizer.parse(params.getTo());
		boolean other = false, current = false;
		for (Rfc822Token rfc822Token : result) {
			if (!TextUtils.isEmpty(rfc822Token.getAddress())) {
				// A substring test, not equality, so any address containing the login counts as
				// the current account.
				if (rfc822Token.getAddress().contains(params.getLogin())) {
					current = true;
				} else {
					other = true;
				}
			}
		}

		if (other && current) {
			return "current_and_others";
		} else if (current) {
			return "current_only";
		} else {
			return "others_only";
		}
	}

	/**
	 * Called from SendMessageEvent.onCancelled; does nothing in this class.
	 */
	public void onCancelledSend() {
	}

	/**
	 * Null here; it is stored in the params as the sending-mode message id.
	 */
	protected String getSendingModeMessageId() {
		return null;
	}

	/**
	 * A pending money transaction is cancelled before the activity is finished, then the cancel is
	 * logged.
	 */
	@Analytics
	private void onCancelCompose() {
		cancelMoneyTransactionIfNeeded();
		getActivity().finish();
		final FragmentActivity logContext = getActivity();
		final Map<String, String> params = new LinkedHashMap<>();
		params.put("Action", String.valueOf("Cancel"));

		if (!((Object) logContext instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(logContext).logEvent("EditMessage_Action", params);
		}
	}

	/**
	 * Only the first money item is checked; a new transaction is cancelled by card number without
	 * waiting for a result.
	 */
	private void cancelMoneyTransactionIfNeeded() {
		final Collection<MailAttacheMoney> moneyItems = getMoneyAttaches();
		if (!moneyItems.isEmpty()) {
			final MailAttacheMoney moneyItem = moneyItems.iterator().next();
			if (moneyItem.isNew()) {
				CommonDataManager.getInstance(getContext()).cancelMoneyTransaction(moneyItem.getCardNumber(), (OnCommandCompleted) null);
			}
		}
	}

	/**
	 * Rebuilds the suggestion adapters of all four recipient fields.
	 */
	private void refreshAddressBookAdapters() {
		refreshAdapter(toView);
		refreshAdapter(copyView);
		refreshAdapter(blindCopyView);
		refreshAdapter(copyBlindCopyView);
		if (firstRun) {
			firstRun = false;
		}
	}

	/**
	 * Exclusions of the old adapter are copied into the new one, so contacts picked earlier stay
	 * hidden after a rebuild.
	 */
	private void refreshAdapter(CompoundLetterView compoundLetterView) {
		if (compoundLetterView != null) {
			AutoCompleteTextView editText = compoundLetterView.getAutoCompleteView();
			Set<String> prevExcluded = new HashSet<>();
			if (editText != null) {
				ListAdapter adapter = editText.getAdapter();
				if (adapter instanceof ExcludableEmailAdapter) {
					excludableAdapters.remove(adapter);
					prevExcluded.addAll(((ExcludableEmailAdapter) adapter).getExcludedEmails());
				}
			}
			ExcludableEmailAdapter adapter = createExcludableAdapter(compoundLetterView);
			for (String pe : prevExcluded) {
				adapter.excludeEmail(pe);
			}
			excludableAdapters.add(adapter);
			compoundLetterView.setSuggestionAdapter(adapter);
			compoundLetterView.setPermissionRequestListener(new FragmentPermissionListener(this));
		}
	}

	/**
	 * The adapter starts from the field's current text and knows the sender address.
	 */
	@NonNull
	private ExcludableEmailAdapter createExcludableAdapter(CompoundLetterView compoundLetterView) {
		AutoCompleteTextView autoCompleteTextView = compoundLetterView.getAutoCompleteView();
		return PermissionedAddressbookAutoCompleteAdapter.create(getActivity(), addressBookCounter, autoCompleteTextView != null ? autoCompleteTextView.getText().toString() : "", senderDelegate.getSenderAddress());
	}

	/**
	 * Reopens suggestions only for To, Cc and Bcc fields that have focus and text; the combined
	 * field is left alone.
	 */
	private void showDropDowns() {
		if (getActivity() == null || isDetached()) {
			return;
		}
		AutoCompleteTextView toAutoCompleteTextView = toView.getAutoCompleteView();
		if (toAutoCompleteTextView.getText().toString().length() != 0 && toAutoCompleteTextView.isFocused()) {
			toAutoCompleteTextView.showDropDown();
		}
		AutoCompleteTextView copyAutoCompleteTextView = copyView.getAutoCompleteView();
		if (copyAutoCompleteTextView.getText().toString().length() != 0 && copyAutoCompleteTextView.isFocused()) {
			copyAutoCompleteTextView.showDropDown();
		}
		AutoCompleteTextView blindCopyAutoCompleteTextView = blindCopyView.getAutoCompleteView();
		if (blindCopyAutoCompleteTextView.getText().toString().length() != 0 && blindCopyAutoCompleteTextView.isFocused()) {
			blindCopyAutoCompleteTextView.showDropDown();
		}
	}

	private void focusBodyIfNeeded() {
		if (hasStickerPackName()) {
			bodyEdit.requestFocus();
			bodyEdit.setSelection(0);
		}
	}

	/**
	 * Runs on keyboard open; it selects the requested pack or page 0, clears the name so this
	 * happens only once, and then shows the popup.
	 */
	private void showStickersTab() {
		if (hasStickerPackName()) {
			emojiPopupDelegate.selectTab(TabType.STICKERS);
			if (emojiPopupDelegate.containsGroup(stickerPackName)) {
				emojiPopupDelegate.selectGroup(stickerPackName);
			} else {
				emojiPopupDelegate.selectPage(0);
			}
			stickerPackName = null;
			toggleEmojiPanel();
		}
	}

	/**
	 * Requires both a requested pack and at least one loaded sticker group.
	 */
	private boolean hasStickerPackName() {
		return !TextUtils.isEmpty(stickerPackName) && emojiPopupDelegate.getStickersGroups().size() > 0;
	}

	/**
	 * In multi-window mode the keyboard is hidden explicitly before the switcher and popup toggle
	 * together.
	 */
	private void toggleEmojiPanel() {
		if (isInMultiWindow()) {
			hideKeyboard(bodyEdit);
		}
		emojiSwitcher.showNext();
		emojiPopupDelegate.toggle();
	}

	private class EmojiconKbdToggleListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			toggleEmojiPanel();
		}
	}

	/**
	 * The camera helper reports the file path through onPhotoAction; the file is attached when the
	 * TAKE_PHOTO result arrives.
	 */
	@Analytics
	private void openCamera() {
		createCameraHelper().getPhoto(this, this);
		final FragmentActivity logContext = getActivity();
		final Map<String, String> params = new LinkedHashMap<>();
		params.put("Action", String.valueOf("Camera"));
		if (!((Object) logContext instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(logContext).logEvent("EditMessage_Attach_Action", params);
		}
	}

	/**
	 * The flag passed to the helper is the front-camera availability.
	 */
	private GetPhotoFromCamera createCameraHelper() {
		boolean isAvatarCroppingAllowed = AccountAvatarAndNameFragment.isFrontCameraAvailable((Context) getActivity());

		return new GetPhotoFromCamera(isAvatarCroppingAllowed);
	}

	@Override
	public void onPhotoAction(String photoUri) {
		newPhotoFilePath = photoUri;
	}

	@Override
	public void onPhotoActionWithTime(String photoUri, long time) {
	}

	@Override
	public void onPhotoDismiss(String fileName) {
	}

	/**
	 * The attachment name is shortened to fit the message view's width; for example, a name wider
	 * than the view ends in an ellipsis under the uploading label.
	 */
	private void updateProgress(ProgressData data) {
		final ProgressDialogFragment dialog = getProgressDialog();
		if (dialog != null && dialog.isShowing()) {
			final TextView msgView = dialog.getMessageView();
			final String attachName = data.getAttachName();
			if (attachName != null) {
				dialog.setProgressMessage(getString(R.string.uploading_attachment) + "\n" + TextUtils.ellipsize(attachName, msgView.getPaint(), msgView.getWidth(), TextUtils.TruncateAt.END));
			} else {
				dialog.setProgressMessage("");
			}
			dialog.setProgress((int) data.getProgress());
			if (data.hasTotal()) {
				// The maximum is set only when the total is known.
				dialog.setMaxProgress((int) data.getTotal());
			}
		}
	}

	/**
	 * Null while the fragment is not added, so progress updates after detaching do nothing.
	 */
	@Nullable
	private ProgressDialogFragment getProgressDialog() {
		if (isAdded()) {
			return (ProgressDialogFragment) getFragmentManager().findFragmentByTag("progress_dialog");
		} else {
			return null;
		}
	}

	/**
	 * Empty means no attachment changes, empty To, Cc and Bcc, a body equal to the default body
	 * and an empty subject; the combined Cc/Bcc field is not checked.
	 */
	protected boolean isEmptyDraft() {
		return !getAttachmentsEditor().hasChanges() && TextUtils.isEmpty(toView.getAddressesText()) && TextUtils.isEmpty(copyView.getAddressesText())
				&& TextUtils.isEmpty(blindCopyView.getAddressesText()) && bodyEdit.getText().toString().equals(getDefaultBody())
				&& subjectEdit.getText().length() == 0;
	}

	/**
	 * Back first closes an open emoji popup; an empty draft returns false so nothing is handled
	 * here, and any other draft asks to be saved.
	 */
	@Override
	public boolean onBackPressed() {
		if (isEmojiShown()) {
			hideEmoji();
			return true;
		} else if (isEmptyDraft()) {
			return false;
		}
		showSaveDraftDialog();
		return true;
	}

	private boolean isEmojiShown() {
		return emojiPopupDelegate.isShowing();
	}

	private void hideEmoji() {
		emojiPopupDelegate.dismiss();
	}

	protected String getDefaultBody() {
		return buildDefaultBody(getActivity(), getSenderLogin());
	}

	/**
	 * An empty login uses the default signature; a null signature becomes empty. Example:
	 * "Regards" yields "\n\n--\nRegards", while a signature of only spaces yields "".
	 */
	public static String buildDefaultBody(Context context, String login) {
		String signature = TextUtils.isEmpty(login) ? BaseSettingsActivity.getDefaultSignature(context) :
				BaseSettingsActivity.getSignature(context, login) == null ? "" : BaseSettingsActivity.getSignature(context, login);
		if (TextUtils.isEmpty(signature.trim())) {
			signature = "";
		} else {
			signature = "\n\n--\n" + signature;
		}
		return signature;
	}


	/**
	 * Drafts take the same money check as sending, then go through scaling with
	 * SELECT_DRAFT_SCALE.
	 */
	public void saveDraftNow() {
		if (hasInvalidMoney()) {
			showInvalidMoneyDialog(new DraftWithInvalidMoney());
		} else {
			selectScale(RequestCode.SELECT_DRAFT_SCALE);
		}
	}

	private class SendWithInvalidMoney implements OnInvalidMoneyHandledListener {
		@Override
        public void onHandled() {
			onSendClicked();
		}
	}

	private class DraftWithInvalidMoney implements OnInvalidMoneyHandledListener {
		@Override
        public void onHandled() {
			saveDraftNow();
		}
	}

	/**
	 * The answer returns as SAVE_DRAFT; committing while allowing state loss lets the dialog be
	 * added even after state was saved.
	 */
	protected void showSaveDraftDialog() {
		final AlertResultReceiverDialog alertDialog = AlertResultReceiverDialog.newResourceDialogWithButtons(R.string.mapp_save_draft_progress,
				R.string.mapp_save_draft, R.string.yes, R.string.no);
		alertDialog.setTargetWithCode(this, RequestCode.SAVE_DRAFT);
		getFragmentManager().beginTransaction().add(alertDialog, "save_draft").commitAllowingStateLoss();
	}

	protected boolean hasMoneyAttaches() {
		return attachmentsEditor != null && attachmentsEditor.hasMoney();
	}

	/**
	 * Limits the spinner to the current login and its aliases; used while money is attached.
	 */
	protected void updateSenderList() {
		final List<String> allowedLabels = new ArrayList<>();
		final String login = getSenderLogin();
		allowedLabels.add(login);
		allowedLabels.addAll(getAliasesForLogin(login));
		accountAdapter.setAllowedLabels(allowedLabels);
	}

	protected void clearSenders() {
		accountAdapter.setAllowedLabels(Collections.<String>emptyList());
	}

	/**
	 * Every key written here is read back by restoreState; send_date only exists when a date is
	 * set.
	 */
	@Override
    public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("cc_bcc_visible", ((NewMailHeaderView)rootView.findViewById(R.id.header)).isCcBccVisible());

        outState.putStringArrayList("to", toStringList(toView.getTokens()));
        outState.putStringArrayList("cc", toStringList(copyView.getTokens()));
        outState.putStringArrayList("bcc", toStringList(blindCopyView.getTokens()));
        outState.putStringArrayList("cc_bcc", toStringList(copyBlindCopyView.getTokens()));

		outState.putString("new_photo_file_path", newPhotoFilePath);
		outState.putSerializable("attachments_editor_state", attachmentsEditor.saveState());
		senderDelegate.saveState(outState);
		if (scheduledDate != null) {
			outState.putLong("send_date", scheduledDate.getTime());
		}

		super.onSaveInstanceState(outState);
	}


	/**
	 * Token strings are parsed again by Rfc822Tokenizer on restore.
	 */
	private static ArrayList<String> toStringList(List<Rfc822Token> tokens) {
		ArrayList<String> result = new ArrayList<String>();
		for (Rfc822Token rfc822Token : tokens) {
			result.add(rfc822Token.toString());
		}
		return result;
	}

	/**
	 * With the aliases feature off an empty list is delivered, so setAliases still runs and
	 * restores the sender selection.
	 */
	private static class LoadAliasesEvent extends FragmentAccessEvent<NewMailFragment, DataManager.LoadAliasesListener> {

		LoadAliasesEvent(NewMailFragment fragment) {
			super(fragment);
		}

		@Override
		public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
			final DataManager dataManager = getDataManagerOrThrow();
			if (dataManager.isFeatureEnabled(MailFeature.aliasesFeature, getAppContext())) {
				dataManager.loadAliases(this);
			} else {
				handle(new EmptyResultCallback());
			}
		}

		@NonNull
		@Override
		protected DataManager.LoadAliasesListener getCallHandler(@NonNull final NewMailFragment fragment) {
			return new DataManager.LoadAliasesListener() {
				@Override
				public void onAliasesLoaded(@NonNull List<Alias> aliases) {
					fragment.setAliases(aliases);
				}
			};
		}

		private static class EmptyResultCallback implements DataManager.Call<DataManager.LoadAliasesListener> {
			@Override
			public void deliver(DataManager.LoadAliasesListener listener) {
				listener.onAliasesLoaded(Collections.<Alias>emptyList());
			}
		}
	}

	/**
	 * Only checks mailbox access and completes at once; its handler does nothing.
	 */
	private static final class CheckAccessEvent extends FragmentAccessEvent<NewMailFragment, EmptyCallHandler> {

		protected CheckAccessEvent(NewMailFragment fragment) {
			super(fragment);
		}

		@Override
		public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
			getDataManagerOrThrow().ensureMailboxAccessible();
			onEventComplete();
		}

		@NonNull
		@Override
		protected EmptyCallHandler getCallHandler(@NonNull final NewMailFragment fragment) {
			return new EmptyCallHandler();
		}
	}

	/**
	 * Ignored while a calculation runs; the request code travels with the event so the right
	 * action continues afterwards.
	 */
	private void selectScale(final RequestCode requestCode) {
		if (!isScaleRunning()) {
			getAccessorComponent().postEvent(new CalcImageAttachSizesEvent(this, requestCode));
		}
	}

	/**
	 * Relies on scaleProgressDialog being cleared by dismissScaleProgress when the calculation
	 * ends.
	 */
	private boolean isScaleRunning() {
		return scaleProgressDialog != null;
	}

	/**
	 * Attaching the cancel task lets the progress dialog stop the calculation; its target receives
	 * CANCEL_LOADING.
	 */
	private void showScaleProgress(Cancelable task) {
		scaleProgressDialog = ScaleImageAttachesProgressDialog.newInstance(getActivity());
		scaleProgressDialog.setCancelTask(task);
		scaleProgressDialog.setTargetFragment(this, RequestCode.CANCEL_LOADING.id());
		getFragmentManager().beginTransaction().add(scaleProgressDialog, "scale_progress_dialog")
				.commitAllowingStateLoss();
	}

	private void dismissScaleProgress() {
		if (scaleProgressDialog != null) {
			scaleProgressDialog.dismissAllowingStateLoss();
			scaleProgressDialog = null;
		}
	}

	/**
	 * Computes the image sizes of added entries and then sends or saves according to the carried
	 * request code.
	 */
	private static class CalcImageAttachSizesEvent extends FragmentAccessEvent<NewMailFragment, DataManager.ImageAttachSizesListener> {

		private final RequestCode mRequestCode;

		protected CalcImageAttachSizesEvent(NewMailFragment fragment, RequestCode requestCode) {
			super(fragment);
			mRequestCode = requestCode;
		}

		@Override
		public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
			final NewMailFragment fragment = getOwnerOrThrow();
			ArrayList<MailAttacheEntry> entries = fragment.getAttachmentsEditor().getAddedEntries();
			Cancelable task = getDataManagerOrThrow().calcImageAttachSizes(entries, this);
			fragment.showScaleProgress(task);
		}

		@NonNull
		@Override
		protected DataManager.ImageAttachSizesListener getCallHandler(@NonNull final NewMailFragment fragment) {
			return new DataManager.ImageAttachSizesListener() {
				@Override
				public void onImageSizesCalculated(CalcImageAttachSizes.AttachScalesData data) {
					fragment.dismissScaleProgress();
					if (data.hasScaledAttachments()) {
						fragment.showScaleDialog(data, mRequestCode);
					} else if (mRequestCode == RequestCode.SELECT_SCALE) {
						fragment.sendMessage();
					} else if (mRequestCode == RequestCode.SELECT_DRAFT_SCALE) {
						fragment.saveDraft();
					}
				}

				@Override
				public void onImageSizesFailed() {
					fragment.dismissScaleProgress();
				}
			};
		}
	}

	/**
	 * Without any scale sizes the user only sees that attachments are too big.
	 */
	private void showScaleDialog(CalcImageAttachSizes.AttachScalesData data, RequestCode requestCode) {
		ScaleImageAttachesDialog.Creator dialogCreator = new ScaleImageAttachesDialog.Creator(
				data, isCloudStockEnabled());
		if (dialogCreator.hasScaleSizes()) {
			showScaleChooser(dialogCreator, requestCode);
		} else {
			AppReporter.getInstance(getContext()).createBuilder().setSnackbarHolder(this)
					.setMessageRes(R.string.attachments_too_big).build().report();
		}
	}

	/**
	 * The chosen scale returns under the same request code with the scaled attachments in the
	 * result.
	 */
	private void showScaleChooser(ScaleImageAttachesDialog.Creator dialogCreator, RequestCode requestCode) {
		ArraySelectionDialog dialog = dialogCreator.createDialog(R.string.scale_attach_dialog_title);
		dialog.setTargetWithCode(this, requestCode);
		getFragmentManager().beginTransaction().add(dialog, "compress_dialog")
				.commitAllowingStateLoss();
	}

	/**
	 * Money with a saved card is cleared at once; otherwise a confirmation dialog first cancels
	 * the transaction and answers with CANCEL_TRANSACTION.
	 */
	private void removeMoney(MailAttacheMoney moneyItem) {
		if (moneyItem.isCardSaved()) {
			cancelMoney();
		} else {
			AlertResultReceiverDialog dialog = CancelMoneyTransactionDialog.newInstance(moneyItem.getCardNumber(), getSendMessageType().toString());
			dialog.setTargetWithCode(this, RequestCode.CANCEL_TRANSACTION);
			getFragmentManager().beginTransaction().add(dialog, "transaction_cancel_dlg")
					.commitAllowingStateLoss();
		}
	}

	/**
	 * Always reports the snackbar as shown.
	 */
	@Override
	public boolean showSnackbar(SnackbarParams params) {
		snackbarUpdater.show(params);
		return true;
	}

	/**
	 * On a new sender it swaps the previously recorded sender in the Bcc bubbles, selects the
	 * sender, then refreshes attachments and suggestions for it.
	 */
	class SpinnerListener implements AdapterView.OnItemSelectedListener, ActionBar.OnNavigationListener {

		private String previousSender;

		public SpinnerListener(String senderLogin) {
			previousSender = senderLogin;
		}

		@Override
		public boolean onNavigationItemSelected(int itemPosition, long itemId) {
			String newSender = getSenderLogin();
			blindCopyView.replaceBubbleText(previousSender, newSender);
			previousSender = newSender;
			senderDelegate.selectSender(accountAdapter.getItem(itemPosition).getLabel());
			accountAdapter.setSelectedPosition(itemPosition);

			refreshAttachments();
			refreshAddressBookAdapters();
			return true;
		}

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
			onNavigationItemSelected(position, id);
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	}

	public MailMessageContainer getMessageContainer() {
		return messageContainer;
	}

	protected void sendPersisted(SendMessagePersistParamsImpl params, DataManager.Callback<DataManager.SendMessageListener> listener) {
		dataManager.sendPersistedMessage(params, listener);
	}

	/**
	 * One matcher is reused; resetting it to an empty string afterwards keeps it from holding on
	 * to the inserted text.
	 */
	private class SmileLoggingTextFilter implements InputFilter {

		private final Pattern pattern = Pattern.compile("([\\u20a0-\\u32ff\\ud83c\\udc00-\\ud83d\\udeff\\udbb9\\udce5-\\udbb9\\udcee])");
		private final Matcher matcher = pattern.matcher("");

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

			// Deletions arrive with an empty source range and are skipped.
			if (end - start > 0) {
				if (matcher.reset(source).find()) {
					logSmileInsert();
				}
				matcher.reset("");
			}

			return null;
		}

		@Analytics
		private void logSmileInsert() {
			final FragmentActivity logContext = getActivity();
			final Map<String, String> params = new LinkedHashMap<>();
			if (!((Object) logContext instanceof DummyContext)) {
				AnalyticsLogger.getEventLogger(logContext).logEvent("SmileInsert_Event", params);
			}
		}
	}

	/**
	 * Buckets a length: 3456 gives "3000-3999"; 12345 gives 12345 / 5000 * 5 = 10, hence
	 * "10000-14999"; from 30000 the result is "30000+".
	 */
	public static class PlainTextSizeEvaluator implements LogEvaluator<Integer> {
		@Override
		public String evaluate(Integer length) {
			if (length < 100) {
				return "0-99";
			} else if (length < 500) {
				return "100-499";
			} else if (length < 1000) {
				return "500-999";
			} else if (length < 10000) {
				return String.format("%1$s000-%1$s999", length / 1000);
			} else if (length < 30000) {
				final int even = length / 5000 * 5;
				return String.format("%s000-%s999", even, even + 4);
			} else {
				return "30000+";
			}
		}

		public boolean abortLogging() {
			return false;
		}
	}

	/**
	 * Times in milliseconds are cut to minutes; if the send time equals the preset the result is
	 * "default", otherwise hours ahead: 5.5 hours give "5", 26 give "24", 45 give 45 / 10 * 10 =
	 * "40", 120 give "100", negatives "error".
	 */
	public static class ScheduleSendEvaluator implements LogEvaluator<Long[]> {
		@Override
		public String evaluate(Long[] times) {
			final long sendTime = times[0] / 60000;
			final long currentTime = times[1] / 60000;
			final long startTime = times[2] / 60000;

			if (sendTime == startTime) {
				return "default";
			} else {
				long delay = (sendTime - currentTime) / 60;
				if (delay < 0) {
					return "error";
				} else if (delay < 24) {
					return Long.toString(delay);
				} else if (delay < 30) {
					return "24";
				} else if (delay < 100) {
					return Long.toString(delay / 10 * 10);
				} else {
					return "100";
				}
			}
		}

		public boolean abortLogging() {
			return false;
		}
	}

	/**
	 * Validates the composer, fills and persists the params and waits for the data manager's
	 * callback; subclasses change only the validation, the failure reporting and the send reason.
	 */
	@LogConfig(logLevel = Level.D, logTag = "SendMessageEvent")
	static class SendMessageEvent extends FragmentAccessEvent<NewMailFragment, DataManager.SendMessageListener> {

	    private static final long serialVersionUID = 3099879979562998522L;
	    private static final transient Log LOG = Log.getLog(SendMessageEvent.class);

		protected SendMessageEvent(NewMailFragment fragment) {
	    	super(fragment);
	    }

		@Override
		public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
			NewMailFragment fragment = getOwnerOrThrow();
			CommonDataManager dataManager = getDataManagerOrThrow();
			// Runs the storage permission check when a local file is attached, before any
			// validation.
			createActionBuilder(fragment, dataManager).performChecks();
			UserDataValidator.Result result = findFirstError(validateInput(fragment));
			// Sending starts only when every validation result passes; a failure reports the
			// error, closes progress and completes the event without sending.
			if (result == null) {
				new ActionBuilderImpl<>(fragment.getActivity(), dataManager).performChecks();
				//if all ok - create send data bundle
				SendMessagePersistParamsImpl msgParam = SendMessagePersistParamsImpl.createInstance();
				fragment.fillMessageParams(msgParam);
				msgParam.setSendMessageReason(getSendMessageReason());
				// The event itself is the callback, and the handler from getCallHandler delivers
				// the result to the fragment.
				fragment.sendPersisted(msgParam, this);
				fragment.setSendInProgress(true);
			} else {
				onValidateInputFailed(fragment, result);
				fragment.dismissProgressDialog();
				onEventComplete();
			}
		}

		/**
		 * A message is shown only when the storage permission can no longer be requested from the
		 * activity.
		 */
		@Override
		public void onPermissionDenied(AccessCallBack callBack, List<Permission> denied) {
			super.onPermissionDenied(callBack, denied);
			final Fragment fragment = getOwner();
			final Permission permission = Permission.WRITE_EXTERNAL_STORAGE;
			if (fragment != null && fragment.isAdded() && permission.cannotBeRequested(fragment.getActivity())) {
				final String appName = fragment.getString(R.string.app_label_mail);
				final String reporterMsg = fragment.getString(permission.getDescription());
				// The permission description is a format string filled with the app name.
				final String errorMsg = String.format(reporterMsg, appName);
				AppReporter.getInstance(fragment.getContext().getApplicationContext()).createBuilder()
						.setMessage(errorMsg).build().report();
			}
		}

		private ActionBuilderImpl createActionBuilder(@NotNull NewMailFragment fragment, @NotNull CommonDataManager dataManager) throws AccessibilityException {
			final NewMailFragment component = fragment;
			final ActionBuilderImpl action = new ActionBuilderImpl<>(component.getActivity(), dataManager);
			if (hasLocalFileAttaches(component)) {
				action.withPermissionCheck(Permission.WRITE_EXTERNAL_STORAGE);
			}
			return action;
		}

		/**
		 * Any MailAttacheEntryLocalFile among the current entries triggers the check.
		 */
		private boolean hasLocalFileAttaches(@NotNull NewMailFragment component) {
			for (MailAttacheEntry entry : component.attachmentsEditor.getCurrentEntries()) {
				if (entry instanceof MailAttacheEntryLocalFile) {
					return true;
				}
			}
			return false;
		}

		protected void onValidateInputFailed(NewMailFragment fragment, UserDataValidator.Result result) {
			fragment.showValidationError(result);
		}

		/**
		 * Hook replaced by SendLaterEvent and SendDraftEvent.
		 */
		protected List<UserDataValidator.Result> validateInput(NewMailFragment fragment) {
			return fragment.getSendValidationResults();
		}

		@NonNull
	    @Override
	    protected DataManager.SendMessageListener getCallHandler(@NonNull final NewMailFragment fragment) {
	        // On success the flag is cleared, the composer closes and SendMailService gets the
	        // params; on failure the flag is cleared and an attachment-not-found error is shown.
	        return new DataManager.SendMessageListener() {
	            @Override
	            public void onMessageSent(SendMessagePersistParamsImpl params) {
	                fragment.setSendInProgress(false);
					fragment.onMessageSent(params);
					SendMailService.sendNewMail(fragment.getContext(), params);
	            }

	            @Override
	            public void onSendMessageFailed() {
	                fragment.setSendInProgress(false);
	                fragment.showError(fragment.getString(R.string.error_attach_not_found));
	            }
	        };
	    }

	    /**
	     * Always reports the cancel as handled, whether or not the fragment is still attached.
	     */
	    @Override
		public boolean onCancelled() {
			NewMailFragment fragment = getOwner();
			if (fragment != null) {
				fragment.onCancelledSend();
			}
			return true;
		}

	    @Override
	    public void onAttach(NewMailFragment newMailFragment) {
	        super.onAttach(newMailFragment);
	    }

	    @Override
	    public void onDetach() {
	        super.onDetach();
	    }

        protected SendMessageReason getSendMessageReason() {
            return SendMessageReason.NEW_MAIL;
        }
	}

	/**
	 * Adds the send-date check after the usual results, so it surfaces only when those pass, and
	 * logs the schedule outcome in that case.
	 */
	private static class SendLaterEvent extends SendMessageEvent {

        private static final long serialVersionUID = 7181391030531402554L;

        protected SendLaterEvent(NewMailFragment fragment) {
            super(fragment);
        }

        @Override
        protected List<UserDataValidator.Result> validateInput(NewMailFragment fragment) {
            List<UserDataValidator.Result> results = super.validateInput(fragment);
            boolean hasError = findFirstError(results) != null;
            final UserDataValidator.Result sendDateResult = fragment.getSendDateValidationResult();
            results.add(sendDateResult);

			if (!hasError) {
				if (sendDateResult instanceof UserDataValidator.OkResult) {
					// The third element is 0, so the evaluator compares the send time with zero
					// instead of a preset.
					logScheduleSuccess(new Long[] {fragment.getScheduledDate() == null ? 0L : fragment.getScheduledDate().getTime(), new Date().getTime(), 0L});
				} else {
					logScheduleError();
				}
			}

            return results;
        }
		@Analytics
		private void logScheduleError() {
			final Context logContext = getAppContext();
			final Map<String, String> params = new LinkedHashMap<>();

			if (!(logContext instanceof DummyContext)) {
				AnalyticsLogger.getEventLogger(logContext).logEvent("ScheduleSend_Error", params);
			}
		}
		@Analytics
		private void logScheduleSuccess(@Analytics.Param Long[] times) {
			final Context logContext = getAppContext();
			final Map<String, String> params = new LinkedHashMap<>();

			params.put("Action", String.valueOf("Success"));
			final ScheduleSendEvaluator evaluator = new ScheduleSendEvaluator();
			params.put("delay", String.valueOf(evaluator.evaluate(times)));
			final boolean hasLogged = evaluator.abortLogging();

			if (!(logContext instanceof DummyContext) && !hasLogged) {
				AnalyticsLogger.getEventLogger(logContext).logEvent("ScheduleSend_Action", params);
			}
		}

        @Override
        protected SendMessageReason getSendMessageReason() {
            return SendMessageReason.SCHEDULE;
        }
    }

	/**
	 * Saves a draft using only address and size checks, with the error shown through showError.
	 */
	private static class SendDraftEvent extends SendMessageEvent {

		private static final long serialVersionUID = 289206609022394406L;

		protected SendDraftEvent(NewMailFragment fragment) {
			super(fragment);
		}

		@Override
		protected List<UserDataValidator.Result> validateInput(NewMailFragment fragment) {
			return fragment.getDraftValidationResults();
		}

		@Override
		protected void onValidateInputFailed(NewMailFragment fragment, UserDataValidator.Result result) {
			fragment.showError(result.getErrorMessage(ContextResourceProvider.from(fragment.getActivity())));
		}

        @Override
        protected SendMessageReason getSendMessageReason() {
            return SendMessageReason.DRAFT;
        }
    }

	/**
	 * The base access runs the storage permission check before the mailbox check and the photo
	 * attach.
	 */
	private static class TakePhotoEvent extends WriteExternalStoragePermissionCheckEvent<NewMailFragment, EmptyCallHandler> {
		private static final long serialVersionUID = 34645734698522L;

		TakePhotoEvent(NewMailFragment fragment) {
			super(fragment);
		}

		@Override
		public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
			super.access(accessCallBackHolder);
			getDataManagerOrThrow().ensureMailboxAccessible();
			getOwnerOrThrow().addPhotoFromCamera();
			onEventComplete();
		}

		@NonNull
		@Override
		protected EmptyCallHandler getCallHandler(@NonNull NewMailFragment fragment) {
			return new EmptyCallHandler();
		}
	}

	/**
	 * Forwards progress values to the fragment currently holding the progress target.
	 */
	@LogConfig(logLevel = Level.D, logTag = "ProgressHandler")
	public static class ProgressHandler extends ProgressDetachable<NewMailFragment, ProgressData> {

		private static final long serialVersionUID = 7454531431192648885L;
		private static final transient Log LOG = Log.getLog(ProgressHandler.class);

		public ProgressHandler(NewMailFragment fragment) {
			super(fragment);
		}

		@Override
		protected void onProgressUpdate(ProgressData values) {
			NewMailFragment fragment = getProgressTarget();
			fragment.updateProgress(values);
		}
	}

	/**
	 * The stored list is replaced, the adapter gains entries only for a non-empty list, and the
	 * sender selection is restored either way.
	 */
	private void setAliases(@NonNull List<Alias> aliases) {
		this.aliases.clear();
		this.aliases.addAll(aliases);
		if (! aliases.isEmpty()) {
			accountAdapter.addAll(ArrayAdapterEntityMapper.INSTANCE.mapAliases(aliases));
			updateTitle();
		}
		restoreSpinnerSelection();
	}

	/**
	 * With money attached the sender list is narrowed first, so the restored selection stays among
	 * the allowed labels.
	 */
	protected boolean restoreSpinnerSelection() {
		if (hasMoneyAttaches()) {
			updateSenderList();
		}
		return senderDelegate.restoreSpinnerSelection();
	}

	/**
	 * Exact match of the alias's account against the login.
	 */
	@NonNull
	private List<String> getAliasesForLogin(String login) {
		List<String> result = new ArrayList<>();
		for (Alias alias : aliases) {
			if (alias.getAccount().equals(login)) {
				result.add(alias.getAlias());
			}
		}
		return result;
	}

	/**
	 * Stores the opening origin in the arguments, where getOpenedFrom reads it for analytics.
	 */
	public static NewMailFragment newInstance(@NonNull WayToOpenNewEmail openedFrom) {
		final NewMailFragment fragment = new NewMailFragment();
		final Bundle bundle = new Bundle();
		putOpenedFrom(bundle, openedFrom);
		fragment.setArguments(bundle);
		return fragment;
	}

	static void putOpenedFrom(@NotNull Bundle fragmentArguments, @NonNull WayToOpenNewEmail openedFrom) {
		// The enum name is stored, which WayToOpenNewEmail.from reads back.
		fragmentArguments.putString("opened_from", openedFrom.name());
	}

	private class AddAttachClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The isAdded check prevents opening the picker from a detached fragment.
			if (isAdded()) {
				NewMailFragment.this.openFilePicker();
			}
		}
	}

	/**
	 * Opens the date picker and logs the icon tap; the tap is logged even when the fragment is not
	 * added.
	 */
	private class SetScheduleClickListener implements View.OnClickListener {
		@Override
		@Analytics
		public void onClick(View v) {
			if (isAdded()) {
				NewMailFragment.this.showDateTimePicker();
			}
			final FragmentActivity logContext = getActivity();
			final Map<String, String> params = new LinkedHashMap<>();

			params.put("Action", String.valueOf("Icon"));
			if (!((Object) logContext instanceof DummyContext)) {
				AnalyticsLogger.getEventLogger(logContext).logEvent("ScheduleSend_Action", params);
			}
		}
	}

	/**
	 * Reopens the picker from the time label, preset with the current scheduled date.
	 */
	private class ChangeScheduleClickListener implements View.OnClickListener {
		@Override
		@Analytics
		public void onClick(View v) {
			if (isAdded()) {
				NewMailFragment.this.showDateTimePicker();
			}
			final FragmentActivity logContext = getActivity();
			final Map<String, String> params = new LinkedHashMap<>();

			params.put("Action", String.valueOf("Change"));
			if (!((Object) logContext instanceof DummyContext)) {
				AnalyticsLogger.getEventLogger(logContext).logEvent("ScheduleSend_Action", params);
			}
		}
	}

	/**
	 * Clears the date, so the next send goes out immediately, and logs the deletion.
	 */
	private class CloseScheduleClickListener implements View.OnClickListener {
		@Override
		@Analytics
		public void onClick(View v) {
			if (isAdded()) {
				NewMailFragment.this.scheduledDate = null;
				NewMailFragment.this.updateScheduleUi();
			}
			final FragmentActivity logContext = getActivity();
			final Map<String, String> params = new LinkedHashMap<>();
			params.put("Action", String.valueOf("Delete"));

			if (!((Object) logContext instanceof DummyContext)) {
				AnalyticsLogger.getEventLogger(logContext).logEvent("ScheduleSend_Action", params);
			}
		}
	}

	public interface OnSendCompleteListener {
		void onSendComplete();
	}

	private class EmojiconFocusChangeListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			updateEmojiPanelVisibility();
		}
	}

	/**
	 * An opening keyboard closes the popup and then opens a requested sticker pack; a closing
	 * keyboard always closes the popup.
	 */
	private class KeyboardListener implements EmojiconsPopup.OnSoftKeyboardOpenCloseListener {
		@Override
		public void onKeyboardOpen(int keyBoardHeight) {
			if (emojiPopupDelegate.isShowing()) {
				emojiPopupDelegate.dismiss();
			}
			showStickersTab();
		}

		@Override
		public void onKeyboardClose() {
			emojiPopupDelegate.dismiss();
		}
	}

	/**
	 * Keeps the switcher in line with the popup: child 1 while shown, child 0 while hidden.
	 */
	private class EmojiconShowListener implements EmojiconPopupDelegate.PopupShownListener {
		@Override
		public void onShown() {
			emojiSwitcher.updateChildVisibility(1);
		}

		@Override
		public void onHidden() {
			emojiSwitcher.updateChildVisibility(0);
		}
	}

	/**
	 * Adds the popup's height as bottom padding of the window's decor view, keeping the other
	 * sides unchanged.
	 */
	private class EmojiKbdAdditionalPaddingListener implements EmojiconsPopup.AdditionalPaddingListener {
		@Override
		public void onAdditionalPaddingChanged(int additionalPadding) {
			final View decorView =  getActivity().getWindow().getDecorView();
			decorView.setPadding(decorView.getPaddingLeft(), decorView.getPaddingTop(), decorView.getPaddingRight(), additionalPadding);
		}
	}


	/**
	 * Keeps the tab buttons in step with the popup: index 0 is smileys, index 1 stickers; the
	 * close button toggles the popup like the toggle button.
	 */
	private class EmojiTabsIndicator implements EmojiTabChangeListener {
		private final ImageButton closeButton;
		private final ImageButton smilesButton;
		private final ImageButton stickersButton;
		private final View[] tabButtons = new View[2];

		private EmojiTabsIndicator(ViewGroup favoriteView) {
			smilesButton = (ImageButton) favoriteView.findViewById(R.id.panel_btn_smiles);
			smilesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					emojiPopupDelegate.selectTab(TabType.SMILES);
				}
			});
			tabButtons[0] = smilesButton;
			stickersButton = (ImageButton) favoriteView.findViewById(R.id.panel_btn_stickers);
			stickersButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					emojiPopupDelegate.selectTab(TabType.STICKERS);
				}
			});
			tabButtons[1] = stickersButton;
			closeButton = (ImageButton) favoriteView.findViewById(R.id.panel_btn_close);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					emojiSwitcher.showNext();
					emojiPopupDelegate.toggle();
				}
			});
		}

		@Override
		@Analytics
		public void onTabChanged(@Analytics.Param TabType type) {
			switch (type) {
				case STICKERS:
					setActiveTab(1);
					break;
				case SMILES:
					setActiveTab(0);
					break;
				default:
					// Tab types other than stickers and smileys throw.
					throw new IllegalArgumentException("wrong tab");
			}
			final FragmentActivity logContext = getActivity();
			final Map<String, String> params = new LinkedHashMap<>();

			params.put("type", String.valueOf(type));
			if (!((Object) logContext instanceof DummyContext)) {

				AnalyticsLogger.getEventLogger(logContext).logEvent("EmojiTabSelected_Event", params);
			}
		}

		/**
		 * Activates only the button at pos and deactivates the other one.
		 */
		private void setActiveTab(int pos) {
			for (int i = 0; i < this.tabButtons.length; i++) {
				View view = this.tabButtons[i];
				if (i == pos) {
					view.setActivated(true);
				} else {
					view.setActivated(false);
				}
			}
		}
	}

	/**
	 * Mirrors the subject into the toolbar title and recents entry while the subject has focus,
	 * and restores the sender title when focus leaves it.
	 */
	private class TitleMirror implements TextWatcher, View.OnFocusChangeListener {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable s) {
			if (subjectEdit.hasFocus()) {
				ActionBar ab = ((AppCompatActivity) NewMailFragment.this.getActivity()).getSupportActionBar();
				ab.setTitle(s.toString());
				updateTaskDescription(s);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			updateActionBarTitle(hasFocus);
		}
	}

	/**
	 * A sticker counts as "promo" when the launch intent named a pack and sticker groups exist,
	 * otherwise "default"; the group id is logged as PackName in both cases.
	 */
	private class StickerInsertedListener implements OnStickerInsertedListener {

		@Override
		public void onStickerInserted(Sticker sticker) {
			final Activity activity = getActivity();
			if (activity == null) {
				return;
			}

			String packName = null;
			String stickerName = null;
			final Intent intent = activity.getIntent();

			if (!TextUtils.isEmpty(intent.getStringExtra("sticker-pack-name")) &&
					emojiPopupDelegate.getStickersGroups().size() > 0) {
				packName = "promo";
				stickerName = sticker.getGroupId();
			} else {
				packName = "default";
				stickerName = sticker.getGroupId();
			}
			logStickerInsert(packName, stickerName);
		}
		@Analytics
		private void logStickerInsert(@Analytics.Param String packName, @Analytics.Param String stickerName) {
			final FragmentActivity logContext = getActivity();
			final Map<String, String> params = new LinkedHashMap<>();

			params.put("from", String.valueOf(packName));
			params.put("PackName", String.valueOf(stickerName));
			if (!((Object) logContext instanceof DummyContext)) {
				AnalyticsLogger.getEventLogger(logContext).logEvent("StickerInsert_Event", params);
			}
		}
	}
}
