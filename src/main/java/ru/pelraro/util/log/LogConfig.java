/*
 * Annotation that sets the level, tag and category a class logs with; unset values fall back to D,
 * the default tag and an empty category.
 */
package ru.pelraro.util.log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Read at runtime by Log.getLog: the tag and category make up the tag of every line the class
 * logs. A class without this annotation logs under the default tag "MailApplication".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LogConfig {

    Level logLevel() default Level.D;

    String logTag() default Log.DBG_TAG_DEFAULT;

    String logCategory() default "";
}
