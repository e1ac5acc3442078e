/*
 * Relies on Java serialization skipping field initializers: a new instance sets inMemory to true,
 * while a deserialized copy leaves the transient field false.
 */
package ru.pelraro.logic.content;

import java.io.Serializable;

/**
 * Put into a saved state next to the detachables: it tells whether the state went through real
 * serialization (the process died) or the same objects came back from memory.
 */
public class SerializationDetector implements Serializable {

    private static final long serialVersionUID = 4392766145286540152L;

    /**
     * Transient, so it reads false in an instance made by deserialization.
     */
    private transient boolean inMemory = true;

    public boolean wasSerialized() {
        // So only a copy rebuilt from a serialized form answers true.
        return !inMemory;
    }
}
