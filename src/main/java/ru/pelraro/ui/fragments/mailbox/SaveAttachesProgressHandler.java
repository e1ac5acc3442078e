/*
 * Relays attachment download progress to the progress dialog shown by the target fragment. On each
 * update from AttachesDownloadCmd, it looks up the dialog by the tag "save_all_attaches_dialog" in
 * the target's fragment manager. If the dialog is showing, it rewrites the message to a
 * downloading title plus the attachment name and sets the progress to the downloaded byte count.
 * Updates that arrive while no such dialog is showing change nothing.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.text.TextUtils;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.data.cmd.server.AttachesDownloadCmd;
import ru.pelraro.logic.content.ProgressDetachable;
import ru.pelraro.ui.dialogs.ProgressDialogFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "SaveAttachesProgressHandler", logLevel = Level.D)
public class SaveAttachesProgressHandler<T extends AbstractAccessFragment> extends ProgressDetachable<T, AttachesDownloadCmd.ProgressHolder> {
    private static final long serialVersionUID = 7932657260586580446L;
    private static final transient Log logger = Log.getLog(SaveAttachesProgressHandler.class);

    public SaveAttachesProgressHandler(T progressTarget) {
        super(progressTarget);
    }

    @Override
    protected void onProgressUpdate(AttachesDownloadCmd.ProgressHolder progress) {
        updateProgressDialog(progress.getAttachName(), progress.getDownloadedBytes(), progress.getTotalBytes());
    }

    private ProgressDialogFragment findProgressDialog(T observer, String dialogTag) {
        // findFragmentByTag returns null when no fragment has the tag, and the cast passes null
        // through to the check in updateProgressDialog.
        return (ProgressDialogFragment) observer.getFragmentManager().findFragmentByTag(dialogTag);
    }

    private void updateProgressDialog(String attachName, long downloadedByteCount, long totalByteCount) {
        ProgressDialogFragment progressDialog = findProgressDialog(getProgressTarget(), "save_all_attaches_dialog");
        if (progressDialog != null && progressDialog.isShowing()) {
            TextView messageView = progressDialog.getMessageView();
            // Cuts the name with an ellipsis at the end so it fits the message view's current
            // pixel width, measured with that view's paint.
            CharSequence elidedMessage = TextUtils.ellipsize(attachName, messageView.getPaint(), messageView.getWidth(), TextUtils.TruncateAt.END);
            String downloadingTitle = getProgressTarget().getResources().getString(R.string.downloading_attachment);
            // %n inserts the platform line separator, so the title and the shortened name appear
            // on two lines.
            progressDialog.setProgressMessage((CharSequence) String.format("%s%n%s", downloadingTitle, elidedMessage));
            // The raw downloaded byte count is cast to int and used as the progress value.
            progressDialog.setProgress((int) downloadedByteCount);
        }
    }
}
