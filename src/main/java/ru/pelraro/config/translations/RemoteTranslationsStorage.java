/*
 * Loads translations from the server by wrapping a server request command in a Command whose
 * result is the Translations it returns. Saving is not supported and throws IllegalStateException.
 */
package ru.pelraro.config.translations;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ExecutionException;

import ru.pelraro.data.cmd.server.RBTranslationsCommand;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.ServerCommandBase;

public class RemoteTranslationsStorage implements TranslationsStorage {

    private Context context;

    public RemoteTranslationsStorage(Context context) {
        this.context = context;
    }

    @Override
    public Command<?, Translations> readTranslations() {
        return new TranslationsCommand(context);
    }

    @Override
    public Command<?, Boolean> saveTranslations(Translations translations) {
        throw new IllegalStateException("not implemented");
    }

    /**
     * Runs on the executor the selector supplies and blocks there until the inner server command
     * completes.
     */
    private static class TranslationsCommand extends Command<ExecutorSelector, Translations> {

        private Context context;

        public TranslationsCommand(Context context) {
            // Passes null parameters; the context alone configures the request.
            super(null);
            this.context = context;
        }

        @NonNull
        @Override
        protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
            return selector.getCommandExecutor();
        }

        @Nullable
        @Override
        protected Translations onExecute(ExecutorSelector selector) {
            return executeRequest(selector);
        }

        @Nullable
        protected Translations executeRequest(ExecutorSelector selector) {
            try {
                // get() waits for the server command; only an OK status returns its data, cast to
                // Translations.
                CommandStatus status = (CommandStatus) new RBTranslationsCommand(context).execute(selector).get();
                if (ServerCommandBase.statusOK(status)) {
                    return (Translations) status.getData();
                }
            } catch (InterruptedException | ExecutionException ignored) {

            }
            // Reached on a non-OK status, interruption or execution failure, so callers see null
            // for every kind of failure.
            return null;
        }
    }
}
