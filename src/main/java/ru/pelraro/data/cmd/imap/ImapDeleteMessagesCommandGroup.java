/*
 * Deletes messages after the IMAP login by grouping their UIDs by folder and queuing one
 * ImapDeleteMessagesCommand per folder. The group's result starts as OK and is never replaced
 * here. A failing command makes the group report ERROR through the abort in ImapCommandGroup.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import com.sun.mail.imap.IMAPStore;

import java.util.List;
import java.util.Map;

import ru.pelraro.logic.cmd.MoveOperation;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandStatus;

class ImapDeleteMessagesCommandGroup extends UidsGroupingImapCommandGroup implements MoveOperation {

	public ImapDeleteMessagesCommandGroup(Context context,
										  MailboxContext mailboxContext,
										  String[] uids) {
		super(context, mailboxContext, uids);
		// No delete command's result is copied into the group's result, so onExecute returns this
		// OK unless the group is cancelled or aborted.
		setResult(new CommandStatus.OK<>());
	}

	@Override
	protected void onStoreReady(IMAPStore store) {
		super.onStoreReady(store);
		Map<String, List<Long>> messages = getUidsByFolder();
		// UIDs spread over two folders give two commands, and each opens, flags and expunges its
		// own folder.
		for (Map.Entry<String, List<Long>> messageGroup : messages.entrySet()) {
            ImapDeleteMessagesCommand.Params params = new ImapDeleteMessagesCommand.Params(
                    messageGroup.getKey(),
                    toLongArray(messageGroup.getValue())
            );
            addCommand(new ImapDeleteMessagesCommand(params, store));
        }
	}

	@Override
	public String[] getMailIds() {
		return getUidStrings();
	}
}
