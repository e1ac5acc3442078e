/*
 * Formats phone numbers in the international style with libphonenumber and offers small helpers to
 * add a plus or strip non-digits. formatPhoneNumber cleans the input down to digits and an
 * optional leading plus, parses it with the device locale's country as the default region, and
 * falls back to the original text when parsing fails.
 */
package ru.pelraro.utils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "PhoneUtils")
public class PhoneUtils {

    private static final Log log = Log.getLog(PhoneUtils.class);

    public static String formatPhoneNumber(String phoneNumber) {
        // A plus is kept only when it is the first character, and every other non-digit is
        // dropped: "+7 (912) 345-67-89" becomes "+79123456789".
        String prefix = phoneNumber.indexOf('+') == 0 ? "+" : "";
        String onlyDigits = phoneNumber.replaceAll("[^0-9]", "");
        final String formattedInternational = formatInternational(prefix + onlyDigits);
        return formattedInternational != null ? formattedInternational : phoneNumber;
    }

    private static String formatInternational(String onlyDigits) {
        String country = Locale.getDefault().getCountry();
        log.d("Country: " + country);

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String formattedNumber = null;
        try {
            // The locale country is used only for numbers without a leading plus; parse errors are
            // logged and give null.
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(onlyDigits, country);
            formattedNumber = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (NumberParseException e) {
            log.e("Wring phone number: " + onlyDigits, e);
        }
        return formattedNumber;
    }

    public static String addPlusPrefix(String phone) {
        if (phone == null) {
            return null;
        }
        // A number that already starts with "+" is returned unchanged; null passes through.
        return phone.startsWith("+") ? phone : "+" + phone;
    }

    public static String stripNonDigits(String phone) {
        return phone == null ? null : phone.replaceAll("[^0-9]", "");
    }
}
