/*
 * Always-shown variant that lets content lay out under the status and navigation bars while the
 * bars stay visible. applyToActivity sets that flag state on any activity's decor view without
 * needing an attached effect. getExtraUiFlags makes the inherited onShow add the same layout flags
 * each time the UI is shown.
 */
package ru.pelraro.utils.immerse;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;

@TargetApi(Build.VERSION_CODES.KITKAT)
class KitKatAlwaysShownUiEffect extends AlwaysShownUiEffect {
    public static final Parcelable.Creator<KitKatAlwaysShownUiEffect> CREATOR = new Parcelable.Creator<KitKatAlwaysShownUiEffect>() {
        @Override
        public KitKatAlwaysShownUiEffect createFromParcel(Parcel in) {
            return new KitKatAlwaysShownUiEffect(in);
        }

        @Override
        public KitKatAlwaysShownUiEffect[] newArray(int size) {
            return new KitKatAlwaysShownUiEffect[size];
        }
    };

    KitKatAlwaysShownUiEffect() {
    }

    KitKatAlwaysShownUiEffect(Parcel in) {
        super(in);
    }

    @Override
    public void applyToActivity(@NonNull Activity activity) {
        View view = activity.getWindow().getDecorView();
        int systemUiVisibility = view.getSystemUiVisibility();
        // Hide flags are cleared and the three layout flags added, so the bars stay on screen
        // while the content area extends under them.
        systemUiVisibility &= ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        view.setSystemUiVisibility(systemUiVisibility);
        view.requestLayout();
    }

    @Override
    protected int getExtraUiFlags() {
        // Returned to AlwaysShownUiEffect.onShow, which ORs these into the flags after clearing
        // the hide flags.
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
    }
}
