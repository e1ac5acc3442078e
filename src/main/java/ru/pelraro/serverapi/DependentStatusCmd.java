/*
 * Fills in isChunkCommand with a type check: a finished command counts as a dependency when it is
 * an instance of any of the given classes.
 */
package ru.pelraro.serverapi;

import android.content.Context;

import androidx.annotation.Nullable;

import ru.pelraro.mailbox.cmd.Command;

/**
 * Depends on the commands of the given types: the status of the last of them that finished is
 * the group's result.
 */
public class DependentStatusCmd<T> extends BaseDependentStatusCmd {

    private final Class<?>[] dependencyTypes;

    public DependentStatusCmd(Context context, Class<?> dependencyType, @Nullable String login, @Nullable FolderState folderState) {
        this(context, new Class<?>[]{dependencyType}, login, folderState);
    }

    public DependentStatusCmd(Context context, Class<?>[] dependencyTypes, @Nullable String login, @Nullable FolderState folderState) {
        super(context, false, login, folderState);
        // Cloned so that later changes to the caller's array do not change which commands count.
        this.dependencyTypes = dependencyTypes.clone();
    }

    @Override
    protected boolean isChunkCommand(Command<?, ?> command) {
        for (Class<?> type : dependencyTypes) {
            // isInstance also matches subclasses; with an empty array no command ever counts.
            if (type.isInstance(command)) {
                return true;
            }
        }
        return false;
    }
}
