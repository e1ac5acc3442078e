/*
 * Posts the locally changed read and flag marks of a batch of threads in one request. Params can
 * only be made through Params.Builder: addThread files each MailThreadRepresentation under one or
 * two MarkOperation values from its change bitmask and present state. build(MailboxContext)
 * freezes the map and takes the login and folder state from the context. getMarksJson renders the
 * map as the "marks" field, and getIds gives the local row ids of the representations sent. A
 * bad-request answer is turned into a status by ThreadDelegateUtil; any other answer counts as
 * success and its body is not read.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.database.sync.MarkSyncOperation;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.ChangesBitmask;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Sends the read and flag marks changed locally on threads to api/v1/m/threads/mark. The marks
 * go as the JSON array "marks" of {"mark": "unread"|"flagged", "action": "set"|"unset", "ids":
 * [{"id", "folder", "message_id_last"}, ..]}.
 */
@UrlPath(paths = {"api", "v1", "m", "threads", "mark"})
@LogConfig(logLevel = Level.D, logTag = "MarkThread")
public class MarkThreadCommand extends PostServerRequest<MarkThreadCommand.Params, EmptyResult> {

    public MarkThreadCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    // Replaces the default delegate with a TornadoDelegate whose bad-request handling passes the
    // "body" object of the error JSON to ThreadDelegateUtil.parseStatus, or null when the JSON or
    // its body is absent.
    @Override
    protected NetworkCommandBaseDelegate getCustomDelegate() {
        return new TornadoDelegate() {
            @Override
            public CommandStatus<?> onBadRequest(JSONObject json) {
                JSONObject body = json != null ? json.optJSONObject("body") : null;
                return ThreadDelegateUtil.parseStatus(body);
            }
        };
    }

    @Override
    protected EmptyResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        return new EmptyResult();
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.POST, name = "marks", isRequired = true, alias = "getMarksJson")
        private final Map<MarkOperation, List<MailThreadRepresentation>> mThreadsByOperation;

        /**
         * Private, so every Params comes from Builder.build, and every list in the map is
         * therefore non-empty and unmodifiable.
         */
        private Params(MailboxContext mailboxContext, Map<MarkOperation, List<MailThreadRepresentation>> threadsByOperation) {
            super(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
            mThreadsByOperation = threadsByOperation;
        }

        /**
         * Unlike the message command, empty lists are not filtered here, because the Builder never
         * produces them. Each entry sent is an object of the thread id, the folder of this
         * representation and the id of its last message, so two representations of one thread go
         * as two entries.
         */
        public String getMarksJson() throws JSONException {
            JSONArray marks = new JSONArray();
            for (Map.Entry<MarkOperation, List<MailThreadRepresentation>> entry : mThreadsByOperation.entrySet()) {
                MarkSyncOperation operation = MarkSyncOperation.fromMarkOperation(entry.getKey());
                JSONArray ids = new JSONArray();
                for (MailThreadRepresentation representation : entry.getValue()) {
                    JSONObject id = new JSONObject();
                    id.put("id", representation.getMailThread().getId());
                    id.put("folder", representation.getFolderId());
                    id.put("message_id_last", representation.getLastMessageId());
                    ids.put(id);
                }
                JSONObject mark = new JSONObject();
                mark.put("mark", operation.getMark());
                mark.put("action", operation.getAction());
                mark.put("ids", ids);
                marks.put(mark);
            }
            return marks.toString();
        }

        /**
         * Local row ids of the threads' representations.
         */
        public Collection<Integer> getIds() {
            // The LinkedHashSet drops repeats and keeps first-seen order: a representation with
            // both read and flag changes sits in two lists, yet its id is returned once.
            Set<Integer> ids = new LinkedHashSet<>();
            for (List<MailThreadRepresentation> representations : mThreadsByOperation.values()) {
                for (MailThreadRepresentation representation : representations) {
                    ids.add(representation.getId());
                }
            }
            return ids;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            if (!super.equals(o)) {
                return false;
            }
            // Compares the frozen maps, list order included, on top of whatever super.equals
            // compares.
            return mThreadsByOperation.equals(((Params) o).mThreadsByOperation);
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + mThreadsByOperation.hashCode();
            return result;
        }

        /**
         * Sorts the threads by the marks changed on them locally: change bit 0 is the read mark,
         * bit 1 the flag; the thread's present state says whether the mark is set or unset.
         */
        public static class Builder {

            private final Map<MarkOperation, List<MailThreadRepresentation>> threadsByOperation = new EnumMap<>(MarkOperation.class);

            /**
             * With neither change bit set the representation is skipped; with both set it goes
             * into two lists. For example, a read, flagged thread with both bits set goes under
             * UNREAD_UNSET and FLAG_SET. Adding the same representation again adds it again.
             */
            public Builder addThread(MailThreadRepresentation representation) {
                ChangesBitmask changes = new ChangesBitmask.Builder(representation.getLocalChangesBitmask()).build();
                if (changes.isBit0Set()) {
                    add(representation.isUnread() ? MarkOperation.UNREAD_SET : MarkOperation.UNREAD_UNSET, representation);
                }
                if (changes.isBit1Set()) {
                    add(representation.isFlagged() ? MarkOperation.FLAG_SET : MarkOperation.FLAG_UNSET, representation);
                }
                return this;
            }

            /**
             * Lists are made on first use, which keeps every key mapped to a non-empty list.
             */
            private void add(MarkOperation operation, MailThreadRepresentation representation) {
                List<MailThreadRepresentation> list = threadsByOperation.get(operation);
                if (list == null) {
                    list = new ArrayList<>();
                    threadsByOperation.put(operation, list);
                }
                list.add(representation);
            }

            /**
             * Each list is copied into an unmodifiable list in a new EnumMap, so the builder can
             * keep being used without changing any Params already built.
             */
            public Params build(MailboxContext mailboxContext) {
                Map<MarkOperation, List<MailThreadRepresentation>> copy = new EnumMap<>(MarkOperation.class);
                for (Map.Entry<MarkOperation, List<MailThreadRepresentation>> entry : threadsByOperation.entrySet()) {
                    copy.put(entry.getKey(), Collections.unmodifiableList(new ArrayList<>(entry.getValue())));
                }
                return new Params(mailboxContext, copy);
            }
        }
    }
}
