/*
 * Offers a URL to other installed apps when FindAnyDeeplinkReceiver reports it as handled
 * externally. The VIEW intent is wrapped in a system chooser titled with the action_open_in
 * string.
 */
package ru.pelraro.logic.navigation.segue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.mail.R;

import ru.pelraro.logic.navigation.FindAnyDeeplinkReceiver;
import ru.pelraro.logic.navigation.NavigatorPendingAction;
import ru.pelraro.logic.navigation.pending.StartActivityPendingAction;

public class DeeplinkSegue extends ContextualSegue {

    public DeeplinkSegue(@NonNull Context context) {
        super(context);
    }

    @Nullable
    @Override
    public NavigatorPendingAction resolve(@NonNull String rawUrl) {
        FindAnyDeeplinkReceiver receiver = new FindAnyDeeplinkReceiver(getContext());
        if(receiver.isHandledExternally(rawUrl)) {
            Intent externalIntent = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse(rawUrl));
            // The chooser asks the user to pick among the matching apps each time, instead of
            // going straight to a default handler.
            Intent selector =  Intent.createChooser(externalIntent, getContext().getString(R.string.action_open_in));
            return new StartActivityPendingAction(selector);
        }
        return null;
    }
}
