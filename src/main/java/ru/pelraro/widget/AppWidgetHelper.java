package ru.pelraro.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "AppWidgetHelper", logLevel = Level.D)
public class AppWidgetHelper {

	private final static Log log = Log.getLog(AppWidgetHelper.class);

	public static void setWidgetCounter(Context context, int counter) {
		if (context == null) {
			// With no context the widget is left untouched and the call is only logged.
			log.d("setWidgetCounter " + counter + "app context == null");
		} else {
			updateWidgetCounter(context, counter);
		}
	}

	/**
	 * Shows the current unread count of all accounts on the widgets.
	 */
	public static void updateWidgets(Context context) {
		setWidgetCounter(context, CommonDataManager.from(context).getTotalUnreadCount());
	}

	@SuppressWarnings("deprecation")
	private static void updateWidgetCounter(Context context, int counter) {
		try {
			ComponentName thisWidget = new ComponentName(context, MailAppWidget.class);
			RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget);
			updateViews.setTextViewText(R.id.widget_counter, String.valueOf(counter));
			// A zero count hides the badge instead of showing "0".
			updateViews.setViewVisibility(R.id.widget_counter, counter == 0 ? View.GONE : View.VISIBLE);
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			bindClickIntent(context, updateViews);
			manager.updateAppWidget(thisWidget, updateViews);
		} catch (RuntimeException e) {
			trackCounterError(context, counter);
		}
	}

	@Analytics
	private static void trackCounterError(Context context, @Analytics.Param int counter) {
		Map<String, String> map = new LinkedHashMap<>();

		map.put("counter", String.valueOf(counter));

		// DummyContext never reaches the event logger.
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(context).logEvent("MailAppWidget_setCounter_Error", map);
		}
	}

	@SuppressWarnings("deprecation")
	private static void bindClickIntent(Context context, RemoteViews updateViews) {
		Intent i = SplashScreenActivity.createIntent(context);
		// Request code 0 is fixed, so repeated calls with a matching intent resolve to the same
		// PendingIntent.
		PendingIntent intent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
		updateViews.setOnClickPendingIntent(R.id.widget_icon, intent);
	}

	@SuppressWarnings("deprecation")
	public static void resetWidget(final Context context) {
		final ComponentName thisWidget = new ComponentName(context, MailAppWidget.class);
		final RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget);
		updateViews.setViewVisibility(R.id.widget_counter, View.GONE);
		final AppWidgetManager manager = AppWidgetManager.getInstance(context);
		bindClickIntent(context, updateViews);
		manager.updateAppWidget(thisWidget, updateViews);
	}
}
