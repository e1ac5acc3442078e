/*
 * Lets the form check every field the same way: set a checker first, then call checkValue.
 */
package ru.pelraro.registration.ui;

/**
 * A registration form field that checks its own value with the checker set on it.
 */
public interface Checkable<V> {

    void setValueChecker(ValueChecker<V> checker);

    /**
     * Checks the current value; the checker's listener is told the error.
     *
     * @return true when the value is valid
     */
    boolean checkValue();
}
