/*
 * Follows an advertising link through tracked redirects until it reaches an app-store link, then
 * returns that link as an OK result. followLink finishes at once for a store link; otherwise it
 * puts a TrackAdvertisingUrlCommand at the front of the queue. onExecuteCommand follows each
 * redirect status, and any response that is not a redirect, or too many hops, ends in an ERROR
 * result.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.server.TrackAdvertisingUrlCommand;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "OpenAdsLinkCmd")
public class OpenAdsLinkCmd extends CommandGroup {

    private static final Log log = Log.getLog(OpenAdsLinkCmd.class);
    /**
     * Counts followLink calls, including the one for the initial link. Redirects are handled while
     * the count is at most 5; once the sixth tracked request has been made (count 6), even a
     * redirect to a store link ends in ERROR.
     */
    private int redirectCount;
    private final Context context;

    public OpenAdsLinkCmd(Context context, String link) {
        this.context = context;
        followLink(link);
    }

    private void followLink(String link) {
        redirectCount++;
        if (isStoreLink(link)) {
            setResult(new CommandStatus.OK<>(link));
        } else {
            addCommandAtFront(new TrackAdvertisingUrlCommand<>(context, new TrackAdvertisingUrlCommand.Params(link)));
        }
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, ExecutorSelector executor) throws JSONException {
        T response = super.onExecuteCommand(cmd, executor);
        CommandStatus commandStatus = (CommandStatus) response;
        // A redirect to a store link finishes with that link; a redirect to any other link queues
        // another tracked request.
        if (ServerCommandBase.statusRedirect(response) && redirectCount <= 5) {
            if (!isStoreLink((String) commandStatus.getData())) {
                followLink((String) commandStatus.getData());
            } else {
                setResult(new CommandStatus.OK<>(commandStatus.getData()));
            }
        } else {
            setResult(new CommandStatus.ERROR<>());
        }
        return response;
    }

    /**
     * Matches the market scheme and the Play details page over http or https; a null url does not
     * match.
     */
    private boolean isStoreLink(String url) {
        return url != null && (
                url.startsWith("market://") ||
                        url.startsWith("http://play.google.com/store/apps/details?") ||
                        url.startsWith("https://play.google.com/store/apps/details?")
        );
    }
}
