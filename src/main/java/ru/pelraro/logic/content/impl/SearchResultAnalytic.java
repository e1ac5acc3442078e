/*
 * Reports one search-result analytics event describing a MailboxSearch. sendAnalytics gathers
 * seven values from getters inherited from SearchAnalyticBase, turns each into a string and logs
 * them under Search_Result. getSearch supplies the search given to the constructor.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.entities.MailboxSearch;

public class SearchResultAnalytic extends SearchAnalyticBase {

    private final MailboxSearch search;

    public SearchResultAnalytic(MailboxSearch search) {
        this.search = search;
    }

    @Analytics
    public void sendAnalytics(Context context) {
        // LinkedHashMap keeps the keys in insertion order for the logged event, and String.valueOf
        // turns a null value into the text null.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("result", String.valueOf(hasResult()));
        params.put("tab", String.valueOf(getTab()));
        params.put("unread", String.valueOf(getUnread()));
        params.put("attach", String.valueOf(getAttach()));
        params.put("date", String.valueOf(getDate()));
        params.put("folder", String.valueOf(getFolder()));
        params.put("category", String.valueOf(getCategory()));
        // With a DummyContext the map is still built, but no event is logged.
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("Search_Result", params);
        }
    }

    @Override
    protected MailboxSearch getSearch() {
        return search;
    }
}
