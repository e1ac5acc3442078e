/*
 * Checks that a code is non-empty and made only of ASCII digits, with one resource message for
 * each failure and OK otherwise.
 */
package ru.pelraro.registration.validator;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.Authenticator.R;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.ResourceProvider;

@LogConfig(logTag = "PhoneCodeValidator", logLevel = Level.V)
public class PhoneCodeValidator extends BaseStringValidator {

    private final static Log LOG = Log.getLog(PhoneCodeValidator.class);
    private static final String PATTERN = "[0-9]+";

    public PhoneCodeValidator(ResourceProvider resourceProvider) {
        super(resourceProvider);
    }

    @Override
    public Result getValidationResult(String code) {
        if (TextUtils.isEmpty(code)) {
            return new ResStrResult(R.string.ba);
        }

        Matcher m = Pattern.compile(PATTERN).matcher(code);
        // matches() needs the whole string to be digits: "1234" passes, while "12a4" and " 1234"
        // fail.
        if (m.matches()) {
            return new OkResult();
        }
        else
            return new ResStrResult(R.string.aZ);
    }
}
