/*
 * Base editor activity that hosts a NewMailFragment in R.id.fragment_container. On a fresh start,
 * onCreate posts a CheckAccessEvent, which calls the overridable createFragment hook once mailbox
 * access is confirmed and adds the result synchronously. The activity also shows an interstitial,
 * logs an "EditMessage_View" event, and forwards back presses, date picks, tab events and
 * snackbars to the hosted editor when one exists. After a send it finishes at once, or first shows
 * the interstitial if it is ready.
 */
package ru.pelraro.ui.writemail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.my.mail.R;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.cmd.database.InterstitialAdvertisingContentInfo;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.EmptyCallHandler;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.AccessActivity;
import ru.pelraro.ui.AccessFragment;
import ru.pelraro.ui.CustomRelayoutViewToolbar;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.mailbox.InterstitialsFragment;
import ru.pelraro.ui.fragments.mailbox.SnackbarHolder;
import ru.pelraro.ui.fragments.mailbox.SnackbarParams;
import ru.pelraro.ui.fragments.mailbox.newmail.NewMailFragment;
import ru.pelraro.ui.fragments.mailbox.newmail.WayToOpenNewEmail;
import ru.pelraro.ui.fragments.view.toolbar.base.ConfigToolbarConfigurationCreator;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarConfiguration;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManager;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManagerFactory;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManagerResolver;
import ru.pelraro.uikit.dialog.DateTimePickerDialog;
import ru.pelraro.util.DarkThemeUtils;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "WriteActivity", logLevel = Level.D)
public class WriteActivity extends AccessActivity implements InterstitialsFragment.OnResumeAppListener,
        SnackbarHolder, NewMailFragment.OnSendCompleteListener, ToolbarManagerResolver, DateTimePickerDialog.DateTimePickerObserver {

    private static final Log log = Log.getLog(WriteActivity.class);
    /**
     * Intent extra key holding the name of a WayToOpenNewEmail constant; putOpenedFrom writes it
     * and getWayToOpenNewEmail reads it.
     */
    private static final String OPENED_FROM_EXTRA = "opened_from_extra";
    /**
     * Created in setupToolbar during onCreate, so it is null before then.
     */
    private ToolbarManager toolbarManager;

    public static Intent createIntent(Context context, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        addWriteFlags(intent);
        return intent;
    }

    public static Intent createIntentForAction(String action) {
        Intent intent = new Intent(action);
        addWriteFlags(intent);
        return intent;
    }

    /**
     * Stores the constant's name as a plain string; getWayToOpenNewEmail maps it back to the enum.
     */
    public static void putOpenedFrom(Intent intent,
                                     WayToOpenNewEmail from) {
        intent.putExtra(OPENED_FROM_EXTRA, from.name());
    }

    /**
     * NEW_DOCUMENT combined with MULTIPLE_TASK makes each launch open a new task instead of
     * bringing an existing editor task forward.
     */
    private static void addWriteFlags(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
    }

    @Override
    @Analytics
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, because a theme must be in place before any views are
        // created.
        DarkThemeUtils.applyThemeIfChanged((Context) this);
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.window_background);
        setContentView(R.layout.activity_write_message);
        // Must come after setContentView, since it looks up the toolbar and shadow views in that
        // layout.
        setupToolbar();
        // Only on a fresh start: after recreation the fragment manager restores the existing
        // editor, so posting again would add a second one.
        if (savedInstanceState == null) {
            final AccessFragment fragment = getAccessFragment();
            fragment.getAccessorComponent()
                    .postEvent(new CheckAccessEvent(fragment));
        }
        // onSendComplete later looks for an interstitial fragment tagged "INTERSTITIAL".
        InterstitialsFragment.show(this, new InterstitialAdvertisingContentInfo(AdLocation.withType(AdLocation.Type.SEND)), false);

        Map<String, String> analyticMap = new LinkedHashMap<>();
        analyticMap.put("PushReply", String.valueOf(this.isLaunchFromPush()));
        analyticMap.put("SmartPushReply", String.valueOf(this.isLaunchFromPushSmartReplyChoice()));
        analyticMap.put("Stage", String.valueOf(this.hasStageSmartReply()));
        // If the access check has not yet added the editor, the type is logged as "unknown".
        analyticMap.put("type", String.valueOf(getSendMessageType()));

        if (!((Object) this instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(this).logEvent("EditMessage_View", analyticMap);
        }
    }

    @Keep
    private String getSendMessageType() {
        NewMailFragment mailFragment = getNewMailFragment();
        if (mailFragment != null) {
            return mailFragment.getSendMessageType().getAnalyticsName();
        }
        return "unknown";
    }

    private void setupToolbar() {
        CustomRelayoutViewToolbar toolbar = (CustomRelayoutViewToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ConfigToolbarConfigurationCreator configToolbarConfigurationCreator =
                new ConfigToolbarConfigurationCreator(getApplicationContext());
        ToolbarConfiguration configuration = configToolbarConfigurationCreator.createToolbarConfiguration();
        ToolbarManagerFactory factory = new ToolbarManagerFactory(getApplicationContext());
        toolbarManager = factory.createLeelooManager(this, configuration, toolbar);
        toolbar.setToolbarManager(toolbarManager);
        // setSupportActionBar has just run, so getSupportActionBar is not null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setHomeAsUpIndicator(configuration.getCloseIcon());
        findViewById(R.id.action_bar_shadow).setVisibility(configuration.getVisibility());
    }

    /**
     * Default hook, overridden by subclasses. CheckAccessEvent.access calls it with the origin
     * read from the intent.
     */
    protected NewMailFragment createFragment(@NonNull WayToOpenNewEmail wayToOpenNewEmail) {
        return NewMailFragment.newInstance(wayToOpenNewEmail);
    }

    @Override
    public ToolbarManager getToolbarManager() {
        return toolbarManager;
    }

    @Override
    public void onBackPressed() {
        NewMailFragment editor = getNewMailFragment();
        if (editor != null && editor.isAdded()) {
            // A false result means the editor did not consume the press, so the default back
            // handling runs.
            if (!editor.onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void requestDeniedPermissions(List<Permission> permissions) {
        // Every denied permission is requested under the external-storage request code, whatever
        // the permission is.
        requestVitalPermissions(permissions, RequestCode.GET_EXTERNAL_STORAGE_PERMISSION);
    }

    @Override
    public void onFolderLoginCancelled(MailBoxFolder mailBoxFolder) {
        finish();
    }

    @Override
    public void onAppResumed() {
        finish();
    }

    @Override
    public void onSendComplete() {
        // Finishes at once when no interstitial is attached or showIfReady reports that it could
        // not show. Otherwise the activity stays open, and onAppResumed is the path that finishes
        // it.
        final InterstitialsFragment fragment = (InterstitialsFragment) findFragment("INTERSTITIAL");
        if (fragment == null || !fragment.isAdded()) {
            finish();
        } else {
            if (!fragment.showIfReady()) {
                finish();
            }
        }
    }

    private NewMailFragment getNewMailFragment() {
        // Null until CheckAccessEvent has added the editor; the callbacks below drop their event
        // in that case.
        return (NewMailFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
    }

    @Override
    public void onDateTimeSelected(Date selectDate, Date currentDate, String timeZoneId) {
        final NewMailFragment mailbox = getNewMailFragment();
        if (mailbox != null) {
            mailbox.onDateTimeSelected(selectDate, currentDate, timeZoneId);
        }
    }

    @Override
    public void onTabSelected(String tabTag) {
        final NewMailFragment mailbox = getNewMailFragment();
        if (mailbox != null) {
            mailbox.onTabSelected(tabTag);
        }
    }

    @Override
    public void onCancelled(String tabTag) {
        final NewMailFragment mailbox = getNewMailFragment();
        if (mailbox != null) {
            mailbox.onCancelled(tabTag);
        }
    }

    @Override
    public boolean showSnackbar(SnackbarParams params) {
        final NewMailFragment mailbox = getNewMailFragment();
        // Returns false when no editor is hosted, so the caller learns that no snackbar was shown.
        return mailbox != null && mailbox.showSnackbar(params);
    }

    /**
     * Access event posted from onCreate. Once the mailbox is accessible, it creates the editor
     * through the activity's createFragment hook and attaches it to the container.
     */
    private static class CheckAccessEvent
            extends FragmentAccessEvent<AccessFragment, EmptyCallHandler> {

        private static final long serialVersionUID = 4707381100629329795L;

        protected CheckAccessEvent(AccessFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // Throws AccessibilityException when the mailbox is not accessible, so no fragment is
            // created before access is confirmed.
            getDataManagerOrThrow().ensureMailboxAccessible();
            // The owner fragment must be hosted by a WriteActivity or a subclass, or this cast
            // throws ClassCastException.
            WriteActivity activity = (WriteActivity) getOwnerOrThrow().getActivity();
            NewMailFragment newMailFragment = activity.createFragment(activity.getWayToOpenNewEmail());
            // commitAllowingStateLoss lets the add proceed even after the activity state was
            // saved, instead of throwing IllegalStateException.
            activity.getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, newMailFragment, "write_fragment")
                    .commitAllowingStateLoss();
            // Runs the add immediately, so getNewMailFragment can find the editor before the event
            // is marked complete.
            activity.getSupportFragmentManager().executePendingTransactions();
            onEventComplete();
        }

        @NonNull
        @Override
        protected EmptyCallHandler getCallHandler(@NonNull AccessFragment owner) {
            return new EmptyCallHandler();
        }
    }

    @NonNull
    private WayToOpenNewEmail getWayToOpenNewEmail() {
        Intent intent = getIntent();
        if (intent != null) {
            String openedFrom = intent.getStringExtra(OPENED_FROM_EXTRA);
            if (!TextUtils.isEmpty(openedFrom)) {
                WayToOpenNewEmail wayToOpenNewEmail = WayToOpenNewEmail.from(openedFrom);
                return wayToOpenNewEmail == null ? WayToOpenNewEmail.OTHER : wayToOpenNewEmail;
            }
        }
        return WayToOpenNewEmail.OTHER;
    }

}
