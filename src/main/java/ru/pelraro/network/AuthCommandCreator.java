/*
 * Builds a command for a named provider whose result is a CommandStatus, and reports the creator's
 * own name.
 */
package ru.pelraro.network;

import android.content.Context;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;

public interface AuthCommandCreator {

    Command<?, CommandStatus<?>> createCommand(Context context, String provider);

    String getName();

}
