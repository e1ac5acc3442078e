/*
 * Sends a prepared MimeMessage over SMTP on the "IMAP" executor. The message is wrapped in a
 * throttling send observer. Every observer method delegates to that wrapper, so progress listeners
 * attach to the object that is actually written out. During a send a cancellation observer is
 * registered. A MessagingException or a CancelledCommandException turns into an ERROR status;
 * success gives OK with an EmptyResult.
 */
package ru.pelraro.data.cmd.imap;

import androidx.annotation.NonNull;

import java.util.List;

import javax.mail.MessagingException;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

import ru.pelraro.logic.cmd.attachments.ProgressData;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.mailbox.cmd.ProgressObservable;

class SmtpSendMessageCommand extends Command<MimeMessage, CommandStatus<EmptyResult>> implements ProgressObservable<ProgressData> {
    private final ImapCredentials credentials;
    private final MimeMessageSendObserver sendObserver;
    /**
     * Built around this command; its CancelledCommandException is what sendMessage catches to end
     * a cancelled send.
     */
    private final ProgressListener<ProgressData> cancelObserver = new CancelledCommandObserver<>(this);

    public SmtpSendMessageCommand(MimeMessage message, ImapCredentials credentials, long delayMillis) {
        super(message);
        this.credentials = credentials;
        sendObserver = new SlowdownMimeMessageSendObserver(message, delayMillis);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("IMAP");
    }

    @Override
    protected Object onExecute(ExecutorSelector selector) {
        return sendMessage(selector);
    }

    protected CommandStatus<EmptyResult> sendMessage(ExecutorSelector selector) {
        try {
            addObserver(cancelObserver);
            // The wrapper, not the raw message, is sent, so its throttled writeTo and progress
            // dispatch apply; login and password are passed with this call.
            Transport.send(sendObserver, credentials.getLogin(), credentials.getPassword());
            return new CommandStatus.OK<>(new EmptyResult());
        } catch (MessagingException | CancelledCommandObserver.CancelledCommandException e) {
            return new CommandStatus.ERROR<>();
        } finally {
            // Removing the observer in finally keeps it from piling up on the wrapper across
            // repeated sends or failed ones.
            removeObserver(cancelObserver);
        }
    }

    @Override
    public void addObserver(ProgressListener observer) {
        sendObserver.addObserver(observer);
    }

    @Override
    public void removeObserver(ProgressListener observer) {
        sendObserver.removeObserver(observer);
    }

    @Override
    public List<ProgressListener<ProgressData>> getObservers() {
        return sendObserver.getObservers();
    }

    @Override
    public void notifyObservers(ProgressData data) {
        // Progress reported through the observable interface goes through publishProgress to the
        // wrapper's listeners.
        publishProgress(data);
    }

    public void publishProgress(ProgressData data) {
        sendObserver.dispatchProgress(data);
    }
}
