/*
 * Fills a new-mail compose screen from a NewMailParameters object stored in the fragment arguments
 * by newInstance. loadMessageContent reads that object into recipient tokens, body, subject and
 * the attachment list. setupFields then hands those attachments to the attachments editor. Sending
 * is always permitted, and readArguments sends at once when there is no arguments bundle but
 * content is predefined.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.rfc822.Rfc822Token;
import ru.pelraro.utils.rfc822.Rfc822Tokenizer;

@LogConfig(logTag = "SharingMailFragment", logLevel = Level.D)
public class SharingMailFragment extends FilledMailFragment {

    private ArrayList<MailAttacheEntry> mAttachments;

    public static SharingMailFragment newInstance(NewMailParameters params, @NonNull WayToOpenNewEmail way) {
        SharingMailFragment result = new SharingMailFragment();
        result.setArguments(createArguments(params, way, SelectMailContent.ContentType.HTML, SelectMailContent.ContentType.PLAIN_TEXT));
        return result;
    }

    @Override
    protected void readArguments(Bundle arguments) {
        setupFields();
        // A null bundle with predefined content triggers sending straight away, without waiting
        // for the user.
        if (arguments == null && hasPredefinedContent()) {
            onSendClicked();
        }
    }

    /**
     * Joins every address with a trailing comma, e.g. {"a@x", "b@y"} becomes "a@x,b@y,", and
     * parses that into tokens. A null or empty array gives null, which the getters and focusInput
     * treat as no recipients.
     */
    public static Rfc822Token[] toRecipientTokens(String[] recipients) {
        if (recipients != null && recipients.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (String rec : recipients) {
                sb.append(rec);
                sb.append(",");
            }
            return Rfc822Tokenizer.parse(sb);
        }
        return null;
    }

    @Override
    protected void loadMessageContent() {
        final Serializable params = getArguments().getSerializable("extra_new_mail_params");
        // The cast assumes the arguments hold a NewMailParameters under this key; any other value
        // throws ClassCastException here.
        final NewMailParameters send =  (NewMailParameters)params;

        toRecipients  = toRecipientTokens(send.getTo());
        ccRecipients  = toRecipientTokens(send.getCc());
        bccRecipients = toRecipientTokens(send.getBcc());

        // mAttachments is assigned only here, so addSharedAttachments passes whatever this left,
        // or null if it has not run yet.
        mAttachments = send.getAttachments();
        body = (String) send.getBody();
        subject = send.getSubject();
    }

    @Override
    protected void setupFields() {
        super.setupFields();
        addSharedAttachments();
    }

    protected void addSharedAttachments() {
        getAttachmentsEditor().addAttachments(mAttachments);
    }

    // True when nothing was attached or typed beyond the defaults.
    @Override
    protected boolean isEmptyDraft() {
        return !getAttachmentsEditor().hasAnyAttachments()
                && TextUtils.isEmpty(toView.getAddressesText()) && TextUtils.isEmpty(copyView.getAddressesText()) && TextUtils.isEmpty(blindCopyView.getAddressesText())
                && bodyEdit.getText().toString().equals(getDefaultBody())
                && subjectEdit.getText().length() == 0;
    }

    @Override
    protected void focusInput() {
        // When shared parameters already supplied To recipients, focus skips ahead to the subject.
        if (toRecipients != null && toRecipients.length > 0) {
            subjectEdit.requestFocus();
        } else {
            toView.requestFocus();
        }
    }

    @Override
    protected String getToAddress() {
        // Gives the tokens in Arrays.toString form, bracketed and comma-separated, or an empty
        // string when there are no tokens.
        return toRecipients == null ? "" : Arrays.toString(toRecipients);
    }

    @Override
    protected String getCcAddress() {
        return ccRecipients == null ? "" : Arrays.toString(ccRecipients);
    }


    @Override
    protected boolean isSendAllowed() {
        return true;
    }

}
