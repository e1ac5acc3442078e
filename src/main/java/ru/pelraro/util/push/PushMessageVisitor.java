package ru.pelraro.util.push;

import androidx.annotation.NonNull;

import java.util.concurrent.Future;

/**
 * Handles each kind of push message; PushMessage.accept picks the method for the message's class.
 */
public interface PushMessageVisitor {

    Future<Void> visit(@NonNull NewMailPush push);

    Future<Void> visit(@NonNull MovePush push);

    Future<Void> visit(@NonNull RemoteCommandPush push);

    Future<Void> visit(@NonNull UpdatePaymentMetaPushMessage push);
}
