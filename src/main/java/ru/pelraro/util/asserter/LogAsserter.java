/*
 * Writes each report as an error log line prefixed with "Assertion failed: ", attaching the cause
 * when one is given. The description is never logged.
 */
package ru.pelraro.util.asserter;

import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logCategory = "APP", logTag = "LogAsserter")
public class LogAsserter implements Asserter {

	private static final Log log = Log.getLog(LogAsserter.class);

	@Override
	public void report(String message, Throwable throwable, Description description) {
		log.e("Assertion failed: " + message, throwable);
	}

	@Override
	public void report(String message, Description description) {
		log.e("Assertion failed: " + message);
	}

}
