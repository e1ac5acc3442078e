/*
 * Abstracts how the web view client of a mail body is made, so the application can supply its own.
 * The static from looks the factory up in the context's Locator, and get builds a client for a
 * fragment core, the mail content, its inline attachment provider and an optional AMP callback.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

import androidx.annotation.Nullable;

import ru.pelraro.ui.fragments.mailbox.newmail.MessageContentEntity;
import ru.pelraro.utils.Locator;

/**
 * Makes the web view clients that show mail bodies; the application registers one in its
 * locator.
 */
public interface WebViewClientFactory<T extends AbstractAccessFragmentCore> {

    MailWebViewClient<T> get(T core, MessageContentEntity message,
            MailWebViewClient.InlineAttachProvider attachProvider,
            @Nullable MailWebViewClient.AMPCallback ampCallback);

    static WebViewClientFactory from(Context context) {
        return Locator.from(context).locate(WebViewClientFactory.class);
    }
}
