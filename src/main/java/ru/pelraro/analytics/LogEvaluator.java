package ru.pelraro.analytics;

/**
 * Turns a value into the string reported with an analytics event.
 */
public interface LogEvaluator<T> {

    String format(T t);
}
