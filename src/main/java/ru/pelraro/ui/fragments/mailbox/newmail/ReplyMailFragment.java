/*
 * Reply compose screen. The subject gets a reply prefix, and recipients come from the reply-to or
 * reply-all fields depending on the activity intent's reply_all extra. The body may be prefilled
 * from a smart reply typed in a notification and carried by the activity intent, or otherwise from
 * the mail parameters. On send, analytics compare the plain body, with the default signature
 * removed, against the suggested text to tell an unchanged smart reply from an edited one.
 * getSendMessageType derives the send type from the same state.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.addressbook.ExcludableEmailAdapter;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.content.SendMessageParams;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.mailapp.service.MailServiceImpl;
import ru.pelraro.ui.fragments.mailbox.SmartReplyFragmentParams;
import ru.pelraro.util.SubjectBuilder;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ReplyMailFragment")
public class ReplyMailFragment extends FilledWithWebViewMailFragment {

	/**
	 * Set only in readSmartReplyFromIntent, and only when the intent carries non-empty reply
	 * input.
	 */
	private boolean replyInputFromIntent = false;
	private boolean stageSmartReply = false;

	public static ReplyMailFragment newInstance(NewMailParameters parameters,
			SmartReplyFragmentParams params, @NonNull WayToOpenNewEmail wayToOpenNewEmail) {
		final ReplyMailFragment fragment = new ReplyMailFragment();
		Bundle arguments = createArguments(parameters, wayToOpenNewEmail, SelectMailContent.ContentType.HTML, SelectMailContent.ContentType.PLAIN_TEXT);
		arguments.putParcelable("extra_smart_reply_params", params);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	protected void focusInput() {
		// Places the cursor at the end, using the length of body.
		bodyEdit.requestFocus();
		bodyEdit.setSelection(body.length());
	}

	@Override
	protected void setSubject(String subject) {
		super.setSubject(transformSubject(subject));
	}

	@Override
	protected String transformSubject(String subject) {
		// An empty subject is first replaced with the empty-subject string, then the reply prefix
		// is added. setSubject routes every subject through this.
		return new SubjectBuilder(subject).withEmptySubject(getString(R.string.mailbox_mailmessage_empty_subject)).addReplyPrefix().build();
	}

	@Override
	protected String formatBody(String body) {
		return super.formatBody(body);
	}

	@Override
	protected void loadMessageContent() {
		// The intent's reply input is read first. If it is present, the body already holds it and
		// system dialogs are closed. Only without it is the parameters' body used.
		super.loadMessageContent();
		Bundle arguments = getArguments();
		if (arguments != null) {
			NewMailParameters replyParams = getNewMailParameters(arguments);
			readSmartReplyFromIntent();

			if (hasReplyInput()) {
				closeSystemDialogs();
			} else {
				if (replyParams != null && replyParams.getBody() != null) {
					body = replyParams.getBody().toString();
				}
			}
		}
	}

	private void closeSystemDialogs() {
		Context context = getContext();
		if (context != null) {
			// Broadcasts the standard Android ACTION_CLOSE_SYSTEM_DIALOGS intent; nothing is sent
			// while detached.
			context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}
	}

	private void readSmartReplyFromIntent() {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			String replyInput = MailServiceImpl.getReplyInput(activity.getIntent());
			// TextUtils.isEmpty covers both null and "", leaving both flags unchanged.
			if (!TextUtils.isEmpty(replyInput)) {
				replyInputFromIntent = true;
				stageSmartReply = MailServiceImpl.hasStageSmartReply(activity.getIntent());
				body = replyInput;
				trackSmartReplyPush(stageSmartReply);
			}
		}
	}

	@Analytics
	private void trackSmartReplyPush(@Analytics.Param boolean stageSmartReply) {
		final Context context = getActivity();
		final Map<String, String> params = new LinkedHashMap<>();
		params.put("Action", String.valueOf("Click"));
		params.put("Type", String.valueOf("Edit"));
		params.put("stage", String.valueOf(stageSmartReply));
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(context).logEvent("SmartReplyPush_Action", params);
		}
	}

	@Override
	protected HtmlBodyFactory getEditBodyFactory() {
		return HtmlBodyFactory.FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EDIT_REPLY;
	}

	protected void loadHtml(String html) {
		bodyEdit.setText(html);
	}

	@Override
	protected void updateEditableBody() {
		// Rebuilds the editable body with the current factory, the current text and empty
		// attachment metadata.
		loadHtml(getCurrentBodyFactory().toEditableBody(getContext(), mailMessageContent, getBodyText(), HtmlBodyFactory.AttachMetadata.empty()));
	}

	@Override
	protected void logSend(Map<String, String> params, SendMessageParams sendParams) {
		super.logSend(params, sendParams);
		Bundle arguments = getArguments();
		if (arguments == null) {
			return;
		}
		// Smart reply params take precedence over notification input; without arguments, only the
		// base logging runs.
		if (hasSmartReplyParams()) {
			trackSmartReplyAction(arguments, sendParams);
		} else if (hasReplyInput()) {
			trackNotificationChoice(sendParams);
		}
	}

	private void trackNotificationChoice(SendMessageParams sendParams) {
		Intent intent = null;
		if (getActivity() != null) {
			intent = getActivity().getIntent();
		}
		// The signature is stripped before comparing. For example, input "Thanks!" and a plain
		// body of "Thanks!" followed by the signature give "Thanks!", which counts as sent
		// unchanged. Nothing is logged without an activity.
		String message = sendParams.getMessageBodyPlain().replaceAll(getSignaturePattern(), "");
		if (intent != null) {
			if (MailServiceImpl.getReplyInput(intent).equals(message)) {
				trackSmartReplySentFrom("NotificationChoice", isStageSmartReply());
			} else {
				trackSmartReplySentWithEdit("NotificationChoice", isStageSmartReply());
			}
		}
	}

	private void trackSmartReplyAction(final Bundle arguments, SendMessageParams sendParams) {
		SmartReplyFragmentParams smartReplyParams = getSmartReplyParams(arguments);

		// A reply not launched from the smart reply goes to SentWithoutSmartReply with its viewed
		// and stage flags. Otherwise the stripped body is compared with the parameters' body.
		if (!smartReplyParams.isLaunchFromSmartReply()) {
			trackSentWithoutSmartReply(smartReplyParams.beenViewedSmartReply(), smartReplyParams.hasStageSmartReply());
		} else {
			NewMailParameters replyParams = getNewMailParameters(arguments);
			String message = sendParams.getMessageBodyPlain().replaceAll(getSignaturePattern(), "");

			if (replyParams != null) {
				if (replyParams.getBody().equals(message)) {
					trackSmartReplySentFrom("MailView", smartReplyParams.hasStageSmartReply());
				} else {
					trackSmartReplySentWithEdit("MailView", smartReplyParams.hasStageSmartReply());
				}
			}
		}
	}

	@Analytics
	private void trackSentWithoutSmartReply(@Analytics.Param boolean beenViewedSmartReply, @Analytics.Param boolean stageSmartReply) {
		final Context context = getActivity();
		final Map<String, String> params = new LinkedHashMap<>();
		params.put("beenViewed", String.valueOf(beenViewedSmartReply));
		params.put("stage", String.valueOf(stageSmartReply));
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(context).logEvent("SentWithoutSmartReply_Action", params);
		}
	}

	@Analytics
	private void trackSmartReplySentFrom(@Analytics.Param String from, @Analytics.Param boolean stageSmartReply) {
		final Context context = getActivity();
		final Map<String, String> params = new LinkedHashMap<>();
		params.put("from", String.valueOf(from));
		params.put("stage", String.valueOf(stageSmartReply));
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(context).logEvent("SmartReplySent_Action", params);
		}
	}

	@Analytics
	private void trackSmartReplySentWithEdit(@Analytics.Param String from, @Analytics.Param boolean stageSmartReply) {
		final Context context = getActivity();
		final Map<String, String> params = new LinkedHashMap<>();
		params.put("from", String.valueOf(from));
		params.put("stage", String.valueOf(stageSmartReply));
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(context).logEvent("SmartReplySentWithEdit_Action", params);
		}
	}

	@NonNull
	@Override
	protected HtmlBodyFactory getExistingBodyFactory() {
		return HtmlBodyFactory.FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EXISTING_REPLY;
	}

	/**
	 * Layout: default body, three newlines, the reply header, two newlines, then the original
	 * plain body.
	 */
	public static String buildReplyBody(final Context context, MailMessageContent mailMessageContent, String body) {
		return NewMailFragment.buildDefaultBody(context, body)
				+ "\n\n\n"
				+ HeaderFactory.REPLY.createHeader(context, HeaderFormatter.EDIT_TEXT, mailMessageContent)
				+ "\n\n"
				+ mailMessageContent.getBodyPlain();
	}

	@Override
	protected String getToAddress() {
		boolean replyAll = isReplyAll();
		// Reply-all needs both the message to allow it and the intent to ask for it. Otherwise the
		// reply-to address is excluded from every excludable adapter.
		if (mailMessageContent.canReplyAll() && replyAll) {
			return mailMessageContent.getReplyAllTo();
		} else {
			for (ExcludableEmailAdapter adapter : getExcludableAdapters()) {
				adapter.excludeEmail(mailMessageContent.getReplyTo());
			}
			return mailMessageContent.getReplyTo();
		}
	}

	@Override
	protected String getCcAddress() {
		// Unlike getToAddress, this checks only the intent flag.
		if (isReplyAll()) {
			return mailMessageContent.getReplyAllCC();
		}
		return "";
	}

	private boolean isReplyAll() {
		// Reads the hosting activity's intent, defaulting to false.
		return getActivity().getIntent().getBooleanExtra("reply_all", false);
	}

	@Override
	protected boolean hasPredefinedContent() {
		return true;
	}

	@Override
	public SendMessageType getSendMessageType() {
		// Smart reply wins: for example, a staged smart reply gives STAGE_SMART_REPLY even when
		// reply_all is set.
		if (hasSmartReplyParams() || hasReplyInput()) {
			return isStageSmartReply() ? SendMessageType.STAGE_SMART_REPLY : SendMessageType.SMART_REPLY;
		}

		if (isReplyAll()) {
			return SendMessageType.REPLY_ALL;
		} else {
			return SendMessageType.REPLY;
		}
	}

	private boolean hasSmartReplyParams() {
		Bundle arguments = getArguments();
		if (arguments != null) {
			SmartReplyFragmentParams smartReplyParams = getSmartReplyParams(arguments);
			// False when there are no arguments, no params under the key, or params without a
			// smart reply.
			return smartReplyParams != null && smartReplyParams.hasSmartReply();
		}
		return false;
	}

	protected boolean hasReplyInput() {
		return replyInputFromIntent;
	}

	protected boolean isStageSmartReply() {
		return stageSmartReply;
	}

	/**
	 * The signature as a literal pattern, so its characters are not read as regex syntax.
	 */
	private String getSignaturePattern() {
		return Pattern.quote(getDefaultBody());
	}

	private SmartReplyFragmentParams getSmartReplyParams(Bundle arguments) {
		return (SmartReplyFragmentParams) arguments.getParcelable("extra_smart_reply_params");
	}

	@Override
	protected String getSendingModeMessageId() {
		// Uses the id of the message being replied to, taken from its header info.
		return getHeaderInfo().getMailMessageId();
	}
}
