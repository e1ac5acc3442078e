/*
 * Builds a MimeMessage from the send parameters and the account credentials, running on the
 * executor registered as "COMPUTATION". On success it returns the message wrapped in
 * MimeMessageKnownSize inside CommandStatus.OK. If building throws a MessagingException or
 * IOException, it returns a bare CommandStatus.ERROR.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Calendar;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

class FormMimeMessageCommand extends Command<ImapSendParams, CommandStatus<? extends MimeMessage>> {

    private final Context context;
    private final ImapCredentials credentials;

    public FormMimeMessageCommand(ImapCredentials credentials, ImapSendParams params, Context context) {
        super(params);
        this.credentials = credentials;
        this.context = context;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getCommandExecutor("COMPUTATION");
    }

    @Override
    protected CommandStatus<? extends MimeMessage> onExecute(ExecutorSelector executorSelector) {
        try {
            // The sent date is taken at build time. When the params carry no From address, the
            // credentials' login is used as the sender.
            MimeMessageBuilder messageBuilder = new MimeMessageBuilder()
                    .setSubject(getParams().getSubject())
                    .setSentDate(Calendar.getInstance().getTime())
                    .setFrom(getParams().getFrom() != null ? getParams().getFrom() : credentials.getLogin())
                    .addRecipient(MimeMessageBuilder.RecipientType.TO, getParams().getTo())
                    .addRecipient(MimeMessageBuilder.RecipientType.CC, getParams().getCc())
                    .addRecipient(MimeMessageBuilder.RecipientType.BCC, getParams().getBcc())
                    .addAttachments(getParams().getAttachmentsEditor().getCurrentEntries());

            // Only when both bodies are null or empty is an explicit empty plain body set.
            // Otherwise both bodies are passed as given, even if one of them is empty.
            if (TextUtils.isEmpty(getParams().getBodyHtml()) && TextUtils.isEmpty(getParams().getBodyPlain())) {
                messageBuilder.setEmptyPlainBody();
            } else {
                messageBuilder.setHtmlBody(getParams().getBodyHtml()).setPlainBody(getParams().getBodyPlain());
            }
            // The builder receives an SMTP session created from the same credentials.
            MimeMessage mimeMessage = messageBuilder.build(SessionFactory.SMTP.create(credentials), context);
            return new CommandStatus.OK<>(new MimeMessageKnownSize(mimeMessage));
        } catch (MessagingException | IOException e) {
            // The exception is only printed, so the caller gets an ERROR status that carries no
            // cause.
            e.printStackTrace();
        }
        return new CommandStatus.ERROR<>();
    }
}
