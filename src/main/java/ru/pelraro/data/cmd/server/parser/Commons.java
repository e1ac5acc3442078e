/*
 * Formats a JSON array of address objects into one comma-separated string of quoted names followed
 * by angle-bracketed emails.
 */
package ru.pelraro.data.cmd.server.parser;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.utils.StringEscapeUtils;

public class Commons {
    /**
     * Yields "N1" <E1>,"N2" <E2>, with no space after the commas. A missing name gives empty
     * quotes. A missing email makes getString throw JSONException, and a non-object element fails
     * the cast.
     */
    public static String formatAddressList(JSONArray addrs) throws JSONException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < addrs.length(); i++) {
            JSONObject addr = (JSONObject) addrs.get(i);
            sb.append('"');
            sb.append(formatName(addr.optString("name")));
            sb.append('"');
            sb.append(" <");
            sb.append(addr.getString("email"));
            sb.append(">");
            if (i < addrs.length() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    private static String formatName(String name) {
        return decodeName(StringEscapeUtils.unescapeHtml(name));
    }

    private static String decodeName(String name) {
        return TextUtils.isEmpty(name) ? name : StringEscapeUtils.escapeQuotes(name);
    }
}
