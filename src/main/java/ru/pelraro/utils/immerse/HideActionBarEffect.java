/*
 * Shows and hides only the toolbar, leaving system UI flags untouched. It keeps its own visible
 * flag, seeded from the toolbar at attach time. That flag is the only state written to a Parcel,
 * as one byte.
 */
package ru.pelraro.utils.immerse;

import android.os.Parcel;
import android.os.Parcelable;

public class HideActionBarEffect extends ImmerseEffect {
    public static final Parcelable.Creator<HideActionBarEffect> CREATOR = new Parcelable.Creator<HideActionBarEffect>() {
        @Override
        public HideActionBarEffect createFromParcel(Parcel in) {
            return new HideActionBarEffect(in);
        }

        @Override
        public HideActionBarEffect[] newArray(int size) {
            return new HideActionBarEffect[size];
        }
    };

    private boolean visible;

    public HideActionBarEffect() {
    }

    protected HideActionBarEffect(Parcel in) {
        visible = in.readByte() != 0;
    }

    @Override
    public void onAttach() {
        visible = getToolbarController().isShown();
    }


    @Override
    public void onShow(boolean animate) {
        // Removes any delayed action still posted through the base handler before the toolbar
        // changes.
        cancelPendingCallbacks();
        getToolbarController().setVisible(animate);
        visible = true;
    }

    @Override
    public void onHide(boolean animate) {
        cancelPendingCallbacks();
        // The animate argument is passed straight through, so false hides the toolbar at once.
        getToolbarController().setHidden(animate);
        visible = false;
    }


    @Override
    public boolean isShown() {
        return visible;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (visible ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
