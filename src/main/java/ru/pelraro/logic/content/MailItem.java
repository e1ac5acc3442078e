/*
 * Declares what a mail list entry exposes beyond the column, id, mark and list-item contracts it
 * extends. It also maps a stored reminder time in epoch milliseconds to a RemindState.
 */
package ru.pelraro.logic.content;

import android.provider.BaseColumns;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Date;

import ru.pelraro.data.entities.MailMessageId;
import ru.pelraro.logic.cmd.Markable;

public interface MailItem<ID extends Comparable<ID>> extends BaseColumns, Serializable, MailMessageId, Markable, MailListItem<ID> {

    boolean hasAttach();
    String getSubject();
    String getSnippet();

    ParsedAddress getParsedFrom();

    String getFrom();

    ParsedAddress getParsedTo();

    String getTo();

    Date getDate();

    long getSendDate();

    MailPriority getPriority();

    boolean isNewsletter();

    boolean isForwarded();

    boolean isReplied();

    RemindState hasReminder();

    MailItemTransactionCategory getTransactionCategory();

    @NonNull
    String getMailPaymentsMeta();

    long getFolderId();

    enum RemindState {
        NO_REMIND,
        WILL_REMIND,
        WAS_REMINDED;

        @NonNull
        public static RemindState fromCurTime(long millis) {
            RemindState result;
            if (millis <= 0) {
                result = RemindState.NO_REMIND;
            } else if (System.currentTimeMillis() < millis) {
                result = RemindState.WILL_REMIND;
            } else {
                result = RemindState.WAS_REMINDED;
            }
            return result;
        }
    }
}
