/*
 * Builds authorized command groups for one login and folder state, either empty or around a single
 * command, through chained constructors and two static create helpers. Every constructor ends in
 * the four-argument one, which hands requestParams to AuthorizedCommand; the other forms pass
 * false. Because isWrapper compares the exact class, only direct instances act as wrappers, so
 * subclasses keep their own result handling.
 */
package ru.pelraro.serverapi;

import android.content.Context;

import androidx.annotation.Nullable;

import ru.pelraro.mailbox.cmd.Command;

/**
 * An authorized group for one account, made empty or around one command (see AuthorizedCommand).
 */
public class AuthorizedCommandImpl<T> extends AuthorizedCommand {

    public AuthorizedCommandImpl(Context context, @Nullable String login, @Nullable FolderState folderState) {
        this(context, false, login, folderState);
    }

    public AuthorizedCommandImpl(Context context, boolean requestParams, @Nullable String login, @Nullable FolderState folderState) {
        super(context, requestParams, login, folderState);
    }

    public AuthorizedCommandImpl(Context context, Command<?, ?> command, @Nullable String login, @Nullable FolderState folderState) {
        this(context, login, folderState);
        // Added only after the delegated constructor has set up context, login and folder state.
        addCommand(command);
    }

    /**
     * A plain group, not a subclass, is a wrapper: its result is that of its first command.
     */
    @Override
    protected boolean isWrapper() {
        return getClass() == AuthorizedCommandImpl.class;
    }

    public static AuthorizedCommandImpl<Object> create(Context context, @Nullable String login, @Nullable FolderState folderState) {
        return new AuthorizedCommandImpl<>(context, login, folderState);
    }

    public static AuthorizedCommandImpl<Object> create(Context context, @Nullable String login, @Nullable FolderState folderState,
                                                       Command<?, ?> command) {
        return new AuthorizedCommandImpl<>(context, command, login, folderState);
    }
}
