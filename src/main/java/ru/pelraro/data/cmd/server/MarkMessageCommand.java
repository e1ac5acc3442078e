/*
 * Posts the locally changed read and flag marks of a batch of messages in one request and ignores
 * the answer body. Callers feed MailMessage objects into Params.Builder, which files each message
 * id under one or two MarkOperation values from its change bitmask and present state. build()
 * returns only the map, which is then passed to the public Params constructor together with the
 * login and folder state. When the request is written, getMarksJson turns that map into the
 * "marks" field, one JSON object per operation.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.database.sync.MarkSyncOperation;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.ChangesBitmask;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.FolderState;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Sends the read and flag marks changed locally on messages to api/v1/messages/mark. The marks go
 * as the JSON array "marks" of {"mark": "unread"|"flagged", "action": "set"|"unset", "ids":
 * [message ids]}.
 */
@UrlPath(paths = {"api", "v1", "messages", "mark"})
@LogConfig(logLevel = Level.D, logTag = "MarkMessageCommand")
public class MarkMessageCommand extends PostServerRequest<MarkMessageCommand.Params, EmptyResult> {

    public MarkMessageCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected EmptyResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        return new EmptyResult();
    }

    public static class Params extends ServerCommandEmailParams {

        /**
         * The annotation names getMarksJson as its alias; that method renders this map as the JSON
         * array of marks.
         */
        @Param(method = HttpMethod.POST, name = "marks", isRequired = true, alias = "getMarksJson")
        private final Map<MarkOperation, List<String>> mIdsByOperation;

        public Params(Map<MarkOperation, List<String>> idsByOperation, String login, FolderState folderState) {
            super(login, folderState);
            mIdsByOperation = idsByOperation;
        }

        public static Builder getBuilder() {
            return new Builder();
        }

        /**
         * Walks the map in its own iteration order, so for an EnumMap from the Builder the array
         * follows the MarkOperation declaration order. Operations whose list is null or empty are
         * dropped because the public constructor accepts any map, and a map with no non-empty list
         * gives an empty JSON array. Each key goes through MarkSyncOperation.fromMarkOperation to
         * get its mark and action strings.
         */
        public String getMarksJson() throws JSONException {
            JSONArray marks = new JSONArray();
            for (Map.Entry<MarkOperation, List<String>> entry : mIdsByOperation.entrySet()) {
                if (entry.getValue() == null || entry.getValue().isEmpty()) {
                    continue;
                }
                MarkSyncOperation operation = MarkSyncOperation.fromMarkOperation(entry.getKey());
                JSONObject mark = new JSONObject();
                mark.put("mark", operation.getMark());
                mark.put("action", operation.getAction());
                mark.put("ids", new JSONArray(entry.getValue()));
                marks.put(mark);
            }
            return marks.toString();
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
            // Equality rests on the whole map, and list equality is order-sensitive, so two
            // batches holding the same ids in a different order are not equal.
            return mIdsByOperation.equals(((Params) o).mIdsByOperation);
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + mIdsByOperation.hashCode();
            return result;
        }

        /**
         * Sorts the messages by the marks changed on them locally: change bit 0 is the read mark,
         * bit 1 the flag; the message's present state says whether the mark is set or unset.
         */
        public static class Builder {

            private final Map<MarkOperation, List<String>> idsByOperation = new EnumMap<>(MarkOperation.class);

            /**
             * A message can land in two lists: with bits 0 and 1 both set, an unread, unflagged
             * message goes under UNREAD_SET and FLAG_UNSET. With neither bit set it is skipped and
             * the builder is unchanged. Adding the same message twice adds its id twice.
             */
            public Builder add(MailMessage message) {
                ChangesBitmask changes = new ChangesBitmask.Builder(message.getLocalChangesBitmask()).build();
                if (changes.isBit0Set()) {
                    add(message.isUnread() ? MarkOperation.UNREAD_SET : MarkOperation.UNREAD_UNSET, message.getId());
                }
                if (changes.isBit1Set()) {
                    add(message.isFlagged() ? MarkOperation.FLAG_SET : MarkOperation.FLAG_UNSET, message.getId());
                }
                return this;
            }

            /**
             * Lists are created on first use, so no key ever maps to an empty list from this
             * builder.
             */
            private void add(MarkOperation operation, String id) {
                List<String> ids = idsByOperation.get(operation);
                if (ids == null) {
                    ids = new ArrayList<>();
                    idsByOperation.put(operation, ids);
                }
                ids.add(id);
            }

            /**
             * Each list is copied into an unmodifiable one, so later add calls on this builder do
             * not change a map already built, and the caller cannot change the lists it receives.
             */
            public Map<MarkOperation, List<String>> build() {
                Map<MarkOperation, List<String>> result = new EnumMap<>(MarkOperation.class);
                for (Map.Entry<MarkOperation, List<String>> entry : idsByOperation.entrySet()) {
                    result.put(entry.getKey(), Collections.unmodifiableList(new ArrayList<>(entry.getValue())));
                }
                return result;
            }
        }
    }
}
