/*
 * Collects a message field by field through plain setters and turns it into POST values through
 * the getters that the @Param aliases name. Several fields share one value: to, cc and bcc all
 * feed getCorrespondentsJson, and the two html bodies and the text feed getBodyJson. The progress
 * listener and the inline-attach flag travel with the params but are not posted. During sending
 * the send command reads the attachments editor and the listener, and it sets the cloud bundle
 * after the upload. The params therefore change while in use, and they are compared only by
 * identity.
 */
package ru.pelraro.data.cmd.server;

import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.cmd.attachments.ProgressData;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.ui.fragments.adapter.AttachmentsEditor;

/**
 * A message as the api/v1 send request (api/v1/messages/send) posts it:
 * <ul>
 * <li>"correspondents": JSON {"to", "cc", "bcc"}, each the address list as typed;</li>
 * <li>"from", "subject";</li>
 * <li>"body": JSON {"html": the html with the quote if there is one, else as written,
 * "text": the plain text};</li>
 * <li>"quote": the quoted part of the message replied to, when the client could build it;</li>
 * <li>"priority": 1 high, 3 normal, 5 low;</li>
 * <li>"send_date": seconds, for a message sent later;</li>
 * <li>"reply", "forward", "redirect", "draft": the id of the message replied to, forwarded,
 * redirected, or of the draft sent or saved again;</li>
 * <li>"attaches": JSON {"list": ids of the files uploaded for the message, "removed": part ids of
 * the attachments left out of the original, "bundle": the link of the cloud bundle holding the
 * files added on the device}.</li>
 * </ul>
 * A field without a value is not sent.
 */
public abstract class TornadoSendParams extends ServerCommandEmailParams {

    /**
     * The annotation sits on to, but its alias builds the whole correspondents object, which is
     * why cc and bcc carry no annotation of their own.
     */
    @Param(method = HttpMethod.POST, name = "correspondents", isRequired = true, alias = "getCorrespondentsJson")
    private String to;
    private String cc;
    private String bcc;
    @Param(method = HttpMethod.POST, name = "from", isRequired = true, alias = "getFrom")
    private String from;
    @Param(method = HttpMethod.POST, name = "subject", isRequired = true, alias = "getSubject")
    private String subject;
    /**
     * The same pattern: getBodyJson builds the body value from this field, bodyHtmlWithQuote and
     * bodyText.
     */
    @Param(method = HttpMethod.POST, name = "body", isRequired = true, alias = "getBodyJson")
    private String originalBodyHtml;
    private String bodyHtmlWithQuote;
    private String bodyText;
    @Param(method = HttpMethod.POST, name = "quote", isRequired = true, alias = "getBlockQuote")
    private String blockQuote;
    /**
     * Defaults to NORMAL; getPriorityValue also falls back to NORMAL if the field is set to null.
     */
    @Param(method = HttpMethod.POST, name = "priority", isRequired = true, alias = "getPriorityValue")
    private Priority priority = Priority.NORMAL;
    /**
     * Held in milliseconds; getSendDateValue converts it to seconds, and 0 or less means there is
     * no later send.
     */
    @Param(method = HttpMethod.POST, name = "send_date", isRequired = true, alias = "getSendDateValue")
    private long sendDate;
    @Param(method = HttpMethod.POST, name = "reply", isRequired = true, alias = "getReply")
    private String reply;
    @Param(method = HttpMethod.POST, name = "forward", isRequired = true, alias = "getForward")
    private String forward;
    @Param(method = HttpMethod.POST, name = "redirect", isRequired = true, alias = "getRedirect")
    private String redirect;
    @Param(method = HttpMethod.POST, name = "draft", isRequired = true, alias = "getDraft")
    private String draft;
    /**
     * Null means no attaches value at all; otherwise the editor supplies the uploaded file ids and
     * the removed part ids.
     */
    @Param(method = HttpMethod.POST, name = "attaches", isRequired = true, alias = "getAttachesJson")
    private AttachmentsEditor attachmentsEditor;
    /**
     * Not a param of its own; the send command sets it after the upload, and it is put into the
     * attaches JSON.
     */
    private String cloudBundle;
    private boolean hasInlineAttaches;
    /**
     * Not posted; the send command reports the delay and upload progress through it.
     */
    private ProgressListener<ProgressData> progressListener;

    public TornadoSendParams(MailboxContext mailboxContext) {
        super(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public String getBcc() {
        return bcc;
    }

    public void setBcc(String bcc) {
        this.bcc = bcc;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getOriginalBodyHtml() {
        return originalBodyHtml;
    }

    public void setOriginalBodyHtml(String originalBodyHtml) {
        this.originalBodyHtml = originalBodyHtml;
    }

    public String getBodyHtmlWithQuote() {
        return bodyHtmlWithQuote;
    }

    public void setBodyHtmlWithQuote(String bodyHtmlWithQuote) {
        this.bodyHtmlWithQuote = bodyHtmlWithQuote;
    }

    public String getBodyText() {
        return bodyText;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    @Nullable
    public String getBlockQuote() {
        return blockQuote;
    }

    public void setBlockQuote(@Nullable String blockQuote) {
        this.blockQuote = blockQuote;
    }

    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public long getSendDate() {
        return sendDate;
    }

    public void setSendDate(long sendDate) {
        this.sendDate = sendDate;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getForward() {
        return forward;
    }

    public void setForward(String forward) {
        this.forward = forward;
    }

    public String getRedirect() {
        return redirect;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public AttachmentsEditor getAttachmentsEditor() {
        return attachmentsEditor;
    }

    public void setAttachmentsEditor(AttachmentsEditor attachmentsEditor) {
        this.attachmentsEditor = attachmentsEditor;
    }

    /**
     * The link of the cloud bundle that the files added on the device were uploaded into.
     */
    public void setCloudBundle(String cloudBundle) {
        this.cloudBundle = cloudBundle;
    }

    public boolean getHasInlineAttaches() {
        return hasInlineAttaches;
    }

    public void setHasInlineAttaches(boolean hasInlineAttaches) {
        this.hasInlineAttaches = hasInlineAttaches;
    }

    @Nullable
    public ProgressListener<ProgressData> getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(@Nullable ProgressListener<ProgressData> progressListener) {
        this.progressListener = progressListener;
    }

    public String getCorrespondentsJson() throws JSONException {
        JSONObject correspondents = new JSONObject();
        // Null fields become empty strings, so the object always has all three keys: to "a@b"
        // alone gives to "a@b", cc "" and bcc "".
        correspondents.put("to", to != null ? to : "");
        correspondents.put("cc", cc != null ? cc : "");
        correspondents.put("bcc", bcc != null ? bcc : "");
        return correspondents.toString();
    }

    public String getBodyJson() throws JSONException {
        JSONObject body = new JSONObject();
        // The quoted html wins over the original html; with neither set, html is empty, and plain
        // text also defaults to empty.
        body.put("html", bodyHtmlWithQuote != null ? bodyHtmlWithQuote : (originalBodyHtml != null ? originalBodyHtml : ""));
        body.put("text", bodyText != null ? bodyText : "");
        return body.toString();
    }

    public int getPriorityValue() {
        return (priority != null ? priority : Priority.NORMAL).getValue();
    }

    @Nullable
    public Long getSendDateValue() {
        // Integer division drops the milliseconds, so 90500 becomes 90; a value of 0 or less gives
        // null.
        return sendDate > 0 ? sendDate / 1000L : null;
    }

    @Nullable
    public String getAttachesJson() throws JSONException {
        if (attachmentsEditor == null) {
            // Without an editor there is no attaches field, so a cloud bundle is then never sent
            // either.
            return null;
        }
        JSONObject attaches = new JSONObject();
        attaches.put("list", new JSONArray(attachmentsEditor.getServerFileIds()));
        attaches.put("removed", new JSONArray(attachmentsEditor.getRemovedPartIds()));
        // putOpt skips the key when the bundle is null, so a message without uploaded device files
        // has only list and removed.
        attaches.putOpt("bundle", cloudBundle);
        return attaches.toString();
    }

    /**
     * Every message is a send of its own: params are equal only to themselves, so two sends of
     * one account are never taken for one request.
     */
    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int hashCode() {
        // An identity hash, consistent with the identity equals above.
        return System.identityHashCode(this);
    }

    /**
     * The importance of the message, as its X-Priority value.
     */
    public enum Priority {
        HIGH(1),
        NORMAL(3),
        LOW(5);

        private final int value;

        Priority(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
