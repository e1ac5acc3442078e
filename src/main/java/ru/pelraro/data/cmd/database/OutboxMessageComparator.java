/*
 * A serializable comparator that orders outbox messages in three steps, each deciding only when
 * the earlier ones tie.
 */
package ru.pelraro.data.cmd.database;

import java.io.Serializable;
import java.util.Comparator;

import ru.pelraro.data.entities.MailMessage;

/**
 * Outbox order, the same as the outbox query of LoadMails: messages with a send date first, the
 * earliest one on top, then those without one (send date 0); equal send dates fall back to the
 * natural message order, newest id first.
 */
public class OutboxMessageComparator implements Comparator<MailMessage>, Serializable {

    private static final long serialVersionUID = 4118523452715907611L;

    @Override
    public int compare(MailMessage first, MailMessage second) {
        // Undated messages map to 1 and dated ones to 0, so the difference puts dated first: a
        // dated message against an undated one gives 0 - 1 = -1.
        int undatedFirst = first.getSendDate() == 0 ? 1 : 0;
        int undatedSecond = second.getSendDate() == 0 ? 1 : 0;
        if (undatedFirst != undatedSecond) {
            return undatedFirst - undatedSecond;
        }
        // Long.compare avoids the overflow that subtracting two long dates could cause. Send dates
        // 100 and 200 give -1, so 100 sorts first.
        int byDate = Long.compare(first.getSendDate(), second.getSendDate());
        if (byDate != 0) {
            return byDate;
        }
        return first.compareTo(second);
    }
}
