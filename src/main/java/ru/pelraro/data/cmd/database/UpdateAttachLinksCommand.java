/*
 * Merges attachment links received from a server into the links already attached to a message.
 * updateLinks pairs each incoming link with at most one stored link via isSameAttach, copies the
 * incoming data onto the stored object, updates its row and collects it. The response carries the
 * updated links and the total row count.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "UpdateAttachLinksCommand", logLevel = Level.D)
public class UpdateAttachLinksCommand extends DatabaseCommandBase<UpdateAttachLinksCommand.Params, AttachLink, Integer> {

    private static final Log log = Log.getLog(UpdateAttachLinksCommand.class);

    /**
     * Inputs: the message whose stored links are matched, and the incoming links.
     */
    public static class Params {
        private final MailMessageContent message;
        private final List<AttachLink> links;

        public Params(MailMessageContent message, List<AttachLink> links) {
            this.message = message;
            this.links = links;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Params params = (Params) o;

            if (message != null ? !message.equals(params.message) : params.message != null)
                return false;
            return !(links != null ? !links.equals(params.links) : params.links != null);

        }

        @Override
        public int hashCode() {
            // Requires message and links to be non-null.
            int result = message.hashCode();
            result = 31 * result + links.hashCode();
            return result;
        }

    }

    public UpdateAttachLinksCommand(Context context, Params params) {
        super(context, AttachLink.class, params);
    }
    @Override
    public AsyncDbHandler.CommonResponse<AttachLink, Integer> execute(Dao<AttachLink, Integer> dao) throws SQLException {
        UpdateResultPair result = updateLinks(dao);
        return new AsyncDbHandler.CommonResponse<>(result.links, result.count, null);
    }

    private int updateLink(Dao<AttachLink, Integer> dao, AttachLink attach) throws SQLException {
        return dao.update(attach);
    }

    private UpdateResultPair updateLinks(Dao<AttachLink, Integer> dao) throws SQLException {
        List<AttachLink> updatedLinks = new ArrayList<>();
        // Works on a copy of the message's list, so matched links can be removed without altering
        // the message's own list; the link objects themselves are shared and updated in place.
        List<AttachLink> attachLinks = new ArrayList<>(getParams().message.getAttachLinksList());
        int count = 0;

        for (AttachLink serverLink : getParams().links) {
            for (AttachLink oldLink : attachLinks) {
                // Each stored link matches at most one incoming link because it is removed once
                // matched. Breaking right after the removal avoids iterating a list that has just
                // changed. Incoming links with no match are skipped.
                if (isSameAttach(serverLink, oldLink)) {
                    oldLink.updateAttachLink(serverLink);
                    count += updateLink(dao, oldLink);
                    updatedLinks.add(oldLink);
                    attachLinks.remove(oldLink);
                    break;
                }
            }
        }
        return new UpdateResultPair(updatedLinks, count);
    }

    /**
     * Uses file ids when both links have one. Otherwise it matches by full name and by size
     * rounded up to whole kilobytes: 1500 bytes (1.46 KB) and 2048 bytes both round to 2 and
     * match, while 2049 bytes rounds to 3.
     */
    boolean isSameAttach(AttachLink link1, AttachLink link2) {
        if (link1.getFileId() != null && link2.getFileId() != null) {
            return link1.getFileId().equals(link2.getFileId());
        } else {
            return link1.getFullName().equals(link2.getFullName()) && Math.ceil(link1.getFileSizeInBytes() / 1024.f) == Math.ceil(link2.getFileSizeInBytes() / 1024.f);
        }
    }

    /**
     * Holds the updated links and the summed row count returned by updateLinks.
     */
    private static class UpdateResultPair {
        private final List<AttachLink> links;
        private final int count;

        public UpdateResultPair(List<AttachLink> links, int count) {
            this.links = links;
            this.count = count;
        }
    }
}
