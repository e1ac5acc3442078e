/*
 * A context that analytics code recognises, so it can skip logging when no real context exists.
 */
package ru.pelraro.analytics;

import android.content.ContextWrapper;

/**
 * Stands in where no real context is at hand; analytics code checks for it and sends nothing.
 * It wraps no base context, so it must not be used as a context.
 */
public class DummyContext extends ContextWrapper {

    public DummyContext() {
        super(null);
    }
}
