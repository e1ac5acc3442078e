/*
 * A Robolectric runner that uses reflection to switch content provider installation on and off
 * around each test, clears FileProvider's static cache before each test, and adds two shadows.
 * beforeTest does its setup before the base class prepares the test, and afterTest turns
 * installation off only after the base class has finished.
 */
package ru.pelraro;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Robolectric for tests of the whole app: like the system, it creates the manifest's content providers (the
 * Facebook SDK initializes itself in one) before MailApplication.onCreate. Robolectric has the switch
 * (AndroidTestEnvironment.setInstallContentProviders) but no annotation for it; it is turned off again after the
 * test, so other tests that share the sandbox are not changed. It also adds ShadowDrawableInflater and ShadowSystemAccountManager (see there).
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    private static void installContentProviders(Sandbox sandbox, boolean install) throws Exception {
        // Finds the switch by name through reflection, so if the method is missing the test fails
        // with NoSuchMethodException.
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, install);
    }

    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod method) {
        return new Class<?>[] {ShadowDrawableInflater.class, ShadowSystemAccountManager.class};
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // Must come before super.beforeTest, because providers are created only if the switch is
        // already on when the application is set up.
        installContentProviders(sandbox, true);
        // FileProvider keeps each authority's roots in a static map that outlives a test in the shared sandbox;
        // cleared, the file provider gets the directories of this test, not those of the first one.
        Field roots = sandbox.getRobolectricClassLoader().loadClass("androidx.core.content.FileProvider").getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        super.afterTest(method, bootstrappedMethod);
        try {
            // A reflection failure is wrapped in an unchecked exception because afterTest cannot
            // throw checked ones.
            installContentProviders(getSandbox(method), false);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
