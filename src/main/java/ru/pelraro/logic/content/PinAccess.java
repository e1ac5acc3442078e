/*
 * Access check for the PIN lock. It passes when PIN protection is off, or when the located
 * PinValidationService reports the PIN as valid; otherwise it throws PinAccessException. The
 * stored context is used on each check both to read the setting and to locate the service.
 */
package ru.pelraro.logic.content;

import android.content.Context;

import ru.pelraro.ui.fragments.settings.pin.ProtectionSettingsActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.pin.PinValidationService;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "PinAccess")
public class PinAccess extends ContextualAccess {

    private static final Log log = Log.getLog(PinAccess.class);

    private final Context context;

    public PinAccess(Context context) {
        super(null);
        this.context = context;
    }

    @Override
    public void check() throws PinAccessException {
        if (!isPinDisabledOrValid()) {
            throw new PinAccessException();
        }
    }

    private boolean isPinDisabledOrValid() {
        // The setting is read on every call, so turning the PIN on or off takes effect at the next
        // check.
        if (ProtectionSettingsActivity.isPinEnabled(context)) {
            PinValidationService pinValidationService = Locator.from(context).locate(PinValidationService.class);
            boolean isPinValid = pinValidationService.isPinValid();
            log.d("isPinValid() =" + isPinValid);
            return isPinValid;
        }
        log.d("isPinValid() isPinEnabled = false");
        return true;
    }


    /**
     * Thrown by check when PIN protection is on and the PIN is not valid; the constructors pass
     * their arguments to the parent exception.
     */
    public static class PinAccessException extends AccessibilityException {
        private static final long serialVersionUID = 7382991207582821361L;
        public PinAccessException() {
            super();
        }

        public PinAccessException(String detailMessage) {
            super(detailMessage);
        }

        public PinAccessException(Throwable throwable) {
            super(throwable);
        }

        public PinAccessException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }
    }
}
