/*
 * Reports the stages of loading one message: a start notice, the loaded content with optional
 * upper and lower banners, a failure that says whether a retry is possible, or denied folder
 * access.
 */
package ru.pelraro.ui.fragments.mailbox;

import androidx.annotation.Nullable;

import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailMessageContent;

public interface GetMessageEventCallback {

    void onFolderAccessDenied();

    void onMessageLoaded(MailMessageContent content, @Nullable BannersContent upper, @Nullable BannersContent lower);

    void onMessageLoadFailed(boolean isRetryPossible);

    void onMessageLoadStarted();
}
