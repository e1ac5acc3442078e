package ru.pelraro.logic.content;

import java.util.concurrent.Callable;

import ru.pelraro.data.entities.MailboxProfile;

/**
 * Self-typed builder so chained calls keep the concrete type.
 */
public interface ActionBuilder<T extends ActionBuilder<?>> {

    T withAccessCallBack(AccessCallBackHolder accessCallBackHolder);

    T withCustomProfile(MailboxProfile profile);

    T withoutAccessCheck(long folderId);

    T withFolderAccessCheck(long folderId);

    T withoutAllFoldersAccessCheck();

    T withoutDataManagerCheck();

    T withoutPinAccessCheck();

    T withoutAuthorizedAccessCheck();

    T withPendingAccessCheck(long folderId);

    T withPermissionCheck(Permission permission);

    /**
     * Runs the configured checks and then the action; a failed check throws and the action does
     * not run.
     */
    T doAction(AccessAction action) throws AccessibilityException;

    /**
     * Runs the configured checks and then the callable, returning its value.
     */
    <R> R doAction(Callable<R> callable) throws AccessibilityException;

    interface AccessAction {

        void run() throws AccessibilityException;
    }
}
