/*
 * Accepts only the male or female view id as a gender and gives a resource message for any other
 * id.
 */
package ru.pelraro.registration.validator;

import ru.pelraro.Authenticator.R;

public class GenderValidator extends UserDataValidator<Integer> {

    @Override
    public Result getValidationResult(Integer gender) {
        // Unboxing means a null gender throws NullPointerException instead of returning the
        // message.
        if (gender == R.id.male || gender == R.id.female) {
            return new OkResult();
        } else {
            return new ResStrResult(R.string.aY);
        }
    }

}
