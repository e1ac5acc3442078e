/*
 * Validates a password through a fixed order of checks and returns the first failure. The checks
 * are: empty, under 6 or over 40 chars, equal to the login, all digits, digits and dots, repeats
 * of the first three chars, a listed common password, then chars outside printable ASCII. The
 * login must be set through setLogin before validating; while it is null that check never fires.
 */
package ru.pelraro.registration.validator;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;

import ru.pelraro.Authenticator.R;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.ResourceProvider;

@LogConfig(logTag = "PasswordValidator", logLevel = Level.V)
public class PasswordValidator extends BaseStringValidator {

    private final static Log LOG = Log.getLog(PasswordValidator.class);
    /**
     * Exact, case-sensitive matches only, so "Qwerty" is not caught by this list.
     */
    private static final String[] BAD_PASSWORDS = { "qwerty", "1q2w3e", "1q2w3e4r", "q1w2e3", "q1w2e3r4",
            "123qwe", "qazwsx", "qazwsxedc", "qweasd", "qweasdzxc", "asdfgh", "asdfghjkl", "zxcvbn",
            "gfhjkm", "qwerty123", "password" };

    private String login;
    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final int MAX_PASSWORD_LENGTH = 40;

    public PasswordValidator(ResourceProvider resourceProvider) {
        super(resourceProvider);
    }

    @Override
    public Result getValidationResult(String password) {
        if (TextUtils.isEmpty(password)) {
            return new ResStrResult(R.string.bc);
        }

        else if (password.length() < MIN_PASSWORD_LENGTH) {
            return new ResStrResult(R.string.bH);
        }

        else if (password.length() > MAX_PASSWORD_LENGTH) {
            return new ResStrResult(R.string.bD);
        }

        else if (password.equals(login)) {
            return new ResStrResult(R.string.bC);
        }

        else if (Pattern.compile("[0-9]+").matcher(password).matches()) {
            return new ResStrResult(R.string.bE);
        }

        else if (Pattern.compile("[0-9\\.]+").matcher(password).matches()) {
            return new ResStrResult(R.string.bG);
        }


        else if (!isSimplePassword(password)) {
            return new ResStrResult(R.string.bG);
        } else {
            // Runs only when isSimplePassword returned true; a match returns early, otherwise
            // control goes on to the char check below.
            for (int i=0; i<BAD_PASSWORDS.length; i++) {
                if (password.equals(BAD_PASSWORDS[i]))
                    return new ResStrResult(R.string.bG);
            }
        }

        ArrayList<String> invalidCharacters = new ArrayList<String>();
        for (int i=0; i<password.length(); i++) {
            char ch = password.charAt(i);
            String invalidChar = ch == ' ' ? getSpaceLabel() : String.valueOf(ch);
            // 33 to 126 is printable ASCII without space; a space is listed under the space label,
            // and each distinct char is listed once.
            if (( ch < 33 || ch > 126) && !invalidCharacters.contains(invalidChar)) {
                invalidCharacters.add(invalidChar);
            }
        }
        if (invalidCharacters.size()>0) {
            return new InvalidCharsResult(R.string.bF, invalidCharacters);
        }

        return new OkResult();
    }

    /**
     * With a, b, c as the first three chars, this returns false when indices 3 to length-2 are all
     * one of them, when indices 4 to the end are all one of them, or when every char from index 3
     * on is among them. "abcabc" hits the last case and gives false; "abcabd" has d after index 3
     * and gives true. Length must be at least 4 for the substrings.
     */
    public boolean isSimplePassword(String password) {
        String ch3 = password.substring(3, password.length()-1);
        char[] ch = { password.charAt(0), password.charAt(1), password.charAt(2) };
        int numCh3 = ch3.length();
        for (int i=0; i<ch.length; i++) {
            if (getNumCh(ch3, ch[i])==numCh3)
                return false;
        }

        String ch4 = password.substring(4, password.length());
        int numCh4 = ch4.length();
        for (int i=0; i<ch.length; i++) {
            if (getNumCh(ch4, ch[i])==numCh4)
                return false;
        }

        String checkExt = password.substring(3, password.length());
        for (int i=0; i< checkExt.length(); i++) {
            char check = checkExt.charAt(i);
            boolean findCh = false;
            for (int j=0; j<ch.length; j++) {
                if (ch[j]==check) {
                    findCh = true;
                }
            }
            if (findCh == false)
                return true;
            else {
                if (i == checkExt.length() - 1)
                    return false;
            }
        }
        return true;
    }

    public int getNumCh(String st, char ch) {
        int result = 0;
        for (int i=0; i<st.length(); i++) {
            if (st.charAt(i)==ch)
                result++;
        }
        return result;
    }

    /**
     * Stored on this instance and compared with equals in getValidationResult, so it must be set
     * before validating.
     */
    public void setLogin(String login) {
        this.login = login;
    }

}
