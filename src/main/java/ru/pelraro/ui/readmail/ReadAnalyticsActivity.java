/*
 * Base activity for reading mail that keeps the current header state across recreation and sends
 * message-view analytics. The header state is read from the saved bundle or the launching intent
 * under one key and saved back under that key. One listener instance is attached to the mail view
 * fragment while the activity is resumed and detached on pause, and it blocks repeat events for
 * the same mail. sendMessageViewAnalytics reads the current header through the abstract
 * getCurrentHeaderInfo and the fragment, builds two parameter maps and logs them unless the header
 * was null or the activity is a DummyContext.
 */
package ru.pelraro.ui.readmail;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.EventLogger;
import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.event.RefreshFolderEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.AccessActivity;
import ru.pelraro.ui.CurrentMailViewFragmentInterface;
import ru.pelraro.ui.HeaderInfoState;
import ru.pelraro.ui.fragments.mailbox.AnalyticEvent;
import ru.pelraro.ui.fragments.mailbox.AnalyticEventId;
import ru.pelraro.ui.fragments.mailbox.MailViewFragment;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.util.DarkThemeUtils;

public abstract class ReadAnalyticsActivity extends AccessActivity implements CurrentMailViewFragmentInterface {

    /**
     * Lives as long as the activity, so its record of already-sent events carries across pause and
     * resume.
     */
    private final AnalyticsEventListener analyticsEventListener = new AnalyticsEventListener();

    private HeaderInfoState headerState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, ahead of anything the superclass creates.
        DarkThemeUtils.applyThemeIfChanged((Context) this);
        super.onCreate(savedInstanceState);

        // A saved bundle takes priority over the intent, so state written in onSaveInstanceState
        // survives recreation; a missing entry leaves the state null.
        if (savedInstanceState != null) {
            setHeaderState((HeaderInfoState) savedInstanceState.getParcelable("current_header_state"));
        } else {
            setHeaderState((HeaderInfoState) getIntent().getParcelableExtra("current_header_state"));
        }
        // Gives the listener the activity it passes to each event's sendAnalytics; until this is
        // set, onAnalyticsEvent drops every event.
        analyticsEventListener.setActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MailViewFragment currentFragment = getMailViewFragment();
        if (currentFragment != null) {
            // Set again on each resume because onPause clears it; without a fragment the step is
            // skipped.
            currentFragment.setAnalyticsEventListener(analyticsEventListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MailViewFragment currentFragment = getMailViewFragment();
        if (currentFragment != null) {
            // Clears the fragment's listener while the activity is paused; onResume sets it again.
            currentFragment.setAnalyticsEventListener((ru.pelraro.ui.fragments.mailbox.AnalyticsEventListener) null);
        }
    }

    public HeaderInfoState getHeaderState() {
        return headerState;
    }

    public void setHeaderState(HeaderInfoState headerState) {
        this.headerState = headerState;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onCreate reads, so the state round-trips through recreation.
        outState.putParcelable("current_header_state", headerState);
    }

    @Analytics
    protected void sendMessageViewAnalytics() {
        HeaderInfo headerInfo = getCurrentHeaderInfo();
        // Without a current header nothing is reset and nothing is logged.
        if (headerInfo == null) {
            return;
        }
        String headerId = headerInfo.getMailMessageId();
        // Each reset clears an event's record only when it belongs to another mail, so these three
        // events can fire again for the mail now shown. Example: SCROLL last sent for mail a,
        // current header b, so the entry is removed; with header a it is kept.
        analyticsEventListener.resetAnalyticsEventState(AnalyticEventId.MESSAGE_VIEW_SCROLL, headerId);
        analyticsEventListener.resetAnalyticsEventState(AnalyticEventId.MESSAGE_VIEW_SMART_REPLY_SHOWN, headerId);
        analyticsEventListener.resetAnalyticsEventState(AnalyticEventId.MESSAGE_VIEW_REMINDER_SHOWN, headerId);
        MailViewFragment fragment = getMailViewFragment();
        fragment.setAnalyticsEventListener(analyticsEventListener);
        String logTag = "Message_View";
        // LinkedHashMap keeps keys in insertion order; only the silent map also carries message_id
        // and account.
        Map<String, String> logEvent = new LinkedHashMap<>();
        Map<String, String> logEventSilently = new LinkedHashMap<>();
        String fromPush = String.valueOf(isLaunchFromPush());
        logEventSilently.put("fromPush", fromPush);
        logEvent.put("fromPush", fromPush);
        // A fresh evaluator per call, so its null flag covers only this read; the header is
        // fetched again here, and a null result now sets nullHSeen.
        CurrentHeaderEvaluator currentHeaderEvaluator = new CurrentHeaderEvaluator();
        String currentHeader = String.valueOf(currentHeaderEvaluator.evaluate(getCurrentHeaderInfo()));
        logEventSilently.put("currentHeader", currentHeader);
        logEvent.put("currentHeader", currentHeader);
        boolean nullHSeen = currentHeaderEvaluator.isNullHeaderSeen();
        String read = String.valueOf(isCurrentHeaderRead());
        logEventSilently.put("read", read);
        logEvent.put("read", read);
        // Holds the trusted URL name under messageType; String.valueOf turns a null name into the
        // text "null".
        String messageId = String.valueOf(getTrustedUrlName());
        logEventSilently.put("messageType", messageId);
        logEvent.put("messageType", messageId);
        // An empty string when there is no current mail id.
        String currentMailId = String.valueOf(getCurrentMailIdOrEmpty());
        logEventSilently.put("message_id", currentMailId);
        String currentAccount = String.valueOf(getCurrentAccount());
        logEventSilently.put("account", currentAccount);
        String currentFolder = String.valueOf(getMailFolderCategory());
        logEventSilently.put("folder", currentFolder);
        logEvent.put("folder", currentFolder);
        String currentCategory = String.valueOf(getMailCategory());
        logEventSilently.put("category", currentCategory);
        logEvent.put("category", currentCategory);
        String currentMessageCategory = String.valueOf(getCurrentMessageCategory());
        logEventSilently.put("mail_category", currentMessageCategory);
        logEvent.put("mail_category", currentMessageCategory);
        String isAMP = String.valueOf(isAMP());
        logEventSilently.put("isAMP", isAMP);
        logEvent.put("isAMP", isAMP);

        // The event is skipped when the current header turned out to be null
        if (!((Object) this instanceof DummyContext) && !nullHSeen) {
            EventLogger eventLogger = AnalyticsLogger.getEventLogger(this);
            eventLogger.logEvent(logTag, logEvent);
            eventLogger.logEventSilently(logTag, logEventSilently);
        }
    }

    @Nullable
    public String getCurrentMailId() {
        HeaderInfo headerInfo = getCurrentHeaderInfo();
        // Null when there is no current header.
        return headerInfo == null ? null : headerInfo.getMailMessageId();
    }

    /**
     * May return null; every caller here except getMailFolderCategory and getMailCategory handles
     * that.
     */
    protected abstract HeaderInfo getCurrentHeaderInfo();

    @Keep
    @NotNull
    private String getCurrentMessageCategory() {
        // Stays empty when there is no header or its category has no transaction info; otherwise
        // it becomes the transaction name.
        String category = "";
        HeaderInfo headerInfo = getCurrentHeaderInfo();
        if (headerInfo != null) {
            MailItemTransactionCategory.TransactionInfo transactionInfo = headerInfo.getMailCategory().getTransactionInfo();
            if (transactionInfo != null) {
                category = transactionInfo.getName();
            }
        }

        return category;
    }

    @Keep
    @NotNull
    public String getCurrentMailIdOrEmpty() {
        String currentMailId = getCurrentMailId();
        return currentMailId != null ? currentMailId : "";
    }

    @Keep
    @NotNull
    public String getCurrentAccount() {
        HeaderInfo headerInfo = getCurrentHeaderInfo();
        return headerInfo == null ? "" : headerInfo.getAccountName();
    }

    @Keep
    private String getMailFolderCategory() {
        // Expects a current header; sendMessageViewAnalytics calls it only after its own null
        // check. Thread mode is tested first, giving threadmetathread or thread; otherwise
        // incoming is tested before meta. Example: threads off and an incoming folder gives inbox
        // even if it is also a meta folder; otherwise the result is other.
        final long folderId = getCurrentHeaderInfo().getFolderId();
        String folderType = "other";
        if (ThreadPreferenceActivity.isThreadEnabled(getContext(), getDataManager().getCurrentMailbox().getProfile())) {
            if (MailBoxFolder.isMetaFolder(folderId)) {
                folderType = "threadmetathread";
            } else {
                folderType = "thread";
            }
        } else if (MailBoxFolder.isIncoming(folderId)) {
            folderType = "inbox";
        } else if (MailBoxFolder.isMetaFolder(folderId)) {
            folderType = "metathread";
        }
        return folderType;
    }

    @Keep
    private String getMailCategory() {
        final long folderId = getCurrentHeaderInfo().getFolderId();
        // The first matching check wins, in the order social, discounts, lists; any other folder
        // gives notSpecified.
        String category = "notSpecified";
        if (MailBoxFolder.isSocials(folderId)) {
            category = "social";
        } else if (MailBoxFolder.isDiscounts(folderId)) {
            category = "discounts";
        } else if (MailBoxFolder.isMailings(folderId)) {
            category = "lists";
        }
        return category;
    }

    @Keep
    private String getTrustedUrlName() {
        MailViewFragment fragment = getMailViewFragment();
        // Null when there is no fragment or no content.
        if (fragment == null || fragment.getMessageContent() == null) {
            return null;
        } else {
            return fragment.getMessageContent().getTrustedUrlName();
        }
    }

    @Keep
    protected boolean isCurrentHeaderRead() {
        HeaderInfo item = getCurrentHeaderInfo();
        // No header counts as unread; otherwise read means not new.
        return item != null && !item.isNew();
    }

    @Keep
    private boolean isAMP() {
        MailViewFragment fragment = getMailViewFragment();
        // False without a fragment.
        return fragment != null && fragment.isAmpEnabled();
    }

    @Override
    public void onFolderUnlocked(MailBoxFolder folder) {
        // Dispatches a refresh event for the unlocked folder, tied to the access fragment.
        dispatchEvent(new RefreshFolderEvent(getAccessFragment(), folder));
    }

    /**
     * Maps a header to "currentHeaderNotNull" or an empty string and remembers whether any
     * evaluated header was null; the flag is never cleared, so one instance serves one event.
     */
    public static class CurrentHeaderEvaluator implements LogEvaluator<HeaderInfo> {

        private boolean nullHeaderSeen;

        @Override
        public String evaluate(HeaderInfo obj) {
            final String format;
            if (obj == null) {
                nullHeaderSeen = true;
                format = "";
            } else {
                format = "currentHeaderNotNull";
            }
            return format;
        }

        public boolean isNullHeaderSeen() {
            return nullHeaderSeen;
        }
    }

    /**
     * Maps each event id to the mail id (tag) it was last sent for; that map is its only state and
     * decides whether an event goes through.
     */
    private static class AnalyticsEventListener implements ru.pelraro.ui.fragments.mailbox.AnalyticsEventListener {

        private static final long serialVersionUID = -6841933225888606617L;
        // Each event is reported only once per mail so the logs are not flooded with repeats
        private Map<AnalyticEventId, String> mHandledAnalyticsEvents = new HashMap<>();

        /**
         * Transient, so it is left out when the listener is serialized; after that it stays null
         * until setActivity is called, and events are dropped.
         */
        private transient ReadAnalyticsActivity activity;

        public ReadAnalyticsActivity getActivity() {
            return activity;
        }

        public void setActivity(ReadAnalyticsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnalyticsEvent(AnalyticEventId eventId, AnalyticEvent event, String tag) {
            String curEventMailId = mHandledAnalyticsEvents.get(eventId);
            // Needs an activity and a non-null tag, and a tag equal to the stored one is a repeat.
            // Example: SCROLL for mail a is sent and stores a; a second SCROLL for a is dropped;
            // SCROLL for b is sent and stores b.
            if (activity != null && tag != null && !(TextUtils.equals(curEventMailId, tag))) {
                // Recorded before sending, so the record remains even if sendAnalytics throws.
                mHandledAnalyticsEvents.put(eventId, tag);
                event.sendAnalytics(getActivity());
            }
        }

        @Override
        public void resetAnalyticsEventState(AnalyticEventId eventId, String tag) {
            String curEventMailId = mHandledAnalyticsEvents.get(eventId);
            // Only an entry for a different mail is cleared; resetting with the stored mail keeps
            // the repeat blocked.
            if (curEventMailId != null && !TextUtils.equals(curEventMailId, tag)) {
                mHandledAnalyticsEvents.remove(eventId);
            }
        }

        @Override
        public boolean isEventHappened(AnalyticEventId eventId, String tag) {
            String curEventMailId = mHandledAnalyticsEvents.get(eventId);
            // True only when the event was last sent for exactly this tag; a null tag gives false.
            return curEventMailId != null && curEventMailId.equals(tag);
        }
    }

}
