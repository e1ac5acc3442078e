/*
 * Opens tel: links in a dialer through ACTION_DIAL, which shows the number without placing a call.
 * This happens only when some installed activity handles that intent.
 */
package ru.pelraro.logic.navigation.segue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.navigation.NavigatorPendingAction;
import ru.pelraro.logic.navigation.pending.StartActivityPendingAction;
import ru.pelraro.utils.safeutils.PackageManagerUtil;

public class TelephoneSegue extends ContextualSegue {

    public TelephoneSegue(@NonNull Context context) {
        super(context);
    }

    @Nullable
    @Override
    public NavigatorPendingAction resolve(@NonNull String rawUrl) {
        // The prefix check is case-sensitive, so TEL:123 is not handled here.
        if (rawUrl.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(rawUrl));
            List applications = (List) PackageManagerUtil.createRequestInitiator(getContext())
                    .queryIntentActivities(intent, 0)
                    .orElse(new ArrayList<>())
                    .get();

            // If no activity can dial, the segue declines by returning null.
            if(!applications.isEmpty()) {
                return new StartActivityPendingAction(intent);
            }
        }
        return null;
    }

}
