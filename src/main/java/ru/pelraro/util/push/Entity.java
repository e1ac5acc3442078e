/*
 * Namespace class, never instantiated, for the data that notifications are built from.
 * NotificationData bundles a stored new-mail push with its folder, its smart replies, the stage
 * flag and a transaction category, all fixed in the constructor.
 */
package ru.pelraro.util.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.SmartReply;
import ru.pelraro.logic.content.MailItemTransactionCategory;

/**
 * What a notification of the notification bar is built from.
 */
public final class Entity {

    private Entity() {
    }

    /**
     * A stored new-mail push with what its notification needs besides the push itself: the
     * folder it is in (null while the folder is not known locally), the smart replies stored for
     * its letter and whether the letter is at the smart reply stage.
     */
    public static class NotificationData {

        @Nullable
        private final MailBoxFolder mFolder;
        @NonNull
        private final NewMailPush mPush;
        @NonNull
        private final List<SmartReply> mSmartReplies;
        private final boolean mSmartReplyStage;
        /**
         * Passed in on its own, apart from the push, which has a category field of its own.
         */
        private final MailItemTransactionCategory mCategory;

        public NotificationData(@Nullable MailBoxFolder folder, @NonNull NewMailPush push,
                                @NonNull List<SmartReply> smartReplies, boolean smartReplyStage,
                                MailItemTransactionCategory category) {
            mFolder = folder;
            mPush = push;
            mSmartReplies = smartReplies;
            mSmartReplyStage = smartReplyStage;
            mCategory = category;
        }

        @Nullable
        public MailBoxFolder getFolder() {
            return mFolder;
        }

        @NonNull
        public NewMailPush getPush() {
            return mPush;
        }

        @NonNull
        public List<SmartReply> getSmartReplies() {
            // Returns the list passed to the constructor, not a copy, so whoever built this object
            // shares it with callers.
            return mSmartReplies;
        }

        public boolean isSmartReplyStage() {
            return mSmartReplyStage;
        }

        public MailItemTransactionCategory getCategory() {
            return mCategory;
        }

        @Override
        public String toString() {
            // Prints only the push, the number of smart replies and the flags: the folder is left
            // out, and replies appear as a count rather than their contents.
            return "NotificationData{" +
                    "mPush=" + mPush +
                    ", mSmartReplies=" + mSmartReplies.size() +
                    ", mSmartReplyStage=" + mSmartReplyStage +
                    ", mCategory=" + mCategory +
                    '}';
        }
    }
}
