/*
 * Turns a repeating wake-up alarm into an urgent shrink job. scheduleRepeating registers a
 * broadcast aimed at this same receiver. Each delivery to onReceive hands a new ShrinkJob, marked
 * as needing the data manager, to the located JobDispatcher. The alarm manager and intent are kept
 * in fields, so cancel only reaches an alarm registered through this same instance.
 */
package ru.pelraro.logic.shrink.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.pelraro.util.scheduling.JobDispatcher;
import ru.pelraro.util.scheduling.JobParams;
import ru.pelraro.utils.Locator;

public class ShrinkAlarmReceiver extends BroadcastReceiver {

	private AlarmManager alarmManager;
	private PendingIntent pendingIntent;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			Locator.from(context).locate(JobDispatcher.class).schedule(new JobParams.Builder(new ShrinkJob()).setDataManagerRequired().setUrgent().build());
		}
	}

	public void scheduleRepeating(Context context, long triggerAtMillis, long intervalMillis) {
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		pendingIntent = createPendingIntent(context);
		// RTC_WAKEUP fires at wall-clock time triggerAtMillis, waking the device if needed, and
		// then repeats every intervalMillis.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, intervalMillis, pendingIntent);
	}

	private PendingIntent createPendingIntent(Context context) {
		return PendingIntent.getBroadcast(context, 0, new Intent(context, ShrinkAlarmReceiver.class), 0);
	}

	public void cancel() {
		// Does nothing if scheduleRepeating has not run on this instance.
		if (alarmManager != null) alarmManager.cancel(pendingIntent);
	}

}
