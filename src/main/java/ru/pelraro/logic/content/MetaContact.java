/*
 * Parses a JSON contact record into seven optional text fields, truncating each and stripping a
 * leading mailto: from the email. Unparseable input is logged and yields an instance whose fields
 * are all null. Only telephone, about, name and email have getters.
 */
package ru.pelraro.logic.content;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.JsonUtils;

@LogConfig(logLevel = Level.D, logTag = "MailFooter")
public class MetaContact {
    private static final Log log = Log.getLog(MetaContact.class);
    @Nullable
    private String telephone;
    @Nullable
    private String about;
    @Nullable
    private String faxNumber;
    @Nullable
    private String address;
    @Nullable
    private String url;
    @Nullable
    private String name;
    @Nullable
    private String email;

    public static MetaContact parse(String raw) {
        MetaContact metaContact = new MetaContact();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(raw);

        } catch (JSONException e) {
            log.d("error, when parsing contact", e);
            // Returning here leaves every field null, whereas a parsed object gets each field with
            // the empty string as its default.
            return metaContact;
        }
        metaContact.telephone = truncate(JsonUtils.getStringOrDefault(jsonObject, "telephone", ""));
        metaContact.about = truncate(JsonUtils.getStringOrDefault(jsonObject, "about", ""));
        metaContact.faxNumber = truncate(JsonUtils.getStringOrDefault(jsonObject, "faxNumber", ""));
        metaContact.address = truncate(JsonUtils.getStringOrDefault(jsonObject, "address", ""));
        metaContact.url = truncate(JsonUtils.getStringOrDefault(jsonObject, "url", ""));
        metaContact.name = truncate(JsonUtils.getStringOrDefault(jsonObject, "name", ""));
        metaContact.email = truncate(JsonUtils.getStringOrDefault(jsonObject, "email", ""));
        if (metaContact.email.startsWith("mailto:")) {
            metaContact.email = metaContact.email.substring("mailto:".length(), metaContact.email.length());
        }
        return metaContact;
    }

    @Nullable
    public String getTelephone() {
        return telephone;
    }

    @Nullable
    public String getAbout() {
        return about;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    /**
     * Strings under 100 characters pass through unchanged. A string of 100 or more keeps its first
     * 100 characters plus "...", so a 100-character input comes back 103 characters long.
     */
    private static String truncate(String in) {
        if (in.length() < 100) {
            return in;
        }
        return in.substring(0, 100) + "...";
    }
}
