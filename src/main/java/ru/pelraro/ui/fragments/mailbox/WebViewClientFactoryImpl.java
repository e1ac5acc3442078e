/*
 * Default factory: every argument goes straight to the MailWebViewClient constructor, a null AMP
 * callback included.
 */
package ru.pelraro.ui.fragments.mailbox;

import androidx.annotation.Nullable;

import ru.pelraro.ui.fragments.mailbox.newmail.MessageContentEntity;

/**
 * Makes the plain {@link MailWebViewClient}.
 */
public class WebViewClientFactoryImpl<T extends AbstractAccessFragmentCore> implements WebViewClientFactory<T> {

    @Override
    public MailWebViewClient<T> get(T core, MessageContentEntity message,
            MailWebViewClient.InlineAttachProvider attachProvider,
            @Nullable MailWebViewClient.AMPCallback ampCallback) {
        return new MailWebViewClient<>(core, message, attachProvider, ampCallback);
    }
}
