/*
 * Reuses NameValidator's checks unchanged and swaps only the three message resources they report,
 * so changes to the rules belong in NameValidator and affect both names.
 */
package ru.pelraro.registration.validator;

import ru.pelraro.Authenticator.R;
import ru.pelraro.utils.ResourceProvider;

/**
 * The last name follows the first name's rules (not blank, at most 40 chars, no control chars,
 * quotes, angle brackets, ampersands or colons); only the messages name the last name.
 */
public class SurnameValidator extends NameValidator {

    public SurnameValidator(ResourceProvider resourceProvider) {
        super(resourceProvider);
    }

    @Override
    protected int getSmallNameRes() {
        return R.string.reg_error_surname_short;
    }

    @Override
    protected int getLongNameRes() {
        return R.string.reg_error_surname_long;
    }

    @Override
    protected int getWrongCharsetRes() {
        return R.string.reg_error_surname_charset;
    }
}
