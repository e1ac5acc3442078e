/*
 * Memoizes two per-row computations for a view type: avatar URLs built by AvatarUrlCreator and
 * formatted date strings. Entries are added on first request and never removed.
 */
package ru.pelraro.ui.fragments.adapter.mailholders.viewtype;

import android.content.Context;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ru.pelraro.imageloader.AvatarUrlCreator;
import ru.pelraro.util.DateFormat;
import ru.pelraro.utils.Locator;

class DateCache {
    private Map<Date, String> dateFormatCache = new HashMap<>();
    private Map<String, String> avatarUrlCache = new HashMap<>();

    String getAvatarUrl(Context context, String sender, String email, int size) {
        // The key joins name, email and size with no separator. For example, sender "Bo", email
        // "e" and size 40 give "Boe40".
        String key = sender + email + size;
        if (!avatarUrlCache.containsKey(key)) {
            String avatarUrl = Locator.from(context).locate(AvatarUrlCreator.class)
                    .createUrl(email, sender, size);
            avatarUrlCache.put(key, avatarUrl);
        }
        return avatarUrlCache.get(key);
    }

    String formatDate(Context context, Date date) {
        if (!dateFormatCache.containsKey(date)) {
            // A time of -1000 ms formats as an empty string; any other date goes through
            // DateFormat with the context.
            String formattedDate = date.getTime() == -1000L ? "" : DateFormat.getInstance().format(date.getTime(), context);
            dateFormatCache.put(date, formattedDate);
        }
        return dateFormatCache.get(date);
    }
}
