/*
 * Builds a MailHostProvider for the app's trusted web pages from the context, the "mail_api" name
 * and a PlatformInfoImpl made from the same context; all behaviour comes from the parent.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.serverapi.MailHostProvider;

/**
 * Host provider of the trusted pages the app opens in its own web views (bonus, payment and
 * account pages): such pages get the same client and platform parameters as the mail API
 * requests, so the server can tell the app's own visits from a browser's.
 */
public class TrustedUrlHostProvider extends MailHostProvider {

    public TrustedUrlHostProvider(Context context) {
        super(context, "mail_api", new PlatformInfoImpl(context));
    }
}
