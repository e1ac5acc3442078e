/*
 * Assembles HeaderInfo instances from each source a header can come from: loaded message content
 * merged with an existing header, a new-mail push, a stored message, a thread, or a copy of
 * another header. Each static factory fills a fresh builder's fields and then calls the private
 * build, which passes them to the HeaderInfo constructor in its parameter order. The factories
 * differ mainly in which IntentCreator they attach, and that choice fixes what opening the header
 * later does. Copies wrap the new creator together with the source header.
 */
package ru.pelraro.logic.header;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.header.intent.IntentCreator;
import ru.pelraro.logic.header.intent.IntentCreatorWrapper;
import ru.pelraro.logic.header.intent.ReadCommonMessageIntentCreator;
import ru.pelraro.logic.header.intent.ReadFirstThreadMessageIntentCreator;
import ru.pelraro.logic.header.intent.ReadMessageIntentCreator;
import ru.pelraro.logic.header.intent.ReadThreadMessageIntentCreator;
import ru.pelraro.logic.header.intent.SearchIntentCreator;
import ru.pelraro.logic.header.intent.ViewThreadIntentCreator;
import ru.pelraro.util.push.NewMailPush;

public class HeaderInfoBuilder {
    private String messageId;
    private String subject;
    private String from;
    private String to;
    private String cc;
    private MailItemTransactionCategory mailCategory;
    private long time;
    private boolean hasAttachments;
    private boolean isFlagged;
    private boolean isNew;
    private long folderId;
    private String accountName;
    private String threadId;
    private long sendDate;
    private boolean isNewsletter;
    private boolean isComparableWithMailMessage;
    private boolean supportMailViewTabletLandscape;
    private boolean hasMultipleMessages;
    private long reminderTime;
    private String mailPaymentsMeta;

    /**
     * Has no default; every factory sets it before build, since HeaderInfo uses it to create the
     * view intent and reads its class in equals and hashCode.
     */
    private IntentCreator intentCreator;

    /**
     * Passes intentCreator after hasMultipleMessages and before reminderTime to match the
     * constructor's parameter order; the arguments are positional, so swapping two of the same
     * type would still compile.
     */
    private HeaderInfo build() {
        return new HeaderInfo(messageId, subject, from, to, cc,
                mailCategory, time, hasAttachments, isFlagged, isNew,
                folderId, accountName, threadId, sendDate,
                isNewsletter, isComparableWithMailMessage, supportMailViewTabletLandscape, hasMultipleMessages, intentCreator, reminderTime, mailPaymentsMeta);
    }

    /**
     * Takes message-specific values (id, subject, full sender, recipients, time, send date,
     * attachments) from the loaded content and keeps list state (category, flag, unread, folder,
     * account, thread) from the existing header, which must be non-null.
     */
    public static HeaderInfo fromContent(MailMessageContent messageContent, HeaderInfo info) {
        HeaderInfoBuilder builder = new HeaderInfoBuilder();
        builder.messageId = messageContent.getId();
        builder.subject = messageContent.getSubject();
        builder.from = messageContent.getFromFull();
        builder.to = messageContent.getTo();
        builder.cc = messageContent.getCC();
        builder.mailCategory = info.getMailCategory();
        builder.time = messageContent.getMillis();
        // Any non-zero attachment count means attachments are present: 3 gives true, 0 gives
        // false.
        builder.hasAttachments = messageContent.getAttachCount() != 0;
        builder.isFlagged = info.isFlagged();
        builder.isNew = info.isNew();
        builder.folderId = info.getFolderId();
        builder.accountName = info.getAccountName();
        builder.threadId = info.getThreadId();
        builder.sendDate = messageContent.getSendDate();
        builder.isNewsletter = false;
        builder.isComparableWithMailMessage = true;
        builder.supportMailViewTabletLandscape = true;
        builder.hasMultipleMessages = false;
        builder.intentCreator = new ReadMessageIntentCreator();
        builder.reminderTime = HeaderInfo.UNDEFINED_TIME;
        builder.mailPaymentsMeta = "[]";
        return builder.build();
    }

    /**
     * A push carries no recipients or send date, so to becomes the empty string, cc null and
     * sendDate 0; the header is marked unread and unflagged.
     */
    public static HeaderInfo fromPush(NewMailPush push) {
        HeaderInfoBuilder builder = new HeaderInfoBuilder();
        builder.messageId = push.getMessageId();
        builder.subject = push.getSubject();
        builder.from = push.getSender();
        builder.to = "";
        builder.cc = null;
        builder.mailCategory = push.getMailCategory();
        builder.time = push.getTimestamp();
        builder.hasAttachments = push.hasAttachments();
        builder.isFlagged = false;
        builder.isNew = true;
        builder.folderId = push.getFolderId();
        builder.accountName = push.getProfileId();
        builder.threadId = push.getThreadId();
        builder.sendDate = 0;
        builder.isNewsletter = false;
        builder.isComparableWithMailMessage = true;
        builder.supportMailViewTabletLandscape = true;
        // Multiple messages are reported only when a thread id is present; a null thread id gives
        // false whatever the push flag says.
        builder.hasMultipleMessages = push.getThreadId() != null && push.isThreadHasMultipleMessages();
        builder.intentCreator = new ReadMessageIntentCreator();
        builder.reminderTime = HeaderInfo.UNDEFINED_TIME;
        builder.mailPaymentsMeta = "[]";
        return builder.build();
    }

    /**
     * Opens the message with ReadMessageIntentCreator; commonFromMessage below is identical except
     * for its creator.
     */
    public static HeaderInfo fromMessage(MailMessage message) {
        HeaderInfoBuilder builder = builderFromMessage(message);
        builder.intentCreator = new ReadMessageIntentCreator();
        return builder.build();
    }

    public static HeaderInfo commonFromMessage(MailMessage message) {
        HeaderInfoBuilder builder = builderFromMessage(message);
        builder.intentCreator = new ReadCommonMessageIntentCreator();
        return builder.build();
    }

    /**
     * Fills every field except intentCreator, which the caller must set before build.
     */
    private static HeaderInfoBuilder builderFromMessage(MailMessage message) {
        HeaderInfoBuilder builder = new HeaderInfoBuilder();
        builder.messageId = message.getId();
        builder.subject = message.getSubject();
        builder.from = message.getFrom();
        // A null recipient string is normalised to the empty string, while cc is always null for
        // message-based headers.
        builder.to = message.getTo() != null ? message.getTo() : "";
        builder.cc = null;
        builder.mailCategory = message.getTransactionCategory();
        builder.time = message.getDate().getTime();
        builder.hasAttachments = message.hasAttach();
        builder.isFlagged = message.isFlagged();
        builder.isNew = message.isUnread();
        builder.folderId = message.getFolderId();
        builder.accountName = message.getAccountName();
        builder.threadId = message.getMailThreadId();
        builder.sendDate = message.getSendDate();
        builder.isNewsletter = message.isNewsletter();
        builder.isComparableWithMailMessage = true;
        builder.supportMailViewTabletLandscape = true;
        builder.hasMultipleMessages = false;
        // The snooze date becomes the reminder time.
        builder.reminderTime = message.getSnoozeDate();
        builder.mailPaymentsMeta = message.getMailPaymentsMeta();
        return builder;
    }

    /**
     * A thread with exactly one actual message opens that message directly; any other count,
     * including 0, opens the thread view built around this thread.
     */
    public static HeaderInfo fromThread(MailThreadRepresentation thread) {
        HeaderInfoBuilder builder = builderFromThread(thread);
        builder.intentCreator = isSingleMessageThread(thread) ? new ReadFirstThreadMessageIntentCreator() : new ViewThreadIntentCreator(thread);
        return builder.build();
    }

    public static HeaderInfo commonFromThread(MailThreadRepresentation thread) {
        HeaderInfoBuilder builder = builderFromThread(thread);
        builder.intentCreator = isSingleMessageThread(thread) ? new ReadCommonMessageIntentCreator() : new ViewThreadIntentCreator(thread);
        return builder.build();
    }

    /**
     * Represents the thread by its last message id, so compareTo orders threads by that id, and
     * takes account and thread id from the underlying mail thread; sendDate is 0 and the header is
     * marked not comparable with a mail message.
     */
    private static HeaderInfoBuilder builderFromThread(MailThreadRepresentation thread) {
        HeaderInfoBuilder builder = new HeaderInfoBuilder();
        builder.messageId = thread.getLastMessageId();
        builder.subject = thread.getSubject();
        builder.from = thread.getFrom();
        builder.to = thread.getTo();
        builder.cc = thread.getCC();
        builder.mailCategory = thread.getTransactionCategory();
        builder.time = thread.getDate().getTime();
        builder.hasAttachments = thread.hasAttach();
        builder.isFlagged = thread.isFlagged();
        builder.isNew = thread.isUnread();
        builder.folderId = thread.getFolderId();
        builder.accountName = thread.getMailThread().getAccountName();
        builder.threadId = thread.getMailThread().getId();
        builder.sendDate = 0;
        builder.isNewsletter = thread.isNewsletter();
        builder.isComparableWithMailMessage = false;
        // Both flags come from the same count check: with one message the tablet landscape view is
        // allowed and hasMultipleMessages is false, and with 3 messages it is the other way round.
        builder.supportMailViewTabletLandscape = isSingleMessageThread(thread);
        builder.hasMultipleMessages = !isSingleMessageThread(thread);
        builder.reminderTime = thread.getSnoozeDate();
        builder.mailPaymentsMeta = thread.getMailPaymentsMeta();

        return builder;
    }

    /**
     * Copies info, wraps a ReadThreadMessageIntentCreator together with it, then overrides only
     * the thread id; the wrapper still holds the original info with its old thread id.
     */
    public static HeaderInfo withThreadId(HeaderInfo info, String threadId) {
        HeaderInfoBuilder builder = copyBuilder(info, new ReadThreadMessageIntentCreator());
        builder.threadId = threadId;
        return builder.build();
    }

    /**
     * Same as withThreadId, but the thread id is left unchanged.
     */
    public static HeaderInfo toThreadMessage(HeaderInfo headerInfo) {
        return copyBuilder(headerInfo, new ReadThreadMessageIntentCreator()).build();
    }

    /**
     * Keeps all header data and routes opening through a SearchIntentCreator built from search and
     * updateSearch.
     */
    public static HeaderInfo fromSearch(HeaderInfo info, MailboxSearch search, boolean updateSearch) {
        return copyBuilder(info, new SearchIntentCreator(search, updateSearch)).build();
    }

    /**
     * Copies every field, including mailPaymentsMeta. The new creator is wrapped together with the
     * source info rather than
     * replacing it directly.
     */
    private static HeaderInfoBuilder copyBuilder(HeaderInfo info, IntentCreator intentCreator) {
        HeaderInfoBuilder builder = new HeaderInfoBuilder();
        builder.messageId = info.getMailMessageId();
        builder.subject = info.getSubject();
        builder.from = info.getFrom();
        builder.to = info.getTo();
        builder.cc = info.getCc();
        builder.mailCategory = info.getMailCategory();
        builder.time = info.getTime();
        builder.hasAttachments = info.hasAttachments();
        builder.isFlagged = info.isFlagged();
        builder.isNew = info.isNew();
        builder.folderId = info.getFolderId();
        builder.accountName = info.getAccountName();
        builder.threadId = info.getThreadId();
        builder.sendDate = info.getSendDate();
        builder.isNewsletter = info.isNewsletter();
        builder.isComparableWithMailMessage = info.isComparableWithMailMessage();
        builder.supportMailViewTabletLandscape = info.supportMailViewTabletLandscape();
        builder.hasMultipleMessages = info.hasMultipleMessages();
        // Because equals and hashCode look only at the creator's class, every copy made here has
        // class IntentCreatorWrapper, so copies from withThreadId, toThreadMessage and fromSearch
        // with equal data compare equal; copying a copy nests one wrapper inside another.
        builder.intentCreator = new IntentCreatorWrapper(intentCreator, info);
        builder.reminderTime = info.getReminderTime();
        builder.mailPaymentsMeta = info.getMailPaymentsMeta();
        return builder;
    }

    /**
     * Checks the actual message count against 1; fromThread and commonFromThread call this up to
     * three times per header, reading the count again each time.
     */
    private static boolean isSingleMessageThread(MailThreadRepresentation thread) {
        return thread.getMailThread().getActualMessagesCount() == 1;
    }
}
