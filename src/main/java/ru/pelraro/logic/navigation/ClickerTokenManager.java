package ru.pelraro.logic.navigation;

import androidx.annotation.Nullable;

/**
 * Retrieves and stores a clicker token per account.
 * <p>
 * The token, its ttl and the time of its last update are kept in the account's user data.
 */
public interface ClickerTokenManager {

    /**
     * Tries to retrieve a token for the specified {@code login}. If there's a valid token, it is returned as is.
     * Otherwise a new token is requested calling for {@link #requestToken(String)} and {@code null} is returned.
     *
     * @param login user login
     * @return a saved clicker token for the specified login, which may be null
     */
    @Nullable
    String getToken(String login);

    /**
     * Requests a token for the specified {@code login}. If token already exists and is fresh then does nothing.
     *
     * @param login user login
     */
    void requestToken(String login);

}
