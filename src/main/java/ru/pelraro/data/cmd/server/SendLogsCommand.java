/*
 * Reports an assertion message under a named category on the "COMPUTATION" executor. onExecute
 * calls runAssertions, which looks up the Assertions for the category given by the Params name,
 * reports the message with its description and returns OK. Params equality covers only the name
 * and the message, so two Params that differ only in their description count as equal.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.asserter.Asserter;
import ru.pelraro.util.asserter.Assertions;

public class SendLogsCommand extends Command {

    /**
     * Kept so runAssertions can pass it to Assertions.forCategory.
     */
    private Context context;

    public SendLogsCommand(Context context, Params params) {
        super(params);
        this.context = context;
    }

    @Nullable
    @Override
    protected Object onExecute(ExecutorSelector executor) {
        return runAssertions(executor);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executor) {
        // Runs the work on the executor registered under the "COMPUTATION" key.
        return executor.getExecutor("COMPUTATION");
    }

    @Nullable
    protected CommandStatus runAssertions(ExecutorSelector executor) {
        // Each getParams() call is cast to Params, so the command must be built with this class's
        // Params. The status is always OK; an unchecked exception thrown by report propagates
        // instead of becoming a failure status.
        Assertions.forCategory(context, ((Params) getParams()).getName())
                .report(((Params) getParams()).getMessage(), ((Params) getParams()).getDescription());
        return new CommandStatus.OK();
    }

    public static class Params {

        private String name;

        private String message;

        private Asserter.Description description;

        public Params(String name, String message, Asserter.Description description) {
            this.name = name;
            this.message = message;
            this.description = description;
        }

        public String getName() {
            return name;
        }

        public String getMessage() {
            return message;
        }

        public Asserter.Description getDescription() {
            return description;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Params params = (Params) o;

            if (name != null ? !name.equals(params.name) : params.name != null) return false;
            return message != null ? message.equals(params.message) : params.message == null;

        }

        @Override
        public int hashCode() {
            // Hashes name and message null-safely, which agrees with equals.
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + (message != null ? message.hashCode() : 0);
            return result;
        }
    }
}
