/*
 * Expanded status code for the OK command status, with prefix 2 and the meta name looked up from
 * the CommandStatus.OK class.
 */
package ru.pelraro.network;

import ru.pelraro.mailbox.cmd.CommandStatus;

class OkStub extends CommandStatusMessageGenerator.ExpandedStatusCode {
    @Override
    protected int getStatusCodePrefix() {
        return 2;
    }

    @Override
    protected String getMetaName() {
        CommandStatusMessageGenerator.ClassEquals.ClassAndMeta classAndMeta =
                new CommandStatusMessageGenerator.ClassEquals.ClassAndMeta(CommandStatus.OK.class);
        return classAndMeta.getMeta();
    }
}
