/*
 * Validates an email string through an ordered chain of checks. The constructor fills a
 * LinkedHashSet of factories, whose insertion order is the check order. getValidationResult builds
 * one ResultValidator per factory for the input and returns the result of the first that reports
 * invalid. Default always reports invalid with an OK result, so it closes the chain and must stay
 * last. Earlier checks guard later ones: the empty check runs before the first and last char
 * checks read charAt.
 */
package ru.pelraro.registration.validator;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.Authenticator.R;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.ResourceProvider;
import ru.pelraro.utils.streams.StringUtils;

@LogConfig(logTag = "EmailValidator", logLevel = Level.V)
public class EmailValidator extends BaseStringValidator {
    private static final Log LOG = Log.getLog(EmailValidator.class);
    /**
     * Inclusive upper bound: 31 chars pass, 32 fail.
     */
    private static final int MAX_EMAIL_LENGTH = 31;
    /**
     * Allowed set is ASCII letters, digits, plus, dot, underscore and hyphen; each run of any
     * other chars is reported.
     */
    private static final String EMAIL_PATTERN = "[^a-zA-Z0-9\\+\\.\\_\\-]+";
    /**
     * Bounds of the two Cyrillic ranges checked by RussianLetter; ё and Ё lie outside both, so
     * they are left to the later checks.
     */
    private static final char RUSSIAN_FIRST_UPPER_CASE_CHAR = 'А';
    private static final char RUSSIAN_FIRST_LOWER_CASE_CHAR = 'а';
    private static final char RUSSIAN_LAST_UPPER_CASE_CHAR = 'Я';
    private static final char RUSSIAN_LAST_LOWER_CASE_CHAR = 'я';

    /**
     * Read from an integer resource at construction, unlike the fixed maximum.
     */
    private final int MIN_EMAIL_LENGTH ;
    private final Set<ValidatorFactory> mValidators;

    public EmailValidator(ResourceProvider resourceProvider) {
        super(resourceProvider);
        MIN_EMAIL_LENGTH = resourceProvider.getInteger(R.integer.a);
        // LinkedHashSet keeps insertion order; the factories do not override equals, so each new
        // instance is a separate entry.
        mValidators = new LinkedHashSet<>();
        // Order: empty, too short, too long, Cyrillic letters, bad first char, bad last char,
        // invalid chars, then the OK default.
        mValidators.add(new EmptyTextFactory());
        mValidators.add(new MinEmailLetterCountFactory(MIN_EMAIL_LENGTH));
        mValidators.add(new MaxEmailLetterCountFactory(MAX_EMAIL_LENGTH));
        mValidators.add(new RussianLetterFactory());
        mValidators.add(new IncorrectFirstLetterFactory());
        mValidators.add(new IncorrectLastLetterFactory());
        mValidators.add(new InvalidCharsFactory(this));
        mValidators.add(new DefFactory());
    }

    @Override
    public Result getValidationResult(String src) {
        for (ValidatorFactory factory : mValidators) {
            // A fresh validator is built for each input, so no state carries over between calls.
            ResultValidator validator = factory.create(src);
            if (validator.isInvalid()) {
                return validator.collect();
            }
        }
        // Reached only when no validator reports invalid, which cannot happen while Default is in
        // the set.
        throw new IllegalStateException("DefaultCollector must be added! Collectors = " + Arrays.asList(mValidators.toArray()));
    }

    private static class MinEmailLetterCountFactory implements ValidatorFactory {
        private final int minEmailLength;

        private MinEmailLetterCountFactory(int minEmailLength) {
            this.minEmailLength = minEmailLength;
        }

        @Override
        public ResultValidator create(String src) {
            return new MinEmailLetterCount(src, minEmailLength);
        }
    }

    private static class MaxEmailLetterCountFactory implements ValidatorFactory {
        private final int mEmailLength;

        private MaxEmailLetterCountFactory(int emailLength) {
            mEmailLength = emailLength;
        }

        @Override
        public ResultValidator create(String src) {
            return new MaxEmailLetterCount(src, mEmailLength);
        }
    }

    private static class EmptyTextFactory implements ValidatorFactory {

        @Override
        public ResultValidator create(String src) {
            return new EmptyText(src);
        }
    }

    private static class InvalidCharsFactory implements ValidatorFactory {
        private final BaseStringValidator mValidator;

        private InvalidCharsFactory(BaseStringValidator validator) {
            mValidator = validator;
        }

        @Override
        public ResultValidator create(String src) {
            return new InvalidChars(src, mValidator);
        }
    }

    private static class RussianLetterFactory implements ValidatorFactory {
        @Override
        public ResultValidator create(String src) {
            return new RussianLetter(src);
        }
    }

    private static class IncorrectFirstLetterFactory implements ValidatorFactory {

        @Override
        public ResultValidator create(String src) {
            return new IncorrectFirstLetter(src);
        }
    }

    private static class IncorrectLastLetterFactory implements ValidatorFactory {
        @Override
        public ResultValidator create(String src) {
            return new IncorrectLastLetter(src);
        }
    }

    private static class DefFactory implements  ValidatorFactory {
        @Override
        public ResultValidator create(String src) {
            return new Default(src);
        }
    }

    /**
     * One check bound to one input: isInvalid decides, and collect builds the result that is
     * returned when it does.
     */
    private static abstract class ResultValidator {
        private final String mSrc;

        protected ResultValidator(String src) {
            mSrc = src;
        }

        abstract Result collect();

        abstract boolean isInvalid();

        protected String getSrc() {
            return mSrc;
        }
    }

    private static class EmptyText extends ResultValidator {

        protected EmptyText(String src) {
            super(src);
        }

        @Override
        public Result collect() {
            return new ResStrResult(R.string.bi);
        }

        @Override
        public boolean isInvalid() {
            // Runs first in the chain, so the later checks can read the first char.
            return StringUtils.isEmpty(getSrc());
        }
    }

    private static abstract class MaxMinLength extends ResultValidator {
        private final int mAccountLength;

        protected MaxMinLength(String src, int AccountLength) {
            super(src);
            mAccountLength = AccountLength;
        }

        public int getAccountLength() {
            return mAccountLength;
        }
    }

    private static class MinEmailLetterCount extends MaxMinLength {
        protected MinEmailLetterCount(String src, int AccountLength) {
            super(src, AccountLength);
        }

        @Override
        public Result collect() {
            return new ResStrResult(R.string.ap);
        }

        @Override
        public boolean isInvalid() {
            // Only a length below the resource minimum fails; a length equal to it passes.
            return getSrc().length() < getAccountLength();
        }
    }

    private static class MaxEmailLetterCount extends MaxMinLength {
        protected MaxEmailLetterCount(String src, int AccountLength) {
            super(src, AccountLength);
        }

        @Override
        public Result collect() {
           return new ResStrResult(R.string.bg);
        }

        @Override
        public boolean isInvalid() {
            return getSrc().length() > getAccountLength();
        }
    }

    private static class InvalidChars extends ResultValidator {
        private final List<String> mChars;

        private InvalidChars(String src, BaseStringValidator validator) {
            super(src);
            // Scanning in the constructor lets isInvalid and collect share one list.
            mChars = validator.getInvalidChars(EMAIL_PATTERN, src);
        }

        @Override
        public boolean isInvalid() {
            return mChars.size() > 0;
        }

        @Override
        public Result collect() {
            return new InvalidCharsResult(R.string.bh, mChars);
        }
    }

    private static abstract class IncorrectBorderLetters extends ResultValidator {

        protected IncorrectBorderLetters(String src) {
            super(src);
        }

        @Override
        public boolean isInvalid() {
            char ch = getChar(getSrc());
            // Invalid when the char is neither an ASCII letter nor a digit: "-ab" fails the first
            // char check, "ab." fails the last, "1ab" passes.
            return !isDigit(ch) && !isLetter(ch);
        }

        @Override
        public Result collect() {
            return new ResStrResult(getResId());
        }

        protected abstract int getResId();

        protected abstract char getChar(String src);

        protected boolean isLetter(char ch) {
            return ((ch >= 'a' && ch <= 'z') || ((ch >= 'A') && (ch <= 'Z')));
        }

        private boolean isDigit(char ch) {
            return ((ch >= '0') && (ch <= '9'));
        }
    }

    private static class IncorrectFirstLetter extends IncorrectBorderLetters {

        protected IncorrectFirstLetter(String src) {
            super(src);
        }

        @Override
        protected int getResId() {
            return R.string.be;
        }

        @Override
        protected char getChar(String src) {
            // Index 0 exists here because EmptyText runs earlier in the chain.
            return src.charAt(0);
        }
    }

    private static class IncorrectLastLetter extends IncorrectBorderLetters {

        protected IncorrectLastLetter(String src) {
            super(src);
        }

        @Override
        protected int getResId() {
            return R.string.bf;
        }

        @Override
        protected char getChar(String src) {
            return src.charAt(src.length() - 1);
        }
    }

    private static class RussianLetter extends ResultValidator {

        protected RussianLetter(String src) {
            super(src);
        }

        @Override
        public boolean isInvalid() {
            return hasRussianLetter(getSrc());
        }

        @Override
        public Result collect() {
            return new ResStrResult(R.string.az);
        }

        private boolean hasRussianLetter(String src) {
            for (char chr : src.toCharArray()) {
                if (isRussian(chr)) {
                    return true;
                }
            }
            return false;
        }

        private boolean isRussian(Character chr) {
            // Two inclusive ranges; one char in either makes the whole input invalid.
            return (chr >= RUSSIAN_FIRST_LOWER_CASE_CHAR && chr <= RUSSIAN_LAST_LOWER_CASE_CHAR)
                    || (chr >= RUSSIAN_FIRST_UPPER_CASE_CHAR && chr <= RUSSIAN_LAST_UPPER_CASE_CHAR);
        }

    }

    private static class Default extends ResultValidator {

        protected Default(String src) {
            super(src);
        }

        @Override
        public Result collect() {
            return new OkResult();
        }

        @Override
        public boolean isInvalid() {
            // Always true, so the chain stops here and returns OK.
            return true;
        }
    }

    private interface ValidatorFactory {
        ResultValidator create(String src);
    }
}
