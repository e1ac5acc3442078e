/*
 * Turns one regular attachment JSON object into an Attach. It fills the name, size, type and
 * thumbnail flag, then builds an https download link and a local prefetch path. The constructor
 * fixes the content, account, host and message id shared by every attachment parsed with one
 * instance.
 */
package ru.pelraro.data.cmd.server.parser;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.utils.JsonUtils;
import ru.pelraro.utils.StringEscapeUtils;

public class LegacyAttachParser extends JSONParser {

    private final MailMessageContent messageContent;
    private final String accountName;
    private final String host;
    private final Context context;
    private final String messageId;

    public LegacyAttachParser(Context context, MailMessageContent messageContent, String accountName, String host, String messageId) {
        this.messageContent = messageContent;
        this.accountName = accountName;
        this.host = host;
        this.context = context;
        this.messageId = messageId;
    }

    @Override
    public Attach parse(JSONObject source) throws JSONException {
        return parseAttach(source);
    }

    public Attach parseAttach(JSONObject attachJson) throws JSONException {
        Attach attach = new Attach();

        // PartID, FileName and ContentType are required: getString throws JSONException when one
        // is missing.
        attach.setId(attachJson.getString("PartID"));
        attach.setFileId(JsonUtils.getStringOrDefault(attachJson, "FileId", null));
        String fileName = attachJson.getString("FileName");
        // An empty file name falls back to the Subject field, which is then required as well.
        if (fileName.equals("")) {
            fileName = attachJson.getString("Subject");
        }
        if (fileName != null) {
            fileName = StringEscapeUtils.unescape(fileName);
        }
        attach.setAttachName(fileName);
        // OriginalBodyLen wins. When it is 0 or absent, FileSize is parsed from a string, so
        // "2048" gives 2048 while "2 KB" leaves the size at 0.
        long initialSize = JsonUtils.getLongOrDefault(attachJson, "OriginalBodyLen", 0);
        if (initialSize == 0) {
            try {
                String sizeStr = JsonUtils.getStringOrDefault(attachJson, "FileSize", "0");
                initialSize = Long.parseLong(sizeStr);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }
        attach.setAttachBodyLength(initialSize);
        attach.setAttachContentType(attachJson.getString("ContentType"));
        // isNull is true for an absent key or JSON null, so getInt only runs on a present value.
        attach.setShowThumbnails(!attachJson.isNull("ShowThumbnail") && attachJson.getInt("ShowThumbnail") == 1);
        attach.setMessageContent(messageContent);
        attach.setAccountName(accountName);
        attach.setDownloadLink(buildDownloadLink(host, fileName, attach.getPartId()));
        attach.setPrefetchPath(AttachmentHelper.getPathForAttach(context, accountName, messageId, accountName, attach));
        return attach;
    }

    /**
     * Returns null unless host, file name and part id are all non-empty. URLEncoder form-encodes
     * the name, turning spaces into '+' and '/' into %2F so the name stays one path segment. For
     * the name "a b.txt" and part "1", the path is "/a+b.txt" and the query is
     * "id=1&mode=attachment&notype=1".
     */
    public static String buildDownloadLink(String host, String filename, String partId) {
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(filename) && !TextUtils.isEmpty(partId)) {
            final Uri.Builder builder = new Uri.Builder();
            try {
                String encodedPath = URLEncoder.encode(filename, "utf-8");

                return builder
                        .scheme("https")
                        .authority(host)
                        .appendEncodedPath(encodedPath)
                        .appendQueryParameter("id", partId)
                        .appendQueryParameter("mode", "attachment")
                        .appendQueryParameter("notype", "1").build().toString();
            } catch (UnsupportedEncodingException e) {
                // Java guarantees UTF-8 support, so this is not expected to run; if it did, the
                // method would fall through to null.
                e.printStackTrace();
            }
        }
        return null;
    }

}
