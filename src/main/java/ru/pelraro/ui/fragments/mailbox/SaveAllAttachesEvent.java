/*
 * Attachment download event that, on successful completion, shows the user a message naming the
 * download folder. AbstractSaveAttachesEvent handles the download itself, given the observer,
 * attachments, path, message id and account name. This subclass supplies only the success step.
 */
package ru.pelraro.ui.fragments.mailbox;

import androidx.annotation.NonNull;

import com.my.mail.R;

import java.io.File;
import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.util.reporter.AppReporter;

public class SaveAllAttachesEvent<T extends AbstractAccessFragment> extends AbstractSaveAttachesEvent<T> {
    private static final long serialVersionUID = -5454682494355732133L;

    public SaveAllAttachesEvent(T observer, Collection<AttachInformation> attaches, String downloadPath, String messageId, String accountName) {
        super(observer, attaches, downloadPath, messageId, accountName);
    }

    @Override
    public void onSuccessComplete(@NonNull T observer, String downloadPath, Map<String, File> attachesNames) {
        reportAllSaved(downloadPath, observer);
    }

    private void reportAllSaved(String downloadPath, @NotNull T observer) {
        // all_attaches_saved is a format pattern whose placeholder receives downloadPath; the
        // reporter is built from the application context, not from the fragment's context.
        String message = String.format(observer.getResources().getString(R.string.all_attaches_saved), downloadPath);
        AppReporter
                .getInstance(observer.getContext().getApplicationContext())
                .createBuilder()
                .withMessage(message)
                .show();
    }
}
