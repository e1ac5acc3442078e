/*
 * Downloads the full messages for a given list of mail ids in the background and then saves their
 * images. The constructor queues one GetMailMessageCmd per id. For each one that succeeds,
 * onExecuteCommand logs whether the message is a smart reply and queues a GlideSaveImagesCommand
 * built by the parameter provider.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.cmd.fs.GlideParamsProvider;
import ru.pelraro.data.cmd.fs.GlideSaveImagesCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.cmd.GetMailMessageCmd;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class PrefetchBodiesByMessageIds extends OrdinaryPrefetch {
    private GlideParamsProvider paramsProvider;

    public PrefetchBodiesByMessageIds(Context context, MailboxContext profile, GlideParamsProvider paramsProvider, List<String> ids) {
        super(context, profile);
        // Ids are queued in list order, and duplicate ids are queued again.
        for (String nextMailId : ids) {
            final GetMailMessageCmd.Params params = new GetMailMessageCmd.Params(nextMailId, getLogin());
            addCommand(new GetMailMessageCmd(context, profile, params, RequestInitiator.BACKGROUND));
            // Assigned inside the loop, so with an empty id list the provider stays null; in that
            // case no message command exists to read it.
            this.paramsProvider = paramsProvider;
        }
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, ExecutorSelector executorSelector) throws JSONException {
        T response = super.onExecuteCommand(cmd, executorSelector);
        if (cmd instanceof GetMailMessageCmd) {
            GetMailMessageCmd getMailMessageCmd = (GetMailMessageCmd) cmd;
            // Unsuccessful loads queue nothing further; the base class response is returned
            // unchanged either way.
            if (getMailMessageCmd.isSuccessful()) {
                MailMessageContent messageContent =
                        (MailMessageContent) ((CommandStatus.OK) getMailMessageCmd.getResult()).getData();
                if (messageContent != null) {
                    logSmartReplyEvent(getContext(), messageContent.isSmartReply());
                    addCommand(new GlideSaveImagesCommand(getContext(), paramsProvider.buildParams(messageContent)));
                }
            }
        }
        return response;
    }

    @Analytics
    private void logSmartReplyEvent(Context context, @Analytics.Param boolean hasSmartReply) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("hasSmartReply", String.valueOf(hasSmartReply));
        // A DummyContext skips the analytics call, after the parameter map has already been built.
        if (context instanceof DummyContext) {
            return;
        }
        // Sends one event whose hasSmartReply parameter is "true" or "false".
        AnalyticsLogger.getEventLogger(context).logEvent("PrefetchBodySmartReply_Event", params);
    }
}
