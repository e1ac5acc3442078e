/*
 * Carries no state beyond the message handed to Exception, so a handler learns which key failed
 * only from getMessage().
 */
package ru.pelraro.mailapp;

/**
 * Thrown by DTOConfigurationJsonParser when a mandatory key of a configuration section is missing,
 * has the wrong JSON type or holds a value outside its allowed set. The message is the JSON key
 * of that field. It is checked, so callers of the parser handle it next to JSONException.
 */
public class RequiredFieldException extends Exception {

    private static final long serialVersionUID = 4113325367261880527L;

    public RequiredFieldException(String fieldName) {
        super(fieldName);
    }
}
