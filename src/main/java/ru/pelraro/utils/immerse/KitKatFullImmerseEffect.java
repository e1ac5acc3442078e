/*
 * Full immersive mode. Hiding slides the toolbar away and sets the fullscreen, hide-navigation and
 * sticky immersive flags; showing brings the toolbar back and clears them. The visible field
 * records which state the effect last applied or observed. From attach to detach the effect
 * listens for system UI visibility changes on the decor view, so system-driven changes update
 * visible and can notify the applied listener. onResume and applyToActivity re-apply flags to
 * match visible, which is parceled so the state survives recreation.
 */
package ru.pelraro.utils.immerse;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "KitKatFullImmerseEffect")
@TargetApi(Build.VERSION_CODES.KITKAT)
public class KitKatFullImmerseEffect extends ImmerseEffect implements View.OnSystemUiVisibilityChangeListener {
    private static final Log log = Log.getLog(KitKatFullImmerseEffect.class);
    public static final Parcelable.Creator<KitKatFullImmerseEffect> CREATOR = new Parcelable.Creator<KitKatFullImmerseEffect>() {
        @Override
        public KitKatFullImmerseEffect createFromParcel(Parcel in) {
            return new KitKatFullImmerseEffect(in);
        }

        @Override
        public KitKatFullImmerseEffect[] newArray(int size) {
            return new KitKatFullImmerseEffect[size];
        }
    };

    /**
     * True while the UI is meant to be shown. It is set from the toolbar on attach, or restored
     * from a Parcel.
     */
    private boolean visible;

    public KitKatFullImmerseEffect() {
    }

    protected KitKatFullImmerseEffect(Parcel in) {
        visible = in.readByte() != 0;
    }

    @Override
    public void onAttach() {
        visible = getToolbarController().isShown();
        log.d("immerse onAttach" + visible);
        // This registration is undone in onDetach; without that, the decor view keeps calling this
        // effect.
        getDecorView().setOnSystemUiVisibilityChangeListener(this);
    }

    @Override
    public void onDetach() {
        getDecorView().setOnSystemUiVisibilityChangeListener(null);
    }

    @Override
    public void onShow(boolean animate) {
        cancelPendingCallbacks();
        getToolbarController().setVisible(animate);

        // Flags change only when a hide flag is set. If the bars already show, only the toolbar
        // and visible are updated.
        if ((getDecorView().getSystemUiVisibility() & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN)) != 0) {
            int systemUiVisibility = getDecorView().getSystemUiVisibility();
            systemUiVisibility &= ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            // Layout flags are added only when none of them is set, so an existing partial set is
            // left as it is.
            if((getDecorView().getSystemUiVisibility() & (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)) == 0) {
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }

            getDecorView().setSystemUiVisibility(systemUiVisibility);
            getDecorView().requestLayout();
        }
        visible = true;
        log.d( "immerse onShowUi");
    }

    @Override
    public void onHide(boolean animate) {
        cancelPendingCallbacks();
        // Both branches set the same flags; they differ in whether the toolbar is hidden and in
        // the delay. Example: with the toolbar shown and animate true, notifyApplied runs after
        // 750 ms. Without animation, or if the toolbar was already hidden, it runs after 500 ms.
        if (getToolbarController().isShown()) {
            getToolbarController().setHidden(animate);
            int systemUiVisibility = getDecorView().getSystemUiVisibility();
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getDecorView().setSystemUiVisibility(systemUiVisibility);
            if (animate) {
                postDelayedAction(new NotifyAppliedAction(), 750);
            } else {
                postDelayedAction(new NotifyAppliedAction(), 500);
            }
        } else {
            int systemUiVisibility = getDecorView().getSystemUiVisibility();
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getDecorView().setSystemUiVisibility(systemUiVisibility);
            postDelayedAction(new NotifyAppliedAction(), 500);
        }
        visible = false;
        log.d( "immerse onHideUi");
    }

    @Override
    public void applyToActivity(@NonNull Activity activity) {
        // Acts only in the shown state and works on the activity passed in, so it does not need
        // attach. In the hidden state it changes nothing.
        if(visible) {
            View decorView = activity.getWindow().getDecorView();
            int systemUiVisibility = decorView.getSystemUiVisibility();
            systemUiVisibility = systemUiVisibility & ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(systemUiVisibility);
            decorView.requestLayout();
        }
    }

    @Override
    public void onResume() {
        // Brings the decor view back in line with visible after its flags may have been reset.
        // Example: visible is true but no layout flag is set, so the layout flags are added and
        // the toolbar shown without animation.
        if (visible
                && (getDecorView().getSystemUiVisibility() & (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)) == 0) {
            int systemUiVisibility = getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            getDecorView().setSystemUiVisibility(systemUiVisibility);
            getToolbarController().setVisible(false);
        } else if (!visible
                && ((getDecorView().getSystemUiVisibility() & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY))) == 0) {
            // Reached when visible is false yet no hide flag is set. The toolbar is hidden without
            // animation and the full immersive flag set is applied again.
            getToolbarController().setHidden(false);
            int systemUiVisibility = getDecorView().getSystemUiVisibility();
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getDecorView().setSystemUiVisibility(systemUiVisibility);
        }
    }

    @Override
    public boolean isShown() {
        return visible;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // A pending delayed notification from onHide is removed here. When a layout flag is
        // present, notifyApplied is called directly below.
        cancelPendingCallbacks();
        // Any layout flag counts as the shown state. The hidden state is recognised only when the
        // value is exactly hide-navigation plus fullscreen, and every other value leaves visible
        // unchanged.
        if ((visibility & (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)) != 0) {
            log.d( "immerse onSystemVisibilityChange " + "visible " + visible);
            if (!getToolbarController().isShown()) {
                // setVisible(false) shows the toolbar without animation; it is skipped when the
                // toolbar already counts as shown.
                getToolbarController().setVisible(false);
            }
            visible = true;
            notifyApplied();
        } else if (visibility == (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN)) {
            log.d( "immerse onSystemVisibilityChange " + visible);
            if (getToolbarController().isShown()) {
                getToolbarController().setHidden(false);
            }
            visible = false;
        }
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // One byte, 1 for shown, read back by the Parcel constructor.
        dest.writeByte((byte) (visible ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
