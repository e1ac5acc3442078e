/*
 * Defines a fixed set of named mailbox features. Each feature holds an array of requirement checks
 * that decide, for a given MailboxContext, whether the feature applies. A check answers
 * isAvailable from one of these sources: the mailbox profile (its transport type or login), the
 * Configuration reached through Locator, design or payment-center state, or the params passed in.
 * The type parameter P ties a feature to the param type its checks accept. Void features need no
 * params, Context features need exactly one Context for any check that calls requireSingle, and
 * three features take their own small param classes. No requirement holds mutable state, so the
 * shared static instances serve every mailbox.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.my.mail.R;

import java.util.Arrays;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.util.DomainUtils;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.design.DesignManager;
import ru.pelraro.logic.paymentcenter.PaymentCenterManager;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.NetworkUtils;

@SuppressWarnings("rawtypes")
public class MailFeature<P> {

    /**
     * Lettered features A through L, like O through W below, have a single HTTP transport check.
     * They therefore hold only for profiles whose transport type is HTTP. With P as Void they take
     * no params, and the transport check would ignore any that were passed.
     */
    @NonNull
    public static final MailFeature<Void> httpOnlyFeatureA = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> httpOnlyFeatureB = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> httpOnlyFeatureC = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> httpOnlyFeatureD = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> httpOnlyFeatureE = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> httpOnlyFeatureF = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> httpOnlyFeatureG = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> httpOnlyFeatureH = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> httpOnlyFeatureI = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> httpOnlyFeatureJ = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> httpOnlyFeatureK = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> httpOnlyFeatureL = new MailFeature<>(new HttpTransportRequirement<Void>());

    /**
     * M and N are the reverse: one IMAP transport check. For the same profile they never hold
     * together with the HTTP-only features, since a profile has one transport type.
     */
    @NonNull
    public static final MailFeature<Void> imapOnlyFeatureM = new MailFeature<>(new ImapTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> imapOnlyFeatureN = new MailFeature<>(new ImapTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> httpOnlyFeatureO = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> httpOnlyFeatureP = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> httpOnlyFeatureQ = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> httpOnlyFeatureR = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> httpOnlyFeatureS = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> httpOnlyFeatureT = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> httpOnlyFeatureU = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> httpOnlyFeatureV = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> httpOnlyFeatureW = new MailFeature<>(new HttpTransportRequirement<Void>());

    /**
     * The HTTP check ignores params, but CommonMailListRequirement goes through requireSingle. The
     * caller must therefore pass exactly one Context, or the configuration check throws
     * IllegalArgumentException.
     */
    @NonNull
    public static final MailFeature<Context> commonMailListFeature = new MailFeature<>(
            new HttpTransportRequirement<>(), new CommonMailListRequirement());

    /**
     * Same shape as the mail list feature: HTTP transport plus one configuration flag, read
     * through the single Context passed in.
     */
    @NonNull
    public static final MailFeature<Context> unsubscribeFeature = new MailFeature<>(
            new HttpTransportRequirement<>(), new UnsubscribeRequirement());

    /**
     * Needs exactly one archive params object. Besides the HTTP transport check, the decision
     * comes only from that object's enabled flag and auth type string.
     */
    @NonNull
    public static final MailFeature<GoogleArchiveParams> googleArchiveFeature = new MailFeature<>(
            new HttpTransportRequirement<>(), new GoogleArchiveRequirement());

    @NonNull
    public static final MailFeature<Context> scheduleSendFeature = new MailFeature<>(
            new HttpTransportRequirement<>(), new ScheduleSendRequirement());

    /**
     * Compare cloudStockOnlyFeature below, which has the same configuration check without the
     * transport check.
     */
    @NonNull
    public static final MailFeature<Context> cloudStockFeature = new MailFeature<>(
            new HttpTransportRequirement<>(), new CloudStockRequirement());

    @NonNull
    public static final MailFeature<Context> moneyTransferFeature = new MailFeature<>(
            new HttpTransportRequirement<>(), new MoneyTransferRequirement()
    );

    /**
     * Unlike cloudStockFeature this has no transport check, so an IMAP profile also qualifies when
     * the configuration enables cloud stock.
     */
    @NonNull
    public static final MailFeature<Context> cloudStockOnlyFeature = new MailFeature<>(
            new CloudStockRequirement());

    /**
     * No transport check either: only the configuration flag decides, whatever the transport type.
     */
    @NonNull
    public static final MailFeature<Context> autoBlockQuoteFeature = new MailFeature<>(
            new AutoBlockQuoteRequirement());

    @NonNull
    public static final MailFeature<Context> smartReplyFeature = new MailFeature<>(
            new HttpTransportRequirement<>(), new SmartReplyRequirement());

    /**
     * The remove-after-spam check reads configuration and network state from the Context inside
     * its params object, not from a separate Context argument.
     */
    @NonNull
    public static final MailFeature<RemoveAfterSpamParams> removeAfterSpamFeature = new MailFeature<>(
            new HttpTransportRequirement<>(), new RemoveAfterSpamRequirement());

    /**
     * The URL check comes first in the array here, so getRequirements returns it ahead of the
     * transport check.
     */
    @NonNull
    public static final MailFeature<Context> manageSubscriptionFeature = new MailFeature<>(
            new ManageSubscriptionRequirement(), new HttpTransportRequirement<>());

    @NonNull
    public static final MailFeature<Context> restoreAccessFeature = new MailFeature<>(
            new RestoreAccessRequirement(), new HttpTransportRequirement<>());

    /**
     * Typed for Context although its only requirement is the HTTP transport check, which ignores
     * the passed Context.
     */
    @NonNull
    public static final MailFeature<Context> httpOnlyFeatureXJ = new MailFeature<>(
            new HttpTransportRequirement<>());

    /**
     * finesFeature and paymentsCenterFeature query the same PaymentCenterManager state with
     * opposite results. At any one moment at most one of their payment-center checks passes.
     */
    @NonNull
    public static final MailFeature<Context> finesFeature = new MailFeature<>(
            new HttpTransportRequirement<>(), new FinesRequirement());

    @NonNull
    public static final MailFeature<Context> paymentsCenterFeature = new MailFeature<>(
            new HttpTransportRequirement<>(), new PaymentsCenterRequirement());

    @NonNull
    public static final MailFeature<ChangeCategoryParams> changeCategoryFeature = new MailFeature<>(
            new HttpTransportRequirement<>(), new ChangeCategoryRequirement());

    @NonNull
    public static final MailFeature<Context> reminderFeature = new MailFeature<>(
            new HttpTransportRequirement<>(), new ReminderRequirement());

    /**
     * Three checks: HTTP transport, the open-cloud configuration flag, and the login domain check.
     * The domain check ignores params and asks DomainUtils.isAllowedAccount about the profile
     * login.
     */
    @NonNull
    public static final MailFeature<Context> openMailCloudFeature = new MailFeature<>(
            new HttpTransportRequirement<>(), new OpenMailCloudRequirement(),
            new MailRuDomainRequirement());

    /**
     * Uses the same three kinds of check as openMailCloudFeature, with the domain check second and
     * the bonus offline settings flag last.
     */
    @NonNull
    public static final MailFeature<Context> bonusOfflineFeature = new MailFeature<>(
            new HttpTransportRequirement<>(), new MailRuDomainRequirement(),
            new BonusOfflineRequirement());

    @NonNull
    public static final MailFeature<Context> clickerFeature = new MailFeature<>(
            new HttpTransportRequirement<>(), new ClickerRequirement());

    /**
     * No transport check: the login domain and a non-empty online bonus URL decide.
     */
    @NonNull
    public static final MailFeature<Context> onlineBonusFeature = new MailFeature<>(
            new MailRuDomainRequirement(), new OnlineBonusRequirement());

    @NonNull
    public static final MailFeature<Context> calendarFeature = new MailFeature<>(
            new HttpTransportRequirement<>(), new CalendarRequirement());

    @NonNull
    public static final MailFeature<Context> sanitizeCookiesFeature = new MailFeature<>(
            new HttpTransportRequirement<>(), new SanitizeCookiesRequirement());

    @NonNull
    public static final MailFeature<Context> authTypeChangeFeature = new MailFeature<>(
            new HttpTransportRequirement<>(), new AuthTypeChangeRequirement());

    /**
     * Combines the design manager's switch with a tablet-only configuration check; neither looks
     * at the transport type.
     */
    @NonNull
    public static final MailFeature<Context> leelooDesignFeature = new MailFeature<>(
            new LeelooDesignRequirement(), new LeelooDesignOnDeviceSupportRequirement());

    @NonNull
    public static final MailFeature<Context> aliasesFeature = new MailFeature<>(
            new HttpTransportRequirement<>(), new AliasesRequirement());

    /**
     * Features of the own HTTP API that need nothing else; IMAP accounts do not have them.
     */
    @NonNull
    public static final MailFeature<Void> ACCOUNT_SETTINGS = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> ALL_ATTACHMENTS_FOLDER = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> ATTACHMENTS_FILTER = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> GROUP_PUSH_FILTERS = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> HELPERS = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> PERSONAL_DATA = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> RECEIVE_NEWSLETTERS = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> REFRESH_USER_DATA = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> THREADS = new MailFeature<>(new HttpTransportRequirement<Void>());

    /**
     * From here down to passwordFeature, every entry has the same single HTTP transport check as
     * the block described above.
     */
    @NonNull
    public static final MailFeature<Void> metaThreadsFeature = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> addressBookFeature = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> personalDataProcessingFeature = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> saveToCloudFeature = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> redirectFeature = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> settingsFeature = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> foldersFeature = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> myDocumentsFeature = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> nameAndAvatarFeature = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> filtersFeature = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> editFoldersListFeature = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> paymentsFeature = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> addPhoneFeature = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> recoveryFeature = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> oauthFeature = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> garageFeature = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> passwordFeature = new MailFeature<>(new HttpTransportRequirement<Void>());

    /**
     * The server search: the advanced search fields, the suggestions and the search by transaction
     * category.
     */
    @NonNull
    public static final MailFeature<Void> advancedSearchFeature = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> searchSuggestionsFeature = new MailFeature<>(new HttpTransportRequirement<Void>());

    @NonNull
    public static final MailFeature<Void> transactionCategorySearchFeature = new MailFeature<>(new HttpTransportRequirement<Void>());

    /**
     * Mail of IMAP accounts is shown under the null web view host, since it is not served by the own
     * mail host.
     */
    @NonNull
    public static final MailFeature<Void> NULL_WEBVIEW_HOST = new MailFeature<>(new ImapTransportRequirement<Void>());

    /**
     * Categories can be added to mail of the own HTTP API while the configuration has categories on.
     */
    @NonNull
    public static final MailFeature<Context> ADD_CATEGORY = new MailFeature<>(
            new HttpTransportRequirement<>(), new CategoriesRequirement());

    /**
     * Parts of the new design: the reply menu in a bottom line and the activity-wide snack bar
     * container.
     */
    @NonNull
    public static final MailFeature<Context> BOTTOM_LINE_REPLY_MENU = new MailFeature<>(new LeelooDesignRequirement());

    @NonNull
    public static final MailFeature<Context> SNACK_BAR_CONTAINER = new MailFeature<>(new LeelooDesignRequirement());


    /**
     * Never null or empty once constructed; it keeps the order of the constructor args.
     */
    @NonNull
    private final FeatureRequirement<P>[] requirements;

    /**
     * A call with no checks throws IllegalArgumentException. The constructor is private and every
     * instance shown is a static field, so such a call would fail while the class loads, surfacing
     * as ExceptionInInitializerError.
     */
    private MailFeature(@NonNull FeatureRequirement<P>... requirements) {
        if (requirements == null || requirements.length <= 0) {
            throw new IllegalArgumentException("please put checkers into params");
        }
        this.requirements = requirements;
    }

    public FeatureRequirement<P>[] getRequirements() {
        // Returns a copy, so callers cannot replace or reorder this feature's checks; the
        // requirement objects in it are the shared ones.
        return Arrays.copyOf(this.requirements, this.requirements.length);
    }

    /**
     * Base of every check. Subclasses that need input call requireSingle, while the transport and
     * domain checks ignore params entirely.
     */
    public static abstract class FeatureRequirement<T> {
        public abstract boolean isAvailable(@NonNull MailboxContext mailboxContext, T... params);

        /**
         * Accepts exactly one param. A null array, an empty one, or two or more elements throw
         * IllegalArgumentException. The single element itself may still be null.
         */
        protected T requireSingle(T... params) throws IllegalArgumentException {
            if (params == null || params.length != 1) {
                throw new IllegalArgumentException("put one param");
            }
            return params[0];
        }
    }

    /**
     * Compares the profile's transport type against the one fixed at construction. A profile with
     * any other type fails both the IMAP and the HTTP variants.
     */
    private static class BaseTransportRequirement<P> extends FeatureRequirement<P> {
        private final MailboxProfile.TransportType transportType;

        private BaseTransportRequirement(MailboxProfile.TransportType transportType) {
            this.transportType = transportType;
        }

        @Override
        public boolean isAvailable(@NonNull MailboxContext mailboxContext, P... params) {
            MailboxProfile.TransportType currentTransportType = mailboxContext.getProfile().getTransportType();
            // Enum identity comparison; since the stored type is IMAP or HTTP, a null type on the
            // profile gives false.
            return transportType == currentTransportType;
        }
    }

    private static class ImapTransportRequirement<P> extends BaseTransportRequirement<P> {
        private ImapTransportRequirement() {
            super(MailboxProfile.TransportType.IMAP);
        }
    }

    private static class HttpTransportRequirement<P> extends BaseTransportRequirement<P> {
        private HttpTransportRequirement() {
            super(MailboxProfile.TransportType.HTTP);
        }
    }

    /**
     * Ignores params and decides from the profile login alone, so it works whether a Context is
     * passed or not.
     */
    private static class MailRuDomainRequirement extends FeatureRequirement<Context> {
        @Override
        public boolean isAvailable(@NonNull MailboxContext mailboxContext, Context... params) {
            return DomainUtils.isAllowedAccount(mailboxContext.getProfile().getLogin());
        }
    }

    /**
     * Template for configuration-backed checks. It finds the ConfigurationRepository through the
     * Context's Locator, asks it for the Configuration on every call, and leaves the decision to
     * checkConfiguration.
     */
    private static abstract class ConfigurationRequirement extends FeatureRequirement<Context> {

        @Override
        public boolean isAvailable(@NonNull MailboxContext mailboxContext, Context... params) {
            // Fails with IllegalArgumentException before any lookup unless exactly one Context was
            // passed.
            Context singleContext = requireSingle(params);

            Configuration configuration = Locator.from(singleContext)
                    .locate(ConfigurationRepository.class).getConfiguration();
            return checkConfiguration(mailboxContext, configuration);
        }

        /**
         * Subclasses also receive the mailbox context, though every one shown decides from the
         * configuration alone.
         */
        public abstract boolean checkConfiguration(@NonNull MailboxContext mailboxContext, Configuration configuration);
    }

    private static class CommonMailListRequirement extends ConfigurationRequirement {
        @Override
        public boolean checkConfiguration(@NonNull MailboxContext mailboxContext, Configuration configuration) {
            return configuration.isCommonMailListEnabled();
        }
    }

    private static class SmartReplyRequirement extends ConfigurationRequirement {
        @Override
        public boolean checkConfiguration(@NonNull MailboxContext mailboxContext, Configuration configuration) {
            return configuration.isSmartReplyEnabled();
        }
    }

    private static class AutoBlockQuoteRequirement extends ConfigurationRequirement {
        @Override
        public boolean checkConfiguration(@NonNull MailboxContext mailboxContext, Configuration configuration) {
            return configuration.isAutoBlockQuoteEnabled();
        }
    }

    private static class UnsubscribeRequirement extends ConfigurationRequirement {
        @Override
        public boolean checkConfiguration(@NonNull MailboxContext mailboxContext, Configuration configuration) {
            return configuration.isUnsubscribeEnabled();
        }
    }

    /**
     * Decides only from its params object. The auth type string must equal
     * Authenticator.Type.OAUTH.toString() and enabled must be set. A null auth type fails the
     * equals and yields false.
     */
    private static class GoogleArchiveRequirement extends FeatureRequirement<GoogleArchiveParams> {
        @Override
        public boolean isAvailable(@NonNull MailboxContext mailboxContext, GoogleArchiveParams... params) {
            GoogleArchiveParams singleParams = requireSingle(params);
            return Authenticator.Type.OAUTH.toString().equals(singleParams.authType) && singleParams.enabled;
        }
    }

    private static class ScheduleSendRequirement extends ConfigurationRequirement {
        @Override
        public boolean checkConfiguration(@NonNull MailboxContext mailboxContext, Configuration configuration) {
            return configuration.getSchedule().isEnabled();
        }
    }

    private static class CloudStockRequirement extends ConfigurationRequirement {
        @Override
        public boolean checkConfiguration(@NonNull MailboxContext mailboxContext, Configuration configuration) {
            return configuration.isCloudStockEnabled();
        }
    }

    private static class MoneyTransferRequirement extends ConfigurationRequirement {
        @Override
        public boolean checkConfiguration(@NonNull MailboxContext mailboxContext, Configuration configuration) {
            return configuration.isMoneyTransferEnabled();
        }
    }

    /**
     * Carries the Context used for the configuration and network lookups, together with the
     * caller's remove switch.
     */
    public static final class RemoveAfterSpamParams {
        @NonNull
        private final Context context;
        private final boolean removeEnabled;

        public RemoveAfterSpamParams(@NonNull Context context, boolean removeEnabled) {
            this.context = context;
            this.removeEnabled = removeEnabled;
        }

        @NonNull
        public Context getContext() {
            return context;
        }

        public boolean isRemoveEnabled() {
            return removeEnabled;
        }
    }

    private static class RemoveAfterSpamRequirement extends FeatureRequirement<RemoveAfterSpamParams> {
        @Override
        public boolean isAvailable(@NonNull MailboxContext mailboxContext, RemoveAfterSpamParams... params) {
            RemoveAfterSpamParams singleParams = requireSingle(params);
            // All three must hold: remove-after-spam flag in config, an available network at call time,
            // and the caller's remove switch.
            boolean onboarded = Locator.from(singleParams.getContext())
                    .locate(ConfigurationRepository.class).getConfiguration().isRemoveAfterSpamEnabled();
            // The && chain stops at the first false, so with the configuration flag off the
            // network is never queried. For example, flag on, no network and switch on gives
            // false.
            return onboarded
                    && NetworkUtils.isNetworkAvailable(singleParams.getContext())
                    && singleParams.isRemoveEnabled();
        }
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so the feature holds only when the configuration
     * supplies a non-empty URL.
     */
    private static class ManageSubscriptionRequirement extends ConfigurationRequirement {
        @Override
        public boolean checkConfiguration(@NonNull MailboxContext mailboxContext, Configuration configuration) {
            return !TextUtils.isEmpty(configuration.getManageSubscriptionUrl());
        }
    }

    /**
     * Same null-or-empty rule, applied to the online bonus URL.
     */
    private static class OnlineBonusRequirement extends ConfigurationRequirement {
        @Override
        public boolean checkConfiguration(@NonNull MailboxContext mailboxContext, Configuration configuration) {
            return !TextUtils.isEmpty(configuration.getOnlineBonusUrl());
        }
    }

    /**
     * Same null-or-empty rule, applied to the calendar URL.
     */
    private static class CalendarRequirement extends ConfigurationRequirement {
        @Override
        public boolean checkConfiguration(@NonNull MailboxContext mailboxContext, Configuration configuration) {
            return !TextUtils.isEmpty(configuration.getCalendarUrl());
        }
    }

    /**
     * Same null-or-empty rule, applied to the restore access URL.
     */
    private static class RestoreAccessRequirement extends ConfigurationRequirement {
        @Override
        public boolean checkConfiguration(@NonNull MailboxContext mailboxContext, Configuration configuration) {
            return !TextUtils.isEmpty(configuration.getRestoreAccessUrl());
        }
    }

    /**
     * Inverse of the payments-center check: holds while the PaymentCenterManager for the Context
     * reports not configured.
     */
    private static class FinesRequirement extends FeatureRequirement<Context> {
        @Override
        public boolean isAvailable(@NonNull MailboxContext mailboxContext, Context... params) {
            Context context = requireSingle(params);
            return !PaymentCenterManager.Companion.from(context).isConfigured();
        }
    }

    /**
     * Holds only while PaymentCenterManager reports configured; the Context must be passed once,
     * through requireSingle.
     */
    private static class PaymentsCenterRequirement extends FeatureRequirement<Context> {
        @Override
        public boolean isAvailable(@NonNull MailboxContext mailboxContext, Context... params) {
            Context context = requireSingle(params);
            return PaymentCenterManager.Companion.from(context).isConfigured();
        }
    }

    /**
     * Params for the change-category check, built from a Context and a category id.
     */
    public static class ChangeCategoryParams {
        private final Context context;
        private final long categoryId;

        public ChangeCategoryParams(Context context, long categoryId) {
            this.context = context;
            this.categoryId = categoryId;
        }

        public long getCategoryId() {
            return categoryId;
        }
    }

    private static class ChangeCategoryRequirement extends FeatureRequirement<ChangeCategoryParams> {
        @Override
        public boolean isAvailable(@NonNull MailboxContext mailboxContext, ChangeCategoryParams... params) {
            ChangeCategoryParams singleParams = requireSingle(params);
            // Any id other than the four listed passes, including zero or negative ids. For
            // example, 500001 gives true and 950 gives false.
            long categoryId = singleParams.getCategoryId();
            // ids for which the category can't be changed
            return categoryId != 500002L
                    && categoryId != 950L
                    && categoryId != 500000L
                    && categoryId != 500014L;
        }
    }

    /**
     * Reads the enabled flag from the reminder section of the configuration.
     */
    private static class ReminderRequirement extends ConfigurationRequirement {
        @Override
        public boolean checkConfiguration(@NonNull MailboxContext mailboxContext, Configuration configuration) {
            return configuration.getReminderConfiguration().getEnabled();
        }
    }

    private static class OpenMailCloudRequirement extends ConfigurationRequirement {
        @Override
        public boolean checkConfiguration(@NonNull MailboxContext mailboxContext, Configuration configuration) {
            return configuration.isOpenMailCloudEnabled();
        }
    }

    private static class BonusOfflineRequirement extends ConfigurationRequirement {
        @Override
        public boolean checkConfiguration(@NonNull MailboxContext mailboxContext, Configuration configuration) {
            return configuration.getBonusOfflineSettings().isEnabled();
        }
    }

    private static class ClickerRequirement extends ConfigurationRequirement {
        @Override
        public boolean checkConfiguration(@NonNull MailboxContext mailboxContext, Configuration configuration) {
            return configuration.isClickerEnabled();
        }
    }

    private static class SanitizeCookiesRequirement extends ConfigurationRequirement {
        @Override
        public boolean checkConfiguration(@NonNull MailboxContext mailboxContext, Configuration configuration) {
            return configuration.isSanitizeCookiesEnabled();
        }
    }

    /**
     * Asks the DesignManager located through the Context whether the new design is on; neither
     * transport nor profile plays a part.
     */
    private static class LeelooDesignRequirement extends FeatureRequirement<Context> {

        @Override
        public boolean isAvailable(@NonNull MailboxContext mailboxContext, Context... params) {
            Context context = requireSingle(params);
            DesignManager designManager = Locator.from(context).locate(DesignManager.class);
            return designManager.isLeelooEnabled();
        }
    }

    /**
     * Non-tablet devices always pass. On tablets the result comes from isLeelooEnabledInConfig, so
     * there the feature also depends on that configuration switch.
     */
    private static class LeelooDesignOnDeviceSupportRequirement extends FeatureRequirement<Context> {

        @Override
        public boolean isAvailable(@NonNull MailboxContext mailboxContext, Context... params) {
            Context context = requireSingle(params);
            // The flag is a resource value, so it follows the device's resource qualifiers rather
            // than anything about the mailbox.
            boolean isOnPageEnabled = context.getResources().getBoolean(R.bool.is_tablet);
            if (isOnPageEnabled) {
                // Для планшетов проверяем включена ли фича на устройстве также
                DesignManager designManager = Locator.from(context).locate(DesignManager.class);
                return designManager.isLeelooEnabledInConfig();
            }
            return true;
        }
    }

    /**
     * The fields have no getters. The archive check reads them directly, which it may do as
     * another nested class of the same outer class.
     */
    public static final class GoogleArchiveParams {
        private final boolean enabled;
        private final String authType;

        public GoogleArchiveParams(boolean enabled, String authType) {
            this.enabled = enabled;
            this.authType = authType;
        }
    }

    private static class AuthTypeChangeRequirement extends ConfigurationRequirement {

        @Override
        public boolean checkConfiguration(@NonNull MailboxContext mailboxContext, Configuration configuration) {
            return configuration.isAuthTypeChangeEnabled();
        }
    }

    /**
     * Backs ADD_CATEGORY together with the HTTP transport check.
     */
    private static class CategoriesRequirement extends ConfigurationRequirement {

        @Override
        public boolean checkConfiguration(@NonNull MailboxContext mailboxContext, Configuration configuration) {
            return configuration.isCategoriesEnabled();
        }
    }

    /**
     * Backs aliasesFeature together with the HTTP transport check.
     */
    private static class AliasesRequirement extends ConfigurationRequirement {

        @Override
        public boolean checkConfiguration(@NonNull MailboxContext mailboxContext, Configuration configuration) {
            return configuration.isAliasesEnabled();
        }
    }
}
