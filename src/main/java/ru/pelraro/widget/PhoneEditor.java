/*
 * An EditText for phone numbers. The constructor picks a region once: the locale's country if the
 * phone library supports it, otherwise RU. It then adds the platform formatter for that region and
 * LengthWatcher, which parses the text after each edit and reports when the "possible number"
 * answer changes. The static helpers need no instance; they mask the last digits of a formatted
 * number and build an example mobile number for the same region.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

import ru.pelraro.registration.ui.PhoneTextLengthChanged;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.PhoneUtils;

/**
 * Phone number field: formats the number as it is typed and tells its listener when the number
 * becomes long enough to be a phone number of its country, or stops being so. Numbers without
 * "+" are read as numbers of the device locale's country (Russia when the locale names none).
 */
@LogConfig(logLevel = Level.D, logTag = "PhoneEditor")
public class PhoneEditor extends AppCompatEditText {

    private static final Log LOG = Log.getLog(PhoneEditor.class);

    private static final String DEFAULT_REGION = "RU";

    private final PhoneNumberUtil mPhoneNumberUtil;
    private final String mRegion;
    private PhoneTextLengthChanged mLengthListener;
    /**
     * The last state reported. It starts as false, so an empty field stays silent and the first
     * possible number triggers a call.
     */
    private boolean mValid;

    public PhoneEditor(Context context) {
        this(context, null);
    }

    public PhoneEditor(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PhoneEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Loads the phone metadata from disk on first use.
        mPhoneNumberUtil = PhoneNumberUtil.getInstance();
        mRegion = getDefaultRegion();
        // Watchers run in the order they were added, so the formatter handles an edit before
        // LengthWatcher reads the text.
        addTextChangedListener(new PhoneNumberFormattingTextWatcher(mRegion));
        addTextChangedListener(new LengthWatcher());
    }

    public void setLengthListener(PhoneTextLengthChanged listener) {
        mLengthListener = listener;
    }

    /**
     * The digits of the number typed, without "+", spaces, brackets and dashes.
     */
    public String getDigits() {
        return PhoneUtils.stripNonDigits(String.valueOf(getText()));
    }

    /**
     * The phone in international format with its last maskedDigits digits replaced by mask:
     * formatMasked("+79161234567", 4, '*') gives "+7 916 123-**-**"; 0 masks nothing, a count at
     * least the number of digits masks them all. Formatting chars stay as they are.
     */
    public static String formatMasked(String phone, int maskedDigits, char mask) {
        String formatted = PhoneUtils.formatPhoneNumber(phone);
        int digitsCount = PhoneUtils.stripNonDigits(formatted).length();
        // The index of the first digit to mask. It is negative when maskedDigits exceeds the digit
        // count, so every digit is masked, and it equals the count when maskedDigits is 0, so none
        // are.
        int firstMasked = digitsCount - maskedDigits;
        StringBuilder result = new StringBuilder(formatted.length());
        int digitIndex = 0;
        for (int i = 0; i < formatted.length(); i++) {
            char ch = formatted.charAt(i);
            if (Character.isDigit(ch)) {
                // Only digits are counted and replaced; separators are copied as they are. With 11
                // digits and 4 masked, zero-based digits 7 to 10 become the mask.
                result.append(digitIndex >= firstMasked ? mask : ch);
                digitIndex++;
            } else {
                result.append(ch);
            }
        }
        return result.toString();
    }

    /**
     * A mobile number of the default country in international format, e.g. "+7 912 345-67-89";
     * an empty string when the metadata has none.
     */
    public static String getExampleNumber() {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        // Looks the region up again rather than through an instance, yielding the same region the
        // editors use.
        Phonenumber.PhoneNumber example = phoneNumberUtil.getExampleNumberForType(getDefaultRegion(),
                PhoneNumberUtil.PhoneNumberType.MOBILE);
        if (example == null) {
            return "";
        }
        return phoneNumberUtil.format(example, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }

    private static String getDefaultRegion() {
        String country = Locale.getDefault().getCountry();
        // A locale's country can be empty or a code the phone library has no metadata for; both
        // cases fall back to RU.
        if (TextUtils.isEmpty(country)
                || !PhoneNumberUtil.getInstance().getSupportedRegions().contains(country)) {
            return DEFAULT_REGION;
        }
        return country;
    }

    private boolean isPossibleNumber(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            // Text without a leading plus is read in the editor's region; with a plus, its own
            // country code decides.
            Phonenumber.PhoneNumber number = mPhoneNumberUtil.parse(text, mRegion);
            // The library's possible check looks only at whether the length is plausible for the
            // country, not at real number ranges.
            return mPhoneNumberUtil.isPossibleNumber(number);
        } catch (NumberParseException e) {
            LOG.d("Not a phone number: " + e.getErrorType());
            return false;
        }
    }

    /**
     * Tells the listener only when the answer changes.
     */
    private class LengthWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The state is tracked even with no listener, so a listener set later hears only about
            // the next change, not the current state.
            boolean valid = isPossibleNumber(s.toString());
            if (valid != mValid) {
                mValid = valid;
                if (mLengthListener != null) {
                    mLengthListener.onPhoneValidationChanged(valid);
                }
            }
        }
    }
}
