/*
 * Holds only a static log filter: getConstraints builds a constraint that hides the url parameter
 * captcha_id, and the private constructor keeps the class from being created.
 */
package ru.pelraro.auth.request;

import ru.pelraro.util.log.Constraints;
import ru.pelraro.util.log.FilteringStrategy;
import ru.pelraro.util.log.Formats;

/**
 * The captcha of the auth server; its session id is kept out of the logs.
 */
public class GetCaptchaRequest {

    private GetCaptchaRequest() {
    }

    public static FilteringStrategy.Constraint getConstraints() {
        return Constraints.newParamNamedConstraint(Formats.newUrlFormat("captcha_id"));
    }
}
