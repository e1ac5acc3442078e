/*
 * Maps an inbox folder's unread count to a coarse bucket label for analytics. Counts are rounded
 * up to steps of 10, 50 or 500 depending on size, with fixed labels for negative, zero and over
 * 10000. A null folder returns null and sets the flag read by isFolderMissing.
 */
package ru.pelraro.logic.content.impl;

import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.data.entities.MailBoxFolder;

public class UnreadCountEvaluator implements LogEvaluator<MailBoxFolder> {

    private boolean folderMissing;

    @Override
    public String evaluate(MailBoxFolder inboxFolder) {
        if (inboxFolder == null) {
            folderMissing = true;
            return null;
        }
        return bucketUnreadCount(inboxFolder.getUnreadMessagesCount());
    }

    private String bucketUnreadCount(int unreadCount) {
        if (unreadCount < 0) {
            return "below0";
        } else if (unreadCount == 0) {
            return "0";
        } else if (unreadCount <= 100) {
            // Boundaries are inclusive: 100 still falls in the steps of 10 and yields "100", while
            // 101 moves to the steps of 50.
            return roundUpToBucket(unreadCount, 10);
        } else if (unreadCount <= 1000) {
            return roundUpToBucket(unreadCount, 50);
        } else if (unreadCount <= 10000) {
            return roundUpToBucket(unreadCount, 500);
        } else {
            return "over10000";
        }
    }

    private String roundUpToBucket(int unreadCount, int increments) {
        // Rounds up to the next multiple: 37 in steps of 10 gives (36/10)*10+10 = 40; 101 in steps
        // of 50 gives (100/50)*50+50 = 150. Subtracting 1 first keeps exact multiples, so 100
        // stays 100.
        return Integer.toString(increments + (((unreadCount - 1) / increments) * increments));
    }

    public boolean isFolderMissing() {
        return folderMissing;
    }
}
