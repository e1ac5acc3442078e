/*
 * Parses a license issue date string in day.month.four-digit-year form into a Date, returning null
 * for empty or null input and for text that cannot be parsed.
 */
package ru.pelraro.config.dto;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "DTOLicenseDateMapper")
public class DTOLicenseDateMapper implements DTOMapper<String, Date> {
    private static final Log log = Log.getLog(DTOLicenseDateMapper.class);
    /**
     * SimpleDateFormat keeps mutable parse state, so one mapper should not parse on several
     * threads at the same time.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

    public Date map(String licenseIssueDateString) {
        try {
            if (!TextUtils.isEmpty(licenseIssueDateString)) {
                return dateFormat.parse(licenseIssueDateString);
            }
        } catch (ParseException e) {
            // A parse failure is logged as a warning rather than rethrown.
            log.w("Cannot parse license date", e);
        }
        return null;
    }
}
