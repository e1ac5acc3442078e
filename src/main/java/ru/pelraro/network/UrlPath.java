/*
 * Runtime-readable class annotation holding an array of URL path strings; subclasses of an
 * annotated class inherit it.
 */
package ru.pelraro.network;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface UrlPath {
    String[] paths();
}
