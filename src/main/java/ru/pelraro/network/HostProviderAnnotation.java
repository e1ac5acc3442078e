/*
 * Runtime-visible annotation for classes that tags a host provider type with a key, a title and a
 * description, plus enabled, visible and required flags that default to true. The title and
 * description can each be given as a string resource or as literal text. @Inherited makes
 * subclasses of an annotated class report the same annotation through reflection.
 */
package ru.pelraro.network;

import androidx.annotation.StringRes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface HostProviderAnnotation {

    // The only element without a default, so every use has to set it.
    String key();

    @StringRes
    int titleRes() default 0;

    @StringRes
    int descriptionRes() default 0;

    String title() default "";

    String description() default "";

    boolean enabled() default true;

    boolean visible() default true;

    boolean required() default true;
}
