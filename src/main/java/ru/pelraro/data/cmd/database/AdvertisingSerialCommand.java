/*
 * Wraps an inner command in a SerialCommand that runs on the "ADVERTISING_SYNC" executor. Code
 * running inside it gets a selector that refuses that same executor name with
 * IllegalStateException, because waiting on it from within would deadlock. Any other name is
 * passed on to the default selector.
 */
package ru.pelraro.data.cmd.database;

import androidx.annotation.NonNull;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.mailbox.cmd.ExecutorSelectors;

public class AdvertisingSerialCommand<R> extends SerialCommand<R> {

    AdvertisingSerialCommand(Command<?, R> innerCommand) {
        super(innerCommand);
    }

    /**
     * The factory accepts only commands whose params type is Void, which is narrower than the
     * package-private constructor.
     */
    public static <R> AdvertisingSerialCommand<R> create(Command<Void, R> command) {
        return new AdvertisingSerialCommand<>(command);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("ADVERTISING_SYNC");
    }

    @NonNull
    @Override
    protected ExecutorSelector createSelector() {
        return new AdvertisingRestrictedSelector();
    }

    static class AdvertisingRestrictedSelector extends RestrictedSelector {
        @Override
        public CommandExecutor getExecutor(String name) {
            if ("ADVERTISING_SYNC".equals(name)) {
                throw new IllegalStateException("Don't use Pools.ADVERTISING_SYNC inside of this command because of deadlock");
            } else {
                // Every name other than the guarded one resolves exactly as it would through the
                // default selector.
                return ExecutorSelectors.defaultSelector().getExecutor(name);
            }
        }
    }
}
