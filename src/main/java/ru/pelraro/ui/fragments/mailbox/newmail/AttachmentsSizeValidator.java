/*
 * Fails a total attachment size over the limit with a string-resource message. A null size passes,
 * and so does a size exactly at the limit.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import com.my.mail.R;

import ru.pelraro.registration.validator.UserDataValidator;

/**
 * The attachments sent inside a mail may take 25 MB (25 × 1024 × 1024 bytes) together, the
 * limit the attachment scaling offers sizes under.
 */
public class AttachmentsSizeValidator extends UserDataValidator<Long> {

    /**
     * 25 × 1024 × 1024 = 26,214,400 bytes; the L literal keeps the product a long.
     */
    public static final long MAX_ATTACHMENTS_SIZE = 25L * 1024 * 1024;

    @Override
    public Result getValidationResult(Long attachmentsSize) {
        if (attachmentsSize != null && attachmentsSize > MAX_ATTACHMENTS_SIZE) {
            return new ResStrResult(R.string.attachments_too_big);
        }
        return new OkResult();
    }
}
