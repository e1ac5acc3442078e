/*
 * One static method taking a mails fragment; its body is empty.
 */
package ru.pelraro.ui.fragments.mailbox;

import androidx.annotation.NonNull;

public final class LocationPermissionInjector {

    public static void inject(@NonNull MailsFragment fragment) {
    }
}
