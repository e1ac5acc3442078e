/*
 * Opens an existing draft in the new-mail screen, reading its recipients, body and id from
 * mailMessageContent. newInstance marks the opening way as DRAFT. Until that content is present,
 * sending stays disabled. The draft also counts as empty while it is missing or while the network
 * is unavailable.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.text.SpannableStringBuilder;
import android.widget.TextView;

import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.NetworkUtils;
import ru.pelraro.utils.rfc822.Rfc822Token;
import ru.pelraro.utils.rfc822.Rfc822Tokenizer;

@LogConfig(logLevel = Level.D, logTag = "DraftMailFragment")
public class DraftMailFragment extends FilledMailFragment {

    /**
     * The arguments mark the draft way of opening and pass the HTML and plain-text content types
     * to the shared createArguments helper.
     */
    public static DraftMailFragment newInstance(NewMailParameters newMailParams) {
        DraftMailFragment newMailFragment = new DraftMailFragment();
        newMailFragment.setArguments(createArguments(newMailParams, WayToOpenNewEmail.DRAFT,
                SelectMailContent.ContentType.HTML, SelectMailContent.ContentType.PLAIN_TEXT));
        return newMailFragment;
    }

    @Override
    protected boolean isEmptyDraft() {
        // Counts as empty while the network is down or before mailMessageContent has loaded, and
        // otherwise defers to the superclass check.
        return !NetworkUtils.isNetworkAvailable(getActivity()) || mailMessageContent == null || super.isEmptyDraft();
    }

    @Override
    protected boolean isSendAllowed() {
        return mailMessageContent != null;
    }

    @Override
    protected void setBody(String body) {
        // A body that begins with the signature separator gets blank lines above it
        if (this.body != null && this.body.startsWith("--\n")) {
            this.body = "\n\n" + this.body;
        }
        bodyEdit.setText(new SpannableStringBuilder(this.body), TextView.BufferType.SPANNABLE);
    }

    @Override
    protected void loadMessageContent() {
        // The superclass step runs first; the BCC list is then parsed from mailMessageContent,
        // which must be non-null by this point.
        super.loadMessageContent();
        bccRecipients = getBccTokens();
        setupAttachments();
    }

    @Override
    protected boolean hasAttachments() {
        // Needs both the superclass check and at least one current entry in the attachments
        // editor.
        return super.hasAttachments() && getAttachmentsEditor().getCurrentEntries().size() != 0;
    }

    @Override
    public SendMessageType getSendMessageType() {
        return SendMessageType.DRAFT;
    }

    @Override
    protected String getSendingModeMessageId() {
        // Reads mailMessageContent without a null check; isSendAllowed stays false until it is
        // set.
        return mailMessageContent.getId();
    }

    @Override
    protected String formatBody(String body) {
        return body;
    }

    @Override
    protected void setupFields() {
        super.setupFields();
        prepareContent();
    }

    private Rfc822Token[] getBccTokens() {
        return Rfc822Tokenizer.parse(mailMessageContent.getBcc());
    }
}
