/*
 * Passes only after the data manager reports that initialisation has finished. Otherwise it throws
 * an exception holding that manager, so whoever handles it can wait on the same instance.
 */
package ru.pelraro.logic.content;

public class DataManagerAccess implements Accessibility {
    private final DataManager dataManager;

    public DataManagerAccess(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    @Override
    public void check() throws AccessibilityException {
        // Checked afresh on every call, so a later check passes once initialisation completes.
        if (!dataManager.isInitializationFinished()) {
            throw new DataManagerNotReadyException(dataManager);
        }
    }

    public static class DataManagerNotReadyException extends AccessibilityException {
        private final DataManager mDataManager;

        public DataManagerNotReadyException(DataManager dataManager) {
            mDataManager = dataManager;
        }

        public DataManager getDataManager() {
            return mDataManager;
        }
    }
}
