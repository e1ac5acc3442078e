/*
 * Checks a phone number: empty input gets one message, and any run of chars other than ASCII
 * digits, hyphen, plus and space is listed in an invalid-chars message.
 */
package ru.pelraro.registration.validator;

import android.text.TextUtils;

import java.util.List;

import ru.pelraro.Authenticator.R;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.ResourceProvider;

@LogConfig(logTag = "PhoneNumberValidator", logLevel = Level.V)
public class PhoneNumberValidator extends BaseStringValidator {
    private final static Log LOG = Log.getLog(PhoneNumberValidator.class);

    /**
     * Space is allowed, so the space label never appears in this list; a "(" in the input is
     * reported.
     */
    private static final String PHONE_PATTERN = "[^0-9\\-+ ]+";

    public PhoneNumberValidator(ResourceProvider resourceProvider) {
        super(resourceProvider);
    }

    @Override
    public Result getValidationResult(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return new ResStrResult(R.string.bJ);
        }

        List<String> invalidChars = getInvalidChars(PHONE_PATTERN, phoneNumber);

        if (invalidChars.isEmpty()) {
            return new OkResult();
        } else {
            return new InvalidCharsResult(R.string.bI, invalidChars);
        }
    }
}
