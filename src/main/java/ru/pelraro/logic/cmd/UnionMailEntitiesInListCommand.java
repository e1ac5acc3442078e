/*
 * Merges messages, thread representations and meta threads into one list of MailListItem on the
 * "DATABASE" executor, like the merge step of a merge sort. Each source is wrapped in a selector
 * that peeks the id of its current item. Each round takes the item with the greatest id string and
 * advances only that source, so every input must already be ordered by descending id for the
 * result to stay ordered. Merging stops at the limit or when every source is exhausted.
 */
package ru.pelraro.logic.cmd;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.MailListItem;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

/**
 * joins sorted (!) list of {@link ru.pelraro.data.entities.MailMessage}s and {@link ru.pelraro.data.entities.MailThreadRepresentation}s
 */
public class UnionMailEntitiesInListCommand extends Command<UnionMailEntitiesInListCommand.Params, List<MailListItem<?>>> {

    @Nullable
    @Override
    protected List<MailListItem<?>> onExecute(ExecutorSelector selector) {
        return unionMailEntities(selector);
    }

    public UnionMailEntitiesInListCommand(Params params) {
        super(params);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("DATABASE");
    }

    @Nullable
    protected List<MailListItem<?>> unionMailEntities(ExecutorSelector selector) {
        List<MailListItem<?>> result = new LinkedList<>();
        // In thread-enabled folders, threads are merged, and messages already represented by a
        // listed thread are filtered out. Otherwise the threads list is ignored, and all messages
        // are merged with the meta threads.
        List<MessageIdSelector> selectors = MailBoxFolder.isThreadEnabled(getParams().folderId) ? Arrays.asList(
                new FromMessagesIdSelector(getMessagesOutsideThreads()),
                new FromThreadsIdSelector(getParams().getThreads()),
                new FromMetaThreadsIdSelector(getParams().getMetaThreads())
        ) : Arrays.asList(new FromMessagesIdSelector(getParams().getMessages()),
                new FromMetaThreadsIdSelector(getParams().getMetaThreads()));

        // A limit of 0 means no cap. Example: with a limit of 2, the loop ends after the second
        // item is added. Any negative limit makes both checks false, so the result is empty.
        while (result.size() < getParams().getLimit() || getParams().getLimit() == 0) {
            // An exhausted selector peeks this same starting value, and the strict comparison
            // below never picks it. A round where nothing is picked ends the merge.
            String maxId = "";
            MessageIdSelector triggered = null;
            for (MessageIdSelector messageIdSelector : selectors) {
                String elementId = messageIdSelector.peekId();
                // compareTo orders ids as strings. Because the comparison is strict, ties go to
                // the earlier selector in the list. Example: if messages and threads both peek
                // "m5", the message is taken in this round and the thread in the next.
                if (elementId.compareTo(maxId) > 0) {
                    maxId = elementId;
                    triggered = messageIdSelector;
                }
            }
            if (triggered == null) {
                break; // all lists are empty or folder is empty
            } else {
                // advance() returns the item that was peeked and loads the next one, so the
                // following round sees the new head of this source.
                result.add(triggered.advance());
            }
        }
        return result;
    }

    /**
     * Example: thread T1 has last message m9. Message m9 is dropped because its id is a
     * last-message id, and m8 in T1 is dropped because of its thread id. Message m7, in a thread
     * T2 that is not listed, is kept.
     */
    private List<MailMessage> getMessagesOutsideThreads() {
        List<MailMessage> all = getParams().getMessages();
        Set<String> threadIds = getThreadIds();
        Set<String> ids = getLastMessageIds();
        List<MailMessage> res = new ArrayList<>(all.size());
        for (MailMessage m : all) {
            if (!threadIds.contains(m.getMailThreadId()) && !ids.contains(m.getId())) {
                res.add(m);
            }
        }
        return res;
    }

    private Set<String> getThreadIds() {
        Set<String> ids = new HashSet<>();
        for (MailThreadRepresentation thread : getParams().getThreads()) {
            ids.add(thread.getMailThread().getId());
        }
        return ids;
    }

    private Set<String> getLastMessageIds() {
        Set<String> ids = new HashSet<>();
        for (MailThreadRepresentation thread : getParams().getThreads()) {
            ids.add(thread.getLastMessageId());
        }
        return ids;
    }

    /**
     * equals and hashCode cover all five fields, and the lists are compared element by element
     * through their own equals.
     */
    public static class Params {
        private final List<MailMessage> messages;
        private final List<MailThreadRepresentation> threads;
        private final List<MetaThread> metaThreads;
        private final long folderId;
        private final long limit;

        public Params(@NonNull List<MailMessage> messages,
                      @NonNull List<MailThreadRepresentation> threads,
                      @NonNull List<MetaThread> metaThreads,
                      long folderId, long limit) {
            this.messages = messages;
            this.threads = threads;
            this.metaThreads = metaThreads;
            this.folderId = folderId;
            this.limit = limit;
        }

        List<MailMessage> getMessages() {
            return messages;
        }

        List<MailThreadRepresentation> getThreads() {
            return threads;
        }

        List<MetaThread> getMetaThreads() {
            return metaThreads;
        }

        long getLimit() {
            return limit;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Params)) return false;
            Params params = (Params) o;
            return limit == params.limit &&
                    folderId == params.folderId &&
                    Objects.equals(messages, params.messages) &&
                    Objects.equals(threads, params.threads) &&
                    Objects.equals(metaThreads, params.metaThreads);
        }

        @Override
        public int hashCode() {
            return Objects.hash(messages, threads, metaThreads, limit, folderId);
        }
    }

    private interface MessageIdSelector {
        @NonNull
        String peekId();

        @Nullable
        MailListItem<?> advance();
    }

    /**
     * Holds an iterator over the source and the current item. The constructor calls advance() once
     * to load the first item and discards the returned value, which is null at that point.
     */
    private static abstract class FromEntityIdSelector<T extends MailListItem<?>> implements MessageIdSelector {
        private Iterator<T> iterator;
        private T current;

        FromEntityIdSelector(@NonNull List<T> src) {
            this.iterator = src.iterator();
            advance();
        }

        protected abstract String extractId(@NonNull T msg);

        @NonNull
        @Override
        public String peekId() {
            // An exhausted source reports the merge loop's starting value, which is never greater
            // than itself, so it is never chosen.
            String id = "";
            if (current != null) {
                id = extractId(current);
            }
            return id;
        }

        @Nullable
        @Override
        public MailListItem<?> advance() {
            // Returns the previous current item and moves to the next one, or to null at the end,
            // so repeated calls after the end keep returning null.
            T result = current;
            if (iterator.hasNext()) {
                current = iterator.next();
            } else {
                current = null;
            }
            return result;
        }
    }

    private static class FromMessagesIdSelector extends FromEntityIdSelector<MailMessage> {

        FromMessagesIdSelector(@NonNull List<MailMessage> src) {
            super(src);
        }

        @Override
        protected String extractId(@NonNull MailMessage msg) {
            return msg.getMailMessageId();
        }
    }

    private static class FromThreadsIdSelector extends FromEntityIdSelector<MailThreadRepresentation> {

        FromThreadsIdSelector(@NonNull
                              List<MailThreadRepresentation> src) {
            super(src);
        }

        @Override
        protected String extractId(@NonNull MailThreadRepresentation threadRepresentation) {
            // Threads and meta threads are ranked by the id of their last message, which places
            // them among plain messages by that id.
            return threadRepresentation.getLastMessageId();
        }
    }

    private static class FromMetaThreadsIdSelector extends FromEntityIdSelector<MetaThread> {

        FromMetaThreadsIdSelector(@NonNull List<MetaThread> src) {
            super(src);
        }

        @Override
        protected String extractId(@NonNull MetaThread threadRepresentation) {
            return threadRepresentation.getLastMessageId();
        }
    }

}
