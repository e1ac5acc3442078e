/*
 * Builds a StrictMode thread policy that detects every kind of thread violation and logs it, then
 * chooses an escalation by SDK level. When SdkUtils.isModernSdk is false the policy also kills the
 * process on a violation. On Pie and later a listener decides instead. The listener checks each
 * violation's stack trace against fixed substrings and logs matches, rethrowing everything else.
 */
package ru.pelraro.setup;

import android.os.StrictMode;
import android.os.strictmode.CustomViolation;
import android.os.strictmode.DiskReadViolation;
import android.os.strictmode.DiskWriteViolation;
import android.os.strictmode.Violation;

import androidx.annotation.RequiresApi;

import ru.pelraro.MailApplication;
import ru.pelraro.auth.sdk.MainThreadExecutor;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.SdkUtils;

@LogConfig(logLevel = Level.D, logTag = "SetUpStrictMode")
class SetUpStrictMode implements SetUp {

    private static final Log log = Log.getLog(SetUpStrictMode.class);

    @Override
    public void register(MailApplication application) {
        // Build type compared with the UI test flavor; fixed at compile time
        if ("release".equals("mailUiTest")) {
            StrictMode.ThreadPolicy.Builder threadPolicy
                    = new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog();

            // There are three outcomes: without a modern SDK any violation kills the process, with
            // one but below Pie violations are only logged, and on Pie and later the listener
            // decides.
            if (!SdkUtils.isModernSdk()) {
                threadPolicy.penaltyDeath();

            } else if (SdkUtils.isAtLeastPie()) {
                // penaltyListener requires an executor, and the listener's checks are dispatched
                // through MainThreadExecutor.
                threadPolicy.penaltyListener(new MainThreadExecutor(), new PenaltyDeathListener());
            }

            // setThreadPolicy applies only to the calling thread, so this must run on the thread
            // that is to be watched.
            StrictMode.setThreadPolicy(threadPolicy.build());
        }
    }

    /**
     * Installed only behind the isAtLeastPie check, because OnThreadViolationListener and the
     * Violation classes are Pie-level APIs.
     */
    @RequiresApi
    private static class PenaltyDeathListener implements StrictMode.OnThreadViolationListener {

        @Override
        public void onThreadViolation(Violation violation) {
            // The stack trace is rendered to a string once, so the checks below can search it for
            // class and method names.
            String stackTraceString = android.util.Log.getStackTraceString(violation);
            // A disk read or write is only logged when its trace contains any listed substring,
            // such as SharedPreference access. Any other disk violation is rethrown as a
            // RuntimeException wrapping the violation.
            if (violation instanceof DiskReadViolation || violation instanceof DiskWriteViolation) {
                if (stackTraceString.contains("SharedPreference")
                        || stackTraceString.contains("accounts.AccountsDb")
                        || stackTraceString.contains("getExternalCacheDir")
                        || stackTraceString.contains("com.google.android.gms")
                        || stackTraceString.contains("loaders.AsyncExecutor.<init>")
                        || stackTraceString.contains("ru.pelraro.widget.PhoneEditor.<init>")
                        || stackTraceString.contains("com.android.webview.chromium.WebViewDatabaseAdapter.clearHttpAuthUsernamePassword")
                        || stackTraceString.contains("ru.pelraro.ui.fragments.mailbox.newmail.HtmlBodyFactory.getNewBodyHtml")
                        || stackTraceString.contains("ru.pelraro.ui.writemail.SharingActivity")
                        || stackTraceString.contains("ru.pelraro.ui.fragments.settings.GetPhotoFromCamera.getPhoto")
                        || stackTraceString.contains("ru.pelraro.filemanager.GalleryActivity.onOptionsItemSelected")
                        || stackTraceString.contains("ru.pelraro.filemanager.GalleryActivity.onCreate")
                        || stackTraceString.contains("ru.pelraro.filemanager.GalleryMediaFragment.onItemClick")
                        || stackTraceString.contains("ru.pelraro.ui.MailFileBrowserActivity")
                        || stackTraceString.contains("ru.pelraro.filemanager")
                        || stackTraceString.contains("ru.pelraro.ui.fragments.mailbox.newmail.NewMailFragment")
                        || stackTraceString.contains("com.android.server.clipboard.ClipboardService"))
                    log.e(stackTraceString);
                else {
                    throw new RuntimeException("StrictMode ThreadPolicy violation. You must perform task in the background thread.", violation);
                }
            } else if (violation instanceof CustomViolation && stackTraceString.contains("com.google.android.gms")) {
                // Custom violations are tolerated only when raised from com.google.android.gms
                // code.
                log.e(stackTraceString);
            } else {
                // Every other violation type, and custom violations from elsewhere, is rethrown.
                throw new RuntimeException("StrictMode ThreadPolicy violation. You must perform task in the background thread.", violation);
            }
        }
    }

}
