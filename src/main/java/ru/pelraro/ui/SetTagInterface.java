/*
 * Lets a component receive a string tag from its host.
 */
package ru.pelraro.ui;

public interface SetTagInterface {

    void setTag(String tag);

}
