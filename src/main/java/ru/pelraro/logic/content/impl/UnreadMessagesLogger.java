/*
 * Logs an inbox unread-count analytics event once for an account. logUnreadCount looks up the
 * folder in the folders cache; if the folder is not there yet, it registers itself as a resource
 * observer. onChanged then retries the lookup on each change until the folder appears. At that
 * point it unregisters and logs through logUnreadEvent, which builds the transport and
 * unread-bucket params from the two evaluators.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.dao.ResourceObserver;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;

public class UnreadMessagesLogger extends ResourceObserver {

    private final CommonDataManager dataManager;
    private final long accountId;
    private final MailboxProfile profile;

    public UnreadMessagesLogger(CommonDataManager dataManager, long accountId, @Nullable MailboxProfile profile) {
        // Observes the folder resource type given to the superclass, so folder changes trigger
        // onChanged.
        super("vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder");
        this.dataManager = dataManager;
        this.accountId = accountId;
        this.profile = profile;
    }

    public void logUnreadCount() {
        if (profile == null) {
            // Without a profile nothing is looked up or registered, which also keeps profile
            // non-null inside onChanged and loadFolder.
            return;
        }

        MailBoxFolder inboxFolder = loadFolder();
        if (inboxFolder == null) {
            dataManager.registerResourceObserver(this);
        } else {
            logUnreadEvent(dataManager.getApplication(), profile, inboxFolder);
        }
    }

    @Override
    public void onChanged() {
        MailBoxFolder inboxFolder = loadFolder();
        if (inboxFolder != null) {
            // Unregistering before logging means later folder changes do not log the event a
            // second time.
            dataManager.unregisterResourceObserver(this);
            logUnreadEvent(dataManager.getApplication(), profile, inboxFolder);
        }
    }

    private MailBoxFolder loadFolder() {
        // Looks the folder up by accountId together with the profile's login; it returns null
        // until the cache holds a matching entry.
        return (MailBoxFolder) dataManager.getMailCache().getFoldersCache().findItem(Long.valueOf(accountId), profile.getLogin());
    }

    @Analytics
    public void logUnreadEvent(Context context, @Analytics.Param MailboxProfile profile, @Analytics.Param MailBoxFolder inboxFolder) {

        Map<String, String> params = new LinkedHashMap<>();

        TransportTypeEvaluator transportTypeEvaluator = new TransportTypeEvaluator();
        params.put("transport", String.valueOf(transportTypeEvaluator.evaluate(profile)));
        boolean nullProfile = transportTypeEvaluator.isNullProfile();

        UnreadCountEvaluator unreadCountEvaluator = new UnreadCountEvaluator();
        params.put("inboxUnread2", String.valueOf(unreadCountEvaluator.evaluate(inboxFolder)));
        boolean missingInboxFolder = unreadCountEvaluator.isFolderMissing();

        // A null profile or a missing folder drops the event entirely rather than sending an empty
        // transport or a null bucket.
        boolean ignore = nullProfile || missingInboxFolder;

        if (!(context instanceof DummyContext) && !ignore) {
            AnalyticsLogger.getEventLogger(context).logEvent("InboxUnreadCount_Event", params);
        }
    }
}
