/*
 * Null-tolerant helpers around a MailboxContext: each returns null when the context is null
 * instead of calling into it. asFolderState adapts a context to FolderState by forwarding folder
 * calls to it.
 */
package ru.pelraro.logic.content;

import androidx.annotation.Nullable;

import java.util.Objects;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.serverapi.FolderState;

public class MailboxContextUtil {
    @Nullable
    public static String getLogin(MailboxContext mailboxContext) {
        MailboxProfile profile = getProfile(mailboxContext);
        // Nulls from either step propagate: a null context and a context without a profile both
        // yield a null login.
        return profile != null ? profile.getLogin() : null;
    }

    @Nullable
    public static MailboxProfile getProfile(MailboxContext mailboxContext) {
        return mailboxContext != null ? mailboxContext.getProfile() : null;
    }

    @Nullable
    public static FolderState asFolderState(MailboxContext mailboxContext) {
        // A new wrapper is made on each call; the equality defined below makes two wrappers of the
        // same context equal.
        return mailboxContext != null ? new FolderStateFromMailboxContext(mailboxContext) : null;
    }

    /**
     * Keeps a reference to the context, not a snapshot, so getFolderId reports whatever folder the
     * context holds at call time.
     */
    private static class FolderStateFromMailboxContext implements FolderState {
        private final MailboxContext mailboxContext;

        private FolderStateFromMailboxContext(MailboxContext mailboxContext) {
            this.mailboxContext = mailboxContext;
        }

        @Override
        public void clearFolderLogin(long folderId) {
            mailboxContext.clearFolderLogin(folderId);
        }

        @Override
        public long getFolderId() {
            return mailboxContext.getFolderId();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (!(o instanceof FolderStateFromMailboxContext)) {
                return false;
            }

            FolderStateFromMailboxContext that = (FolderStateFromMailboxContext) o;
            // Equality and hash both rest on the wrapped context alone, which keeps them
            // consistent with each other.
            return Objects.equals(mailboxContext, that.mailboxContext);

        }

        @Override
        public int hashCode() {
            return Objects.hash(mailboxContext);
        }
    }
}
