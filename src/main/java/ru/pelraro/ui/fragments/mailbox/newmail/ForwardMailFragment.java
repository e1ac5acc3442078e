/*
 * Forward variant of the WebView quote screen: its arguments carry WayToOpenNewEmail.FORWARD and
 * the HTML and PLAIN_TEXT content types. Each subject gets a forward prefix, To and Cc start
 * empty, input focus goes to the recipient field, and both body-factory hooks return the
 * existing-forward constant. Sending uses SendMessageType.FORWARD with the header's message id.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.my.mail.R;

import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.util.SubjectBuilder;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "ForwardMailFragment", logLevel = Level.D)
public class ForwardMailFragment extends FilledWithWebViewMailFragment {

    public static ForwardMailFragment newInstance(NewMailParameters params) {
        ForwardMailFragment fragment = new ForwardMailFragment();
        fragment.setArguments(createArguments(params, WayToOpenNewEmail.FORWARD, SelectMailContent.ContentType.HTML, SelectMailContent.ContentType.PLAIN_TEXT));
        return fragment;
    }

    @Override
    public View createContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.createContent(inflater, container, savedInstanceState);
    }

    @Override
    protected void setSubject(String subject) {
        // For example, an empty subject is first replaced by the empty-subject resource string,
        // and then the forward prefix is added.
        super.setSubject(transformSubject(subject));
    }

    @Override
    protected void focusInput() {
        toView.requestFocus();
    }

    @Override
    protected String transformSubject(String subject) {
        return new SubjectBuilder(subject).withEmptySubject(getString(R.string.mailbox_mailmessage_empty_subject)).addForwardPrefix().build();
    }

    @Override
    protected void setBody(String body) {
        // The passed body is ignored; the editor always starts from getDefaultBody.
        bodyEdit.setText(getDefaultBody(), TextView.BufferType.SPANNABLE);
    }

    @Override
    public HtmlBodyFactory getCurrentBodyFactory() {
        return HtmlBodyFactory.FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EXISTING_FORWARD;
    }

    @Override
    protected void updateEditableBody() {
        // Runs after edit is confirmed. Link and cloud attachments go into the metadata, so they
        // are described in the text that replaces the quote in the editor.
        FullAttachInfo attachInfo = FullAttachInfo.builder(getActivity(), mailMessageContent).appendLinkAttachments().appendCloudAttachments().build();

        bodyEdit.setText(
                getCurrentBodyFactory().toEditableBody(getContext(), mailMessageContent
                        , getBodyText()
                        , HtmlBodyFactory.AttachMetadata.fromAttachInfo(attachInfo)));

    }

    @Override
    protected String getDefaultBody() {
        return buildDefaultBody(getContext(), getSenderLogin());
    }

    @NonNull
    @Override
    protected HtmlBodyFactory getExistingBodyFactory() {
        return HtmlBodyFactory.FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EXISTING_FORWARD;
    }

    @Override
    protected String getToAddress() {
        return "";
    }

    @Override
    protected String getCcAddress() {
        return "";
    }

    @Override
    protected void loadMessageContent() {
        super.loadMessageContent();
        // Attachment setup runs after the base load has started formatting and set the inline
        // entries.
        setupAttachments();
    }

    protected boolean isQuoteEnabled() {
        return true;
    }

    @Override
    public SendMessageType getSendMessageType() {
        return SendMessageType.FORWARD;
    }

    @Override
    protected String getSendingModeMessageId() {
        // Dereferences the header info, so it must be loaded before the sending mode is resolved.
        return getHeaderInfo().getMailMessageId();
    }
}
