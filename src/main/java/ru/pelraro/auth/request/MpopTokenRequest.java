/*
 * Holds only a static log filter: getConstraints builds a constraint that hides the JSON field
 * token, and the private constructor keeps the class from being created.
 */
package ru.pelraro.auth.request;

import ru.pelraro.util.log.Constraints;
import ru.pelraro.util.log.FilteringStrategy;
import ru.pelraro.util.log.Formats;

/**
 * The token the server makes from the session cookie ("ru.pelraro.mpop.token" of the account);
 * it is kept out of the logs.
 */
public class MpopTokenRequest {

    private MpopTokenRequest() {
    }

    public static FilteringStrategy.Constraint getConstraints() {
        return Constraints.newParamNamedConstraint(Formats.newJsonFormat("token"));
    }
}
