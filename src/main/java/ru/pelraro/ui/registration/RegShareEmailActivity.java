/*
 * Shows a screen whose layout the launching intent can choose, and shows snackbars for the content
 * inside it. Any layout used must contain a coordinator_layout view, because onCreate builds the
 * snackbar updater on it.
 */
package ru.pelraro.ui.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.fragments.mailbox.SnackbarHolder;
import ru.pelraro.ui.fragments.mailbox.SnackbarParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "RegShareEmailActivity")
public class RegShareEmailActivity extends BaseMailActivity implements SnackbarHolder {

    private SnackbarUpdater snackbarUpdater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to reg_share_email_chooser_activity when the intent carries no
        // extra_content_view integer.
        int contentView = getIntent().getIntExtra("extra_content_view",
                R.layout.reg_share_email_chooser_activity);
        setContentView(contentView);
        snackbarUpdater = new SnackbarUpdater((ViewGroup) findViewById(R.id.coordinator_layout), LayoutInflater.from(getContext()), getContext());
    }

    @Override
    public void onFolderLoginCancelled(MailBoxFolder folder) {
        // Cancelling a folder login closes the whole activity.
        finish();
    }

    @Override
    public boolean showSnackbar(SnackbarParams params) {
        snackbarUpdater.show(params);
        // Returns true for every params value once it has been handed to the updater.
        return true;
    }
}
