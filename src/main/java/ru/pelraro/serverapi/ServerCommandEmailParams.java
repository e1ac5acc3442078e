/*
 * Adds an email query field that always holds the same value as the login, marked with @Param as a
 * GET parameter named "email".
 */
package ru.pelraro.serverapi;

import androidx.annotation.Nullable;

import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;

/**
 * Params of a request that also names its account in the query, as "email".
 */
public class ServerCommandEmailParams extends ServerCommandBaseParams {

    @Param(method = HttpMethod.GET, name = "email")
    @Nullable
    private final String mEmail;

    public ServerCommandEmailParams(@Nullable String login, @Nullable FolderState folderState) {
        super(login, folderState);
        // Copied from the login, so a null login leaves it null. This class has no getter for it.
        mEmail = login;
    }
}
