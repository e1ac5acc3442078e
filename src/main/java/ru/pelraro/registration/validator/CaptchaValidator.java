/*
 * Validates a captcha answer: null or empty input gives one message, and any run of chars other
 * than ASCII letters and digits gives a second message listing those runs; otherwise the result is
 * OK.
 */
package ru.pelraro.registration.validator;

import android.text.TextUtils;

import java.util.List;

import ru.pelraro.Authenticator.R;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.ResourceProvider;

@LogConfig(logTag = "CaptchaValidator", logLevel = Level.V)
public class CaptchaValidator extends BaseStringValidator {

    private final static Log LOG = Log.getLog(CaptchaValidator.class);

    /**
     * Negated class, so every match is a forbidden run; a "-" in the input is reported as "-".
     */
    private static final String PATTERN = "[^a-zA-Z0-9]+";

    public CaptchaValidator(ResourceProvider resourceProvider) {
        super(resourceProvider);
    }

    @Override
    public Result getValidationResult(String src) {
        if (TextUtils.isEmpty(src)) {
            return new ResStrResult(R.string.aX);
        }

        List<String> invalidChars = getInvalidChars(PATTERN, src);

        if (!invalidChars.isEmpty()) {
            return new InvalidCharsResult(R.string.aW, invalidChars);
        }

        return new OkResult();
    }
}
