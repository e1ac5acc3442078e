/*
 * Hands failure handling to a wrapped SimpleAccessor, but lets a callback that is itself an
 * AccessibilityErrorDelegate act as its holder's delegate.
 */
package ru.pelraro.logic.content;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SimpleAccessorWrapper")
public class SimpleAccessorWrapper extends SimpleAccessor {

    private static final Log log = Log.getLog(SimpleAccessorWrapper.class);
    private final SimpleAccessor accessor;

    public SimpleAccessorWrapper(SimpleAccessor accessor) {
        // Copies the wrapped accessor's delegate and DataManager, so the base createHolder
        // fallback uses that same delegate.
        super(accessor.getErrorDelegate(), accessor.getDataManager());
        this.accessor = accessor;
    }

    @Override
    void performAccess(AccessCallBackHolder callbackHolder, AccessibilityAction action) {
        accessor.performAccess(callbackHolder, action);
    }

    @Override
    AccessCallBackHolder createHolder(AccessCallBack callback) {
        // A callback that implements AccessibilityErrorDelegate serves as both delegate and
        // callback. A non-null callback that does not is logged as an error, then the base
        // delegate is used.
        if (callback instanceof AccessibilityErrorDelegate) {
            return new AccessCallBackHolder((AccessibilityErrorDelegate) callback, callback);
        } else {
            if (callback != null) {
                SimpleAccessorWrapper.log.e("Access callback " + callback + " should be extend one of the descents of BaseAccessEvent class. Fix it as soon as possible.");
            }
            return super.createHolder(callback);
        }
    }
}
