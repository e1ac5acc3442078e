/*
 * Single-method interface for an object that returns its own list of name-value pairs.
 */
package ru.pelraro.network;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * A value sent as Param.Type.COMPLEX_OBJECT that builds its own request parameters.
 */
public interface ServerParamsFactory {

    List<NameValuePair> createParams();
}
