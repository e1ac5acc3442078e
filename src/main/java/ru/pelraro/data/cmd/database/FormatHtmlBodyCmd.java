/*
 * Runs a short chain of database commands that ends with a MailMessageContent whose formatted body
 * is filled in. If the given content already has HTML, the chain is just the format-and-store
 * command. Otherwise it first selects the HTML content by id and account, and onExecuteCommand
 * appends the format command once that select returns a body. The latest content is held in a
 * field so the format step's result can be set on it and reported as CommandStatus.OK.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.text.TextUtils;

import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class FormatHtmlBodyCmd extends CommandGroup {

    /**
     * Replaced by the loaded row after a successful select, so the formatted body is set on the
     * object that carries the HTML.
     */
    private MailMessageContent content;

    private final Context context;

    public FormatHtmlBodyCmd(Context context, MailMessageContent content, String account) {
        this.context = context;
        this.content = content;
        String bodyHTML = content.getBodyHTML();
        if (TextUtils.isEmpty(bodyHTML)) {
            SelectMailContent.Params selectMailContentParams = new SelectMailContent.Params(content.getId(), account, SelectMailContent.ContentType.HTML);
            addCommand(new SelectMailContent(this.context, selectMailContentParams));
        } else {
            addCommand(new FormatAndUpdateMailMessageBodyColumnCommand(this.context, content));
        }
    }

    @Override
    @Nullable
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector closestOf) throws JSONException {
        // The result comes from the base group's handling; it is then inspected to decide what to
        // queue or report next.
        T result = super.onExecuteCommand(command, closestOf);
        if (command instanceof SelectMailContent && result != null) {
            AsyncDbHandler.CommonResponse<MailMessageContent, Long> contentResponse = (AsyncDbHandler.CommonResponse<MailMessageContent, Long>) result;
            MailMessageContent content = contentResponse.getItem();
            // If the select yields no row or a null body, no format command is queued and no OK
            // result is set here.
            if (content != null && content.getBodyHTML() != null) {
                this.content = content;
                addCommand(new FormatAndUpdateMailMessageBodyColumnCommand(context, content));
            }
        } else if (command instanceof FormatAndUpdateMailMessageBodyColumnCommand && result != null) {
            AsyncDbHandler.CommonResponse<MailMessageContent, Integer> contentResponse = (AsyncDbHandler.CommonResponse<MailMessageContent, Integer>) result;
            // This payload is the formatted HTML string returned by
            // FormatAndUpdateMailMessageBodyColumnCommand, not a row count.
            String formattedHtmlBody = (String) contentResponse.getPayload();
            content.setFormattedBody(formattedHtmlBody);
            setResult(new CommandStatus.OK<MailMessageContent>(content));
        }
        return result;
    }
}
