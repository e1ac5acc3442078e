/*
 * Lists the kinds of pending sync actions and ties each one to three factories: an add factory, a
 * sync factory typed to the action's sync-info class, and a delete factory built from that same
 * class. Several constants share one info class and sync factory type. For example, the three
 * category constants all use ChangeMailCategorySyncInfo, but each one creates its own
 * SyncChangeMailCategoryFactory instance. Callers pick a constant and read its factories through
 * the getters.
 */
package ru.pelraro.logic.content.sync;

import ru.pelraro.data.entities.ChangeSnoozeSyncInfo;
import ru.pelraro.data.entities.KarmaUnsubscribeInfo;
import ru.pelraro.data.entities.sync.categories.ChangeMailCategorySyncInfo;
import ru.pelraro.data.entities.sync.folders.ChangeFolderMarkSyncInfo;
import ru.pelraro.data.entities.sync.folders.ChangeFolderMoveSyncInfo;

public enum SyncActionType {
    CHANGE_MAIL_META_THREAD(ChangeMailCategorySyncInfo.class,
            new AddChangeMetaThreadFactory(),
            new SyncChangeMailCategoryFactory()),
    DROP_MAIL_CATEGORY(ChangeMailCategorySyncInfo.class,
            new AddDropCategoriesFactory(),
            new SyncChangeMailCategoryFactory()),
    CHANGE_MAIL_TRANSACTION_CATEGORY(ChangeMailCategorySyncInfo.class,
            new AddChangeTransactionsCategoriesFactory(),
            new SyncChangeMailCategoryFactory()),
    CHANGE_MAIL_FOLDER_MARK(ChangeFolderMarkSyncInfo.class,
            new AddChangeFolderMarkFactory(),
            new SyncChangeFolderMarkFactory()),
    CHANGE_MAIL_FOLDER_MOVE(ChangeFolderMoveSyncInfo.class,
            new AddChangeFolderMoveFactory(),
            new SyncChangeFolderMoveFactory()),
    CHANGE_MAIL_SNOOZE(ChangeSnoozeSyncInfo.class,
            new AddRemindLetterFactory(),
            new SyncSnoozeFactory()),
    KARMA_UNSUBSCRIBE(KarmaUnsubscribeInfo.class,
            new AddKarmaUnsubscribeFactory(),
            new SyncKarmaUnsubscribeFactory());



    private final DeleteActionsFactory mDeleteActionsFactory;
    private final SyncActionsFactory mSyncActionsFactory;
    private final AddActionFactory mAddActionFactory;

    <P> SyncActionType(Class<P> syncInfoClass,
                       AddActionFactory addActionFactory,
                       SyncActionsFactory<P> syncActionsFactory) {
        // The delete factory is not passed in. It is derived here from the info class, so every
        // constant gets its own DeleteActionsFactory bound to that class.
        mDeleteActionsFactory = new DeleteActionsFactory(syncInfoClass);
        mSyncActionsFactory = syncActionsFactory;
        mAddActionFactory = addActionFactory;
    }

    public DeleteActionsFactory getDeleteActionsFactory() {
        return mDeleteActionsFactory;
    }

    /**
     * The stored factory is returned under whatever P the caller names, through an unchecked
     * conversion. The caller must ask for the P that matches this constant's info class, such as
     * ChangeFolderMarkSyncInfo for CHANGE_MAIL_FOLDER_MARK.
     */
    public <P> SyncActionsFactory<P> getSyncActionsFactory() {
        return mSyncActionsFactory;
    }

    /**
     * As with the sync factory, T is chosen by the caller and is not checked against the stored
     * factory.
     */
    public <T> AddActionFactory<T> getAddActionsFactory() {
        return mAddActionFactory;
    }
}
