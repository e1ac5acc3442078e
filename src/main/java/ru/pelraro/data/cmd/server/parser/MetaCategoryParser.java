/*
 * Turns a message's raw categories metadata string into MetaCategories. It falls back to an empty
 * list when the string is empty or any JSON step fails.
 */
package ru.pelraro.data.cmd.server.parser;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.MetaCategories;

public class MetaCategoryParser {

    private static final TransactionCategoryParser categoryParser = new TransactionCategoryParser();

    /**
     * No JSONException escapes from here; malformed JSON or a missing "categories" array yields
     * empty() instead.
     */
    public static MetaCategories parse(MailMessageContent message) {
        try {
            return parseContent(message);
        } catch (JSONException e) {
            return empty();
        }
    }

    @NonNull
    public static MetaCategories empty() {
        return new MetaCategories(Collections.emptyList());
    }

    private static MetaCategories parseContent(MailMessageContent message) throws JSONException {
        // TextUtils.isEmpty treats both null and "" as empty, so parseJson only ever sees
        // non-empty text.
        return TextUtils.isEmpty(message.getRawCategoriesMeta())
                ? empty()
                : parseJson(message.getRawCategoriesMeta());
    }

    @NonNull
    private static MetaCategories parseJson(String meta) throws JSONException {
        // Expects an object such as {"categories":[...]}; getJSONArray throws if the key is absent
        // or not an array, which parse turns into an empty result.
        final JSONArray jsonArray = new JSONObject(meta).getJSONArray("categories");
        return new MetaCategories(categoryParser.parseArray(jsonArray));
    }



}
