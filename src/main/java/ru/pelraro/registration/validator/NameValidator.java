/*
 * Validates a name. Null or whitespace-only input and names over 40 chars each get a message.
 * Control chars and a few listed ASCII chars are then reported as invalid chars. The message ids
 * come from protected methods, so subclasses can keep these checks with their own texts.
 */
package ru.pelraro.registration.validator;

import java.util.List;

import ru.pelraro.Authenticator.R;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.ResourceProvider;

@LogConfig(logTag = "NameValidator", logLevel = Level.V)
public class NameValidator extends BaseStringValidator {
    private final static Log LOG = Log.getLog(NameValidator.class);

    private static final int MAX_NAME_LENGTH = 40;
    /**
     * Matches single chars, the control range 0x00 to 0x1F plus five listed ASCII chars; each
     * distinct one is reported once.
     */
    protected static final String PATTERN_INVALID_CHARSET =
            "[\\x00-\\x1F\\x22\\x3C\\x3E\\x26\\x3A]";

    public NameValidator(ResourceProvider resourceProvider) {
        super(resourceProvider);
    }

    @Override
    public Result getValidationResult(String src) {
        // Trim is used only for the emptiness test; the length limit counts surrounding spaces
        // too.
        if (src == null || src.trim().length() == 0) {
            return new ResStrResult(getSmallNameRes());
        } else if (src.length() > MAX_NAME_LENGTH) {
            return new ResStrResult(getLongNameRes());
        }

        List<String> invalidChars = getInvalidChars(PATTERN_INVALID_CHARSET, src);

        if (!invalidChars.isEmpty()) {
            return new InvalidCharsResult(getWrongCharsetRes(), invalidChars);
        }

        return new OkResult();
    }

    protected int getSmallNameRes() {
        return R.string.bl;
    }

    protected int getLongNameRes() {
        return R.string.bk;
    }

    protected int getWrongCharsetRes() {
        return R.string.bj;
    }
}
