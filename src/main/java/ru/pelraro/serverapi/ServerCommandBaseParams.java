/*
 * Holds the login and folder state of an account request. Equality is by value over both fields,
 * so two params for the same account and an equal folder state match.
 */
package ru.pelraro.serverapi;

import androidx.annotation.Nullable;

/**
 * Params of a request made for an account: its login, which picks the session the request is
 * authorized with, and its folder state. Neither is sent as a parameter by itself.
 */
public class ServerCommandBaseParams {

    @Nullable
    private final String mLogin;
    @Nullable
    private final FolderState mFolderState;

    /**
     * Params of a request made for no account, so it carries no session.
     */
    public ServerCommandBaseParams() {
        // With both fields null, ServerCommandBase finds no login and reads no tokens.
        this(null, null);
    }

    public ServerCommandBaseParams(@Nullable String login, @Nullable FolderState folderState) {
        mLogin = login;
        mFolderState = folderState;
    }

    @Nullable
    public String getLogin() {
        return mLogin;
    }

    @Nullable
    public FolderState getFolderState() {
        return mFolderState;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ServerCommandBaseParams that = (ServerCommandBaseParams) o;
        // Two null logins count as equal. Folder states match only if FolderState's own equals
        // says so.
        if (mLogin != null ? !mLogin.equals(that.mLogin) : that.mLogin != null) {
            return false;
        }
        return mFolderState != null ? mFolderState.equals(that.mFolderState) : that.mFolderState == null;
    }

    @Override
    public int hashCode() {
        int result = mLogin != null ? mLogin.hashCode() : 0;
        result = 31 * result + (mFolderState != null ? mFolderState.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The folder state is left out of the text, and subclasses print their own simple class
        // name.
        return getClass().getSimpleName() + "{login=" + mLogin + "}";
    }
}
