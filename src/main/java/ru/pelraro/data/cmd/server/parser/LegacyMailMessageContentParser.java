/*
 * Converts a message JSON object into MailMessageContent. Address and reply fields are
 * HTML-unescaped, the subject is unescaped and length-checked, and the HTML and plain bodies are
 * stored. Attachments of three kinds are parsed by the Legacy attach parsers and summarized
 * through applyAttachLinkInfo. The account name and Context given at construction are passed on to
 * those parsers.
 */
package ru.pelraro.data.cmd.server.parser;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.JsonUtils;
import ru.pelraro.utils.StringEscapeUtils;

@LogConfig(logTag = "LegacyMailMessageContentParser", logLevel = Level.I)
public class LegacyMailMessageContentParser extends BaseMailMessageContentParser {

    private static final Log log = Log.getLog(MailMessageContent.class);
    private String accountName;
    private Context context;

    public LegacyMailMessageContentParser(String accountName, Context context) {
        this.accountName = accountName;
        this.context = context;
    }

    @Override
    public MailMessageContent parse(JSONObject source) throws JSONException {
        return parseContent(source);
    }

    /**
     * Ids are set before parseAttachments because the attachment parser takes
     * messageContent.getId() as the message id for prefetch paths.
     */
    public MailMessageContent parseContent(JSONObject messageJson) throws JSONException {
        MailMessageContent messageContent = new MailMessageContent();
        parseReplyFields(messageJson, messageContent);
        parseAddressFields(messageJson, messageContent);
        parseSubjectField(messageJson, messageContent);
        parseBody(messageJson, messageContent);
        messageContent.setAccount(accountName);
        messageContent.setId(JsonUtils.getStringOrDefault(messageJson, "Id", null));
        messageContent.mNextMessageId = JsonUtils.getStringOrDefault(messageJson, "NextId", null);
        messageContent.mPrevMessageId = JsonUtils.getStringOrDefault(messageJson, "PrevId", null);
        // DateFull is in seconds and becomes milliseconds: 60 gives 60000, and a missing value
        // gives 0.
        messageContent.setFullDate(JsonUtils.getLongOrDefault(messageJson, "DateFull", 0) * 1000L);
        parseAttachments(messageJson, messageContent);
        return messageContent;
    }

    /**
     * Each reply field is read with a null default before being unescaped.
     */
    private void parseReplyFields(JSONObject messageJson, MailMessageContent messageContent) {
        messageContent.mReplyAllTo = StringEscapeUtils.unescapeHtml(JsonUtils.getStringOrDefault(messageJson, "ReplyAllTo", null));
        messageContent.setReplyAllCC(StringEscapeUtils.unescapeHtml(JsonUtils.getStringOrDefault(messageJson, "ReplyAllCC", null)));
        messageContent.setReplyTo(StringEscapeUtils.unescapeHtml(JsonUtils.getStringOrDefault(messageJson, "ReplyTo", null)));
    }

    private void parseAddressFields(JSONObject messageJson, MailMessageContent messageContent) {
        messageContent.setTo(StringEscapeUtils.unescapeHtml(JsonUtils.getStringOrDefault(messageJson, "To", null)));
        messageContent.setFrom(StringEscapeUtils.unescapeHtml(JsonUtils.getStringOrDefault(messageJson, "From", null)));
        messageContent.setCC(StringEscapeUtils.unescapeHtml(JsonUtils.getStringOrDefault(messageJson, "Cc", null)));
        messageContent.setFromFull(StringEscapeUtils.unescapeHtml(JsonUtils.getStringOrDefault(messageJson, "FromFull", null)));
    }

    private void parseSubjectField(JSONObject messageJson, MailMessageContent messageContent) {
        messageContent.setSubject(StringEscapeUtils.unescapeHtml(JsonUtils.getStringOrDefault(messageJson, "Subject", null)));
        // Runs after the subject is set, so the check applies to the unescaped text.
        MailMessageContent.checkSubjectMaxLength(messageContent);
    }

    private void parseBody(JSONObject messageJson, MailMessageContent messageContent) {
        // The raw body goes to the HTML field as it is, while the converted body is cleaned for
        // the plain field.
        String bodyNormal = JsonUtils.getStringOrDefault(messageJson, "let_body", "");
        messageContent.setBodyHTML(bodyNormal);
        String bodyConverted = JsonUtils.getStringOrDefault(messageJson, "let_body_converted", "");

        // Both trims run in sequence: "\n\t  Hi\t" loses its edge newlines and tabs to become "
        // Hi", then loses its leading spaces, giving "Hi".
        if (bodyConverted != null) {
            bodyConverted = trimNewlinesAndTabs(bodyConverted);
        }
        messageContent.setBodyPlain(trimLeadingNewlinesAndSpaces(bodyConverted));
    }

    private void parseAttachments(JSONObject messageJson, MailMessageContent messageContent) {
        try {
            // A missing host gives null, so buildDownloadLink returns null for every regular
            // attachment of this message.
            String host = JsonUtils.getStringOrDefault(messageJson, "AttachmentHost", null);
            LegacyAttachParser attachParser = new LegacyAttachParser(context, messageContent, accountName, host, messageContent.getId());
            LegacyAttachLinkParser attachLinkParser = new LegacyAttachLinkParser(context, messageContent);
            LegacyAttachCloudParser attachCloudParser = new LegacyAttachCloudParser(context, messageContent);
            // Each of the three arrays is optional; an absent one leaves that list unset.
            JSONArray attaches = JsonUtils.getJSONArrayOrNull(messageJson, "Attachments");
            if (attaches != null) {
                messageContent.setAttachments(attachParser.parseArray(attaches));
            }
            JSONArray links = JsonUtils.getJSONArrayOrNull(messageJson, "Attachlinks");
            if (links != null) {
                messageContent.setAttachLinks(attachLinkParser.parseArray(links));
            }
            JSONArray cloudAttaches = JsonUtils.getJSONArrayOrNull(messageJson, "Attachlinks_cloud");
            if (cloudAttaches != null) {
                messageContent.setAttachmentsCloud(attachCloudParser.parseArray(cloudAttaches));
            }

            // Runs after the links are set, since it reads the first attach link.
            applyAttachLinkInfo(messageContent);
        } catch (JSONException jet) {
            // A JSONException skips the remaining steps, including applyAttachLinkInfo, but lists
            // already set stay and parseContent still returns the content.
            log.e("Cannot parse attachments", jet);
        }
    }
}
