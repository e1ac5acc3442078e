/*
 * Callback for a settings field whose value the user has changed.
 */
package ru.pelraro.flexsettings;

/**
 * Told when the user has changed the value of a field.
 */
public interface FieldChangeListener {

    void onChanged();
}
