/*
 * Registry that maps a pair of message send type and send reason to the factory that builds that
 * send's command group. Callers register factories first and then look one up by the same pair.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.logic.cmd.attachments.ProgressData;
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.SendMessageParams;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.ProgressListener;

public class SendCommandFactoryBuilder {

    /**
     * Keys rely on androidx Pair equality, which compares both elements, so a freshly built pair
     * finds an entry registered with equal values.
     */
    private final Map<Pair<SendMessageType, SendMessageReason>, SendCommandFactory> factories;

    public interface SendCommandFactory {
        CommandGroup createCommandGroup(
                @NonNull final Context context,
                @NonNull final MailboxContext mailboxContext,
                @NonNull final SendMessageParams sendMessageParams,
                @Nullable final ProgressListener<ProgressData> progressListener);
    }

    public SendCommandFactoryBuilder() {
        this.factories = new HashMap<>();
    }

    public void register(final SendMessageType sendMessageType,
                         final SendMessageReason sendMessageReason,
                         final SendCommandFactory sendCommandFactory) {
        final Pair<SendMessageType, SendMessageReason> key = new Pair<>(sendMessageType, sendMessageReason);
        // Registering the same type and reason again replaces the earlier factory.
        factories.put(key, sendCommandFactory);
    }

    public SendCommandFactory getFactory(final SendMessageType sendMessageType,
                                         final SendMessageReason sendMessageReason) {
        final Pair<SendMessageType, SendMessageReason> key = new Pair<>(sendMessageType, sendMessageReason);
        final SendCommandFactory sendCommandFactory = factories.get(key);
        // An unregistered pair raises UnsupportedOperationException, so this method never returns
        // null.
        if (sendCommandFactory == null) {
            throw new UnsupportedOperationException("Operation is not supported");
        }
        return sendCommandFactory;
    }
}
