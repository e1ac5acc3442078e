/*
 * Contract for queuing a push-triggered message sync into a command group and reporting its status
 * through a callback.
 */
package ru.pelraro.logic.sync;

import ru.pelraro.logic.cmd.CallbackCommandGroup;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.CommandStatus;

public interface PushSyncExecutor {

    void syncPushes(LoadMailsParams<Long> params, CallbackCommandGroup callbackCommandGroup, Callback callback);


    interface Callback {

        void onResult(CommandStatus<?> result);

    }
}
