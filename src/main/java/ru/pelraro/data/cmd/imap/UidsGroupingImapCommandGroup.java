/*
 * A command group that parses message-ID strings and groups their UIDs by folder for subclasses.
 * Each string is parsed by ImapValuesConverter and its UID is appended to its folder's list in
 * input order. getUidStrings returns a copy, so callers cannot change the stored array.
 * toLongArray unboxes a folder's list for calls that need long[].
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.CommandStatus;

class UidsGroupingImapCommandGroup extends ImapCommandGroup {

    private final String[] uidStrings;
    private Map<String, List<Long>> uidsByFolder;

    public UidsGroupingImapCommandGroup(Context context, MailboxContext mailboxContext, String[] uidStrings) {
        super(context, MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        this.uidStrings = uidStrings;
        // An empty array builds no map, so getUidsByFolder returns null; the group instead drops
        // all commands and is finished at once with OK.
        if (this.uidStrings.length > 0) {
            uidsByFolder = new HashMap<>();
            final ImapValuesConverter converter = new ImapValuesConverter();
            for (String string : uidStrings) {
                final ImapMessageId messageId = converter.parseMessageId(string);
                // Example: two IDs in INBOX and one in Sent give INBOX -> [uid1, uid2] and Sent ->
                // [uid3]; repeated UIDs are kept, not merged.
                List<Long> uids = uidsByFolder.get(messageId.getFolder());
                if (uids == null) {
                    uids = new ArrayList<>();
                    uidsByFolder.put(messageId.getFolder(), uids);
                }
                uids.add(messageId.getUid());
            }
        } else {
            removeAllCommands();
            setResult(new CommandStatus.OK<>());
        }
    }

    protected String[] getUidStrings() {
        return Arrays.copyOf(uidStrings, uidStrings.length);
    }

    protected Map<String, List<Long>> getUidsByFolder() {
        return uidsByFolder;

    }

    protected long[] toLongArray(List<Long> list) {
        long[] result = new long[list.size()];
        for (int i = 0; i < list.size(); i++) {
            result[i] = list.get(i);
        }
        return result;
    }
}
