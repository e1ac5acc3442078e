/*
 * Bundles several database commands into one wrapper command group, adding them in the order
 * given; with no arguments the group is empty.
 */
package ru.pelraro.data.cmd.database;

import ru.pelraro.logic.cmd.WrapperCommandGroup;
import ru.pelraro.mailbox.cmd.CommandGroup;

public class DatabaseCommandGroup extends WrapperCommandGroup {

    public static CommandGroup createGroup(DatabaseCommandBase<?, ?, ?>... commandBases) {
        DatabaseCommandGroup commandGroup = new DatabaseCommandGroup();
        for (DatabaseCommandBase<?, ?, ?> commandBase : commandBases) {
            commandGroup.addCommand(commandBase);
        }
        return commandGroup;
    }

}
