/*
 * One abstract method, so lambdas and method references can implement it.
 */
package ru.pelraro.utils.safeutils;

/**
 * A function from A to R: the work a request runs, or what it does with an error.
 */
public interface Handler<A, R> {
    R call(A a);
}
