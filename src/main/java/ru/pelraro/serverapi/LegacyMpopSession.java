/*
 * Authorizes legacy mail requests by adding the stored Mpop value as a Cookie header, leaving the
 * url untouched. The same cookie name is used by BrowserCookieSetter and by the log constraint
 * that hides it.
 */
package ru.pelraro.serverapi;

import android.net.Uri;

import ru.pelraro.network.NetworkCommandWithSession;
import ru.pelraro.network.SessionSetter;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.util.log.Constraints;
import ru.pelraro.util.log.FilteringStrategy;
import ru.pelraro.util.log.Formats;

/**
 * The session of the mail web: the Mpop cookie, sent with the request as a Cookie header.
 */
public class LegacyMpopSession implements SessionSetter {

    /**
     * Package-private so BrowserCookieSetter names the web view cookie the same way.
     */
    static final String COOKIE_NAME = "Mpop";

    private final String mpop;

    public LegacyMpopSession(String mpop) {
        this.mpop = mpop;
    }

    /**
     * The cookie adds nothing to the url.
     */
    @Override
    public void applyToUrl(Uri.Builder urlBuilder) throws NetworkCommandWithSession.BadSessionException {
    }

    @Override
    public void applyToService(NetworkService service) throws NetworkCommandWithSession.BadSessionException {
        // Only the name=value form is sent, since a request Cookie header carries no cookie
        // attributes.
        service.setHeader("Cookie", new MailCookie(COOKIE_NAME, mpop, null, false, false).toNameValueString());
    }

    /**
     * Hides the session cookie wherever it is logged.
     */
    public static FilteringStrategy.Constraint getConstraints() {
        return Constraints.newParamNamedConstraint(Formats.newUrlFormat(COOKIE_NAME));
    }
}
