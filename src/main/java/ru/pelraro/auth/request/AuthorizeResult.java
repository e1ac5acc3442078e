/*
 * Double dispatch for login results: accept calls the visit overload for its own class, so one
 * visitor returns a value for each kind.
 */
package ru.pelraro.auth.request;

/**
 * What a successful login gives: a session cookie, or OAuth tokens when the OAuth login of the
 * own service is on.
 */
public interface AuthorizeResult {

    <T> T accept(AuthorizeResultVisitor<T> visitor);

    interface AuthorizeResultVisitor<T> {

        T visit(AuthorizeRequestCommand.OAuthTokensResult result);

        T visit(AuthorizeRequestCommand.MpopCookieResult result);
    }
}
