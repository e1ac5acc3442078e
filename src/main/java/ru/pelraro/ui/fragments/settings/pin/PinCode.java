/*
 * Holds a typed PIN as an immutable, serializable value that is compared and hashed by its digits
 * alone; its text form reveals only the length.
 */
package ru.pelraro.ui.fragments.settings.pin;

import java.io.Serializable;

/**
 * A PIN as the user typed it. Two codes are equal when their digits are.
 */
public class PinCode implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized codes readable as long as the fields stay the
     * same.
     */
    private static final long serialVersionUID = 6210432711290384562L;

    private final String pin;

    public PinCode(String pin) {
        this.pin = pin;
    }

    public String getPin() {
        return pin;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PinCode other = (PinCode) o;
        // Null-safe: two codes that both hold null are equal, so a missing PIN matches another
        // missing PIN.
        return pin != null ? pin.equals(other.pin) : other.pin == null;
    }

    @Override
    public int hashCode() {
        // A null PIN hashes to 0, which matches equals, so equal codes always share a hash.
        return pin != null ? pin.hashCode() : 0;
    }

    /**
     * Never shows the digits, so a PIN cannot reach the logs.
     */
    @Override
    public String toString() {
        return "PinCode{length=" + (pin == null ? 0 : pin.length()) + "}";
    }
}
