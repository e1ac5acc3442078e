/*
 * Handles one URL scheme given at construction. A matching URL opens in whatever app can VIEW it;
 * if no app can, the segue yields an error message naming the scheme.
 */
package ru.pelraro.logic.navigation.segue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.mail.R;

import ru.pelraro.logic.navigation.NavigatorPendingAction;
import ru.pelraro.logic.navigation.pending.ShowErrorPendingAction;
import ru.pelraro.logic.navigation.pending.StartActivityPendingAction;

public class SpecialSchemeSegue extends ContextualSegue {

    private final String scheme;

    public SpecialSchemeSegue(Context context, String scheme) {
        super(context);
        // A null or empty scheme is rejected at once, since resolve compares every URL against it.
        if (scheme == null || scheme.isEmpty()) {
            throw new IllegalArgumentException("Scheme can not be null or empty!");
        }
        this.scheme = scheme;

    }

    @Nullable
    @Override
    public NavigatorPendingAction resolve(@NonNull String rawUrl) {
        Uri uri = Uri.parse(rawUrl);
        if (!scheme.equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        Intent i = new Intent(Intent.ACTION_VIEW).setData(uri);
        if (i.resolveActivity(getContext().getPackageManager()) != null) {
            return new StartActivityPendingAction(i);
        }
        // The no_app_to_open_link string receives the scheme, for example "sftp", as its format
        // argument.
        String message = String.format(getContext().getString(R.string.no_app_to_open_link), scheme);
        return new ShowErrorPendingAction(message);
    }
}
