/*
 * Editor that parses shared intents with the mail-to-myself processor and opens the result in a
 * MySelfMailFragment. The write container stays hidden until the fragment calls
 * onMyselfMailAction. The visibility flag is saved in onSaveInstanceState and restored in
 * onCreate, so recreation keeps content that has already been shown.
 */
package ru.pelraro.ui.writemail;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.my.mail.R;

import ru.pelraro.logic.share.IntentProcessor;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.logic.share.impl.IntentProcessorFactory;
import ru.pelraro.ui.fragments.mailbox.newmail.MySelfMailFragment;
import ru.pelraro.ui.fragments.mailbox.newmail.NewMailFragment;
import ru.pelraro.ui.fragments.mailbox.newmail.WayToOpenNewEmail;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "MailToMySelfActivity", logLevel = Level.D)
public class MailToMySelfActivity extends SharingActivity implements MySelfMailFragment.MyselfMailListener {

    /**
     * Bundle key for the saved visibility flag.
     */
    private static final String CONTENT_VISIBLE = "content_visible";

    private View contentContainer;
    /**
     * Once set to true the flag is never reset in this class.
     */
    private boolean contentVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookup succeeds only because super.onCreate has already set the write layout.
        contentContainer = findViewById(R.id.write_message_container);
        // A fresh start keeps the content hidden until onMyselfMailAction. After recreation the saved
        // flag is restored, so loaded content is not hidden again.
        contentVisible = savedInstanceState != null && savedInstanceState.getBoolean(CONTENT_VISIBLE, false);
        updateContentVisibility();
    }

    /**
     * Visible content gets the color_bg background, while hidden content is GONE with a
     * transparent background.
     */
    private void updateContentVisibility() {
        contentContainer.setVisibility(contentVisible ? View.VISIBLE : View.GONE);
        contentContainer.setBackgroundColor(ContextCompat.getColor(getContext(), contentVisible ? R.color.color_bg : android.R.color.transparent));
    }

    @Override
    protected IntentProcessor getIntentProcessor() {
        // Replaces the parent's processor, so SharingActivity.getNewMailParameters parses the
        // intent with mail-to-myself rules.
        return IntentProcessorFactory.createMailToMyselfProcessor(getApplicationContext());
    }

    @Override
    protected NewMailFragment createFilledFragment(NewMailParameters parameters, @NonNull WayToOpenNewEmail wayToOpenNewEmail) {
        return MySelfMailFragment.newInstance(parameters);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(CONTENT_VISIBLE, contentVisible);
    }

    @Override
    public void onMyselfMailAction() {
        // Repeated callbacks after the first do nothing, which avoids redundant view updates.
        if (!contentVisible) {
            contentVisible = true;
            updateContentVisibility();
        }
    }
}
