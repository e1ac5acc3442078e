/*
 * A command group whose result follows the latest non-null child result, and which records the
 * class of the most recently executed child for getLastCommandClass.
 */
package ru.pelraro.logic.cmd;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class WrapperCommandGroup extends CommandGroup {

    private Class<?> lastCommandClass;

    @Override
    protected synchronized void setResult(Object result) {
        // Null results are dropped, so a later child returning null does not erase an earlier
        // child's result.
        if (result != null) {
            super.setResult(result);
        }
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, ExecutorSelector executorSelector) throws JSONException {
        T result = super.onExecuteCommand(cmd, executorSelector);
        setResult(result);
        // Set only after a child finishes, so it is null before the first child has run.
        lastCommandClass = cmd.getClass();
        return result;
    }

    public Class<?> getLastCommandClass() {
        return lastCommandClass;
    }
}
