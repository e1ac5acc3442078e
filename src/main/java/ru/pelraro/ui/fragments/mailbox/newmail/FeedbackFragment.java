/*
 * Builds a feedback message on top of the regular new-mail screen: the recipient, copy and subject
 * views are hidden, and the body is prefilled with device, app, account, network, locale and
 * time-zone details. The recipient comes from a shared-preferences override or a string resource,
 * and the subject is assembled from build data plus the subject field's text. On send, an
 * unchecked debug checkbox sends at once; a checked one posts CollectDebugInfoEvent, which asks
 * the data manager for a debug file, shows a cancelable progress dialog and sends with that file
 * attached only on success. The chosen file is kept in debugInfoFile, which getAttachmentsEditor,
 * fillMessageParams and onMessageSent read during and after the send.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.my.mail.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.TimeZone;

import org.jetbrains.annotations.Nullable;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.SendMessageParams;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.Cancelable;
import ru.pelraro.registration.validator.UserDataValidator;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.CollectingDebugInfoDialog;
import ru.pelraro.ui.dialogs.FeedbackClosingDialog;
import ru.pelraro.ui.fragments.adapter.AttachmentsEditor;
import ru.pelraro.ui.fragments.utils.ActivityResumedUtil;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.GooglePlayServicesUtil;

/**
 * Overrides the base validation, message-params, attachment and draft hooks, and routes every send
 * through sendWithDebugFile.
 */
@LogConfig(logTag = "FeedbackFragment", logLevel = Level.D)
public class FeedbackFragment extends NewMailFragment {

	/**
	 * Set in createContent; onSendClicked treats null as unchecked, so a send before the view
	 * exists goes without debug data.
	 */
	private CheckBox debugInfoCheckBox;
    /**
     * Generated body saved in createContent and handed to FeedbackBodyValidator on every
     * validation.
     */
    private String defaultBody;

    /**
     * Debug file for the current send; null means none. Written only by sendWithDebugFile.
     */
    @Nullable private File debugInfoFile;

	public static FeedbackFragment newInstance() {
		return new FeedbackFragment();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //resize the layout when the keyboard is shown
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Builds the base layout, hides the recipient, copy, divider and subject views, makes the
     * debug checkbox visible and fills the body with freshly generated text.
     */
    @Override
    public View createContent(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View root = super.createContent(inflater, parent, savedInstanceState);
        root.findViewById(R.id.to).setVisibility(View.GONE);
        root.findViewById(R.id.copy).setVisibility(View.GONE);
        root.findViewById(R.id.blind_copy).setVisibility(View.GONE);
        root.findViewById(R.id.copy_blind_copy).setVisibility(View.GONE);

        root.findViewById(R.id.gray_line_divider_1).setVisibility(View.GONE);
        root.findViewById(R.id.gray_line_divider3).setVisibility(View.GONE);
        root.findViewById(R.id.gray_line_divider_4).setVisibility(View.GONE);
        root.findViewById(R.id.gray_line_divider_5).setVisibility(View.GONE);

        root.findViewById(R.id.theme_layout).setVisibility(View.GONE);
        root.findViewById(R.id.subject).setVisibility(View.GONE);
        root.findViewById(R.id.subject_label).setVisibility(View.GONE);

        debugInfoCheckBox = (CheckBox) root.findViewById(R.id.checkbox_attach_debug_information);
        debugInfoCheckBox.setVisibility(View.VISIBLE);

        EditText body = (EditText) root.findViewById(R.id.mailbox_create_new_body);
        defaultBody = buildBody();
        body.setText(defaultBody);

		return root;
	}

    /**
     * A new FeedbackBodyValidator is built from defaultBody on each call and checks the current
     * body text.
     */
    private UserDataValidator.Result validateBody() {
        return new FeedbackBodyValidator(defaultBody).getValidationResult(bodyEdit.getText().toString());
    }

    /**
     * The list holds exactly one result, the body check; nothing about recipient or subject is
     * validated here.
     */
    @Override
    protected List<UserDataValidator.Result> getSendValidationResults() {
        List<UserDataValidator.Result> validationResults = new ArrayList<UserDataValidator.Result>();
        validationResults.add(validateBody());
        return validationResults;
    }

    /**
     * Recipient and subject are computed rather than read from hidden views, copy fields are
     * forced empty, and the attachment state comes from the overridden getAttachmentsEditor, so it
     * includes the debug file when one is set.
     */
    @Override
    protected void fillMessageParams(SendMessagePersistParamsImpl params) {
		params.setTo(getRecipientAddress());
		params.setSubject(buildSubject());
		params.setMessageBodyPlain(getBodyText());
        params.setCc("");
        params.setBcc("");
		params.setLogin(getSenderLogin());
        params.saveAttachmentsEditorState(getAttachmentsEditor().saveState());
        params.setSendMessageType(getSendMessageType());
	}

    /**
     * Every caller sees the debug file once it is set, including isEmptyDraft and the saved editor
     * state in fillMessageParams.
     */
    @Override
    protected AttachmentsEditor getAttachmentsEditor() {
        AttachmentsEditor editor = super.getAttachmentsEditor();
        if (debugInfoFile != null) {
            editor = new AttachmentsEditor(editor);
            editor.addFiles(debugInfoFile);
        }
        return editor;
    }

    /**
     * A non-empty value under preference_feedback_account_override wins; an empty or missing one
     * falls back to the feedback_email resource.
     */
    private String getRecipientAddress() {
		String recipientAddressFromTag = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(
				"preference_feedback_account_override", "");
		if (TextUtils.isEmpty(recipientAddressFromTag)) {
			recipientAddressFromTag = getString(R.string.feedback_email);
		}
		return recipientAddressFromTag;
	}

	/**
	 * Example: release 13, model X1, app name N and version 5.2 give App|Android 13|X1|N 5.2,
	 * google| followed by the subject field's text.
	 */
	private String buildSubject() {
		return "App|Android " + Build.VERSION.RELEASE + "|" + Build.MODEL + "|" + getActivity().getResources().getString(R.string.about_dialog_app_name) + " "
				+ getActivity().getResources().getString(R.string.app_version) + ", google|" + subjectEdit.getText().toString();
	}

	private String buildBody() {
        // The design label depends on whether leelooDesignFeature is enabled for this activity.
        String design = getString(CommonDataManager.getInstance(getActivity()).isFeatureEnabled(MailFeature.leelooDesignFeature, getActivity()) ? R.string.leeloo_design : R.string.original_design);
		String body = "";
		body += "=====\n";
		body += getString(R.string.feedback_please_text);
		body += "=====\n";
		body += getString(R.string.feedback_os) +  Build.VERSION.RELEASE+ ", " + Build.DISPLAY + "\n";
        body += getString(R.string.google_play_services) + ": " + GooglePlayServicesUtil.getPlayServicesVersion(getContext()) + "\n";
		body += getString(R.string.feedback_device) + getDeviceName() + "\n";
		body += getString(R.string.feedback_app) + getActivity().getResources().getString(R.string.app_version) + ", google\n";
		body += getString(R.string.feedback_design) + design + "\n";
		body += getString(R.string.feedback_user) + getUserLogins() + "\n";
        body += getString(R.string.feedback_accounts_count) + dataManager.getProfiles().size() + "\n";
		body += getString(R.string.feedback_net_status) + getNetworkType(getActivity().getApplicationContext()) + "\n";
		String language = getString(R.string.feedback_language);
		String country = getString(R.string.feedback_country);
		// getISO3Language and getISO3Country throw MissingResourceException when the locale has no
		// three-letter code; both lines then fall back to the locale's full string, so language
		// and country show the same value.
		try {
			language += getResources().getConfiguration().locale.getISO3Language() + "\n";
			country += getResources().getConfiguration().locale.getISO3Country() + "\n";
		} catch (MissingResourceException e) {
			language += getResources().getConfiguration().locale + "\n";
			country += getResources().getConfiguration().locale + "\n";
		}
		body += language;
		body += country;
		// Short non-daylight display name, a space, then the zone ID.
		body += getString(R.string.time_zone)
                + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT) + " " + TimeZone.getDefault().getID() + "\n";
		// The three leading newlines leave room for the user's text above the generated block, and
		// isEmptyDraft checks for them.
		return "\n\n\n" + body;
	}

	/**
	 * Joins every profile's login with commas. Example: logins a and b build a, b, and the
	 * trailing separator is then cut to give a, b; with no profiles the result is empty.
	 */
	private String getUserLogins() {
		StringBuilder result = new StringBuilder();
		List<MailboxProfile> profiles = getMailboxProfiles();
		for (MailboxProfile profile : profiles) {
			result.append(profile.getLogin());
			result.append(", ");
		}
		return removeTrailingSeparator(result).toString();
	}

	/**
	 * Cuts from the last comma-space to the end; since the loop appends one after every login, the
	 * last one is always the trailing separator even if a login contains a comma-space. With
	 * nothing appended, lastIndexOf gives -1 and the builder comes back untouched.
	 */
	private static StringBuilder removeTrailingSeparator(StringBuilder result) {
		int separatorLastIndex = result.lastIndexOf(", ");
		if (separatorLastIndex < 0) {
			return result;
		}
		return result.replace(separatorLastIndex, result.length(), "");
	}

	private List<MailboxProfile> getMailboxProfiles() {
        return dataManager.getProfiles();
    }

	/**
	 * Wi-Fi and unknown types use string resources, mobile reports the subtype name, and no active
	 * network or one neither connected nor connecting reads as no connection.
	 */
	public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		String networkDescription;
		if (info != null && info.isConnectedOrConnecting()) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				networkDescription = context.getString(R.string.feedback_wifi_connection);
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				networkDescription = info.getSubtypeName();
			} else {
				networkDescription = context.getString(R.string.feedback_unknown_connection);
			}
		} else {
			networkDescription = context.getString(R.string.feedback_no_connection);
		}
		return networkDescription;
	}

	/**
	 * Avoids repeating the maker: manufacturer Acme with model Acme X gives Acme X, with model X1
	 * gives Acme X1. The prefix check is case-sensitive, so model acme X still gets the prefix.
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return model;
		} else {
			return manufacturer + " " + model;
		}
	}

	// true while nothing is attached, the body still begins with the generated text and the subject is empty
	@Override
	public boolean isEmptyDraft() {
        // Text entered only after the first three characters keeps the draft counted as empty;
        // typing at the very start or having any attachment, the debug file included, does not.
        return !getAttachmentsEditor().hasAnyAttachments() && bodyEdit.getText().toString().startsWith("\n\n\n")
                && subjectEdit.getText().toString().length() == 0;
	}

	@Override
	public void showSaveDraftDialog() {
		// Replaces the base save-draft prompt with FeedbackClosingDialog; the show call is wrapped
		// in a Runnable and run through an ActivityResumedUtil request instead of directly.
		ActivityResumedUtil.createRequestInitiator(getActivity())
                .createRequest(new Runnable() {
                    @Override
                    public void run() {
                        new FeedbackClosingDialog().show(FeedbackFragment.this.getFragmentManager(), "feedback_closing_dialog");
                    }
                })
                .execute();
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Added before calling super, so it precedes any base items that share its order value of
        // 0.
        addAttachMenuItem(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void addAttachMenuItem(Menu menu) {
        final MenuItem addAttachMenuItem = menu.add(0, R.id.action_add_attach, 0, R.string.action_attach_add);
        addAttachMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        addAttachMenuItem.setIcon(R.drawable.ic_action_attach);
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // The attach item is consumed here and opens the file picker; every other item goes to the
        // base class.
        if (item.getItemId() == R.id.action_add_attach) {
            openFilePicker();
            return true;
        }
        return super.onOptionsItemSelected(item);
	}

    @Override
    @Analytics
    protected void onSendClicked() {
        // Null or unchecked sends at once without debug data; checked defers the send to
        // CollectDebugInfoEvent, so the base send runs later, or not at all if collection fails.
        if (debugInfoCheckBox == null || !debugInfoCheckBox.isChecked()) {
            sendWithDebugFile(null);
        } else {
            CollectDebugInfoEvent event = new CollectDebugInfoEvent(this);
            getAccessorComponent().postEvent(event);
        }
        // The analytics event is logged as soon as send is tapped, in either branch and before any
        // debug collection finishes. The Object cast lets instanceof compile against DummyContext,
        // and a DummyContext activity skips logging.
        FragmentActivity context = getActivity();
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        parameters.put("Action", String.valueOf("Send"));
        if (!((Object) context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent(
                    "Feedback_Action", parameters
            );
        }
    }

    @Override
    protected void onMessageSent(SendMessageParams params) {
        super.onMessageSent(params);
        // Once the message is handed over, the debug file goes to the data manager for removal, if
        // the send copied it to the account's cache; without that (no storage permission) the
        // outbox row reads it where it is, so it stays for the send service.
        if (debugInfoFile != null && DirectoryRepository.from(getContext()).getCacheDirFor(params.getLogin()) != null) {
            File file = debugInfoFile;
            dataManager.removeFile(file);
        }
    }

    /**
     * Runs through the accessor component with the fragment as owner: access starts debug
     * collection with this event and shows the progress dialog holding the returned Cancelable,
     * and getCallHandler binds the results back to that fragment.
     */
    public static class CollectDebugInfoEvent extends FragmentAccessEvent<FeedbackFragment, DataManager.MakeDebugDataListener> {

        private static final long serialVersionUID = -5773375673802394317L;

        protected CollectDebugInfoEvent(FeedbackFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder ctx) throws AccessibilityException {
            Cancelable cancelable = getDataManagerOrThrow().makeDebugData(this);
            getOwnerOrThrow().showDebugInfoDialog(cancelable);
        }

        @Override
        @NonNull
        protected DataManager.MakeDebugDataListener getCallHandler(@NonNull final FeedbackFragment fragment) {
            return new DataManager.MakeDebugDataListener() {
                @Override
                public void onDebugDataMade(File file) {
                    // Sends first, then closes the dialog.
                    fragment.sendWithDebugFile(file);
                    fragment.dismissDebugInfoDialog();
                }

                @Override
                public void onDebugDataFailed() {
                    // Failure only closes the dialog: nothing is sent and debugInfoFile keeps its
                    // earlier value, so the user stays on the form.
                    fragment.dismissDebugInfoDialog();
                }
            };
        }

    }

    /**
     * The tag must match the lookup in dismissDebugInfoDialog. commitAllowingStateLoss lets the
     * dialog be added even after the activity saved its state, where commit would throw.
     */
    void showDebugInfoDialog(Cancelable cancelable) {
        CollectingDebugInfoDialog dialog = CollectingDebugInfoDialog.newInstance(getActivity());
        dialog.setCancelTarget(cancelable);
        dialog.setTargetFragment(this, RequestCode.COLLECT_DEBUG_INFO.id());
        getFragmentManager().beginTransaction().add(dialog, "collecting_debug_info").commitAllowingStateLoss();
    }

    void dismissDebugInfoDialog() {
        Fragment dialog = getFragmentManager().findFragmentByTag("collecting_debug_info");
        // The dialog may never have been added or may already be removed, so a missing tag is
        // ignored.
        if (dialog != null) {
            ((CollectingDebugInfoDialog) dialog).dismissAllowingStateLoss();
        }
    }

    /**
     * Stores the file before delegating to the base send, because getAttachmentsEditor and
     * onMessageSent read debugInfoFile during that send. A null clears any file left from an
     * earlier send.
     */
    private void sendWithDebugFile(@Nullable File file) {
        debugInfoFile = file;
        // Calls the base onSendClicked directly, skipping this class's override, so the checkbox
        // check and the analytics event are not repeated.
        super.onSendClicked();
    }

}
