/*
 * Reopens a stored outgoing message for editing from its persisted send parameters. readArguments
 * posts a GetSendMailPersistParams event with the id from the arguments. On success,
 * onPersistParamsLoaded stores the parameters, builds the body factory and content entity, and
 * calls setupFields, which prepares the quoted web-view body and switches state to FILLED. On
 * failure, onDraftMissing leaves the screen. The FILLED/EMPTY state is saved with the instance,
 * enables sending, and stops loadMessageContent from copying stored fields over the user's edits;
 * sending goes back through the data manager under the same stored id.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.mail.R;

import java.util.Date;

import ru.pelraro.data.entities.AttachPersistInfo;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MessageContentEntityImpl;
import ru.pelraro.registration.validator.UserDataValidator;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.ui.fragments.mailbox.AttachmentsEditorInlineAttachProvider;
import ru.pelraro.ui.fragments.mailbox.MailWebViewClient;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.utils.rfc822.Rfc822Tokenizer;

@LogConfig(logLevel = Level.D, logTag = "EditNewMailFragment")
public class EditNewMailFragment extends FilledWithWebViewMailFragment {
    /**
     * Null until the asynchronous load succeeds, and set back to null by onDraftMissing; only
     * state, not this field, is written to the saved instance bundle.
     */
    private SendMessagePersistParamsImpl persistParams;
    private MessageContentEntity messageContent;

    /**
     * Looked up from the stored factory name in initHtmlBodyFactory; setupQuotedBody compares it
     * with the existing-forward and existing-reply factories.
     */
    private HtmlBodyFactory htmlBodyFactory;

    private enum State {FILLED, EMPTY}

    /**
     * Stays EMPTY until setupFields completes once, and is restored in onCreate from the saved
     * bundle under the current_state key.
     */
    private State state = State.EMPTY;

    public static EditNewMailFragment newInstance(Bundle args) {
        EditNewMailFragment newMailFragment = new EditNewMailFragment();
        newMailFragment.setArguments(args);
        return newMailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            state = (State) savedInstanceState.getSerializable("current_state");
        }
    }

    @Nullable
    @Override
    protected String getAccountName() {
        return getArguments().getString("account");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("current_state", state);
    }

    @Override
    protected void readArguments(Bundle args) {
        // The persistParams check stops a second request once the parameters are already held.
        if (getArguments().containsKey("send_mail_persist_params_id") && persistParams == null) {
            long mPersistParamsId = getPersistParamsId();
            getAccessorComponent().postEvent(new GetSendMailPersistParams(this, mPersistParamsId));
        }
    }

    private long getPersistParamsId() {
        return getArguments().getLong("send_mail_persist_params_id");
    }

    @Override
    protected boolean isSendAllowed() {
        return state == State.FILLED;
    }

    @Override
    protected WebViewState getDefaultWebViewState() {
        return WebViewState.EMPTY_CONTENT;
    }

    @Override
    protected void updateEditableBody() {
        // Fails fast when no linked attach metadata was stored, and turns its <br> tags into
        // newlines so the metadata fits the plain editable text.
        if (persistParams.getLinkedAttachMetadata() == null) {
            throw new IllegalStateException("Attempt to edit mail with null attach data");
        }
        String linkedAttachMetadata = persistParams.getLinkedAttachMetadata().replace("<br>", "\n");
        bodyEdit.setText(
                htmlBodyFactory.toEditableBody(getContext(), getMessageContentEntity(), getBodyText(),
                        HtmlBodyFactory.AttachMetadata.of(linkedAttachMetadata)));
    }

    @Override
    protected void loadMessageContent() {
        // Copies the stored fields only on the first fill; once state is FILLED, including after
        // it is restored from a saved bundle, the current field contents are left alone.
        if (state == State.EMPTY && persistParams != null) {
            toRecipients = Rfc822Tokenizer.parse(persistParams.getTo());
            ccRecipients = Rfc822Tokenizer.parse(persistParams.getCc());
            bccRecipients = Rfc822Tokenizer.parse(persistParams.getBcc());
            body = persistParams.getMessageBodyPlain();
            subject = persistParams.getSubject();
            setScheduledDate(getPersistedSendDate());
            restoreAttachmentsEditor(persistParams.createAttachmentsEditor().saveState());
        }
    }

    @Nullable
    private Date getPersistedSendDate() {
        // The stored send date is in seconds
        long sendDate = persistParams.getSendDate();
        // Zero or a negative value means no scheduled date; otherwise seconds become milliseconds,
        // so 90 becomes new Date(90000).
        return sendDate > 0 ? new Date(sendDate * 1000) : null;
    }

    @Override
    protected boolean isEmptyDraft() {
        // Empty only when nothing differs from the loaded message: no attachment changes, all
        // three address fields blank, body text still equal to the loaded body, and the subject
        // blank. A null body never matches the text, so the draft then never counts as empty.
        return !getAttachmentsEditor().hasChanges()
                && TextUtils.isEmpty(toView.getAddressesText())
                && TextUtils.isEmpty(copyView.getAddressesText())
                && TextUtils.isEmpty(blindCopyView.getAddressesText())
                && bodyEdit.getText().toString().equals(body)
                && subjectEdit.getText().length() == 0;
    }

    @Override
    protected void setupFields() {
        super.setupFields();
        // A stored INVALID_SEND_DATE error is shown again as a validation message each time the
        // fields are set up.
        if (persistParams.getErrorStatusId() != null
                && getErrorStatus() == MailCommandStatus.SimpleErrorStatusFactory.INVALID_SEND_DATE) {
            onInvalidSendDate();
        }
        setupQuotedBody();
        // Marking FILLED makes isSendAllowed true, so the options menu is rebuilt to reflect it.
        state = State.FILLED;
        getActivity().invalidateOptionsMenu();
    }

    private void setupQuotedBody() {
        if (htmlBodyFactory == HtmlBodyFactory.FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EXISTING_FORWARD
                || htmlBodyFactory == HtmlBodyFactory.FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EXISTING_REPLY) {
            // Only forward and reply bodies keep the web view. An EMPTY_CONTENT view, the default
            // here, is switched to CLOSED before the quoted HTML loads with an empty plain part;
            // any other factory deletes the view.
            if (getWebViewState() == WebViewState.EMPTY_CONTENT) {
                setWebViewState(WebViewState.CLOSED);
            }
            HtmlBodyFactory.AttachMetadata attachMetadata = HtmlBodyFactory.AttachMetadata.of(persistParams.getLinkedAttachMetadata());
            loadHtmlBody(htmlBodyFactory, HtmlBodyFactory.BodyPlain.empty(), attachMetadata, getMessageContentEntity());
        } else {
            setWebViewState(WebViewState.DELETED);
        }
    }

    @Override
    protected String getAttachMetadataHtml() {
        return persistParams.getLinkedAttachMetadata();
    }

    @Override
    protected boolean hasInlineAttaches() {
        return persistParams.isHasInlineAttaches();
    }

    @Override
    protected MessageContentEntity getMessageContentEntity() {
        return messageContent;
    }

    private void initHtmlBodyFactory() {
        htmlBodyFactory = HtmlBodyFactory.get(persistParams.getHtmlBodyFactory());
    }

    private void initMessageContent() {
        messageContent = MessageContentEntityImpl.fromSendParams(persistParams);
    }

    @NonNull
    @Override
    protected HtmlBodyFactory getExistingBodyFactory() {
        // Repeats the lookup done in initHtmlBodyFactory, so it also needs persistParams to be
        // loaded.
        return HtmlBodyFactory.get(persistParams.getHtmlBodyFactory());
    }

    @Override
    protected MailWebViewClient.InlineAttachProvider getInlineAttachProvider() {
        return new AttachmentsEditorInlineAttachProvider(getAttachmentsEditor());
    }

    private MailCommandStatus.SimpleErrorStatusFactory getErrorStatus() {
        return MailCommandStatus.SimpleErrorStatusFactory.get(persistParams.getErrorStatusId());
    }

    /**
     * Shows the send-date error the server gave; the stored date stays for the user to change.
     */
    private void onInvalidSendDate() {
        showValidationError(new UserDataValidator.ResStrResult(R.string.send_date_error));
    }

    @Override
    public String buildBodyHtml(HtmlBodyFactory.BodyPlain textBody) {
        // Renders with the application context and the stored linked attach metadata HTML.
        Context context = getContext().getApplicationContext();
        return getHtmlBodyFactory().getBodyHtml(context, textBody, getSenderLogin(), getLocale(), getMessageContentEntity(),
                HtmlBodyFactory.AttachMetadata.of(getAttachMetadataHtml()), true);
    }

    @Override
    protected void setBody(String body) {
        bodyEdit.setText((body));
    }

    @Override
    protected void sendPersisted(SendMessagePersistParamsImpl newPersistParams, DataManager.Callback<DataManager.SendMessageListener> callback) {
        // The id from the arguments is sent along with the new parameters, so the data manager
        // acts on the stored record this screen was opened from.
        dataManager.sendMessage(getPersistParamsId(), newPersistParams, callback);
    }

    private void onDraftMissing() {
        // The parameters are dropped. With an account name, the user sees the message-sent notice
        // and is taken to that account's folder with a new, cleared task stack, and this activity
        // finishes; without one, nothing else happens.
        persistParams = null;
        String accountName = getArguments().getString("account");

        if (!TextUtils.isEmpty(accountName)) {
            showInfo(R.string.message_sent);
            Intent intent = new Intent();
            intent.setAction(getString(R.string.action_open_messages_folder));
            intent.putExtra("account", accountName);
            intent.putExtra("folder_id", 500000L);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        }
    }

    private void onPersistParamsLoaded(SendMessagePersistParamsImpl persistParams) {
        this.persistParams = persistParams;
        // Order matters: attachment sizes are reset and the factory and content entity are built
        // before setupFields reads them. The cancelled notice appears only while state is still
        // EMPTY, not after a restored FILLED state.
        resetAttachScale();
        initHtmlBodyFactory();
        initMessageContent();
        if (state == State.EMPTY) {
            showInfo(R.string.send_message_was_cancelled);
        }
        setupFields();
    }

    private void showInfo(int textRes) {
        AppReporter.from(getContext()).getInfoReporter().withText(textRes).withOwner(this).show();
    }

    private void resetAttachScale() {
        // Each attachment goes back to unscaled, with scale factor 1 and scaled size 0.
        for (AttachPersistInfo info : persistParams.getAttachInfos()) {
            info.setScaleFactor(1);
            info.setScaledSize(0);
        }
    }

    @Override
    public SendMessageType getSendMessageType() {
        // Before the parameters load, this method and getSendingModeMessageId fall back to the
        // superclass values.
        if (persistParams != null) {
            return persistParams.getSendMessageType();
        }
        return super.getSendMessageType();
    }

    @Override
    protected String getSendingModeMessageId() {
        if (persistParams != null) {
            return persistParams.getSendingModeMessageId();
        }
        return super.getSendingModeMessageId();
    }

    /**
     * Carries the stored id to the data manager; getCallHandler routes a successful load to
     * onPersistParamsLoaded and a failure to onDraftMissing on the owning fragment.
     */
    private static class GetSendMailPersistParams extends FragmentAccessEvent<EditNewMailFragment, DataManager.GetSendMessagePersistParamListener> {
        private long mPersistParamsId;

        GetSendMailPersistParams(EditNewMailFragment fragment, long persistParamsId) {
            super(fragment);
            mPersistParamsId = persistParamsId;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            // The event itself is passed as the listener for the result.
            getDataManagerOrThrow().getSendMessageParams(mPersistParamsId,
                    this);
        }

        @NonNull
        @Override
        protected DataManager.GetSendMessagePersistParamListener getCallHandler(@NonNull final EditNewMailFragment fragment) {
            return new DataManager.GetSendMessagePersistParamListener() {
                @Override
                public void onPersistParamsLoaded(SendMessagePersistParamsImpl params) {
                    fragment.onPersistParamsLoaded(params);
                }

                @Override
                public void onPersistParamsFailed() {
                    fragment.onDraftMissing();
                }
            };
        }
    }
}
