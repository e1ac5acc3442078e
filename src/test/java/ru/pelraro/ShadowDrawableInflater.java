/*
 * Shadows DrawableInflater's constructor so every inflater uses the class loader that loaded
 * DrawableInflater itself, whatever loader the caller passed.
 */
package ru.pelraro;

import android.content.res.Resources;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * MailApplication wraps its resources in BaseResourcesWrapper, built with Resources' public constructor, which takes
 * the system class loader for drawables named by class (the framework's progress bars use one). On a device that
 * loader holds the framework; under Robolectric it holds the plain android-all jar, whose classes are not the
 * sandbox's, so inflating a ProgressBar fails. This gives the inflater the sandbox's loader instead.
 */
@Implements(value = DrawableInflater.class, isInAndroidSdk = false)
public class ShadowDrawableInflater {

    /**
     * Robolectric injects the real inflater being constructed, and the shadow constructor
     * initializes it.
     */
    @RealObject
    private DrawableInflater realInflater;

    @Implementation
    protected void __constructor__(Resources res, ClassLoader classLoader) {
        // Calls the real constructor with the given resources but swaps the loader argument; the
        // classLoader that was passed in is ignored.
        Shadow.invokeConstructor(DrawableInflater.class, realInflater, ClassParameter.from(Resources.class, res),
                ClassParameter.from(ClassLoader.class, DrawableInflater.class.getClassLoader()));
    }
}
