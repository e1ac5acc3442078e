/*
 * Checks a scheduled send time against an injected TimeProvider, so a fixed clock can be passed. A
 * null or 0 time passes, and any time not after now fails with a resource message.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.Context;

import com.my.mail.R;

import ru.pelraro.registration.validator.UserDataValidator;
import ru.pelraro.utils.TimeProvider;
import ru.pelraro.utils.TimeUtils;

/**
 * A mail scheduled for later must be scheduled for a time still to come; 0 means the mail is not
 * scheduled and is sent at once. The current time is the application's clock.
 */
public class SendDateValidator extends UserDataValidator<Long> {

    private final TimeProvider timeProvider;

    public SendDateValidator(Context context) {
        this(TimeUtils.Time.forContext(context));
    }

    public SendDateValidator(TimeProvider timeProvider) {
        this.timeProvider = timeProvider;
    }

    @Override
    public Result getValidationResult(Long sendDateMillis) {
        if (sendDateMillis == null || sendDateMillis == 0L) {
            return new OkResult();
        }
        // A time equal to now fails too: with now at 1000, a send date of 1000 fails and 1001
        // passes.
        if (sendDateMillis <= timeProvider.currentTimeMillis()) {
            return new ResStrResult(R.string.send_date_in_past);
        }
        return new OkResult();
    }
}
