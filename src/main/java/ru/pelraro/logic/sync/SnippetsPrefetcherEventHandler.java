/*
 * Passes a list of message ids through a Bundle as a JSON array string and hands them to the
 * prefetcher's snippet prefetch. putMessageIds encodes the list on the sending side. handle
 * decodes it with parseIds before calling the prefetcher.
 */
package ru.pelraro.logic.sync;

import android.accounts.Account;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.prefetch.Prefetcher;

public class SnippetsPrefetcherEventHandler extends PrefetcherEventHandler {

    private static final String EXTRA_MSG_IDS = "EXTRA_MSG_IDS";

    public SnippetsPrefetcherEventHandler(Account account, Prefetcher prefetcher, Bundle extras) {
        super(account, prefetcher, extras);
    }

    @Override
    void handle(MailboxContext context) {
        try {
            // A value that is not a valid JSON array raises JSONException, which skips the
            // prefetch and only prints the stack trace.
            List<String> messageIds = parseIds(getExtras().getString(EXTRA_MSG_IDS));
            getPrefetcher().onSnippetsPrefetch(context, messageIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private List<String> parseIds(final String ids) throws JSONException {
        List<String> messageIds = new ArrayList<String>();
        JSONArray array = new JSONArray(ids);
        for (int i = 0; i < array.length(); i++) {
            messageIds.add(array.getString(i));
        }
        return messageIds;
    }

    public static void putMessageIds(Bundle bundle, List<String> messageIds) {
        // Stored through putSerializable, but the value is a String, so getString in handle reads
        // it back. For example, ids a and b become the text ["a","b"].
        bundle.putSerializable(EXTRA_MSG_IDS, new JSONArray(messageIds).toString());
    }
}
