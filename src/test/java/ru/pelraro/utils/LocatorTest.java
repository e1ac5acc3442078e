/*
 * Checks Locator: lookup through any Context wrapped around an application that hosts a Locator,
 * lazy services built on the first lookup and tried again after a failure, and failure for a type
 * never registered.
 */
package ru.pelraro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = LocatorTest.HostApplication.class)
public class LocatorTest {

    /**
     * Robolectric makes this the application, so Locator.from finds the locator through the
     * Locator.Host it implements.
     */
    public static class HostApplication extends android.app.Application implements Locator.Host {
        private final Locator locator = new Locator();

        @Override
        public Locator getLocator() {
            return locator;
        }
    }

    @Test
    public void anyContextOfTheHostFindsItsServices() {
        Context app = RuntimeEnvironment.getApplication();
        Locator.from(app).register(CharSequence.class, "registered");
        assertEquals("registered", Locator.locate(new ContextWrapper(app), CharSequence.class));
    }

    @Test
    public void lazyServiceIsBuiltOnceOnFirstLookupAndRetriedAfterFailure() {
        Locator locator = new Locator();
        AtomicInteger calls = new AtomicInteger();
        locator.registerLazy(StringBuilder.class, () -> {
            if (calls.incrementAndGet() == 1) {
                throw new Exception("not ready");
            }
            return new StringBuilder("built");
        });
        try {
            // The supplier's exception surfaces as IllegalStateException and nothing is cached, so
            // the next lookup builds again.
            locator.locate(StringBuilder.class);
            fail();
        } catch (IllegalStateException expected) {
        }
        StringBuilder first = locator.locate(StringBuilder.class);
        // calls reaches 2 and no more: one failed build, one good one, and the second lookup
        // returns the cached instance.
        assertSame(first, locator.locate(StringBuilder.class));
        assertEquals(2, calls.get());
    }

    @Test(expected = IllegalStateException.class)
    public void unregisteredServiceIsAnError() {
        new Locator().locate(Runnable.class);
    }
}
