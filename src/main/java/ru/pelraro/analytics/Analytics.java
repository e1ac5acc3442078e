/*
 * Annotations that mark analytics logging methods and the parameters they log. They carry no
 * behaviour of their own; the logging is done by code in the method bodies.
 */
package ru.pelraro.analytics;

/**
 * Marks a method that logs an analytics event; the logging code is written out in the method
 * body, which checks for DummyContext and sends the event through AnalyticsLogger. The nested
 * annotations mark the parameters the event is built from. None of them is read at runtime.
 */
public @interface Analytics {

    /**
     * A parameter whose value goes into the event, optionally under the given key.
     */
    @interface Param {
        /**
         * An empty value, the default, means no key is given for the parameter.
         */
        String value() default "";
    }

    /**
     * A parameter from which several event values are evaluated.
     */
    @interface MultipleParams {
    }

    /**
     * A parameter that gives the event name.
     */
    @interface Name {
    }
}
