/*
 * Builds the full MailMessageContent of a single message opened for reading, from one JSON object
 * of the server answer. parseContent sets the scalar fields first, then correspondents, flags and
 * body, and attachments last, because attachment paths depend on the id and account already set.
 * Each typed attachment parser reads the same "attaches" array. A failure anywhere in that array
 * is logged and swallowed, while errors in the required id or a malformed "meta_categories" still
 * propagate to the caller.
 */
package ru.pelraro.data.cmd.server.parser;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.JsonUtils;
import ru.pelraro.utils.StringEscapeUtils;

/**
 * Reads a message of the api/v1 read answer: "id", "folder", "date" (seconds), "subject",
 * "correspondents" ("from", "to", "cc", "bcc", "reply_to" address lists), "body" ("html",
 * "text"), "flags", "next_id"/"prev_id", "unsubscribe" and "attaches", whose "type" tells a
 * plain attachment ("attach", the default) from a "link", a "cloud" or "cloud_stock" file and a
 * "money" transfer.
 */
@LogConfig(logTag = "MailMessageContentParser", logLevel = Level.I)
public class MailMessageContentParser extends BaseMailMessageContentParser {

    private static final Log LOG = Log.getLog(MailMessageContentParser.class);

    /**
     * Stamped on the content and on every plain attachment, and used when attachment paths are
     * built.
     */
    private final String accountName;
    /**
     * Handed to the attachment parsers and to AttachmentHelper.
     */
    private final Context context;

    public MailMessageContentParser(String accountName, Context context) {
        this.accountName = accountName;
        this.context = context;
    }

    @Override
    public MailMessageContent parse(JSONObject source) throws JSONException {
        return parseContent(source);
    }

    /**
     * Id, account and sender are set before the attachments, whose paths are built from them.
     */
    public MailMessageContent parseContent(JSONObject json) throws JSONException {
        MailMessageContent content = new MailMessageContent();
        content.setAccount(accountName);
        // The only required field: getString throws JSONException when "id" is missing, and
        // nothing is returned.
        content.setId(json.getString("id"));
        content.setFolderId(JsonUtils.getLongOrDefault(json, "folder", 0));
        // Seconds times 1000; a missing date gives 0 rather than the current time.
        content.setFullDate(JsonUtils.getLongOrDefault(json, "date", 0) * 1000L);
        content.setSubject(StringEscapeUtils.unescapeHtml(JsonUtils.getStringOrDefault(json, "subject", "")));
        // Runs after setSubject so the limit check sees the unescaped subject.
        MailMessageContent.checkSubjectMaxLength(content);
        content.setNextMessageId(JsonUtils.getStringOrDefault(json, "next_id", null));
        content.setPrevMessageId(JsonUtils.getStringOrDefault(json, "prev_id", null));
        content.setCanUnsubscribe(JsonUtils.getBooleanOrDefault(json, "unsubscribe", false));
        content.setSmartReply(JsonUtils.getBooleanOrDefault(json, "smart_reply", false));
        // has() only checks that the key exists, so a "meta_categories" value that is not an
        // object makes getJSONObject throw and the whole parse fails.
        content.setCategoriesMeta(json.has("meta_categories") ? json.getJSONObject("meta_categories").toString() : "");
        parseCorrespondents(json, content);
        parseFlags(json, content);
        parseBody(json, content);
        parseAttachments(json, content);
        return content;
    }

    private void parseCorrespondents(JSONObject json, MailMessageContent content) throws JSONException {
        // With no "correspondents" object every address field stays unset, including reply-to.
        JSONObject correspondents = json.optJSONObject("correspondents");
        if (correspondents == null) {
            return;
        }
        String from = formatList(correspondents, "from");
        content.setFrom(from);
        // The same formatted "from" text fills both the short and the full sender.
        content.setFromFull(from);
        content.setTo(formatList(correspondents, "to"));
        content.setCC(formatList(correspondents, "cc"));
        content.setBcc(formatList(correspondents, "bcc"));
        String replyTo = formatList(correspondents, "reply_to");
        // A message with no "reply_to" list replies to the sender, so an answer always has a
        // target when "from" was present.
        content.setReplyTo(replyTo != null ? replyTo : from);
    }

    private static String formatList(JSONObject correspondents, String name) throws JSONException {
        JSONArray list = correspondents.optJSONArray(name);
        // null, not an empty string, for a missing list; parseCorrespondents relies on this to
        // detect a missing reply-to.
        return list != null ? Commons.formatAddressList(list) : null;
    }

    private static void parseFlags(JSONObject json, MailMessageContent content) {
        JSONObject flags = json.optJSONObject("flags");
        if (flags != null) {
            // optBoolean returns false for a missing key, so a flags object without "unread" marks
            // the message as read. Without a flags object nothing is set.
            content.setIsRead(!flags.optBoolean("unread"));
            content.setFlagged(flags.optBoolean("flagged"));
            content.setReplied(flags.optBoolean("reply"));
            content.setForwarded(flags.optBoolean("forward"));
            content.setNewsletter(flags.optBoolean("newsletter"));
        }
    }

    private void parseBody(JSONObject json, MailMessageContent content) {
        JSONObject body = json.optJSONObject("body");
        // A missing body object or field gives an empty string, so HTML and plain text are never
        // null.
        String html = body != null ? JsonUtils.getStringOrDefault(body, "html", "") : "";
        String text = body != null ? JsonUtils.getStringOrDefault(body, "text", "") : "";
        content.setBodyHTML(html);
        // The plain text is stripped of newlines and tabs first, then leading newlines and spaces
        // are trimmed. The HTML is stored unchanged.
        content.setBodyPlain(trimLeadingNewlinesAndSpaces(trimNewlinesAndTabs(text)));
        // Unlike html and text, the AMP body is null when absent.
        content.setAmpBody(body != null ? JsonUtils.getStringOrDefault(body, "amp", null) : null);
    }

    /**
     * A broken attachment list is logged and left out, so the message itself still parses.
     */
    private void parseAttachments(JSONObject json, MailMessageContent content) {
        JSONArray attaches = JsonUtils.getJSONArrayOrNull(json, "attaches");
        if (attaches == null) {
            return;
        }
        try {
            // Each typed parser receives the whole array. If one throws, the lists set before it
            // are kept and the later ones are never set.
            content.setAttachments(parsePlainAttaches(attaches, content));
            content.setAttachLinks(new AttachLinkParser(context, content).parseArray(attaches));
            content.setAttachmentsCloud(new AttachCloudParser(context, content).parseArray(attaches));
            content.setAttachmentsCloudStock(new AttachCloudStockParser(context, content).parseArray(attaches));
            content.setAttachMoney(new AttachMoneyParser(content).parseArray(attaches));
            // Runs only after every attachment list has been filled.
            applyAttachLinkInfo(content);
        } catch (JSONException e) {
            LOG.e("Cannot parse attachments", e);
        }
    }

    private List<Attach> parsePlainAttaches(JSONArray attaches, MailMessageContent content) throws JSONException {
        List<Attach> result = new ArrayList<>();
        for (int i = 0; i < attaches.length(); i++) {
            JSONObject json = attaches.getJSONObject(i);
            // An element with no "type" counts as a plain attachment. A non-object element makes
            // getJSONObject throw, which drops the whole attachment block.
            if ("attach".equals(JsonUtils.getStringOrDefault(json, "type", "attach"))) {
                result.add(parseAttach(json, content));
            }
        }
        return result;
    }

    private Attach parseAttach(JSONObject json, MailMessageContent content) throws JSONException {
        Attach attach = new Attach();
        // Required: an attachment without "id" throws and is not skipped on its own.
        attach.setId(json.getString("id"));
        attach.setFileId(JsonUtils.getStringOrDefault(json, "file_id", null));
        attach.setAttachName(JsonUtils.getStringOrDefault(json, "name", ""));
        attach.setAttachBodyLength(JsonUtils.getLongOrDefault(json, "size", 0));
        attach.setAttachContentType(JsonUtils.getStringOrDefault(json, "content_type", "application/octet-stream"));
        attach.setShowThumbnails(JsonUtils.getBooleanOrDefault(json, "thumbnail", false));
        // Only "inline" changes the disposition, and only then is the cid read; any other value
        // leaves the entity default.
        if ("inline".equals(JsonUtils.getStringOrDefault(json, "disposition", null))) {
            attach.setDisposition(Attach.Disposition.INLINE);
            attach.setCid(JsonUtils.getStringOrDefault(json, "cid", ""));
        }
        JSONObject href = json.optJSONObject("href");
        // A missing "href" object or "download" key leaves the link null.
        attach.setDownloadLink(href != null ? JsonUtils.getStringOrDefault(href, "download", null) : null);
        attach.setMessageContent(content);
        attach.setAccountName(accountName);
        // Computed last, once the attachment has its id, name, account and owning content.
        attach.setPrefetchPath(AttachmentHelper.getAttachPath(context, content, attach));
        return attach;
    }
}
