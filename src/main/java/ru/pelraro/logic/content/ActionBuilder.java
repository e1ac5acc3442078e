package ru.pelraro.logic.content;

import ru.pelraro.data.entities.MailboxProfile;

/**
 * Self-typed builder so chained calls keep the concrete type.
 */
public interface ActionBuilder<T extends ActionBuilder<?>> {

    T withAccessCallBack(AccessCallBackHolder accessCallBackHolder);

    T withCustomProfile(MailboxProfile profile);

    T withoutAccessCheck(long checkFlags);

    T withFolderAccessCheck(long folderId);

    T withoutAllFoldersAccessCheck();

    T withoutDataManagerCheck();

    T withoutPinAccessCheck();

    T withoutAuthorizedAccessCheck();

    interface AccessAction {

        void run() throws AccessibilityException;
    }
}
