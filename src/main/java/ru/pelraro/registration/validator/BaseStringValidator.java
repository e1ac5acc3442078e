/*
 * Shared base for string validators. It loads a display label for the space char once and offers
 * getInvalidChars, which collects the distinct regex matches in the input. Subclasses pass that
 * list to InvalidCharsResult, which appends it to its resource message.
 */
package ru.pelraro.registration.validator;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.Authenticator.R;
import ru.pelraro.registration.Token;
import ru.pelraro.registration.utils.TokenParser;
import ru.pelraro.util.log.Log;
import ru.pelraro.utils.ResourceProvider;

public abstract class BaseStringValidator extends UserDataValidator<String> {

    private static final String space = " ";
    /**
     * Read once in the constructor and shown instead of a literal space in invalid-char lists,
     * where a bare space would be invisible.
     */
    protected final String mSpaceLabel;

    protected BaseStringValidator(ResourceProvider provider) {
        mSpaceLabel = provider.getString(R.string.bY);
    }

    public String getSpaceLabel() {
        return mSpaceLabel;
    }

    protected List<String> getInvalidChars(String pattern, String src) {
        // Matching runs over each token from TokenParser rather than over src as a whole.
        List<Token> list = TokenParser.parse(src);

        List<String> invalidCharsList = new ArrayList<String>();

        Pattern p = Pattern.compile(pattern);
        for (Token s : list) {
            Matcher m = p.matcher(s.get());

            // find() reports every match in a token; with a pattern ending in + a run such as "!!"
            // is one match and becomes one entry.
            while (m.find()) {
                String invalidChar = m.group(0);
                // Only a match that is exactly one space gets the label; a run of two spaces is
                // listed as it is.
                if (invalidChar.equals(space)) {
                    invalidChar = getSpaceLabel();
                }
                // Keeps first-seen order and drops repeats, so "#" found twice is listed once.
                if (!invalidCharsList.contains(invalidChar)) {
                    invalidCharsList.add(invalidChar);
                }
            }
        }

        return invalidCharsList;
    }

    public static class InvalidCharsResult extends ResStrResult{

        private final Log LOG = Log.getLog(InvalidCharsResult.class);
        List<String> charsList;

        InvalidCharsResult(int resId, List<String> charsList) {
            super(resId);
            // Callers check for an empty list first; an empty list here throws
            // IllegalArgumentException.
            if (charsList.isEmpty()) {
                throw new IllegalArgumentException("charsList must be not empty");
            }
            this.charsList = charsList;
        }

        @Override
        public String getErrorMessage(ResourceProvider provider) {
            if (charsList.size() == 1) {
                return super.getErrorMessage(provider) + " " + charsList.get(0);
            } else {
                // Several entries are joined with commas, with resource string d before the last
                // one: ["#", "$", "%"] gives message + " #, $ " + d + " %".
                return super.getErrorMessage(provider)
                        +  " "
                        + TextUtils.join(", ", charsList.subList(0, charsList.size() - 1))
                        +  " "
                        +  provider.getString(R.string.d)
                        + " "
                        +  charsList.get(charsList.size() - 1);
            }
        }

        public List<String> getCharsList() {
            return charsList;
        }
    }
}
