package ru.pelraro.util.asserter;

/**
 * A sink for assertion failures. Each implementation decides how much of the message, cause and
 * description it keeps.
 */
public interface Asserter {

	/**
	 * Extra report lines, iterated lazily by whichever sink consumes them.
	 */
	interface Description extends Iterable<String> {}

	void report(String message, Throwable cause, Description description);

	void report(String message, Description description);

	/**
	 * Reports a failure with a description; the same as {@link #report(String, Description)}.
	 */
	default void fail(String message, Description description) {
		report(message, description);
	}

	/**
	 * Reports a failure with its cause; the same as
	 * {@link #report(String, Throwable, Description)}.
	 */
	default void handleFailure(String message, Throwable cause, Description description) {
		report(message, cause, description);
	}

}
