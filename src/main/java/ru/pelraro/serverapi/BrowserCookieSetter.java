/*
 * Copies an account's stored Mpop token into the app's WebView cookie store for the legacy mail
 * host, so web pages load under that account. The token is read from the account manager, the host
 * comes from a MailHostProvider under the legacy key, and the cookie string is built by
 * MailCookie.
 */
package ru.pelraro.serverapi;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.cmd.server.PlatformInfoImpl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Puts the Mpop session of an account into the cookies of the web views, so that pages of the mail
 * web opened in the app are those of that account.
 */
@LogConfig(logLevel = Level.D, logTag = "BrowserCookieSetter")
public class BrowserCookieSetter {

    private static final Log LOG = Log.getLog(BrowserCookieSetter.class);

    private BrowserCookieSetter() {
    }

    /**
     * Does nothing when the account has no session.
     */
    public static void setActiveSession(Context context, String login, String accountType) {
        String mpop = Authenticator.getAccountManagerWrapper(context)
                .peekAuthToken(new Account(login, accountType), ServerCommandBase.TOKEN_TYPE_MPOP_COOKIE);
        if (TextUtils.isEmpty(mpop)) {
            LOG.w("No session to set for the browser");
            return;
        }
        // The cookie is set for the host of the legacy API url, with its scheme taken from the
        // same provider.
        Uri mailUri = new MailHostProvider(context, ServerCommandBase.HOST_KEY_LEGACY, new PlatformInfoImpl(context))
                .getUrlBuilder().build();
        MailCookie cookie = new MailCookie(LegacyMpopSession.COOKIE_NAME, mpop, mailUri.getHost(), true, true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(mailUri.toString(), cookie.toSetCookieString());
        // Writes the cookie store to disk right away instead of waiting for the WebView to do it
        // later.
        cookieManager.flush();
    }
}
