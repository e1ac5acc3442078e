/*
 * Reports a configuration parsing error to the analytics logger as one event with three string
 * parameters. Nothing is sent when the stored context is a DummyContext.
 */
package ru.pelraro.config;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.mailapp.AnalyticsSender;

public class AnalyticsSenderImpl implements AnalyticsSender {
	private Context context;

	public AnalyticsSenderImpl(Context context) {
		this.context = context;
	}

	@Override
	@Analytics
	public void sendEvent(@Analytics.Param String fieldFullName,
						  @Analytics.Param String reason,
						  @Analytics.Param String actionTaken) {
		Context context = getContext();
		Map<String, String> eventParams = new LinkedHashMap<>();
		// The argument has type String, so String.valueOf turns a null into the text "null" and
		// every key is always present. The LinkedHashMap keeps the keys in insertion order.
		eventParams.put("field_full_name", String.valueOf(fieldFullName));
		eventParams.put("reason", String.valueOf(reason));
		eventParams.put("action_taken", String.valueOf(actionTaken));
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(context).logEvent("ConfigParsingError_Event", eventParams);
		}
	}

	public Context getContext() {
		return context;
	}
}
