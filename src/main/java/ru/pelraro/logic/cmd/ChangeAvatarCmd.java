/*
 * Uploads a new avatar through a ChangeAvatarCommand and reports progress to the given listener.
 * On an OK status it queues a refresh of the cached avatar for the login and removal of the
 * uploaded temporary file. On an ERROR status whose data is a ChangeAvatarError, it keeps that
 * error for getError. In every other case the error stays null.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.server.ChangeAvatarCommand;
import ru.pelraro.data.cmd.server.RemoveTempFile;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.content.ChangeAvatarError;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.utils.Locator;

public class ChangeAvatarCmd extends AuthorizedCommandImpl {

    private ChangeAvatarError error;

    public ChangeAvatarCmd(Context context, MailboxContext mailboxContext, String path, ProgressListener<ChangeAvatarCommand.ProgressData> progressListener) {
        super(context, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        ChangeAvatarCommand changeAvatarCommand = new ChangeAvatarCommand(context, new ChangeAvatarCommand.Params(mailboxContext, path), progressListener);
        addCommand(changeAvatarCommand);
    }

    public ChangeAvatarError getError() {
        return error;
    }

    private void setError(ChangeAvatarError error) {
        this.error = error;
    }

    @Nullable
    @CheckForNull
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, ExecutorSelector executorSelector) throws JSONException {
        T result = super.onExecuteCommand(cmd, executorSelector);
        // A null result is ignored, so neither the follow-up commands nor an error are recorded.
        if (cmd instanceof ChangeAvatarCommand && result != null) {
            if (ServerCommandBase.statusOK(result)) {
                String login = getLogin();
                ImageLoaderRepository imageLoaderRepository = Locator.from(getContext()).locate(ImageLoaderRepository.class);

                // The refresh and the temporary-file removal are queued only on success, so after
                // a failure the file named in the params is not removed here.
                addCommand(imageLoaderRepository.getSafeAvatarLoader(login).createRefreshCommand(getContext()));
                addCommand(new RemoveTempFile(((ChangeAvatarCommand) cmd).getParams().getFilePath()));
            } else if (result instanceof CommandStatus.ERROR) {
                Object error = ((CommandStatus.ERROR) result).getData();
                // ERROR data of any other type is dropped, and getError keeps returning null.
                if (error instanceof ChangeAvatarError) {
                    setError(((ChangeAvatarError) error));
                }
            }
        }
        return result;
    }
}
