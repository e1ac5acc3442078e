/*
 * Builds a mass-operation toolbar configuration from any ActionsInfoProvider. The primary action
 * string and each listed action id are turned into MassOperation values through
 * MassOperation.from.
 */
package ru.pelraro.config.dto;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.config.Configuration;

public class DTOMassOperationsMapper implements DTOMapper<DTOMassOperationsMapper.ActionsInfoProvider, Configuration.MassOperationToolBarConfiguration> {

    @Override
    public Configuration.MassOperationToolBarConfiguration map(ActionsInfoProvider massOperations) {
        List<Configuration.MassOperation> moreActions = new ArrayList<>();
        // Ids keep their listed order in the more-actions list, and duplicate ids are kept.
        for (String id : massOperations.getActionIds()) {
            moreActions.add(Configuration.MassOperation.from(id));
        }

        return new Configuration.MassOperationToolBarConfiguration(
                Configuration.MassOperation.from(massOperations.getPrimaryAction()),
                moreActions
        );
    }

    /**
     * Lets a single mapper serve the search, any-folder and plain mass-operations DTOs, each split
     * into has-unread and no-unread variants.
     */
    public static interface ActionsInfoProvider {
        List<String> getActionIds();

        String getPrimaryAction();
    }
}
