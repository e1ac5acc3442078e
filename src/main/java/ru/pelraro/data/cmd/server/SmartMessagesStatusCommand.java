/*
 * Batch smart-status command for mail messages. The base class does all the batch work, and this
 * subclass only picks which parsed collection it handles.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.Collection;

import ru.pelraro.data.cmd.server.parser.SmartStatusParser;
import ru.pelraro.data.entities.MailMessage;

@SuppressWarnings("deprecation")
@Deprecated
public class SmartMessagesStatusCommand extends BatchSmartStatusCommand<MailMessage> {

    public SmartMessagesStatusCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Collection<MailMessage> extractItems(SmartStatusParser.Result result) {
        return result.getMessages();
    }
}
