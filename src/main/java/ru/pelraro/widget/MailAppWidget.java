/*
 * Widget provider that, on every update broadcast, lets the base class run and then calls
 * AppWidgetHelper.updateWidgets with only the context, so the widget ids it received are not
 * passed on.
 */
package ru.pelraro.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * The home screen widget: the app icon with the count of unread messages of all accounts
 * (layout/widget, xml/mail_app_widget_info). AppWidgetHelper draws it.
 */
public class MailAppWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        AppWidgetHelper.updateWidgets(context);
    }
}
