/*
 * Gives each class or object a logger whose messages, at five levels, all go to one static cascade
 * handler under a composed tag. A tag takes the form "[category] tag@identity", where tag and
 * category come from a LogConfig annotation. For per-instance loggers, identity is the object's
 * identity hash code. The static methods configure that shared handler, so handlers, constraint
 * mode and constraints set there apply to every Log instance at once.
 */
package ru.pelraro.util.log;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class Log {

    static final String DBG_TAG_DEFAULT = "MailApplication";
    /**
     * Shared by every instance; all level methods and all static configuration go through it.
     */
    private final static CascadeLogHandler FIRST_LEVEL_HANDLER = new CascadeLogHandler();

    private final String mDefaultTag;
    private final String mCategory;
    private final String mIdentity;

    private Log(String tag, String category, String identity) {
        // The default tag is built once here. Overloads that take a tag rebuild it on each call
        // with the same category and identity.
        mDefaultTag = getTagString(tag, category, identity);
        mCategory = category;
        mIdentity = identity;
    }

    public void v(String message) {
        FIRST_LEVEL_HANDLER.v(mDefaultTag, message);
    }

    public void v(String message, Throwable e) {
        FIRST_LEVEL_HANDLER.v(mDefaultTag, message, e);
    }

    /**
     * For category "net", identity "1234" and tag "Http", the tag sent is "[net] Http@1234".
     */
    public void v(String tag, String message) {
        FIRST_LEVEL_HANDLER.v(getTagString(tag, mCategory, mIdentity), message);
    }

    public void v(String tag, String message, Throwable e) {
        FIRST_LEVEL_HANDLER.v(getTagString(tag, mCategory, mIdentity), message, e);
    }

    public void i(String message) {
        FIRST_LEVEL_HANDLER.i(mDefaultTag, message);
    }

    public void i(String message, Throwable e) {
        FIRST_LEVEL_HANDLER.i(mDefaultTag, message, e);
    }

    public void i(String tag, String message) {
        FIRST_LEVEL_HANDLER.i(getTagString(tag, mCategory, mIdentity), message);
    }

    public void i(String tag, String message, Throwable e) {
        FIRST_LEVEL_HANDLER.i(getTagString(tag, mCategory, mIdentity), message, e);
    }

    public void d(String message) {
        FIRST_LEVEL_HANDLER.d(mDefaultTag, message);
    }

    public void d(String message, Throwable e) {
        FIRST_LEVEL_HANDLER.d(mDefaultTag, message, e);
    }

    public void d(String tag, String message) {
        FIRST_LEVEL_HANDLER.d(getTagString(tag, mCategory, mIdentity), message);
    }

    public void d(String tag, String message, Throwable e) {
        FIRST_LEVEL_HANDLER.d(getTagString(tag, mCategory, mIdentity), message, e);
    }

    public void w(String message) {
        FIRST_LEVEL_HANDLER.w(mDefaultTag, message);
    }

    public void w(String message, Throwable e) {
        FIRST_LEVEL_HANDLER.w(mDefaultTag, message, e);
    }

    public void w(String tag, String message) {
        FIRST_LEVEL_HANDLER.w(getTagString(tag, mCategory, mIdentity), message);
    }

    public void w(String tag, String message, Throwable e) {
        FIRST_LEVEL_HANDLER.w(getTagString(tag, mCategory, mIdentity), message, e);
    }

    public void e(String message) {
        FIRST_LEVEL_HANDLER.e(mDefaultTag, message);
    }

    public void e(String message, Throwable e) {
        FIRST_LEVEL_HANDLER.e(mDefaultTag, message, e);
    }

    public void e(String tag, String message) {
        FIRST_LEVEL_HANDLER.e(getTagString(tag, mCategory, mIdentity), message);
    }

    public void e(String tag, String message, Throwable e) {
        FIRST_LEVEL_HANDLER.e(getTagString(tag, mCategory, mIdentity), message, e);
    }

    public static void commit() {
        FIRST_LEVEL_HANDLER.commit();
    }

    public static Thread.UncaughtExceptionHandler createUncaughtExceptionHandler(Thread.UncaughtExceptionHandler oldHandler) {
        return new MailExceptionHandler(oldHandler);
    }

    public static void setHandlers(List<LogHandler> handlers) {
        FIRST_LEVEL_HANDLER.setHandlers(handlers);
    }

    /**
     * Replaces the shared handler's filtering strategy with the one this mode maps to.
     */
    public static void setConstraintMode(ConstraintsMode mode) {
        FIRST_LEVEL_HANDLER.setFilterStrategy(mode.getStrategy());
    }

    /**
     * Adds to whichever strategy is current at call time, so the result depends on whether
     * setConstraintMode ran before.
     */
    public static void addConstraint(FilteringStrategy.Constraint constraint) {
        FIRST_LEVEL_HANDLER.getFilteringStrategy().addConstraint(constraint);
    }

    public static Log getLog(Class<?> clazz) {
        // Reads LogConfig with getAnnotation on the given class alone, unlike getLog(Object),
        // which walks the superclass chain. Without the annotation, the tag is the default and the
        // category is empty, and no identity is attached.
        LogConfig logConfig = clazz.getAnnotation(LogConfig.class);
        String tag = logConfig == null ? DBG_TAG_DEFAULT : logConfig.logTag();
        String category = logConfig == null ? "" : logConfig.logCategory();

        return new Log(tag, category, null);
    }

    @Nullable
    public static String getLogName(String className) {
        // Returns null when the class cannot be loaded, has no LogConfig, or uses the default tag,
        // so only non-default tags come back.
        try {
            Class<?> clazz = Class.forName(className);
            LogConfig logConfig = clazz.getAnnotation(LogConfig.class);
            if (logConfig == null) {
                return null;
            }
            String logTag = logConfig.logTag();
            if (DBG_TAG_DEFAULT.equals(logTag)) {
                return null;
            } else {
                return logTag;
            }
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static String getLogName(Class<?> clazz) {
        LogConfig logConfig = clazz.getAnnotation(LogConfig.class);
        // Unlike the String overload, a missing annotation gives "OTHER" instead of null, and a
        // default tag is returned as is.
        String name = "OTHER";
        if (logConfig != null) {
            name = logConfig.logTag();
        }
        return name;
    }

    public static Log getLog(final Object object) {
        final LogConfig logConfig = findLogData(object);
        String tag = logConfig == null ? DBG_TAG_DEFAULT : logConfig.logTag();
        String category = logConfig == null ? "" : logConfig.logCategory();
        // The identity hash code tells apart the loggers of different instances of one class.
        final String identity = String.valueOf(System.identityHashCode(object));
        return new Log(tag, category, identity);
    }

    @Nullable
    private static LogConfig findLogData(final Object object) {
        Class<?> clazz = object.getClass();
        // Walks from the runtime class up to, but not including, Object and returns the first
        // LogConfig found, so a subclass annotation wins over its parent's.
        while ((clazz != null) && (clazz != Object.class)) {
            final LogConfig logData = clazz.getAnnotation(LogConfig.class);
            if (logData != null) {
                return logData;
            }

            clazz = clazz.getSuperclass();
        }
        return null;
    }

    private static String getTagString(String tag, String category, String identity) {
        StringBuilder sb = new StringBuilder();
        // The bracketed category is added only when non-empty, and "@identity" likewise.
        if (!StringUtils.isEmpty(category)) {
            sb.append("[")
                    .append(category)
                    .append("] ");
        }
        sb.append(tag);
        if (!StringUtils.isEmpty(identity)) {
            sb.append("@")
                    .append(identity);
        }
        return sb.toString();
    }

    /**
     * Maps each mode to a strategy from FilteringStrategies. The abstract method is
     * package-private, so only this package can fetch a mode's strategy.
     */
    public enum ConstraintsMode {
        NON_MODIFY {
            @Override
            FilteringStrategy<Event> getStrategy() {
                return FilteringStrategies.getNonModifyingFilteringStrategy();
            }
        },
        FILTER {
            @Override
            FilteringStrategy<Event> getStrategy() {
                return FilteringStrategies.getFilterSensitiveDataStrategy();
            }
        },
        FATAL {
            @Override
            FilteringStrategy<Event> getStrategy() {
                return FilteringStrategies.getFatalSensitiveDataStrategy();
            }
        };

        abstract FilteringStrategy<Event> getStrategy();
    }
}
