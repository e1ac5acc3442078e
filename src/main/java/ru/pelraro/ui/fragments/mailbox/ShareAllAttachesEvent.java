package ru.pelraro.ui.fragments.mailbox;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.share.MailFileProvider;

public class ShareAllAttachesEvent<T extends AbstractAccessFragment> extends AbstractSaveAttachesEvent<T> {

    private static final long serialVersionUID = -3220271636547347643L;

    public ShareAllAttachesEvent(T observer, Collection<AttachInformation> attaches, String downloadPath, String messageId) {
        super(observer, attaches, downloadPath, messageId);
    }

    @Override
    public void onSuccessComplete(@NonNull T observer, String downloadPath, Map<String, File> attachesNames) {
        shareAttachments(attachesNames, observer);
    }

    private void shareAttachments(Map<String, File> attachesNames, T observer) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        // The wildcard type allows the attachments to be of mixed types.
        shareIntent.setType("*/*");
        ArrayList<Uri> contentsToShare = new ArrayList<>();
        // Only the file values are used and the map keys are ignored; an empty map still opens the
        // chooser, with an empty stream list.
        for (Map.Entry<String, File> entrySet : attachesNames.entrySet()) {
            File file = entrySet.getValue();
            contentsToShare.add(MailFileProvider.getUri(getAppContext(), file));
        }
        // EXTRA_STREAM carries the whole URI list for ACTION_SEND_MULTIPLE.
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, contentsToShare);
        String shareChooserTitle = "";
        // The chooser is started from the observer fragment, which must still be attached to an
        // activity for startActivity to succeed.
        observer.startActivity(Intent.createChooser(shareIntent, shareChooserTitle));
    }

}
