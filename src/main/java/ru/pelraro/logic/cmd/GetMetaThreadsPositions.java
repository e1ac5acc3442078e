/*
 * Works out where meta-thread header rows fall in a list of mail items, and pairs them with a
 * folder count read from the database. The constructor requests the meta threads and queues one
 * count command, chosen by the current user's threading preference. When that command returns,
 * onExecuteCommand turns a CommonResponse into either an OK status holding a MetaThreadsPosition
 * or an ERROR status with the response's exception. buildPosition reads the meta-thread future and
 * walks mailItems with one cursor, so both lists are taken in their given order.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.GetMessagesSizeInFolderDbCmd;
import ru.pelraro.data.cmd.database.GetRepresentationsSizeInFolderDbCmd;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.MetaThreadsPosition;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;

@SuppressWarnings("unchecked")
public class GetMetaThreadsPositions<T extends MailItem<?>> extends CommandGroup {

    private final List<T> mailItems;
    private final ObservableFuture<List<MetaThread>> metaThreadsFuture;

    public GetMetaThreadsPositions(@NonNull Context context, String login, long folderId, List<T> items) {
        super();
        // Requested when the command is built, before any command runs; the future is only read
        // later in loadMetaThreads.
        metaThreadsFuture = CommonDataManager.getInstance(context).getMetaThreadManager().getThreads();
        mailItems = items;
        // With threading on the count is of representations, otherwise of messages; either way one
        // command is queued, and onExecuteCommand handles both types alike.
        if (ThreadPreferenceActivity.isThreadEnabledForCurrentUser(context)) {
            GetRepresentationsSizeInFolderDbCmd.Params params = new GetRepresentationsSizeInFolderDbCmd.Params(login, folderId);
            addCommand(new GetRepresentationsSizeInFolderDbCmd(context, params));
        } else {
            GetMessagesSizeInFolderDbCmd.Params params = new GetMessagesSizeInFolderDbCmd.Params(login, folderId);
            addCommand(new GetMessagesSizeInFolderDbCmd(context, params));
        }
    }

    /**
     * Equality and hash depend only on the item list.
     */
    public static class Params {

        private List<MailItem<?>> items;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Params params = (Params) o;
            return items.equals(params.items);
        }

        @Override
        public int hashCode() {
            return items.hashCode();
        }
    }

    @Nullable
    @SuppressWarnings("unchecked")
    @Override
    protected <R> R onExecuteCommand(Command<?, R> command, ExecutorSelector executorSelector) throws JSONException {
        // super runs the command; its raw result is returned unchanged on every path, and only the
        // group result is set here.
        Object result = super.onExecuteCommand(command, executorSelector);
        if (command instanceof GetMessagesSizeInFolderDbCmd || command instanceof GetRepresentationsSizeInFolderDbCmd) {
            // A result of any other shape leaves the group result unset.
            if (result instanceof AsyncDbHandler.CommonResponse) {
                AsyncDbHandler.CommonResponse commonResponse = (AsyncDbHandler.CommonResponse) result;
                if (!commonResponse.hasException()) {
                    // The response count is passed through as the paging offset of the position.
                    MetaThreadsPosition position = buildPosition(commonResponse.getCount());
                    setResult(new CommandStatus.OK<>(position));
                } else {
                    setResult(new CommandStatus.ERROR(commonResponse.getException()));
                }
            }
        }
        return (R) result;
    }

    @Override
    protected void onDone() {
        super.onDone();
    }

    /**
     * Each matched meta thread gets the index where its header row goes in the merged list,
     * counting headers already placed. Example: item ids 9, 7, 5, 3 and last ids 8, 4 give 1
     * (before 7) and 4 (before 3, plus one earlier header). break leaves the cursor in place, so
     * with the single item 3 and last ids 8, 4 both headers match it, giving 0 and 1.
     */
    private MetaThreadsPosition buildPosition(int pagingOffset) {
        final List<MetaThread> metaThreads = loadMetaThreads();
        final List<Integer> shiftsPositions = new ArrayList<>(metaThreads.size());
        // the search position carries over from one meta thread to the next
        int itemsPosition = 0;
        for (MetaThread metaThread : metaThreads) {
            for (; itemsPosition < mailItems.size(); itemsPosition++) {
                if (mailItems.get(itemsPosition).getMailMessageId().compareTo(metaThread.getLastMessageId()) <= 0) {
                    // Adding shiftsPositions.size() shifts the item index past the header rows
                    // inserted above it.
                    shiftsPositions.add(itemsPosition + shiftsPositions.size());
                    break;
                }
            }
        }
        // Threads that matched no item are the ones left once the cursor ran off the end; since
        // the cursor never moves back, every later thread is unmatched too.
        final int freeSpaceBelowCount = metaThreads.size() - shiftsPositions.size();
        // Unmatched headers go after all items and matched headers. Example: items 9, 7 and last
        // ids 8, 4, 2 give [1], then 3 and 4.
        int lastSectionStartPosition = shiftsPositions.size() + mailItems.size();
        for (int i = 0; i < freeSpaceBelowCount; i++) {
            shiftsPositions.add(i + lastSectionStartPosition);
        }
        return new MetaThreadsPosition(metaThreads, shiftsPositions, pagingOffset);
    }

    /**
     * Any failure of the future becomes an empty list, so buildPosition still returns a position
     * with no headers and the count.
     */
    private List<MetaThread> loadMetaThreads() {
        List<MetaThread> metaThreads;
        try {
            metaThreads = metaThreadsFuture.get();
        } catch (Exception e) {
            metaThreads = Collections.emptyList();
        }
        return metaThreads;
    }
}
