/*
 * Wraps one login command in ProgressLoginCmd and rewrites that command's status into the group's
 * result. A TsaCookieResult is unwrapped into SECOND_STEP_REQUIRED with the second-step address,
 * or into OK with the inner AuthorizeResult. Other OK data passes through unchanged, and a null
 * status becomes a plain ERROR.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import org.json.JSONException;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

/**
 * Runs one login command with the escalating progress messages of ProgressLoginCmd. The group's
 * result is OK with the AuthorizeResult of the login, SECOND_STEP_REQUIRED when the server wants
 * the second factor first, or the login command's own failure.
 */
public class AuthorizeRequest<C extends Command<?, ?>> extends ProgressLoginCmd {

    private final Context context;
    private final C command;

    public AuthorizeRequest(Context context, C command) {
        super(command);
        this.context = context;
        this.command = command;
    }

    public Context getContext() {
        return context;
    }

    @Override
    protected <T> T onExecuteCommand(Command<?, T> executed, ExecutorSelector executorSelector) throws JSONException {
        T status = super.onExecuteCommand(executed, executorSelector);
        // An identity check, so only the wrapped login command sets the result, while any other
        // command the group runs passes through untouched.
        if (executed == command) {
            setResult(toAuthorizeStatus(status));
        }
        return status;
    }

    private static Object toAuthorizeStatus(Object status) {
        if (!(status instanceof CommandStatus.OK)) {
            // A failure status is kept as it is, so callers see the login command's own error
            // type.
            return status == null ? new CommandStatus.ERROR<>() : status;
        }
        Object data = ((CommandStatus.OK<?>) status).getData();
        if (data instanceof HttpsAuthorizeLoginCommand.TsaCookieResult) {
            HttpsAuthorizeLoginCommand.TsaCookieResult tsaResult = (HttpsAuthorizeLoginCommand.TsaCookieResult) data;
            if (tsaResult.isSecondStepRequired()) {
                // When the second step is needed, the inner result is not passed on.
                return new SECOND_STEP_REQUIRED<>(tsaResult.getSecondStepUrl());
            }
            data = tsaResult.getAuthorizeResult();
        }
        // A fresh OK is built, so the group's result carries the unwrapped data rather than the
        // command's own status object.
        return new CommandStatus.OK<>(data);
    }

    /**
     * The password was right, but the account has the second factor on; the data is the address
     * of the second step page.
     */
    public static class SECOND_STEP_REQUIRED<T> extends CommandStatus<T> {

        public SECOND_STEP_REQUIRED(T data) {
            super(data);
        }
    }
}
