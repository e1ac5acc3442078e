/*
 * A plate described by the server, whose texts, buttons, image, avatar email and location all come
 * from a CustomPlateInfo set through setPlateInfo. Its buttons and close control map to
 * custom-plate pending actions, and its identity rests on the plate id alone. It is never
 * persistent or removable, and marking it shown does nothing.
 */
package ru.pelraro.logic.plates;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.ui.fragments.adapter.PlateAnalytics;
import ru.pelraro.ui.fragments.adapter.PlatePendingAction;
import ru.pelraro.ui.presentation.Plate;
import ru.pelraro.util.log.Log;

public class CustomPlate extends BasePlate {

	public static final Log log = Log.getLog(CustomPlate.class);

	protected CustomPlateInfo plateInfo;
	private boolean appendGet;

	@NonNull
	@Override
	public String getLabel() {
		// The label is the type id plus "_" and the info's type, or the bare type id when no info
		// is set. For type id "X" and info type "promo" the label is built from "X_promo".
		String type = (getCustomInfo() == null) ? "" : "_" + getCustomInfo().getType();
		return new PlateAnalytics.Default(getTypeId() + type).toString();
	}

	@Override
	public int getIconRes() {
	    return 0;
	}

	@Nullable
	@Override
	public String getSecondaryText() {
		// This getter, like the other info-backed getters except getLabel, dereferences plateInfo,
		// so setPlateInfo must be called first.
		return getCustomInfo().getImageUrl();
	}

	@Nullable
    @Override
    public String getFooterText() {
        return getCustomInfo().getAvatarRfc822Email();
    }

	@Nullable
	@Override
	public String getLink() {
		return null;
	}

	@Override
	public boolean isPersistent() {
		return false;
	}

	@Override
	public boolean isRemovable() {
		return false;
	}

	@Override
	public void markShown() {
		// no-op
	}

	@NonNull
	@Override
	public Plate.Location getLocation() {
		return getCustomInfo().getLocation();
	}

	@Override
	public String toString() {
		return "Plate{" +
				"mId=" + plateId +
				", mTypeId=" + typeId +
				", mCustomPlateInfo=" + plateInfo +
				", mRules=" + rules +
				", mAppendGet=" + appendGet +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Unlike BasePlate, this check uses instanceof and ignores typeId. Two custom plates with
		// the same id are therefore equal whatever their types or subclasses, and two null ids
		// count as equal.
		if (!(o instanceof CustomPlate)) {
			return false;
		}
		boolean equal;
		CustomPlate other = (CustomPlate) o;
		if (plateId == null) {
			equal = other.plateId == null;
		} else {
			equal = plateId.equals(other.plateId);
		}
		return equal;
	}

	@Override
	public int hashCode() {
		int result = 0;
		result += plateId != null ? plateId.hashCode() : 0;
		return result;
	}

	@Override
	public CustomPlateInfo getCustomInfo() {
		return plateInfo;
	}

	@Override
	public boolean isClosable() {
		return appendGet;
	}

	@Override
	public PlatePendingAction getPrimaryAction() {
		return PlatePendingAction.CustomPlateAction.forPrimaryButton();
	}

	@Override
	public PlatePendingAction getSecondaryAction() {
		return PlatePendingAction.CustomPlateAction.forSecondaryButton();
	}

	@Override
	public PlatePendingAction getCloseAction() {
		return new PlatePendingAction.CombineAction(
				new PlatePendingAction.CustomPlateClose(), PlatePendingAction.CustomPlateAction.forClose());
	}

	@NonNull
	@Override
	public String getTitle(@SuppressWarnings("unused") Context context) {
		return getCustomInfo().getText().getText();
	}

	@NonNull
	@Override
	public String getDescription(@SuppressWarnings("unused") Context context) {
		// The description shows the title of the agree button (index 1), while getButtonText shows
		// the title of the disagree button (index 0).
		return getCustomInfo().getAgreeButton().getTitle();
	}

	@NonNull
	@Override
	public String getButtonText(@SuppressWarnings("unused") Context context) {
		return getCustomInfo().getDisagreeButton().getTitle();
	}

	public void setPlateInfo(CustomPlateInfo plateInfo) {
		this.plateInfo = plateInfo;
	}

	public void setAppendGet(boolean appendGet) {
		this.appendGet = appendGet;
	}
}
