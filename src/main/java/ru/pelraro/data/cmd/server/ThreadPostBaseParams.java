/*
 * Holds a fixed list of thread representations and derives from it both what is posted and what
 * callers use afterwards. getIdsJson serializes every representation. The three id getters give
 * de-duplicated views in first-seen order. Builder collects copies of representations, each pinned
 * to a chosen folder, and hands out a fresh list that the constructor copies again. Adding to or
 * removing from the passed collection later therefore leaves a built params object unchanged.
 */
package ru.pelraro.data.cmd.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.serverapi.ServerCommandEmailParams;

/**
 * The threads an api/v1 thread request acts on, each as it stands in one folder: posted as the
 * JSON array "ids" of {"id": thread id, "folder": folder id, "message_id_last": id of its last
 * message there}. The local row ids of the representations say which local marks to clear once
 * the server has the change.
 */
public class ThreadPostBaseParams extends ServerCommandEmailParams {

    @Param(method = HttpMethod.POST, name = "ids", isRequired = true, alias = "getIdsJson")
    private final List<MailThreadRepresentation> mRepresentations;

    public ThreadPostBaseParams(MailboxContext mailboxContext, Collection<MailThreadRepresentation> representations) {
        super(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        // Copied and wrapped read-only, so equals and hashCode rest on a list whose size and order
        // cannot change after construction.
        mRepresentations = Collections.unmodifiableList(new ArrayList<>(representations));
    }

    public String getIdsJson() throws JSONException {
        JSONArray ids = new JSONArray();
        for (MailThreadRepresentation representation : mRepresentations) {
            JSONObject id = new JSONObject();
            // One object per representation with no de-duplication: a thread placed in folders 1
            // and 2 yields two objects with the same id and different folder values.
            id.put("id", representation.getMailThread().getId());
            id.put("folder", representation.getFolderId());
            id.put("message_id_last", representation.getLastMessageId());
            ids.put(id);
        }
        return ids.toString();
    }

    /**
     * Local row ids of the representations.
     */
    public Set<Integer> getRepresentationIds() {
        // A LinkedHashSet drops repeats and keeps first-seen order: ids 7, 3, 7 give [7, 3].
        Set<Integer> ids = new LinkedHashSet<>();
        for (MailThreadRepresentation representation : mRepresentations) {
            ids.add(representation.getId());
        }
        return ids;
    }

    /**
     * The folders the representations stand in.
     */
    public Set<Long> getFolderRepresentationIds() {
        Set<Long> ids = new LinkedHashSet<>();
        for (MailThreadRepresentation representation : mRepresentations) {
            // Two threads in the same folder add that folder once.
            ids.add(representation.getFolderId());
        }
        return ids;
    }

    public Collection<String> getThreadIds() {
        Set<String> ids = new LinkedHashSet<>();
        for (MailThreadRepresentation representation : mRepresentations) {
            // A thread placed in two folders appears once here, though twice in getIdsJson.
            ids.add(representation.getMailThread().getId());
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
        ThreadPostBaseParams params = (ThreadPostBaseParams) o;
        // List equality depends on order: the same representations in another order make the
        // params unequal.
        return mRepresentations.equals(params.mRepresentations);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + mRepresentations.hashCode();
        return result;
    }

    /**
     * Gathers copies of representations, each placed in the folder it is added with.
     */
    public static class Builder {

        private final List<MailThreadRepresentation> representations = new ArrayList<>();

        public Builder add(MailThreadRepresentation representation, long folderId) {
            // The folder is set on the copy, so this call leaves the passed representation's
            // folder alone. The same representation can therefore be added for several folders.
            MailThreadRepresentation copy = new MailThreadRepresentation(representation);
            copy.setFolderId(folderId);
            representations.add(copy);
            return this;
        }

        public Collection<MailThreadRepresentation> build() {
            // A new list on each call, so adding more later does not change a collection already
            // returned.
            return new ArrayList<>(representations);
        }
    }
}
