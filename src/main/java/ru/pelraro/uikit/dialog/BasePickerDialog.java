/*
 * Extends CaldroidFragment with two things its subclasses rely on. The first is a week-start
 * default, applied after the library has read the arguments. The second is a lookup of the object
 * that receives the picked result.
 */
package ru.pelraro.uikit.dialog;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.roomorama.caldroid.CaldroidFragment;

import java.util.Calendar;

/**
 * Base of the calendar picker dialogs. The week starts on the locale's first day unless the
 * arguments name another, and results go to the target fragment or else to the activity.
 */
public class BasePickerDialog extends CaldroidFragment {

    @Override
    protected void retrieveInitialArgs() {
        // The library reads the arguments first, so only a missing START_DAY_OF_WEEK is replaced
        // and an explicit value stays.
        super.retrieveInitialArgs();
        Bundle args = getArguments();
        if (args == null || !args.containsKey(START_DAY_OF_WEEK)) {
            startDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
        }
    }

    /**
     * The target fragment when it is added and takes results of this type, otherwise the activity
     * when it does; null when neither does.
     */
    @Nullable
    protected <T> T findResultHandler(Class<T> handlerType) {
        Fragment targetFragment = getTargetFragment();
        // isInstance is false for a null target, so a dialog without a target fragment falls
        // through; a target that is no longer added falls through too.
        if (handlerType.isInstance(targetFragment) && targetFragment.isAdded()) {
            return handlerType.cast(targetFragment);
        }
        // getActivity returns null once the fragment is detached; isInstance is then false, and
        // the result is null.
        if (handlerType.isInstance(getActivity())) {
            return handlerType.cast(getActivity());
        }
        return null;
    }
}
