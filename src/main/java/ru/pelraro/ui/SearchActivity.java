/*
 * Search screen hosting a SearchMailsFragment. The fragment receives undo intents, results of
 * requests, chosen date periods and snackbars. The toolbar animator is built lazily on the first
 * request, and the scroll delegate shows or hides the toolbar through it. Folder login
 * cancellation and a list reset both finish the screen.
 */
package ru.pelraro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;

import androidx.fragment.app.Fragment;

import com.my.mail.R;

import java.util.Date;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.ui.fragments.mailbox.MailViewFragment;
import ru.pelraro.ui.fragments.mailbox.SearchMailsFragment;
import ru.pelraro.ui.fragments.mailbox.SnackbarHolder;
import ru.pelraro.ui.fragments.mailbox.SnackbarParams;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.uikit.animation.ToolBarAnimator;
import ru.pelraro.uikit.animation.ToolBarAnimatorImpl;
import ru.pelraro.uikit.dialog.DatePeriodPickerDialog;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "SearchActivity", logLevel = Level.D)
public class SearchActivity extends BaseMailActivity implements EditModeListener, MailsFragmentListener,
        SetTagInterface, ToolbarAnimatorFactory, SnackbarHolder, DatePeriodPickerDialog.DatePickerResultHandler {

    /**
     * Set when the fragment is created in onCreate or attached in onAttachFragment, so it also
     * points at the restored fragment after recreation.
     */
    private SearchMailsFragment searchMailsFragment;
    private ToolBarAnimator toolBarAnimator;
    /**
     * Package-private and created on first request by getScrollListenerDelegate.
     */
    ToolBarAnimator.InnerScrollListenerDelegate innerScrollListenerDelegate;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only new intents carrying extra_undo reach the fragment.
        if (intent.hasExtra("extra_undo") && searchMailsFragment != null) {
            searchMailsFragment.handleUndoIntent(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_mails);
        // After recreation no new fragment is made, because onAttachFragment captures the restored
        // one.
        if (savedInstanceState == null) {
            searchMailsFragment = new SearchMailsFragment();
            Bundle arguments = createFragmentArguments();
            searchMailsFragment.setArguments(arguments);
            addFragment(R.id.fragment_container, searchMailsFragment);
        }
    }

    @Override
    protected void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        super.onRequestResult(requestCode, resultCode, data);
        // Every request result's data goes to the fragment's undo handling, whatever the request
        // or result code.
        forwardIntent(data);
    }

    private void forwardIntent(Intent intent) {
        if (searchMailsFragment != null) {
            searchMailsFragment.handleUndoIntent(intent);
        }
    }

    /**
     * The fragment's arguments copy all extras of the launching intent.
     */
    private Bundle createFragmentArguments() {
        Bundle arguments = new Bundle();
        if (getIntent() != null) {
            arguments.putAll(getIntent().getExtras());
        }
        return arguments;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof SearchMailsFragment) {
            searchMailsFragment = (SearchMailsFragment) fragment;
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the back press first; default back handling runs only when the
        // fragment returns false.
        if (!searchMailsFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void setTag(String tag) {
        //do nothing at now
    }

    @Override
    public void onFolderLoginCancelled(MailBoxFolder folder) {
        finish();
    }

    @Override
    public void onMailsUpdated() {
    }

    @Override
    public void onMessageEvent(MailViewFragment.GetMessageEvent event) {
        openMessageFromEvent(event, null);
    }

    @Override
    public void onListReset() {
        finish();
    }

    @Override
    public int getListTopOffset() {
        // The list starts below the toolbar, so its top offset equals the toolbar's minimum
        // height.
        return getResources().getDimensionPixelSize(R.dimen.toolbar_min_height);
    }

    @Override
    public boolean useArrowAsNavIcon() {
        // Reads the extra under the key exta_use_arrow_as_nav_icon, defaulting to false when it is
        // absent.
        return getIntent().getBooleanExtra("exta_use_arrow_as_nav_icon", false);
    }

    @Override
    public ToolBarAnimator getToolBarAnimator() {
        // Created once, from the fragment container, the toolbar layout and the animation setting,
        // and reused afterwards.
        if (toolBarAnimator == null) {
            toolBarAnimator = ToolBarAnimatorImpl.create(findViewById(R.id.fragment_container),
                    findViewById(R.id.toolbar_layout), BaseSettingsActivity.getToolbarAnimationSetting(this));
        }
        return toolBarAnimator;
    }

    @Override
    public ToolBarAnimator.InnerScrollListenerDelegate getScrollListenerDelegate() {
        if (innerScrollListenerDelegate == null) {
            innerScrollListenerDelegate = new MailsScrollListenerDelegate();
        }
        return innerScrollListenerDelegate;
    }

    @Override
    public void onScrollEnd() {

    }

    @Override
    public boolean canSwipe() {
        // Swiping is always disabled on this screen.
        return false;
    }

    /**
     * Uses the toolBarAnimator field directly, so getToolBarAnimator must have run before
     * setVisible is called.
     */
    public class MailsScrollListenerDelegate extends ToolBarAnimator.InnerScrollListenerDelegateImpl {

        @Override
        public void setVisible(boolean visible) {
            // Passes the same visibility for both setShown arguments.
            toolBarAnimator.setShown(visible, visible);
        }
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
    }

    @Override
    public void onDatePeriodSelected(Date from, Date till) {
        if (searchMailsFragment != null) {
            searchMailsFragment.onDatePeriodSelected(from, till);
        }
    }

    @Override
    public void onEditModeChanged(boolean editMode) {
        // Entering edit mode forces the toolbar shown; leaving it changes nothing.
        if (editMode) {
            getToolBarAnimator().setShown(true, false);
        }
    }

    @Override
    public boolean showSnackbar(SnackbarParams params) {
        // Returns false when no fragment is present, telling the caller the snackbar was not
        // shown.
        if (searchMailsFragment != null) {
            searchMailsFragment.showSnackbar(params);
            return true;
        }
        return false;
    }

}
