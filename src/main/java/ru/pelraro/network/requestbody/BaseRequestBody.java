/*
 * Base for request bodies that keeps the OutputStreamWrapper a subclass sets and hands to its
 * producer in produce.
 */
package ru.pelraro.network.requestbody;

import ru.pelraro.network.OutputStreamWrapper;

public abstract class BaseRequestBody implements RequestBody {

    private OutputStreamWrapper outputStreamWrapper;

    public OutputStreamWrapper getOutputStreamWrapper() {
        return outputStreamWrapper;
    }

    public void setOutputStreamWrapper(OutputStreamWrapper outputStreamWrapper) {
        this.outputStreamWrapper = outputStreamWrapper;
    }
}
