/*
 * Builds server commands that save one helper transaction or load all helpers of a mailbox
 * profile. Each inner command is wrapped in a SingleDependentStatusCmd built from the profile's
 * login and folder state, taken from the same MailboxContext.
 */
package ru.pelraro.logic.helpers;

import android.content.Context;

import ru.pelraro.data.cmd.server.LoadHelpersFromServerCommand;
import ru.pelraro.data.cmd.server.SaveHelperOnServerCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.serverapi.SingleDependentStatusCmd;

public class ServerHelpersStorage {

    private Context context;

    public ServerHelpersStorage(Context context) {
        this.context = context;
    }

    public Command<Void, Object> createSaveCommand(MailboxContext profile, HelperUpdateTransaction state) {
        // The server receives the transaction itself, meaning the requested state and increments,
        // not the locally merged Helper.
        SaveHelperOnServerCommand internal = new SaveHelperOnServerCommand(context, new SaveHelperOnServerCommand.Params(profile, state));
        return new SingleDependentStatusCmd(context, internal, MailboxContextUtil.getLogin(profile), MailboxContextUtil.asFolderState(profile));
    }

    public Command<Void, Object> createLoadCommand(MailboxContext profile) {
        // Loading needs only the login and folder state; there are no per-type parameters.
        LoadHelpersFromServerCommand internal = new LoadHelpersFromServerCommand(context, new ServerCommandEmailParams(MailboxContextUtil.getLogin(profile), MailboxContextUtil.asFolderState(profile)));
        return new SingleDependentStatusCmd(context, internal, MailboxContextUtil.getLogin(profile), MailboxContextUtil.asFolderState(profile));
    }

}
