/*
 * Keeps the system bars and toolbar always visible: attaching shows the UI at once. Because
 * isShown is fixed at true, toggle always takes the hide path, which stays the base no-op.
 * Subclasses add flags through getExtraUiFlags.
 */
package ru.pelraro.utils.immerse;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class AlwaysShownUiEffect extends ImmerseEffect {
    public static final Parcelable.Creator<AlwaysShownUiEffect> CREATOR = new Parcelable.Creator<AlwaysShownUiEffect>() {
        @Override
        public AlwaysShownUiEffect createFromParcel(Parcel in) {
            return new AlwaysShownUiEffect(in);
        }

        @Override
        public AlwaysShownUiEffect[] newArray(int size) {
            return new AlwaysShownUiEffect[size];
        }
    };

    public AlwaysShownUiEffect() {
    }

    protected AlwaysShownUiEffect(Parcel in) {
    }

    @Override
    public void onAttach() {
        show(true);
    }

    @Override
    public void onShow(boolean animate) {
        int systemUiVisibility = getDecorView().getSystemUiVisibility();
        // Clears only the flags that hide the bars and keeps every other flag the window already
        // had.
        systemUiVisibility &= ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        getToolbarController().setVisible(true);
        systemUiVisibility |= getExtraUiFlags();
        getDecorView().setSystemUiVisibility(systemUiVisibility);
        getDecorView().requestLayout();
        // The applied listener is notified after 350 ms only if the toolbar still reports hidden
        // after setVisible.
        if (!getToolbarController().isShown()) {
            postDelayedAction(new NotifyAppliedAction(), 350);
        }
    }

    // Additional system UI flags set when the UI is shown
    protected int getExtraUiFlags() {
        return 0;
    }

    @Override
    public boolean isShown() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
