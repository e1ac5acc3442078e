/*
 * Declares the actions only. Each bulk action names its target messages through trailing varargs,
 * so one call can cover several messages, while replyMessage always targets a single mail id.
 */
package ru.pelraro.mailapp.service;

import org.jetbrains.annotations.NotNull;

/**
 * The mail actions a notification can start on messages of one account, each reported to
 * analytics with the push it came from: whether the push offered smart replies, whether it was
 * the smart reply stage, the push type and the mail category.
 */
public interface MailService {

    /**
     * hasSmartReplies is a String while stage is a boolean; as varargs, detailsIds arrives as an
     * empty array when no ids are given.
     */
    void deleteMessage(String account, String hasSmartReplies, boolean stage, String pushType,
                       String category, String... detailsIds);

    void markReadMessage(String account, String hasSmartReplies, boolean stage, String pushType,
                         String category, String... detailsIds);

    void markFlagMessage(String account, String hasSmartReplies, boolean stage, String pushType,
                         String category, String... detailsIds);

    void markSpamMessage(String account, String hasSmartReplies, boolean stage, String pushType,
                         String category, String... detailsIds);

    void markUnsubscribe(String account, String hasSmartReplies, boolean stage, String pushType,
                         String category, String... detailsIds);

    void archiveMessage(String account, String hasSmartReplies, boolean stage, String pushType,
                        String category, String... detailsIds);

    /**
     * Sends the text (dictated or typed in the notification) as the reply to the mail.
     */
    void replyMessage(@NotNull String account, String hasSmartReplies, boolean stage, String pushType,
                      String category, @NotNull String mailId, @NotNull String voiceInput);
}
