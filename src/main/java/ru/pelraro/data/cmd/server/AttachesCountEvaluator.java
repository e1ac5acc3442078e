/*
 * Serves as a log formatter for command results that reports duplicate attach part ids. On a
 * successful status it collects the part ids into a set and returns text only when the set is
 * smaller than the attach list. Otherwise it returns null. A duplicate also clears a flag read
 * through getPartIdsUnique. Nothing sets the flag back to true, so it stays false once any
 * duplicate is seen.
 */
package ru.pelraro.data.cmd.server;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.ServerCommandBase;

/**
 * Class checks attach part ids uniqueness.
 */
public class AttachesCountEvaluator implements LogEvaluator<CommandStatus<?>> {

    private boolean partIdsUnique = true;

    @Override
    public String format(CommandStatus<?> commandStatus) {
        if (ServerCommandBase.statusOK(commandStatus)) {
            // The cast assumes a successful status holds MailMessageContent; other data types
            // throw ClassCastException.
            MailMessageContent content = (MailMessageContent) commandStatus.getData();
            Set<String> partIds = new HashSet<>();
            Collection<Attach> list = content.getAttachList();
            if (list != null) {
                for (Attach attach : list) {
                    partIds.add(attach.getPartId());
                }
                // For example, part ids "1", "2", "1" give a list size of 3 and a set size of 2,
                // returning "attaches size = 3 partIds size = 2".
                if (partIds.size() != list.size()) {
                    partIdsUnique = false;
                    return "attaches size = " + list.size() + " partIds size = " + partIds.size();
                }
            }
        }
        // Null is returned for a failed status, a null attach list, or all part ids distinct.
        return null;
    }

    public boolean getPartIdsUnique() {
        return partIdsUnique;
    }
}
