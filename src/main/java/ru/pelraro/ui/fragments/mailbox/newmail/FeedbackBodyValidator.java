/*
 * Compares the trimmed body with the trimmed template and fails when they match or when the body
 * is blank.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import com.my.mail.R;

import ru.pelraro.registration.validator.UserDataValidator;

/**
 * The feedback form starts with a generated template (the device and account data); the user must
 * write something of their own, so a body that is empty or still only the template fails.
 */
public class FeedbackBodyValidator extends UserDataValidator<String> {

    private final String defaultBody;

    public FeedbackBodyValidator(String defaultBody) {
        this.defaultBody = defaultBody;
    }

    @Override
    public Result getValidationResult(String body) {
        // Null counts as empty and both sides are trimmed. The template plus a trailing newline
        // still fails, while the template with one added word passes.
        String text = body == null ? "" : body.trim();
        String template = defaultBody == null ? "" : defaultBody.trim();
        if (text.isEmpty() || text.equals(template)) {
            return new ResStrResult(R.string.feedback_empty_body);
        }
        return new OkResult();
    }
}
