/*
 * Progress dialog that saves a list of attachments to cloud storage. The list is stored in the
 * arguments and handed to the base class through getAttaches, while this class chooses the text,
 * duration and container of the completion snackbar. Full success gets a short snackbar with a
 * plural message; partial success gets a longer one stating how many of the total were saved.
 */
package ru.pelraro.ui.dialogs;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.IdRes;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailMessageContent;

public class SaveAllAttachToCloudProgress extends SaveToCloudBaseProgress {

    @Override
    protected Collection<Attach> getAttaches() {
        return getAttachesArgument();
    }

    @Override
    protected int getSnackbarDuration(List<String> success) {
        // Returns 1500 ms when every attachment succeeded and 2750 ms otherwise; for example, 3
        // attachments with 2 successes gives 2750.
        return success.size() == getAttachesArgument().size() ? 1500 : 2750;
    }

    public static SaveToCloudBaseProgress createForMessage(Resources resources, MailMessageContent content) {
        SaveToCloudBaseProgress fragment = new SaveAllAttachToCloudProgress();
        // Only attachments with ATTACHMENT disposition are saved, and their count picks the plural
        // form of the progress text. The list is copied into an ArrayList so it can be stored as a
        // Serializable.
        Collection<Attach> allFiles = content.getAttachList(Attach.Disposition.ATTACHMENT);
        String progressMessage = resources.getQuantityString(R.plurals.saving_to_cloud, allFiles.size());
        Bundle arguments = createArgumentsWithText(0, progressMessage);
        arguments.putSerializable("ext_attaches", new ArrayList<>(allFiles));
        fragment.setArguments(arguments);
        return fragment;
    }
    /**
     * Single-attachment variant of the same dialog, using the singular form of the progress text.
     */
    public static SaveToCloudBaseProgress createForAttach(Resources resources, Attach attach) {
        SaveToCloudBaseProgress fragment = new SaveAllAttachToCloudProgress();
        String progressMessage = resources.getQuantityString(R.plurals.saving_to_cloud, 1);

        final List<Attach> attaches = new ArrayList<>();
        attaches.add(attach);
        Bundle arguments = createArgumentsWithText(0, progressMessage);
        arguments.putSerializable("ext_attaches", new ArrayList<>(attaches));
        fragment.setArguments(arguments);
        return fragment;
    }

    private List<Attach> getAttachesArgument() {
        return (List<Attach>) getArguments().getSerializable("ext_attaches");
    }

    @Override
    protected String getSnackbarText(List<String> success, String s) {
        // For 3 attachments and 2 successes, the partial string gets 2, 3 and s. On full success,
        // the plural form is chosen by the total count.
        if (success.size() == getAttachesArgument().size()) {
            return getResources().getQuantityString(R.plurals.save_to_cloud_completed_full, getAttachesArgument().size(), s);
        } else {
            return getString(R.string.save_to_cloud_completed_part, success.size(), getAttachesArgument().size(), s);
        }
    }




    @Override
    @IdRes
    protected int getSnackbarContainerId() {
        return android.R.id.content;
    }
}
