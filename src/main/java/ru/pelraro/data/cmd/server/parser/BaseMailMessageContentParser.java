/*
 * Shared helpers for parsers that build MailMessageContent from JSON. One copies the first attach
 * link's group id and due date onto the content; two others trim edge whitespace from body text.
 * Subclasses call applyAttachLinkInfo after the attach links are set, and the two trimming methods
 * can be chained on one body.
 */
package ru.pelraro.data.cmd.server.parser;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "BaseMailMessageContentParser", logLevel = Level.I)
public abstract class BaseMailMessageContentParser extends JSONParser<MailMessageContent> {
    private static final Log log = Log.getLog(BaseMailMessageContentParser.class);

    /**
     * Reads only the first link the collection yields. With no links, the content's group id and
     * due date are left untouched.
     */
    protected void applyAttachLinkInfo(MailMessageContent mailMessageContent) {
        Collection<AttachLink> links = mailMessageContent.getAttachLinksList();
        if (!links.isEmpty()) {
            AttachLink link = links.iterator().next();
            mailMessageContent.setAttachLinkGroupId(extractAttachLinkGroupId(link.getDownloadLink()));
            mailMessageContent.setAttachLinkDueDate(link.getDueDate());
        }
    }

    /**
     * Returns the first alphanumeric segment enclosed by slashes, or null when there is none: for
     * "/abc123/file" the match is "/abc123/", and cutting one char from each end gives "abc123".
     */
    private String extractAttachLinkGroupId(String downloadLink) {
        final Pattern pattern = Pattern.compile("/([a-zA-Z0-9]+)/");
        final Matcher matcher = pattern.matcher(downloadLink);
        if (matcher.find()) {
            String groupId = matcher.group(0);
            return groupId.substring(1, groupId.length() - 1);
        }
        return null;
    }

    /**
     * Strips newlines and tabs from both ends but keeps spaces. For "\n\tHi\n", two leading chars
     * go, then the end index walks from 2 to 1 and is bumped back to 2, giving "Hi". A body made
     * only of those chars is returned unchanged. Any exception, including one from a null body, is
     * logged and the input is returned.
     */
    protected String trimNewlinesAndTabs(String body) {
        try {
            int trimmedBegin = 0;
            for (int i = 0; i < body.length(); i++) {
                if (body.charAt(i) == '\n' || body.charAt(i) == '\t') {
                    trimmedBegin++;
                } else {
                    break;
                }
            }
            String trimmedFromBegin = body.substring(trimmedBegin);
            if (trimmedFromBegin.equals("")) {
                return body;
            }
            int trimmedEnd = trimmedFromBegin.length() - 1;
            for (int i = trimmedEnd; i >= 0; i--) {
                if (trimmedFromBegin.charAt(i) == '\n' || trimmedFromBegin.charAt(i) == '\t') {
                    trimmedEnd--;
                } else {
                    break;
                }
            }
            trimmedEnd++;
            body = trimmedFromBegin.substring(0, trimmedEnd);
        } catch (Throwable e) {
            log.e("cannot delete offset from converted body:", e);
        }
        return body;
    }

    /**
     * Null, empty or all-blank bodies come back unchanged; otherwise leading newlines and spaces
     * are skipped, but tabs are not.
     */
    protected static String trimLeadingNewlinesAndSpaces(final String body) {
        if (body != null && (body.length() > 0)) {
            if (body.charAt(0) == '\n' || body.charAt(0) == ' ') {
                int i = 0;
                int len = body.length();

                while (i < len && (body.charAt(i) == '\n' || body.charAt(i) == ' ')) {
                    i++;
                }
                if (i < len) {
                    return body.substring(i);
                }
            }
        }
        return body;
    }
}
