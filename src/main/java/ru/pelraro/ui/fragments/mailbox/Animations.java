/*
 * Stateless static check of the system animator duration scale.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.provider.Settings;

/**
 * Whether the system plays animations: the user (or a test harness) may scale them to zero in the
 * developer options.
 */
public final class Animations {

    private Animations() {
    }

    public static boolean areAnimationsEnabled(Context context) {
        // A missing setting reads as 1.0, so animations count as enabled by default.
        float scale = Settings.Global.getFloat(context.getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f);
        // Any nonzero scale, such as 0.5 or 10, means animations play. Only exactly 0 counts as
        // disabled.
        return scale != 0f;
    }
}
