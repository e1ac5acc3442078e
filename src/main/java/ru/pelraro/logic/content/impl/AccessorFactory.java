/*
 * Makes one accessor per use case from the holder of the event that created it, all sharing the
 * data manager given to the factory.
 */
package ru.pelraro.logic.content.impl;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.PersistentHolderAccessor;
import ru.pelraro.logic.content.UseCaseAccessor;

/**
 * Builds the accessors the use cases run their loads through. An accessor keeps the holder of the
 * event that created the use case, so a failed access check is reported to that event.
 */
public class AccessorFactory {

    private final DataManager dataManager;

    public AccessorFactory(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    public UseCaseAccessor createAccessor(AccessCallBackHolder holder) {
        // Each call builds a new accessor for its holder.
        return new PersistentHolderAccessor(holder, dataManager);
    }
}
