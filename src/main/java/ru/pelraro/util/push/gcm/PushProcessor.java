/*
 * Parses the string map of a Firebase RemoteMessage into at most one PushMessage. makePushMessages
 * reads the data, and makePushMessage picks a builder by the "type" value. The builder checks its
 * required keys and fills the push, parsing string values with getInt, getLong and getBoolean. A
 * builder returns null when required values are missing, and parse failures inside the builders
 * are caught and logged, so both cases end in an empty list.
 */
package ru.pelraro.util.push.gcm;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.MailPaymentsMeta;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.MovePush;
import ru.pelraro.util.push.NewMailPush;
import ru.pelraro.util.push.PushMessage;
import ru.pelraro.util.push.RemoteCommandPush;
import ru.pelraro.util.push.UpdatePaymentMetaPushMessage;

/**
 * Turns the data of a Firebase message into push messages. The "type" value names the kind of
 * push (a new letter when absent), "event_id" the server's event; the other values depend on the
 * kind. Numbers and flags come as strings, times in seconds. A message that lacks what its kind
 * needs gives no push.
 */
@LogConfig(logLevel = Level.D, logTag = "PushProcessor")
public final class PushProcessor {

    private static final Log LOG = Log.getLog(PushProcessor.class);

    static final String KEY_TYPE = "type";
    static final String KEY_EVENT_ID = "event_id";

    static final String TYPE_NEW_MAIL = "new_mail";
    static final String TYPE_MOVE = "move";
    static final String TYPE_REMOTE_COMMAND = "remote_command";
    static final String TYPE_PAYMENT_META = "payment_meta";

    static final String KEY_PROFILE_ID = "profile_id";
    static final String KEY_MESSAGE_ID = "message_id";
    static final String KEY_FOLDER_ID = "folder_id";
    static final String KEY_THREAD_ID = "thread_id";
    static final String KEY_SENDER = "sender";
    static final String KEY_SUBJECT = "subject";
    static final String KEY_SNIPPET = "snippet";
    static final String KEY_TIME = "time";
    static final String KEY_HAS_ATTACHMENTS = "has_attachments";
    static final String KEY_IMPORTANT = "important";
    static final String KEY_THREAD_HAS_MULTIPLE_MESSAGES = "thread_has_multiple_messages";
    static final String KEY_PUSH_ACK_URL = "push_ack_url";
    /**
     * The category code, mapped to a transaction category by the configuration.
     */
    static final String KEY_CATEGORY = "category";

    static final String KEY_ACTION = "action";
    static final String KEY_PACKAGE = "package";
    static final String KEY_URI = "uri";
    static final String KEY_INTENT_CATEGORY = "intent_category";
    static final String KEY_COMPONENT_PACKAGE = "component_package";
    static final String KEY_COMPONENT_CLASS = "component_class";
    static final String KEY_MIME_TYPE = "mime_type";
    /**
     * A JSON object of string values.
     */
    static final String KEY_EXTRAS = "extras";

    static final String KEY_META_TYPE = "meta_type";
    static final String KEY_INDEX = "index";
    /**
     * The JSON object of the changed fields, passed on as text.
     */
    static final String KEY_UPDATED_FIELDS = "updated_fields";

    private PushProcessor() {
    }

    @NonNull
    public static List<PushMessage> makePushMessages(Context context, RemoteMessage message) {
        Map<String, String> data = message.getData();
        // The result is either an empty list or a singleton, and both are immutable.
        PushMessage push = makePushMessage(context, data);
        if (push == null) {
            LOG.w("No push message in data of " + message.getFrom());
            return Collections.emptyList();
        }
        return Collections.singletonList(push);
    }

    @Nullable
    private static PushMessage makePushMessage(Context context, Map<String, String> data) {
        String type = data.get(KEY_TYPE);
        // A missing or empty event_id gives 0.
        int eventId = getInt(data, KEY_EVENT_ID, 0);
        try {
            // A message with no type at all is handled as new mail.
            if (type == null || TYPE_NEW_MAIL.equals(type)) {
                return makeNewMailPush(context, eventId, data);
            } else if (TYPE_MOVE.equals(type)) {
                return makeMovePush(eventId, data);
            } else if (TYPE_REMOTE_COMMAND.equals(type)) {
                return makeRemoteCommandPush(data);
            } else if (TYPE_PAYMENT_META.equals(type)) {
                return makePaymentMetaPush(eventId, data);
            }
            LOG.w("Unknown push type " + type);
        } catch (JSONException | IllegalArgumentException e) {
            LOG.e("Bad push data", e);
        }
        return null;
    }

    @Nullable
    private static NewMailPush makeNewMailPush(Context context, int eventId, Map<String, String> data) {
        String profileId = data.get(KEY_PROFILE_ID);
        String messageId = data.get(KEY_MESSAGE_ID);
        // TextUtils.isEmpty is true for both null and "", so an empty id counts as missing.
        if (TextUtils.isEmpty(profileId) || TextUtils.isEmpty(messageId)) {
            return null;
        }
        NewMailPush push = new NewMailPush(eventId);
        push.setProfileId(profileId);
        push.setMessageId(messageId);
        // folder_id is optional and defaults to 0.
        push.setFolderId(getLong(data, KEY_FOLDER_ID, 0));
        push.setThreadId(data.get(KEY_THREAD_ID));
        push.setSender(data.get(KEY_SENDER));
        push.setSubject(data.get(KEY_SUBJECT));
        push.setSnippet(data.get(KEY_SNIPPET));
        // Server times are in seconds, so "time" = "90" becomes 90000 ms; without the key the
        // current device time is used.
        push.setTimestamp(data.containsKey(KEY_TIME)
                ? TimeUnit.SECONDS.toMillis(getLong(data, KEY_TIME, 0))
                : System.currentTimeMillis());
        push.setHasAttachments(getBoolean(data, KEY_HAS_ATTACHMENTS));
        push.setImportant(getBoolean(data, KEY_IMPORTANT));
        push.setThreadHasMultipleMessages(getBoolean(data, KEY_THREAD_HAS_MULTIPLE_MESSAGES));
        push.setPushAckUrl(data.get(KEY_PUSH_ACK_URL));
        // A category is set only when the key is present; otherwise the push keeps whatever
        // NewMailPush starts with.
        if (data.containsKey(KEY_CATEGORY)) {
            push.setMailCategory(mapCategory(context, getInt(data, KEY_CATEGORY, 0)));
        }
        return push;
    }

    /**
     * A code the configuration does not know means no category.
     */
    private static MailItemTransactionCategory mapCategory(Context context, int code) {
        MailItemTransactionCategory category = ConfigurationRepository.getInstance(context).getConfiguration()
                .getPushCategoryMapper().getCategory(code);
        // A code with no mapping yields NO_CATEGORIES instead of null.
        return category == null ? MailItemTransactionCategory.NO_CATEGORIES : category;
    }

    @Nullable
    private static MovePush makeMovePush(int eventId, Map<String, String> data) {
        String profileId = data.get(KEY_PROFILE_ID);
        String messageId = data.get(KEY_MESSAGE_ID);
        // Unlike new mail, folder_id must be present here; a present but empty value still passes,
        // and getLong turns it into 0.
        if (TextUtils.isEmpty(profileId) || TextUtils.isEmpty(messageId) || !data.containsKey(KEY_FOLDER_ID)) {
            return null;
        }
        return new MovePush(eventId, profileId, messageId, getLong(data, KEY_FOLDER_ID, 0));
    }

    @Nullable
    private static RemoteCommandPush makeRemoteCommandPush(Map<String, String> data) throws JSONException {
        String action = data.get(KEY_ACTION);
        // The action is the only required value of a remote command; every other intent part may
        // be null.
        if (TextUtils.isEmpty(action)) {
            return null;
        }
        RemoteCommandPush push = new RemoteCommandPush();
        push.setAction(action);
        push.setPackage(data.get(KEY_PACKAGE));
        push.setUri(data.get(KEY_URI));
        push.setCategory(data.get(KEY_INTENT_CATEGORY));
        push.setComponentPackage(data.get(KEY_COMPONENT_PACKAGE));
        push.setComponentClassName(data.get(KEY_COMPONENT_CLASS));
        push.setType(data.get(KEY_MIME_TYPE));
        Map<String, String> extras = new HashMap<>();
        String extrasJson = data.get(KEY_EXTRAS);
        if (!TextUtils.isEmpty(extrasJson)) {
            // Malformed JSON throws JSONException, which makePushMessage catches, so the whole
            // push is dropped and not only its extras.
            JSONObject json = new JSONObject(extrasJson);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                extras.put(key, json.getString(key));
            }
        }
        // With no extras the push still gets an empty map, never null.
        push.setExtras(extras);
        return push;
    }

    @Nullable
    private static UpdatePaymentMetaPushMessage makePaymentMetaPush(int eventId, Map<String, String> data) {
        String profileId = data.get(KEY_PROFILE_ID);
        String messageId = data.get(KEY_MESSAGE_ID);
        String metaType = data.get(KEY_META_TYPE);
        String updatedFields = data.get(KEY_UPDATED_FIELDS);
        // The ids must be non-empty, while metaType and updatedFields need only be non-null.
        if (TextUtils.isEmpty(profileId) || TextUtils.isEmpty(messageId) || metaType == null || updatedFields == null) {
            return null;
        }
        MailPaymentsMeta.Type type = MailPaymentsMeta.Type.fromJsonValue(metaType);
        // A meta type that fromJsonValue does not know drops the push.
        if (type == null) {
            return null;
        }
        // thread_id may be null, and folder_id and index default to 0.
        return new UpdatePaymentMetaPushMessage(eventId, profileId, messageId, data.get(KEY_THREAD_ID),
                getLong(data, KEY_FOLDER_ID, 0), type, getInt(data, KEY_INDEX, 0), updatedFields);
    }

    private static int getInt(Map<String, String> data, String key, int defaultValue) {
        String value = data.get(key);
        // Missing or empty text gives the default, and anything else must be a whole decimal int:
        // "3" gives 3, "" gives the default, "x" throws NumberFormatException.
        return TextUtils.isEmpty(value) ? defaultValue : Integer.parseInt(value);
    }

    private static long getLong(Map<String, String> data, String key, long defaultValue) {
        String value = data.get(key);
        return TextUtils.isEmpty(value) ? defaultValue : Long.parseLong(value);
    }

    /**
     * "1" and "true" (in any case) are true.
     */
    private static boolean getBoolean(Map<String, String> data, String key) {
        String value = data.get(key);
        // Boolean.parseBoolean is false for null, so a missing key is false, and so are "0" and
        // "yes".
        return "1".equals(value) || Boolean.parseBoolean(value);
    }
}
