/*
 * BasicNameValuePair with an extra int index that is fixed when the pair is built; the
 * two-argument constructor uses 0.
 */
package ru.pelraro.network;

import org.apache.http.message.BasicNameValuePair;

/**
 * A request parameter that remembers its position among parameters of the same name, so that
 * repeated names (collections) keep their order when parameters are sorted for signing.
 */
public class ParamNameValuePair extends BasicNameValuePair {

    /**
     * Fixed, so the serialized form of this class does not depend on a computed default
     * identifier.
     */
    private static final long serialVersionUID = 2734506198113562391L;

    private final int index;

    public ParamNameValuePair(String name, String value) {
        this(name, value, 0);
    }

    public ParamNameValuePair(String name, String value, int index) {
        super(name, value);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
