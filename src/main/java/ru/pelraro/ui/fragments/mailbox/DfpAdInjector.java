/*
 * Sets an empty extra-headers map on the given mail view fragment.
 */
package ru.pelraro.ui.fragments.mailbox;

import androidx.annotation.NonNull;

import java.util.Collections;

public final class DfpAdInjector {

    public static void injectDfpAd(@NonNull MailViewFragment f) {
        f.setExtraHeaders(Collections.emptyMap());
    }

}
