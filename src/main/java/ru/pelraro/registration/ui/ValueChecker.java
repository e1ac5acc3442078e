package ru.pelraro.registration.ui;

import android.content.Context;

import ru.pelraro.registration.validator.UserDataValidator;
import ru.pelraro.utils.ContextResourceProvider;

/**
 * Runs one validator over a value and forwards its error message to a single listener.
 */
public class ValueChecker<V> {
	// Validator and its result listener set from constructor
	private final UserDataValidator<V> mValidator;
	private final CheckResultListener mListener;

	public ValueChecker(UserDataValidator<V> validator, CheckResultListener listener) {
		mValidator = validator;
		mListener = listener;
	}

	/**
	 * Validates the value and notifies the listener if it is invalid
	 *
	 * @return true in case of no errors and false in case of validation errors.
	 */
	public boolean isValid(Context context, V value) {
		UserDataValidator.Result validationResult = mValidator.getValidationResult(value);
        if (validationResult.isError()) {
			// The message is resolved through the given context's resources, so it follows that
			// context's locale.
			mListener.onValueValidationError(validationResult.getErrorMessage(ContextResourceProvider.from(context)));
			return false;
		}
		return true;
	}

	/**
	 * Receives only failures; a valid value produces no callback.
	 */
	public interface CheckResultListener {

        void onValueValidationError(String errorMessage);
	}
}
