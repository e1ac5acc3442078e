/*
 * Produces, on the computation executor, the settings that turn pushes off for the token the push
 * transport reports as expired. The profiles, filter accessor, folder name and folder state come
 * unchanged from the subscribe params, so only the token sets this request apart from the
 * subscribe that follows it.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.pelraro.MailApplication;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.push.UnsubscribePushSettings;

/**
 * Builds the settings that switch pushes off on the expired push token for the profiles of the
 * params, so the server stops sending to it before the current token is subscribed. The params
 * are those of the following subscribe (CreateSubscribePushSettingsCmd); only the token differs.
 */
public class CreateUnsubscribePushSettingCmd extends Command<CreateSubscribePushSettingsCmd.Params, UnsubscribePushSettings> {

    /**
     * Used twice: to reach the application object and again as the context the settings are built
     * with.
     */
    private final Context context;

    public CreateUnsubscribePushSettingCmd(Context context, CreateSubscribePushSettingsCmd.Params params) {
        super(params);
        this.context = context;
    }

    @Override
    protected UnsubscribePushSettings onExecute(ExecutorSelector selector) {
        // The expired token is read when the command executes, not when it is built, so it
        // reflects the push transport's state at run time.
        String expiredToken = ((MailApplication) context.getApplicationContext()).getPushTransport().getExpiredToken();
        return new UnsubscribePushSettings(context, expiredToken, getParams().getProfiles(),
                getParams().getFilterAccessor(), getParams().getFolderName(), getParams().getFolderState());
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        // built on the computation executor, like the subscribe settings
        return executorSelector.getExecutor("COMPUTATION");
    }
}
