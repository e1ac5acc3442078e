/*
 * Splits a mailto URI into to, cc, bcc, subject and body, kept in a map keyed by lower-cased query
 * names. The getters return null for anything not present, and addresses found before the '?' are
 * put ahead of any to given in the query.
 */
package ru.pelraro.logic.share.impl;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class MailToParser {

    private final HashMap<String, String> params = new HashMap<String, String>();

    public void parse(Uri mailto) {
        // Drops the first seven characters on the assumption that the text begins with "mailto:".
        // A bare "mailto:" leaves every value null.
        String schemeSpecific = mailto.toString().substring("mailto:".length());
        if (TextUtils.isEmpty(schemeSpecific)) {
            return;
        }
        if (mailto.isOpaque()) {
            String[] strings = schemeSpecific.split("\\?");
            if (strings.length > 1) {
                parseQuery(strings[1]);
            }
            if (strings.length > 0) {
                addTo(strings[0]);
            }
        } else {
            Uri uri = Uri.parse(schemeSpecific);
            parseQuery(uri.getQuery());
            addTo(uri.getPath());
        }
    }

    public String getTo() {
        return params.get("to");
    }

    public String getBody() {
        return params.get("body");
    }

    public String getSubject() {
        return params.get("subject");
    }

    public String getCc() {
        return params.get("cc");
    }

    public String getBcc() {
        return params.get("bcc");
    }

    private void addTo(String to) {
        if (!TextUtils.isEmpty(to)) {
            String currentTo = getTo();
            if (!TextUtils.isEmpty(currentTo)) {
                to += "," + currentTo;
            }
            params.put("to", Uri.decode(to));
        }
    }

    private void parseQuery(String query) {
        if (!TextUtils.isEmpty(query)) {
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                String[] pairString = pair.split("=");
                // A pair with no '=' or with an empty value is skipped, and a repeated key keeps
                // its last value. Keys and values are URL-decoded, so "Subject=Hi%20there" stores
                // subject "Hi there".
                if (pairString.length > 1) {
                    params.put(Uri.decode(pairString[0]).toLowerCase(), pairString.length > 1 ? Uri.decode(pairString[1]) : null);
                }
            }
        }
    }

}
