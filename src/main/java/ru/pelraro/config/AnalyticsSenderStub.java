/*
 * Implements the analytics sender with a sendEvent that does nothing.
 */
package ru.pelraro.config;

import ru.pelraro.mailapp.AnalyticsSender;

public class AnalyticsSenderStub implements AnalyticsSender {

	@Override
	public void sendEvent(String fieldFullName, String reason, String actionTaken) {

	}
}
