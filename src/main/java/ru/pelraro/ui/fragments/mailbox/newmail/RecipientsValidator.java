/*
 * Rejects a recipient set with no address in To, Cc or Bcc, returning the no_recipients string; a
 * single address in any of the three passes.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import com.my.mail.R;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.registration.validator.UserDataValidator;

public class RecipientsValidator extends UserDataValidator<EmailAddresses> {

    @Override
    public UserDataValidator.Result getValidationResult(@NotNull EmailAddresses item) {
        if (item.getTo().isEmpty() && item.getCc().isEmpty() && item.getBcc().isEmpty()) {
            return new ResStrResult(R.string.no_recipients);
        }
        return new OkResult();
    }
}
