/*
 * Adds push-triggered behaviour to a folder check. Folder merges go through
 * MergeFoldersGetChanged, and when that command finishes without exception, the folders it reports
 * are handed to the owning check as its new item set, minus the owner's own container. The owner
 * must pass each executed command and result to handleResponse for this to take effect.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.MergeChunkToDb;
import ru.pelraro.data.cmd.database.MergeFoldersGetChanged;
import ru.pelraro.data.entities.Identifier;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.mailbox.cmd.Command;

public class CheckNewOnPushHelper<T extends Identifier<String>> {
    private final Context context;
    private final String account;
    private final CheckNewInFolder<T> owner;

    public CheckNewOnPushHelper(Context context, String account, CheckNewInFolder<T> owner) {
        this.context = context;
        this.account = account;
        this.owner = owner;
    }

    public MergeChunkToDb<? extends MergeChunkToDb.Params<MailBoxFolder>, ?, Integer> createMergeFoldersCommand(List<MailBoxFolder> list) {
        return new MergeFoldersGetChanged(context, new MergeChunkToDb.Params<>(list, account));
    }

    public <V> void handleResponse(Command<?, V> command, V result) {
        if (isMergeResultValid(command, result)) {
            List<MailBoxFolder> list = ((AsyncDbHandler.CommonResponse) result).getItems();
            excludeFolder(list, owner.getContainer());
            owner.setItems(list);
        }
    }

    private <V> boolean isMergeResultValid(Command<?, V> command, V result) {
        // Results from any other command type, a null result and a result carrying an exception
        // are all ignored.
        return command instanceof MergeFoldersGetChanged && result != null && !((AsyncDbHandler.CommonResponse) result).hasException();
    }

    private void excludeFolder(List<MailBoxFolder> list, final MailBoxFolder excluded) {
        // CollectionUtils.filter removes in place the items the predicate rejects, so the list
        // from the response is changed directly; a null excluded folder removes nothing.
        CollectionUtils.filter(list, new Predicate() {
            @Override
            public boolean evaluate(Object object) {
                return isOtherFolder((MailBoxFolder) object);
            }

            public boolean isOtherFolder(MailBoxFolder item) {
                return !item.equals(excluded);
            }
        });
    }
}
