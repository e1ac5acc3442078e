/*
 * Implements the actions a plate runs when the user taps or closes it, each as a subclass whose
 * execute receives the hosting activity and the plate. Most subclasses are single steps: sharing,
 * adding an account, opening feedback, the store or a beta page, enabling threads, or requesting a
 * permission. CombineAction chains several of these in order. CustomPlateAction resolves one
 * button from the plate's custom info and hands it to an executor that does one of three things:
 * launches an intent built from the button payload, runs the payload's own action, or routes the
 * payload URL through the Navigator. When the plate carries statistics, the button runs only after
 * the click is tracked and all accounts are refreshed.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.my.mail.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.jetbrains.annotations.NotNull;

import ru.pelraro.MailApplication;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.EmailServiceResources;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.cmd.server.RbHostProvider;
import ru.pelraro.logic.chrometabs.CustomTab;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.SimpleCallback;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.PlayMarketIntentCreator;
import ru.pelraro.logic.navigation.Navigator;
import ru.pelraro.logic.navigation.PendingActionObserver;
import ru.pelraro.logic.navigation.executor.ActivityContextExecutor;
import ru.pelraro.logic.navigation.executor.AppContextExecutor;
import ru.pelraro.logic.navigation.executor.ContextExecutor;
import ru.pelraro.logic.plates.CustomPlateButtonAction;
import ru.pelraro.logic.plates.CustomPlateInfo;
import ru.pelraro.logic.plates.SocialShareType;
import ru.pelraro.mailbox.cmd.Schedulers;
import ru.pelraro.network.HostProviderConfiguration;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.mailbox.MailsFragment;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.ui.presentation.Plate;
import ru.pelraro.util.asserter.Assertions;
import ru.pelraro.util.asserter.Descriptions;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.UriUtils;
import ru.pelraro.utils.safeutils.PackageManagerUtil;

@LogConfig(logLevel = Level.D, logTag = "PlatePendingAction")
public abstract class PlatePendingAction {

    /**
     * Shared logger for the nested actions, used for example by AddMailBox to trace how its
     * options bundle is built.
     */
    public static final Log log = Log.getLog(PlatePendingAction.class);

    /**
     * Called with the activity that shows the plate; several implementations start activities from
     * it, so it has to be usable at the time of the call.
     */
    public abstract void execute(@NotNull FragmentActivity activity, @NotNull Plate plate);

    /**
     * Base for the simple single-step actions; its execute does nothing, so the super calls in
     * subclasses have no effect and each subclass does all of its own work.
     */
    static abstract class PayloadActionBase extends PlatePendingAction {

        @Override
        public void execute(@NotNull FragmentActivity activity, @NotNull Plate plate) {
        }
    }

    /**
     * Placeholder action whose execute does nothing.
     */
    public static class Stub extends PlatePendingAction {

        @Override
        public void execute(@NotNull FragmentActivity activity, @NotNull Plate plate) {

        }
    }

    public static class IntentShareAction extends PayloadActionBase {

        @Override
        public void execute(@NotNull FragmentActivity activity, @NotNull Plate plate) {
            super.execute(activity, plate);
            // Falls back to the link from resources when the plate has none; the chosen link is
            // then formatted into the share message.
            String ask2BuyLink = plate.getLink() != null ? plate.getLink() : activity.getString(R.string.intent_share_link_url);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            String shareMsg = activity.getString(R.string.intent_share_msg_text, ask2BuyLink);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
            shareIntent.setType("text/plain");
            // Restricts the send intent to the package for the plate's share type, so the chooser
            // offers only activities from that package.
            shareIntent.setPackage(SocialShareType.create(plate.getShareType()).getPkg());

            activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.intent_share_button_ok)));
        }
    }

    public static class FacebookShareAction extends PayloadActionBase {

        @Override
        public void execute(@NotNull FragmentActivity activity, @NotNull Plate plate) {
            super.execute(activity, plate);
            // Shows the Facebook app invite dialog with the applink and preview image URLs taken
            // from string resources; the plate itself is not read.
            AppInviteDialog.show(activity,
                    new AppInviteContent.Builder()
                            .setApplinkUrl(activity.getString(R.string.fb_invite_applink))
                            .setPreviewImageUrl(activity.getString(R.string.fb_invite_logo_url))
                            .build());
        }
    }

    public static class GoogleShareAction extends PayloadActionBase {

        @Override
        public void execute(@NotNull FragmentActivity activity, @NotNull Plate plate) {
            super.execute(activity, plate);

            Intent intent = new AppInviteInvitation.IntentBuilder(activity.getString(R.string.google_invite_dlg_title))
                    .setMessage(activity.getString(R.string.google_invite_dlg_msg))
                    .setDeepLink(Uri.parse("ru.pelraro.mailapp.SplashScreenActivity://login"))
                    .setCustomImage(Uri.parse(activity.getString(R.string.google_invite_logo_url)))
                    .setGoogleAnalyticsTrackingId(activity.getString(R.string.ga_trackingId))
                    .build();
            // The invite result comes back to the activity's onActivityResult under the
            // GOOGLE_SHARE request code.
            activity.startActivityForResult(intent, RequestCode.GOOGLE_SHARE.id());
        }
    }

    public static class AddMailBox extends PayloadActionBase {

        @Override
        public void execute(@NotNull FragmentActivity activity, @NotNull Plate plate) {
            super.execute(activity, plate);
            addAccount(activity, plate);
        }

        /**
         * Builds the options bundle from the plate's domain list and passes it, together with the
         * activity, to the application's account manager wrapper; the bundle can be null.
         */
        private void addAccount(FragmentActivity activity, Plate plate) {
            Bundle bundle = buildBundle(activity, plate.getLinks());
            MailApplication mailApplication = (MailApplication) activity.getApplicationContext();
            mailApplication.getAccountManagerWrapper().addAccount(
                    "com.my.mail", "ru.pelraro", null, bundle, activity, null, null);
        }

        private Bundle buildBundle(Context context, List<String> domains) {
            log.d("domains : " + Arrays.toString(domains.toArray()));
            Set<String> freeEmailAccounts = PlateShowRuleProvider.getFreeEmailAccounts(context);
            log.d("freeEmailAccounts : " + Arrays.toString(freeEmailAccounts.toArray()));
            // CollectionUtils.filter removes non-matching elements from the collection it is
            // given, so a copy is filtered.
            Set<String> filteredSet = new HashSet<>(freeEmailAccounts);
            CollectionUtils.filter(filteredSet, new DomainPredicate(new HashSet<>(domains)));
            log.d("filtered : " + Arrays.toString(filteredSet.toArray()));
            boolean mainCriteria = filteredSet.size() == 1;
            log.d("main criteria is ok : " + mainCriteria);
            Bundle bundle = null;
            if (mainCriteria) {
                bundle = new Bundle();
                String firstElement = filteredSet.iterator().next();
                bundle.putString("add_account_login", firstElement);
                bundle.putBoolean("is_login_existing_account", false);
                // The account type is resolved from the login together with the configuration's
                // new-login suppressed OAuth pattern.
                bundle.putString("mailru_accountType", Authenticator.resolveType(firstElement, null, ConfigurationRepository.getInstance(context).getConfiguration().getNewLoginSuppressedOauthPattern()).toString());
                bundle.putString("EMAIL_SERVICE_TYPE", EmailServiceResources.MailServiceResources.fromAccount(firstElement).getService());
            } else if (filteredSet.size() == 0) {
                bundle = new Bundle();
                bundle.putBoolean("skip_service_chooser", true);
                bundle.putString("mailru_accountType", Authenticator.Type.DEFAULT.toString());
                bundle.putString("EMAIL_SERVICE_TYPE", EmailServiceResources.MailServiceResources.OTHER.getService());
            }
            log.d("Bundle : " + bundle);
            return bundle;
        }

        /**
         * Accepts an address when its domain is among the given domains, or any address when the
         * set is empty.
         */
        private static class DomainPredicate implements Predicate<String> {

            private Set<String> domains;

            public DomainPredicate(HashSet<String> domains) {
                this.domains = domains;
            }

            @Override
            public boolean evaluate(String object) {
                return matchesDomain(object);
            }

            public boolean matchesDomain(String object) {
                String domain = getDomain(object);
                // An empty set matches every address, so a plate with no links keeps all free
                // accounts.
                return domains.contains(domain) || domains.isEmpty();
            }

            private String getDomain(String object) {
                // The domain is the text after the last @. An address without @ yields the whole
                // string, and "abc@" yields "abc" because split drops trailing empty strings.
                String[] parts = object.split("@");
                return parts[parts.length - 1];
            }
        }
    }

    public static class AddGoogle extends PayloadActionBase {

        @Override
        public void execute(@NotNull FragmentActivity activity, @NotNull Plate plate) {
            super.execute(activity, plate);
            addGoogleAccount(activity);
        }

        /**
         * Unlike AddMailBox, this always passes a bundle. The login is preset only when exactly
         * one free Google account is found, and the type is always OAuth with the Google service.
         */
        private void addGoogleAccount(FragmentActivity activity) {
            Bundle bundle = new Bundle();
            Set<String> freeEmailAccounts = PlateShowRuleProvider.getFreeGoogleAccounts(activity);
            if (freeEmailAccounts.size() == 1) {
                bundle.putString("add_account_login", freeEmailAccounts.iterator().next());
                bundle.putBoolean("is_login_existing_account", false);
            }
            bundle.putString("mailru_accountType", Authenticator.Type.OAUTH.toString());
            bundle.putString("EMAIL_SERVICE_TYPE", EmailServiceResources.MailServiceResources.GOOGLE.getService());

            ((MailApplication) activity.getApplicationContext()).getAccountManagerWrapper().addAccount(
                    "com.my.mail", "ru.pelraro", null, bundle, activity, null, null);
        }
    }

    public static class OpenFeedback extends PayloadActionBase {

        @Override
        public void execute(@NotNull FragmentActivity activity, @NotNull Plate plate) {
            super.execute(activity, plate);
            // Starts an implicit intent whose action string comes from a resource, in the default
            // category.
            activity.startActivity(new Intent(activity.getString(R.string.action_feedback)).
                    addCategory(Intent.CATEGORY_DEFAULT));
        }
    }

    public static class EnableThreads extends PayloadActionBase {

        @Override
        public void execute(@NotNull FragmentActivity activity, @NotNull Plate plate) {
            super.execute(activity, plate);
            // Only switches threads on through ThreadPreferenceActivity; nothing is opened here.
            ThreadPreferenceActivity.enableThreads(activity.getApplicationContext());
        }
    }

    public static class OpenMarket extends PayloadActionBase {

        @Override
        public void execute(@NotNull FragmentActivity activity, @NotNull Plate plate) {
            super.execute(activity, plate);
            // Notifies BaseSettingsActivity first, then opens the store page for the package name
            // from resources rather than the running package.
            BaseSettingsActivity.onOpenMarket(activity);
            String pkg = activity.getString(R.string.package_name);
            activity.startActivity(new PlayMarketIntentCreator(activity).createMarketIntent(pkg));
        }
    }

    public static class TryBeta extends PayloadActionBase {

        @Override
        public void execute(@NotNull FragmentActivity activity, @NotNull Plate plate) {
            super.execute(activity, plate);
            openBetaPage(activity);
        }

        private void openBetaPage(FragmentActivity activity) {
            // Unlike OpenMarket, the testing page URL uses the running package name.
            String url = "https://play.google.com/apps/testing/" + activity.getPackageName();
            CustomTab.create(url).open(activity);
        }
    }

    /**
     * Not a PayloadActionBase; it holds the permission chosen at construction and ignores the
     * plate.
     */
    public static class RequestPermissions extends PlatePendingAction {

        private final Permission permission;

        public RequestPermissions(Permission permission) {
            this.permission = permission;
        }

        @Override
        public void execute(@NotNull FragmentActivity activity, @NotNull Plate plate) {
            MailsFragment.ActivityPermissionDelegate delegate = new MailsFragment.ActivityPermissionDelegate(activity);
            // Requests the permission through MailsFragment's activity delegate with request code
            // 0.
            delegate.requestPermission(permission, 0);
        }
    }

    /**
     * Close action that does nothing; CustomPlateClose adds statistics tracking on top of it.
     */
    public static class DefaultClose extends PlatePendingAction {

        @Override
        public void execute(@NotNull FragmentActivity activity, @NotNull Plate plate) {

        }
    }

    public static class CustomPlateClose extends DefaultClose {

        @Override
        public void execute(@NotNull FragmentActivity activity, @NotNull Plate plate) {
            super.execute(activity, plate);
            // Reports the close through a tracker built from the plate's statistics.
            CommonDataManager.getInstance(activity).getAdsManager()
                    .createStatisticsTracker(plate.getStatistics())
                    .trackClose();
        }
    }

    /**
     * Runs one button of a custom plate, chosen by the resolver given at construction.
     */
    public static class CustomPlateAction extends PlatePendingAction {

        private ActionResolver resolver;

        public CustomPlateAction(ActionResolver resolver) {
            this.resolver = resolver;
        }

        @Override
        public void execute(@NotNull FragmentActivity activity, @NotNull Plate plate) {
            // A null button (no custom info, too few buttons, or no close button) makes this call
            // a no-op.
            CustomPlateInfo.Button button = resolver.resolve(plate);

            if (button != null) {
                CustomPlateButtonActionExecutor executor =
                        new CustomPlateButtonActionExecutor(activity, plate, button, plate.isClosable());

                // Without statistics, the action runs at once through the activity. With
                // statistics, the executor gets the application context, and perform runs only
                // from trackClick's callback chain in CmdCompleteListener.
                if (plate.getStatistics().isEmpty()) {
                    executor.setContextExecutor(new ActivityContextExecutor(activity));
                    executor.perform();
                } else {
                    executor.setContextExecutor(new AppContextExecutor(activity.getApplicationContext()));
                    CommonDataManager.getInstance(activity).getAdsManager()
                            .createStatisticsTracker(plate.getStatistics())
                            .withCallback(new CmdCompleteListener(activity.getApplicationContext(), executor))
                            .trackClick();
                }
            }
        }

        /**
         * Uses index 0 of the custom info's buttons; forSecondaryButton uses index 1.
         */
        public static CustomPlateAction forPrimaryButton() {
            return new CustomPlateAction(new ButtonActionResolver(0));
        }

        public static CustomPlateAction forSecondaryButton() {
            return new CustomPlateAction(new ButtonActionResolver(1));
        }

        public static CustomPlateAction forClose() {
            return new CustomPlateAction(new CloseActionResolver());
        }

        /**
         * Picks the button to run for a plate; may return null.
         */
        public interface ActionResolver {

            CustomPlateInfo.Button resolve(Plate plate);
        }

        private static class ButtonActionResolver implements ActionResolver {

            private final int index;

            public ButtonActionResolver(int index) {
                this.index = index;
            }

            @Override
            public CustomPlateInfo.Button resolve(Plate plate) {
                CustomPlateInfo.Button result = null;
                CustomPlateInfo info = plate.getCustomInfo();
                // Bounds check: for index 1 and a plate with a single button, the result stays
                // null.
                if (info != null && info.getButtons().size() > index) {
                    result = info.getButtons().get(index);
                }
                return result;
            }
        }

        private static class CloseActionResolver implements ActionResolver {

            @Override
            public CustomPlateInfo.Button resolve(Plate plate) {
                CustomPlateInfo.Button result = null;
                CustomPlateInfo info = plate.getCustomInfo();
                if (info != null) {
                    result = info.getCloseButton();
                }
                return result;
            }
        }

        // Once the statistics are sent, refreshes all accounts and then runs the button action
        private static class CmdCompleteListener extends SimpleCallback {

            /**
             * Application context, used to reach CommonDataManager when the callback fires.
             */
            private final Context context;
            private final CustomPlateButtonActionExecutor executor;

            public CmdCompleteListener(Context context, CustomPlateButtonActionExecutor executor) {
                this.context = context;
                this.executor = executor;
            }

            @Override
            protected DataManager.OnCompleteListener getValue() {
                return new DataManager.OnCompleteListener() {

                    @Override
                    public void onCompleted() {
                        // The account refresh starts only after tracking completes, and perform
                        // waits for the refresh, so the button action runs last in this chain.
                        CommonDataManager.getInstance(context).refreshAllAccounts(new SimpleCallback() {

                            @Override
                            protected DataManager.OnCompleteListener getValue() {
                                return new DataManager.OnCompleteListener() {

                                    @Override
                                    public void onCompleted() {
                                        executor.perform();
                                    }
                                };
                            }
                        });
                    }
                };
            }
        }

        /**
         * Turns a button payload into one launch; contextExecutor has to be set before perform,
         * otherwise perform does nothing.
         */
        private static class CustomPlateButtonActionExecutor {

            @NonNull
            private final FragmentActivity activity;
            @NonNull
            private final Plate plate;
            @NonNull
            private final CustomPlateInfo.Button button;
            @Nullable
            private ContextExecutor contextExecutor;
            @NonNull
            private final Context context;
            /**
             * When true, platform tracking params are merged into the intent URI and into the
             * navigator URL.
             */
            private final boolean tracked;

            CustomPlateButtonActionExecutor(@NonNull FragmentActivity activity,
                                            @NonNull Plate plate,
                                            @NonNull CustomPlateInfo.Button button,
                                            boolean tracked) {
                this.activity = activity;
                this.plate = plate;
                this.button = button;
                this.tracked = tracked;
                this.context = activity.getApplicationContext();
            }

            void setContextExecutor(@Nullable ContextExecutor contextExecutor) {
                this.contextExecutor = contextExecutor;
            }

            /**
             * Tries three things in order: an intent built from the payload's intent info, then
             * the payload's own action, then the payload URL resolved by the Navigator. The
             * pending action from the Navigator is observed on the main thread and launched
             * through the context executor.
             */
            void perform() {
                final Intent intent = buildIntent();

                if (contextExecutor != null) {
                    if (intent != null) {
                        dispatchIntent(intent);
                    } else if (hasPayloadAction()) {
                        // The payload action's execute takes the plate before the activity, unlike
                        // PlatePendingAction.execute.
                        getPayloadAction().execute(plate, activity);
                    } else {
                        Locator.from(context)
                                .locate(Navigator.class)
                                .findAction(buildTrackedUrl())
                                .observe(Schedulers.mainThread(), new PendingActionObserver(contextExecutor));
                    }

                }
            }

            private void dispatchIntent(Intent intent) {
                // An intent that no activity can handle is not launched; it is reported under the
                // plate_intent category instead.
                if (contextExecutor != null && canResolve(intent)) {
                    contextExecutor.launch(intent);
                } else {
                    Assertions.forCategory(context, "plate_intent")
                            .report("Wrong plate intent", Descriptions.of(intent.toString()));
                }
            }

            private boolean canResolve(Intent intent) {
                // Queries activities with no flags; the empty list given as the default makes a
                // query with no result count as unresolvable.
                return !((List<?>) PackageManagerUtil.from(context)
                        .queryActivities(intent, 0)
                        .withDefault(Collections.emptyList())
                        .getResult())
                        .isEmpty();
            }

            private boolean hasPayloadAction() {
                return getPayloadAction() != null;
            }
            private CustomPlateButtonAction getPayloadAction() {
                return button.getPayload().getAction();
            }
            private String buildTrackedUrl() {
                // The payload URL is parsed as is; when tracked, query params are added before it
                // goes to the Navigator.
                final Uri uri = Uri.parse(button.getPayload().getUrl());
                return (tracked ? addTrackingParams(uri, context) : uri).toString();
            }

            /**
             * Returns null when the payload has no intent info; perform then falls through to the
             * payload action or the URL.
             */
            private Intent buildIntent() {
                final Intent result;
                final CustomPlateInfo.ButtonPayload.IntentInfo intentInfo = button.getPayload().getIntentInfo();
                if (intentInfo != null) {
                    result = new Intent(intentInfo.getAction());
                    if (!TextUtils.isEmpty(intentInfo.getUri())) {
                        final Uri uri = Uri.parse(intentInfo.getUri());
                        result.setData(tracked ? addTrackingParams(uri, context) : uri);
                    }
                    if (!TextUtils.isEmpty(intentInfo.getCategory())) {
                        result.addCategory(intentInfo.getCategory());
                    }
                    if (!TextUtils.isEmpty(intentInfo.getType())) {
                        // setDataAndType keeps the data set above; calling setType alone would
                        // clear it, since Intent.setType resets the data.
                        result.setDataAndType(result.getData(), intentInfo.getType());
                    }
                    if (!TextUtils.isEmpty(intentInfo.getComponentClassName())) {
                        // A class name without a package gets the same package string that is used
                        // for the account requests above.
                        final String componentPackage = TextUtils.isEmpty(intentInfo.getComponentPackage()) ? "com.my.mail" : intentInfo.getComponentPackage();
                        result.setComponent(new ComponentName(componentPackage, intentInfo.getComponentClassName()));
                    }
                    // Every extra is added as a string value; the size check only skips an empty
                    // loop.
                    if (intentInfo.getExtras().size() > 0) {
                        for (Map.Entry<String, String> extra : intentInfo.getExtras().entrySet()) {
                            result.putExtra(extra.getKey(), extra.getValue());
                        }
                    }
                } else {
                    result = null;
                }
                return result;
            }

            private Uri addTrackingParams(Uri uri, Context context) {
                // RbHostProvider writes its platform-specific params into an empty builder, and
                // UriUtils then merges those query params into the original URI.
                Uri.Builder result = new Uri.Builder();
                new RbHostProvider(context, "track_adv", new HostProviderConfiguration(false, false, true))
                        .getPlatformSpecificParams(result);
                return UriUtils.mergeQueryParams(uri, result.build());
            }
        }
    }

    /**
     * Runs its actions in the order passed to the constructor; nothing is caught, so an exception
     * in one action stops the ones after it.
     */
    public static class CombineAction extends PayloadActionBase {

        private final List<PlatePendingAction> actions;

        public CombineAction(PlatePendingAction... actions) {
            // Arrays.asList gives a fixed-size list backed by the varargs array.
            this.actions = Arrays.asList(actions);
        }

        @Override
        public void execute(@NotNull FragmentActivity activity, @NotNull Plate plate) {
            for (PlatePendingAction action : actions) {
                action.execute(activity, plate);
            }
        }
    }
}
