/*
 * onReceive maps each battery broadcast to a state and passes it to onBatteryStateChanged, which
 * subclasses implement; other actions are ignored. BATTERY_LOW and BATTERY_OKAY carry the system's
 * own verdict, while BATTERY_CHANGED is judged from its extras.
 */
package ru.pelraro.logic.prefetch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Turns the battery broadcasts (BATTERY_LOW, BATTERY_OKAY, BATTERY_CHANGED) into a BatteryState. A
 * battery that is charging counts as HIGH; otherwise it is LOW below LOW_LEVEL_PERCENT.
 */
public abstract class BatteryStateReceiver extends BroadcastReceiver {

    private static final int LOW_LEVEL_PERCENT = 15;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_LOW.equals(action)) {
            onBatteryStateChanged(BatteryState.LOW);
        } else if (Intent.ACTION_BATTERY_OKAY.equals(action)) {
            onBatteryStateChanged(BatteryState.HIGH);
        } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            onBatteryStateChanged(resolveState(intent));
        }
    }

    private static BatteryState resolveState(Intent intent) {
        // Any nonzero plug type counts as charging, whatever the level.
        if (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0) {
            return BatteryState.HIGH;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Missing or invalid extras count as HIGH, so unknown data never holds prefetching back.
        if (level < 0 || scale <= 0) {
            return BatteryState.HIGH;
        }
        // Integer percent, rounded down: level 29 of scale 200 gives 14, which is LOW, while level
        // 30 of 200 gives 15, which is HIGH.
        return level * 100 / scale < LOW_LEVEL_PERCENT ? BatteryState.LOW : BatteryState.HIGH;
    }

    protected abstract void onBatteryStateChanged(BatteryState state);
}
