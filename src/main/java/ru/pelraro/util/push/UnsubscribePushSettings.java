/*
 * A MultiAccountSettings built with pushes switched off: it passes false as the enabled flag and
 * the expired token as the token, and hands the remaining arguments on unchanged.
 */
package ru.pelraro.util.push;

import android.content.Context;

import java.util.List;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.serverapi.FolderState;

/**
 * The push settings that switch pushes off, for every given mailbox, on the expired token, so the
 * server stops sending to it.
 */
public class UnsubscribePushSettings extends MultiAccountSettings {

    public UnsubscribePushSettings(Context context, String expiredToken, List<MailboxProfile> logins,
                                   FilterAccessor filterAccessor, String appKey, FolderState folderState) {
        super(context, false, expiredToken, logins, filterAccessor, appKey, folderState);
    }
}
