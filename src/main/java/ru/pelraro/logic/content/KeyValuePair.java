/*
 * Holds an immutable key and value; toString joins them with an equals sign, so key a and value 1
 * give a=1, and a null part prints as null.
 */
package ru.pelraro.logic.content;

/**
 * A key with its value, such as one line of the system properties.
 */
public class KeyValuePair {

    private final String key;
    private final String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
