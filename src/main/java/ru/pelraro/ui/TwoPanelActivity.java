/*
 * Routes a selected mail either to a MailViewFragment in the second pane or to the read screen
 * through one funnel: pendingHeaderInfo is set from the start intent, a new intent, a read result
 * or a pane that vanished, and showMailIfNeeded drains it. currentHeaderInfo, the mail last
 * selected, is saved across recreation and drives the reply menu state and the analytics check in
 * onMailContentLoaded. Order matters: onCreate restores state, onContentChanged (after the
 * subclass sets its layout) cleans up a lost pane and sets up the reply menu, onPostCreate first
 * tries the pending mail, and onMailsUpdated retries it once the list exists.
 */
package ru.pelraro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.my.mail.R;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.fragments.mailbox.BaseReplyMenuFragment;
import ru.pelraro.ui.fragments.mailbox.MailViewFragment;
import ru.pelraro.ui.fragments.mailbox.MailsAbstractFragment;
import ru.pelraro.ui.fragments.mailbox.PromoteMenuHelper;
import ru.pelraro.ui.fragments.view.RelativeLayoutPosition;
import ru.pelraro.ui.readmail.MailViewListener;
import ru.pelraro.ui.readmail.ReadAnalyticsActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Base of the screens that show a list of mails and, where the layout has room for it, the open
 * mail beside the list. The bool resource has_two_panes decides: with one pane a mail is opened in
 * the read screen, with two panes it is shown in the mail view container of the layout. The
 * header of the mail open (or last opened) is kept across recreation, so a mail open beside the
 * list goes on in the read screen when the screen turns to one pane, and a mail handed back by
 * the read screen is shown beside the list when it turns to two panes.
 */
@LogConfig(logLevel = Level.D, logTag = "TwoPanelActivity")
public abstract class TwoPanelActivity extends ReadAnalyticsActivity implements MailsFragmentListener,
        MailViewListener, ToolbarAnimatorFactory, CurrentMailViewFragmentInterface, EditModeListener,
        BaseReplyMenuFragment.ReplyMenuInterface, PromoteMenuHelper.ToolbarActivity {

    private static final Log LOG = Log.getLog(TwoPanelActivity.class);

    /**
     * getMailViewFragment finds the open mail by this tag, and showMailView puts each new mail
     * view under it.
     */
    private static final String MAIL_VIEW_FRAGMENT_TAG = "mail_view_fragment";
    /**
     * setupReplyMenu looks for this tag first, so a restored reply menu is reused rather than
     * added twice.
     */
    private static final String REPLY_MENU_FRAGMENT_TAG = "reply_menu_fragment";

    /**
     * The mail last selected; removeMailViewFragment sets it to null, and it is the only header
     * saved across recreation.
     */
    @Nullable
    private HeaderInfo currentHeaderInfo;
    /**
     * A mail waiting to be shown: handed over by the intent or the read screen, or left open beside
     * the list before the screen turned to one pane.
     */
    @Nullable
    private HeaderInfo pendingHeaderInfo;
    @Nullable
    private ReplyMenuPresenter replyMenuPresenter;
    /**
     * On by default; setMailOptionsEnabled changes it and pushes it to an open mail view, and
     * showMailView applies it to each new one.
     */
    private boolean mailOptionsEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Recreation restores only the current header; the start intent is read on a fresh
            // start alone, so its mail is not opened again after a rotation.
            currentHeaderInfo = savedInstanceState.getParcelable("current_header");
        } else {
            // The read screen passes the mail it showed when it hands over to the two-pane list.
            pendingHeaderInfo = getIntent().getParcelableExtra("selected_mail");
        }
    }

    /**
     * Runs when a subclass sets its layout: the mail view restored into a layout without the
     * second pane is taken out (its container is gone) and its mail is kept to be opened in the
     * read screen; the reply menu is added to the layout's floating menu container.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        MailViewFragment mailViewFragment = getMailViewFragment();
        if (mailViewFragment != null && !hasContainer()) {
            LOG.d("Second pane is gone, the open mail goes on in the read screen");
            // Example: a tablet turned from two panes to one restores currentHeaderInfo from the
            // bundle; it becomes pending here and onPostCreate opens it in the read screen.
            pendingHeaderInfo = currentHeaderInfo;
            // commitNow removes the fragment synchronously, before onPostCreate, so
            // showMailIfNeeded finds no pane and the mail fragment cannot be found by its tag any
            // more.
            getSupportFragmentManager().beginTransaction().remove(mailViewFragment).commitNowAllowingStateLoss();
        }
        setupReplyMenu();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The fragments added or restored in onCreate are attached by now.
        onFragmentsCreated();
    }

    public void onFragmentsCreated() {
        // Public so subclasses can call or extend it once their own fragments are in place.
        showMailIfNeeded();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        HeaderInfo selectedMail = intent.getParcelableExtra("selected_mail");
        // Only an intent that carries a selected mail changes anything; its mail takes the same
        // pending path as the start intent.
        if (selectedMail != null) {
            pendingHeaderInfo = selectedMail;
            showMailIfNeeded();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume brings the toolbar back into view, telling the animator whether the mail
        // view is in full screen.
        getToolBarAnimator().setShown(true, isMailViewFullscreen());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null header is stored as null, which onCreate reads back as no current mail.
        outState.putParcelable("current_header", currentHeaderInfo);
    }

    @Override
    protected void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        // The read screen gives back the mail it showed last: beside the list it is shown, in one
        // pane it is selected in the list.
        if (requestCode == RequestCode.READ_MAIL && resultCode == RESULT_OK && data != null) {
            HeaderInfo headerInfo = data.getParcelableExtra("current_header");
            if (headerInfo != null) {
                // The read screen's header state, with its analytics flag, is taken over, so a
                // mail already counted there is not counted again in onMailContentLoaded.
                setHeaderState((HeaderInfoState) data.getParcelableExtra("current_header_state"));
                if (hasContainer()) {
                    pendingHeaderInfo = headerInfo;
                    showMailIfNeeded();
                } else {
                    // With one pane showMailIfNeeded would start the read screen again, so the
                    // mail is only marked as selected.
                    onHeaderSelected(headerInfo);
                }
            }
        }
        // The superclass still receives every result, the read one included.
        super.onRequestResult(requestCode, resultCode, data);
    }

    /**
     * An action on mails (move, spam, delete ...) takes the mail open beside the list away.
     */
    @Override
    public void onDialogResult(RequestCode requestCode, int resultCode, Intent data) {
        super.onDialogResult(requestCode, resultCode, data);
        if (isEntityActionResult(requestCode, resultCode, data)) {
            // removeMailViewFragment also forgets the current header, so the reply menu and the
            // options menu lose the mail too.
            removeMailViewFragment();
        }
    }

    @Override
    public void onBackPressed() {
        // With two panes back closes the mail open beside the list first.
        if (hasContainer() && getMailViewFragment() != null) {
            removeMailViewFragment();
        } else {
            // With one pane, or with no mail open, back goes to the default handling.
            super.onBackPressed();
        }
    }

    /**
     * Whether the layout has the second pane for the open mail.
     */
    protected boolean hasContainer() {
        // Both must hold: the resource alone does not make a pane, getMailViewContainer also has
        // to find the view.
        return getResources().getBoolean(R.bool.has_two_panes) && getMailViewContainer() != null;
    }

    /**
     * Shows the pending mail where it can be shown now: beside the list once canOpenHeader allows
     * it, or in the read screen when there is one pane.
     */
    protected void showMailIfNeeded() {
        // With one pane the mail goes to the read screen at once along with the stored header
        // state; with two panes it stays pending until canOpenHeader passes, and onMailsUpdated or
        // onNewIntent call this again.
        HeaderInfo headerInfo = pendingHeaderInfo;
        if (headerInfo == null) {
            return;
        }
        if (!hasContainer()) {
            // Cleared before opening, so a later call does not open the same mail a second time.
            pendingHeaderInfo = null;
            openHeaderInfo(headerInfo, getHeaderState());
        } else if (canOpenHeader(headerInfo)) {
            pendingHeaderInfo = null;
            showMailView(headerInfo);
        }
    }

    /**
     * A mail is shown beside the list only once the list is there.
     */
    protected boolean canOpenHeader(@NonNull HeaderInfo headerInfo) {
        // A finishing activity never gets a new mail view; without the list fragment the mail
        // waits for onMailsUpdated.
        return hasContainer() && getMailsAbstractFragment() != null && !isFinishing();
    }

    private void showMailView(@NonNull HeaderInfo headerInfo) {
        MailViewFragment fragment = MailViewFragment.newInstance(headerInfo, true);
        fragment.setMenuVisibility(isMailMenuVisible());
        // replace drops any mail view already in the container, so a new selection swaps the mail
        // shown.
        getSupportFragmentManager().beginTransaction()
                .replace(getMailViewContainer().getId(), fragment, MAIL_VIEW_FRAGMENT_TAG)
                .commitAllowingStateLoss();
        // Every way of showing a mail beside the list also records it as the current one here.
        onHeaderSelected(headerInfo);
    }

    /**
     * Removes the open mail view if there is one, and in any case forgets the current header and
     * rebuilds the options menu.
     */
    protected void removeMailViewFragment() {
        MailViewFragment fragment = getMailViewFragment();
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        currentHeaderInfo = null;
        invalidateOptionsMenu();
    }

    /**
     * The mail chosen in the list: remembered as the current one, subclasses mark it in their
     * lists.
     */
    protected void onHeaderSelected(HeaderInfo headerInfo) {
        // Every selection ends here: showMailView, the one-pane read result and onMessageEvent
        // without a pane.
        currentHeaderInfo = headerInfo;
        updateReplyMenuState();
        invalidateOptionsMenu();
    }

    /**
     * The header in the form the read screen and the mail view take; subclasses turn it into the
     * header of their entity.
     */
    protected HeaderInfo transformHeader(HeaderInfo headerInfo) {
        // Returns the same object by default; onMessageEvent compares the result with the original
        // by reference to tell whether a subclass changed it.
        return headerInfo;
    }

    @Override
    @Nullable
    public HeaderInfo getCurrentHeaderInfo() {
        return currentHeaderInfo;
    }

    @Override
    @Nullable
    public MailViewFragment getMailViewFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(MAIL_VIEW_FRAGMENT_TAG);
        // A fragment of another type under the tag counts as none.
        return fragment instanceof MailViewFragment ? (MailViewFragment) fragment : null;
    }

    /**
     * Whether the menu of the mail open beside the list is shown.
     */
    protected boolean isMailMenuVisible() {
        return mailOptionsEnabled;
    }

    protected void setMailOptionsEnabled(boolean enabled) {
        // The new value also reaches a mail view that is already open, not only the next one.
        mailOptionsEnabled = enabled;
        MailViewFragment fragment = getMailViewFragment();
        if (fragment != null) {
            fragment.setMenuVisibility(isMailMenuVisible());
        }
    }

    @Nullable
    protected ReplyMenuPresenter getReplyMenuPresenter() {
        return replyMenuPresenter;
    }

    /**
     * Runs on every onContentChanged: a fragment the fragment manager restored is reused, and a
     * new presenter wraps it each time. Without a container, or when the subclass makes no
     * fragment, replyMenuPresenter is left as it was, null on the first run, so every use of it
     * checks for null.
     */
    private void setupReplyMenu() {
        ViewGroup container = getFloatingMenuContainer();
        if (container == null) {
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(REPLY_MENU_FRAGMENT_TAG);
        if (fragment == null) {
            fragment = createReplyMenuFragment();
            if (fragment == null) {
                return;
            }
            // Added synchronously, so a later lookup by the tag in the same pass sees it and does
            // not add a second one.
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), fragment, REPLY_MENU_FRAGMENT_TAG)
                    .commitNowAllowingStateLoss();
        }
        // A reply menu fragment that is not a ReplyMenuPresenter.View gets no presenter.
        if (fragment instanceof ReplyMenuPresenter.View) {
            replyMenuPresenter = new ReplyMenuPresenterImpl((ReplyMenuPresenter.View) fragment);
        }
    }

    /**
     * Reply is turned off for mails of the outbox and until the content of the mail is loaded.
     */
    private void updateReplyMenuState() {
        MailViewFragment mailViewFragment = getMailViewFragment();
        if (mailViewFragment != null && replyMenuPresenter != null) {
            HeaderInfo headerInfo = getCurrentHeaderInfo();
            // Only an outbox header disables reply; a null header does not.
            boolean disableReplyMenu = headerInfo != null && MailBoxFolder.isOutbox(headerInfo.getFolderId());
            // Content counts as ready in two states only, LOADED_CONTENT_OK and RENDERED; every
            // other state leaves it false.
            boolean isContentOk = mailViewFragment.getState() == MailViewFragment.State.LOADED_CONTENT_OK
                    || mailViewFragment.getState() == MailViewFragment.State.RENDERED;
            replyMenuPresenter.setButtonsState(true, isContentOk, false, disableReplyMenu);
        }
    }

    @Override
    public void onEditModeChanged(boolean isEditMode) {
        // The toolbar menu differs in edit mode.
        invalidateOptionsMenu();
    }

    @Override
    public void onMessageEvent(MailViewFragment.GetMessageEvent event) {
        // transformHeader runs first; with two panes the changed header is shown beside the list
        // and the event is not used further.
        HeaderInfo headerInfo = transformHeader(event.getHeaderInfo());
        if (hasContainer()) {
            showMailView(headerInfo);
            return;
        }
        onHeaderSelected(headerInfo);
        // The event carries the loading of the mail to the read screen unless the header was
        // changed for it.
        if (headerInfo == event.getHeaderInfo()) {
            openMessageFromEvent(event, null);
        } else {
            // With a changed header the read screen is opened from the header alone, with no
            // header state passed.
            openHeaderInfo(headerInfo, null);
        }
    }

    /**
     * Home of the list: by default the same as back.
     */
    @Override
    public void onListReset() {
        // Through onHomeButton this ends in onBackPressed, so a reset with a mail open beside the
        // list closes that mail first.
        onHomeButton();
    }

    public void onHomeButton() {
        onBackPressed();
    }

    @Override
    public void onMailsUpdated() {
        // A mail waiting for its list (see canOpenHeader) can be shown once the list is loaded.
        showMailIfNeeded();
    }

    @Override
    public void onScrollEnd() {
    }

    @Override
    public boolean useArrowAsNavIcon() {
        return false;
    }

    public boolean isMetaThreadMode() {
        return false;
    }

    @Override
    public void onMailOpened() {
        // The reply menu is shown only when setupReplyMenu managed to create its presenter.
        if (replyMenuPresenter != null) {
            replyMenuPresenter.show();
        }
    }

    @Override
    public void onMailClosed() {
        // Closing a mail refreshes the reply buttons for the mail that is current now.
        updateReplyMenuState();
    }

    /**
     * The content of the mail is loaded: the view of the mail is counted once per mail.
     */
    @Override
    public void onMailContentLoaded(String id) {
        // Counts only when the loaded mail is the current one and its fragment holds content.
        // Example: mail "a" loads, a state for "a" is made, analytics are sent and the flag is
        // set; loading "a" again finds the flag and sends nothing; moving to "b" replaces the
        // state and sends once more.
        MailViewFragment mailViewFragment = getMailViewFragment();
        if (id != null && id.equals(getCurrentMailId()) && mailViewFragment != null
                && mailViewFragment.getMessageContent() != null) {
            // A missing state, or one for another mail id, is replaced by a new one whose flag
            // starts false.
            if (getHeaderState() == null || !getHeaderState().getMailId().equals(id)) {
                setHeaderState(new HeaderInfoState(id));
            }
            // Nothing is sent while the activity finishes, and the flag stays false then.
            if (!getHeaderState().isAnalyticsSent() && !isFinishing()) {
                sendMessageViewAnalytics();
                getHeaderState().setAnalyticsSent(true);
            }
        }
        // The menu and the reply buttons are refreshed on every load, counted or not.
        invalidateOptionsMenu();
        updateReplyMenuState();
    }

    @Override
    public int getHeaderTopMargin(boolean isActionModeVisible) {
        return getResources().getDimensionPixelSize(R.dimen.mailview_header_top_margin);
    }

    @Override
    public boolean isMailSelected(String id) {
        return id.equals(getCurrentMailId());
    }

    @Override
    public void onLoadErrorShown(String id) {
        // Only events for the current mail refresh the reply buttons; an event for another mail
        // changes nothing.
        if (id != null && id.equals(getCurrentMailId())) {
            updateReplyMenuState();
        }
    }

    @Override
    public void onProtectedFolderMessageShown(String id) {
        if (id != null && id.equals(getCurrentMailId())) {
            updateReplyMenuState();
        }
    }

    @Override
    public void onReplyClicked() {
        // Reply actions go to the open mail view and are ignored when none is open.
        MailViewFragment fragment = getMailViewFragment();
        if (fragment != null) {
            fragment.reply();
        }
    }

    @Override
    public void onReplyAllClicked() {
        MailViewFragment fragment = getMailViewFragment();
        if (fragment != null) {
            fragment.replyAll();
        }
    }

    @Override
    public void onForwardClicked() {
        MailViewFragment fragment = getMailViewFragment();
        if (fragment != null) {
            fragment.forward();
        }
    }

    @Override
    @Nullable
    public PromoteMenuHelper.ToolbarWrapper getToolbarWrapper() {
        // The view at R.id.toolbar is cast to CustomTabletLandscapeToolbar, so subclass layouts
        // need a toolbar of that type there; each call wraps it anew.
        return new TwoPanelToolbarWrapper((CustomTabletLandscapeToolbar) findViewById(R.id.toolbar));
    }

    /**
     * The container of the open mail; null in layouts without the second pane.
     */
    @Nullable
    protected abstract ViewGroup getMailViewContainer();

    /**
     * The view holding the list and the mail view of the layout.
     */
    @Nullable
    protected abstract RelativeLayoutPosition getContainer();

    @Nullable
    protected abstract MailsAbstractFragment getMailsAbstractFragment();

    protected abstract BaseReplyMenuFragment.Mode getReplyMode();

    /**
     * May return null, and then no reply menu is set up.
     */
    @Nullable
    protected abstract BaseReplyMenuFragment createReplyMenuFragment();

    /**
     * Null means the layout has no place for the reply menu, and setupReplyMenu does nothing.
     */
    @Nullable
    protected abstract ViewGroup getFloatingMenuContainer();

    /**
     * Whether the result of an action on mails takes away the mail open beside the list.
     */
    protected abstract boolean isEntityActionResult(RequestCode requestCode, int resultCode, Intent data);

    /**
     * Passed to the toolbar animator on each resume.
     */
    protected abstract boolean isMailViewFullscreen();
}
