/*
 * Wraps one command in a DependentStatusCmd for the given account and folder state, passing the
 * wrapped command's class to the parent.
 */
package ru.pelraro.serverapi;

import android.content.Context;

import androidx.annotation.Nullable;

import ru.pelraro.mailbox.cmd.Command;

/**
 * Runs the one command, authorized, and takes its status as the result.
 */
public class SingleDependentStatusCmd extends DependentStatusCmd<Object> {

    public SingleDependentStatusCmd(Context context, Command<?, ?> command, @Nullable String login, @Nullable FolderState folderState) {
        // The parent is built with command.getClass() first; the command is added only afterwards.
        super(context, command.getClass(), login, folderState);
        addCommand(command);
    }
}
