/*
 * Progress dialog that saves one attachment to cloud storage. The attachment is stored in the
 * arguments and wrapped in a one-element list for the base class. The completion snackbar always
 * uses the single-file text and 1500 ms, whatever the success list holds, and is shown in the
 * snackbar_anchor view.
 */
package ru.pelraro.ui.dialogs;

import android.os.Bundle;

import androidx.annotation.IdRes;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.data.entities.Attach;

public class SaveOneAttachToCloudProgress extends SaveToCloudBaseProgress {

    @Override
    protected Collection<Attach> getAttaches() {
        // Builds a new list on every call around the attachment read from the arguments.
        final List<Attach> attaches = new ArrayList<>();
        attaches.add(getAttachArgument());
        return attaches;
    }

    public static SaveToCloudBaseProgress createForAttach(Attach attach) {
        SaveToCloudBaseProgress fragment = new SaveOneAttachToCloudProgress();
        Bundle arguments = createArgumentsWithId(0, R.string.saving_to_cloud_one);
        arguments.putSerializable("ext_attach", attach);
        fragment.setArguments(arguments);
        return fragment;
    }

    private Attach getAttachArgument() {
        return (Attach) getArguments().getSerializable("ext_attach");
    }

    @Override
    protected String getSnackbarText(List<String> success, String s) {
        return getString(R.string.save_to_cloud_completed_full_one, s);
    }

    @Override
    protected int getSnackbarDuration(List<String> success) {
        return 1500;
    }

    @Override
    @IdRes
    protected int getSnackbarContainerId() {
        return R.id.snackbar_anchor;
    }
}
