/*
 * Decides the meta thread status of an account from the domain of its email address. The domain is
 * matched against three regular expressions in a fixed order: force-enabled, then use-UI-flag,
 * then force-disabled. The first full match wins, and no match or no domain gives the default
 * status.
 */
package ru.pelraro.config;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.regex.Pattern;

public class MetaThreadsStatus {
    private final Pattern forceEnabledPattern;
    private final Pattern forceDisabledPattern;
    private final Pattern useUiFlagPattern;
    private final Configuration.MetaThreadStatus defaultStatus;

    public MetaThreadsStatus(@NonNull Pattern forceEnabledPattern, @NonNull Pattern forceDisabledPattern, @NonNull Pattern useUiFlagPattern, Configuration.MetaThreadStatus defaultStatus) {
        this.forceEnabledPattern = forceEnabledPattern;
        this.forceDisabledPattern = forceDisabledPattern;
        this.useUiFlagPattern = useUiFlagPattern;
        this.defaultStatus = defaultStatus;
    }

    public Configuration.MetaThreadStatus resolveStatus(@NonNull String email) {
        Configuration.MetaThreadStatus resultStatus = defaultStatus;
        String domain = extractAfterAt(email);
        if (!TextUtils.isEmpty(domain)) {
            // matches() needs the whole domain to match, not just part of it. Because of the
            // order, force-enabled wins when a domain matches several patterns.
            if (forceEnabledPattern.matcher(domain).matches()) {
                resultStatus = Configuration.MetaThreadStatus.FORCE_ENABLED;
            } else if (useUiFlagPattern.matcher(domain).matches()) {
                resultStatus = Configuration.MetaThreadStatus.USE_UI_FLAG;
            } else if (forceDisabledPattern.matcher(domain).matches()) {
                resultStatus = Configuration.MetaThreadStatus.FORCE_DISABLED;
            }
        }
        return resultStatus;
    }

    @Nullable
    private String extractAfterAt(@NonNull String email) {
        String[] parts = email.split("@");
        // Exactly one "@" is required. "a@b@c" splits into three parts and gives null. "user@"
        // gives one part, since split drops trailing empty strings. "user@ mail.example " gives
        // "mail.example" after trim.
        return parts.length == 2 ? parts[1].trim() : null;
    }
}
