/*
 * Reading screen for a mail thread. Its accessor fragment is keyed by the header's thread id and
 * is refreshed whenever a folder refresh is reported. openSlideStack sends multi-mail threads to a
 * separate thread-view activity when threads are enabled in settings; all other headers go to the
 * parent's slide stack.
 */
package ru.pelraro.ui;

import android.content.Intent;
import android.os.Parcelable;

import com.my.mail.R;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.fragments.mailbox.ReadMailsAccessorFragment;
import ru.pelraro.ui.fragments.mailbox.ReadThreadMailsAccessorFragment;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.readmail.ReadActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "ReadThreadMailsActivity", logLevel = Level.D)
public class ReadThreadMailsActivity extends ReadActivity {

    @Override
    protected ReadMailsAccessorFragment createAccessorFragment(HeaderInfo headerInfo) {
        // Mails are accessed per thread, so only the header's thread id is passed to the fragment.
        return ReadThreadMailsAccessorFragment.newInstance(headerInfo.getThreadId());
    }

    @Override
    public void notifyFolderRefreshed(MailBoxFolder folder) {
        super.notifyFolderRefreshed(folder);
        // After the parent handles the refresh, the fragment for the current header is fetched or
        // added, and its items are reloaded.
        getOrAddAccessorFragment(getCurrentHeaderInfo()).refreshItems();
    }

    @Override
    public void onFolderLoginCancelled(MailBoxFolder folder) {
        // Folder login cancellation goes to the access processor instead of the parent
        // implementation.
        getAccessProcessor().onFolderLoginCancelled(folder);
    }


    @Override
    public void openSlideStack(@Nullable HeaderInfo info) {
        // Both conditions must hold to open the thread view; a null header fails hasMultipleMails
        // and goes to the parent.
        if (BaseSettingsActivity.isThreadsEnabled(this) && hasMultipleMails(info)) {
            openThreadView(info, createThreadRepresentation(info));
        } else {
            super.openSlideStack(info);
        }
    }

    /**
     * Null gives false. An adapter with more than one item gives true whatever the header says;
     * for example, 3 adapter items returns true even if the header has a single message. Otherwise
     * the header's own multiple-messages flag decides.
     */
    public boolean hasMultipleMails(@Nullable HeaderInfo info) {
        if (info == null) {
            return false;
        }
        if (getAdapter() != null && getAdapter().getCount() > 1) {
            return true;
        }
        return info.hasMultipleMessages();
    }

    /**
     * Builds the thread representation from header fields alone: the thread carries only id and
     * account, and the header's new flag becomes the unread flag.
     */
    private MailThreadRepresentation createThreadRepresentation(HeaderInfo info) {
        MailThread thread = new MailThread();
        thread.setId(info.getThreadId());
        thread.setAccountName(info.getAccountName());
        MailThreadRepresentation threadRepresentation = new MailThreadRepresentation();
        threadRepresentation.setMailThread(thread);
        threadRepresentation.setFolderId(info.getFolderId());
        threadRepresentation.setSubject(info.getSubject());
        threadRepresentation.setFlagged(info.isFlagged());
        threadRepresentation.setUnread(info.isNew());
        // The header time is used as milliseconds since the epoch, as the Date constructor
        // expects.
        threadRepresentation.setDate(new Date(info.getTime()));
        return threadRepresentation;
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing instance of the target, and the
     * intent is marked from_push.
     */
    private void openThreadView(Parcelable info, Parcelable threadRepresentation) {
        Intent intent = new Intent(getString(R.string.action_view_thread));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("thread_representation", threadRepresentation);
        intent.putExtra("from_push", true);
        // The header itself is sent as selected_mail only in two-pane layouts.
        if (SlideStackActivity.hasTwoPanes(getResources())) {
            intent.putExtra("selected_mail", info);
        }
        startActivity(intent);
    }
}
