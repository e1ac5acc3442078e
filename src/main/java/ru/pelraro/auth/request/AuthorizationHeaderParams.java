/*
 * Base for request parameters that send an OAuth access token as a Bearer Authorization header,
 * applied through the Param annotation.
 */
package ru.pelraro.auth.request;

import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;

abstract class AuthorizationHeaderParams {

    @Param(method = HttpMethod.HEADER_SET, name = "Authorization")
    private final String mAuthorization;

    public AuthorizationHeaderParams(String accessToken) {
        this.mAuthorization = "Bearer " + accessToken;
    }
}
