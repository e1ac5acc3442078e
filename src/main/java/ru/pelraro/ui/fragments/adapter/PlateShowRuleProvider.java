/*
 * Decides whether a plate may be shown by building a list of show rules for it. getShowRules
 * always returns three rules. The first passes on either of two connection-quality levels. The
 * second requires the current-folder value to equal "0". The third comes from the nested subclass
 * through createShowRule. Some subclasses look at device accounts: collectFreeAccounts keeps those
 * that pass FreeAccountPredicate and turns them into names with AccountToStringTransformer. Others
 * fix the answer once from build-variant flags through PredefinedResultRule, or combine markdown,
 * transport and executed-state rules for a custom plate.
 */
package ru.pelraro.ui.fragments.adapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.share.widget.AppInviteDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.collections4.Transformer;

import ru.pelraro.auth.LoginScreenFragment;
import ru.pelraro.auth.util.DomainUtils;
import ru.pelraro.logic.markdown.Condition;
import ru.pelraro.logic.markdown.parser.PermissionsParser;
import ru.pelraro.logic.plates.CompositeShowRuleAnd;
import ru.pelraro.logic.plates.CompositeShowRuleOr;
import ru.pelraro.logic.plates.ConditionRule;
import ru.pelraro.logic.plates.ConnectionQualityRule;
import ru.pelraro.logic.plates.PlateExecutedRule;
import ru.pelraro.logic.plates.PredefinedResultRule;
import ru.pelraro.logic.plates.ShowRule;
import ru.pelraro.logic.plates.SocialShareType;
import ru.pelraro.logic.plates.TextMarkdownRule;
import ru.pelraro.logic.plates.TransportRule;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.presentation.EventsAcceptor;
import ru.pelraro.ui.presentation.Plate;
import ru.pelraro.util.BuildVariantHelper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.safeutils.PackageManagerUtil;

@LogConfig(logLevel = Level.D, logTag = "PlateShowRuleProvider")
public abstract class PlateShowRuleProvider {
    private static final Log log = Log.getLog(PlateShowRuleProvider.class);

    /**
     * Arrays.asList gives a fixed-size list, so callers cannot add or remove rules. createShowRule
     * runs on every call, so each list holds a new plate-specific rule.
     */
    public final Collection<ShowRule> getShowRules(Plate plate) {

        return Arrays.asList(
                new CompositeShowRuleOr(new ConnectionQualityRule(ConnectionQuality.GOOD), new ConnectionQualityRule(ConnectionQuality.EXCELLENT)),
                new ConditionRule(Collections.singletonList(new Condition("/folders/current_folder", Condition.Clause.EQUAL, "0"))),
                createShowRule(plate)
        );
    }

    /**
     * Only Custom and IntentShare read the plate argument; the other subclasses ignore it.
     */
    protected abstract ShowRule createShowRule(Plate plate);

    /**
     * Asks AccountManager, through the application context, for accounts of one fixed type; the
     * array may be empty.
     */
    private static Account[] getGoogleAccounts(Context context) {
        AccountManager accountManager = AccountManager.get(context.getApplicationContext());
        return accountManager.getAccountsByType("com.google");
    }

    /**
     * Asks whether the given package has an activity that accepts a plain-text send intent. A
     * failed resolution falls back to null, so it reads as unavailable.
     */
    private static boolean isSharePackageAvailable(Context context, String packageName) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.setPackage(packageName);
        ComponentName componentName = PackageManagerUtil.createRequestInitiator(context)
                .resolveActivity(intent)
                .withFallback(null)
                .getResult();
        return componentName != null;
    }

    /**
     * Starts from every account on the device, whatever its type, and keeps only the names that
     * pass FreeAccountPredicate. The raw and the filtered sets are logged at debug level.
     */
    public static Set<String> getFreeEmailAccounts(Context context) {
        AccountManager accountManager = AccountManager.get(context.getApplicationContext());
        Account[] unmodifiableAccounts = accountManager.getAccounts();
        log.d("unmodifiableAccounts = " + Arrays.toString(unmodifiableAccounts));
        Set<String> emailAccounts = collectFreeAccounts(context, unmodifiableAccounts);
        log.d("getFreeEmailAccounts = " + emailAccounts);
        return emailAccounts;
    }

    /**
     * Same filtering as getFreeEmailAccounts, but starting only from the single account type
     * returned by getGoogleAccounts.
     */
    public static Set<String> getFreeGoogleAccounts(Context context) {
        Set<String> enabledGoogleAccounts = collectFreeAccounts(context, getGoogleAccounts(context));
        log.d("getFreeGoogleAccounts = " + enabledGoogleAccounts);
        return enabledGoogleAccounts;
    }

    @NonNull
    private static Set<String> collectFreeAccounts(Context context, Account[] accounts) {
        List<Account> googleAccounts = new ArrayList<>(Arrays.asList(accounts));
        CollectionUtils.filter(googleAccounts, new FreeAccountPredicate(context));
        Collection<String> emails = CollectionUtils.collect(googleAccounts, new AccountToStringTransformer());
        return new HashSet<>(emails);
    }

    /**
     * True only when none of the market, beta and alpha variant flags is set.
     */
    protected boolean isStandardBuild() {
        return !(BuildVariantHelper.isMarketVariant() || BuildVariantHelper.isBetaVariant()
                || BuildVariantHelper.isAlphaVariant());
    }

    /**
     * && binds tighter than ||, so isFacebookVariant() alone gives true. Otherwise
     * AppInviteDialog.canShow() must hold and one of the three store variants must be set.
     */
    protected boolean isFacebookShareAvailable() {
        return BuildVariantHelper.isFacebookVariant() || AppInviteDialog.canShow() && (BuildVariantHelper.isGooglePlayVariant()
                || BuildVariantHelper.isPartnerVariant() || BuildVariantHelper.isMarketVariant());
    }

    /**
     * Checks with the app's own account type, so an account already added to the app is not
     * counted as free.
     */
    private static boolean hasAppAccount(Context context, String accName) {
        return LoginScreenFragment.hasAccount(context, accName, "com.my.mail");
    }

    // The first check always holds in this build, so every domain is accepted.
    private static boolean isAllowedDomain(String accName) {
        return "com.my.mail".contains("com.my.mail")
                || !DomainUtils.extractDomain(accName).equalsIgnoreCase("mailhost.example");
    }

    /**
     * Shown until the settings record the app as rated; onEvent ignores every event.
     */
    public static class RateApp extends PlateShowRuleProvider {
        @Override
        public ShowRule createShowRule(Plate plate) {
            return new ShowRule() {
                @Override
                public boolean isShown(Context context) {
                    return !BaseSettingsActivity.isAppRated(context);
                }

                @Override
                public void onEvent(EventsAcceptor.Event event) {

                }
            };
        }
    }

    /**
     * Shown only while threads are turned off in settings.
     */
    public static class Threads extends PlateShowRuleProvider {
        @Override
        public ShowRule createShowRule(Plate plate) {
            return new ShowRule() {
                @Override
                public boolean isShown(Context context) {
                    return !BaseSettingsActivity.isThreadsEnabled(context);
                }

                @Override
                public void onEvent(EventsAcceptor.Event event) {

                }
            };
        }
    }

    /**
     * Shown when at least one account of that single type is free. The account list is rebuilt on
     * every isShown call.
     */
    public static class AddGoogle extends PlateShowRuleProvider {
        @Override
        public ShowRule createShowRule(Plate plate) {
            return new ShowRule() {
                @Override
                public boolean isShown(Context context) {
                    return !getFreeGoogleAccounts(context.getApplicationContext()).isEmpty();
                }

                @Override
                public void onEvent(EventsAcceptor.Event event) {

                }
            };
        }
    }

    /**
     * Like AddGoogle, but it checks every account on the device instead of one type.
     */
    public static class AddMailbox extends PlateShowRuleProvider {
        @Override
        public ShowRule createShowRule(Plate plate) {
            return new ShowRule() {
                @Override
                public boolean isShown(Context context) {
                    return !getFreeEmailAccounts(context).isEmpty();
                }

                @Override
                public void onEvent(EventsAcceptor.Event event) {

                }
            };
        }
    }

    /**
     * The plate-specific rule is always true, so these plates depend only on the two common rules.
     */
    public static class Default extends PlateShowRuleProvider {

        @Override
        protected ShowRule createShowRule(Plate plate) {
            return new ShowRule() {
                @Override
                public void onEvent(EventsAcceptor.Event event) {

                }

                @Override
                public boolean isShown(Context context) {
                    return true;
                }
            };
        }
    }

    /**
     * All three rules must hold. Two of them read the plate's custom info and the third reads its
     * plate id.
     */
    public static class Custom extends PlateShowRuleProvider {

        @Override
        protected ShowRule createShowRule(Plate plate) {
            return new CompositeShowRuleAnd(
                    new TextMarkdownRule(plate.getCustomInfo()),
                    new TransportRule(plate.getCustomInfo()),
                    new PlateExecutedRule(plate.getPlateId()));
        }
    }

    /**
     * Shown while the value at the permission's parsed path equals the string "false".
     */
    public static class Permission extends PlateShowRuleProvider {

        private ru.pelraro.logic.content.Permission permission;

        public Permission(ru.pelraro.logic.content.Permission permission) {
            this.permission = permission;
        }

        @Override
        public ShowRule createShowRule(Plate plate) {
            return new ConditionRule(Collections.singletonList(new Condition(PermissionsParser.getPermissionPath(permission), Condition.Clause.EQUAL, "false")));
        }
    }

    /**
     * The result is fixed when the rule is created, so the build flags are read once for each
     * getShowRules call, not on each isShown.
     */
    public static class TryBeta extends PlateShowRuleProvider {

        @Override
        protected ShowRule createShowRule(Plate plate) {
            return new PredefinedResultRule(isStandardBuild());
        }


    }

    /**
     * Fixed when the rule is created, using isFacebookShareAvailable.
     */
    public static class FacebookShare extends PlateShowRuleProvider {

        @Override
        public ShowRule createShowRule(Plate plate) {
            return new PredefinedResultRule(isFacebookShareAvailable());
        }
    }

    /**
     * Fixed to true on play, partner or market variants, and false on every other build.
     */
    public static class GoogleShare extends PlateShowRuleProvider {

        @Override
        public ShowRule createShowRule(Plate plate) {
            return new PredefinedResultRule(BuildVariantHelper.isGooglePlayVariant() || BuildVariantHelper.isPartnerVariant() || BuildVariantHelper.isMarketVariant());
        }
    }

    /**
     * Checked lazily on each isShown. The target package comes from a SocialShareType built from
     * the plate's icon URL. Because of &&, the package lookup runs only on play or partner
     * variants.
     */
    public static class IntentShare extends PlateShowRuleProvider {

        @Override
        public ShowRule createShowRule(Plate plate) {
            return new ShowRule() {
                @Override
                public boolean isShown(Context context) {
                    return (BuildVariantHelper.isGooglePlayVariant() || BuildVariantHelper.isPartnerVariant()) && isSharePackageAvailable(context, SocialShareType.create(plate.getIconUrl()).getPkg());
                }

                @Override
                public void onEvent(EventsAcceptor.Event event) {

                }
            };
        }
    }

    /**
     * Holds the context given at construction, for the app-account lookup made on each evaluation.
     */
    private static class FreeAccountPredicate implements Predicate {

        private final Context context;

        public FreeAccountPredicate(Context context) {
            this.context = context;
        }

        @Override
        public boolean evaluate(Object object) {
            // The raw Predicate interface hands over Object, so any element that is not an Account
            // fails with ClassCastException.
            return isFreeAccount((Account) object);
        }

        public boolean isFreeAccount(Account account) {
            final String accName = account.name;
            final boolean validEmail = LoginScreenFragment.isEmail(accName);
            final boolean hasAccount = hasAppAccount(context, accName);
            log.d("acc = " + account + " accName = " + accName);
            log.d("acc = " + account + " validEmail = " + validEmail);
            log.d("acc = " + account + " hasAccount = " + hasAccount);
            // All three checks must pass. hasAccount is looked up before the result is known, even
            // when the name is not a valid email.
            return validEmail && !hasAccount && isAllowedDomain(accName);
        }
    }

    /**
     * Used by CollectionUtils.collect to turn each Account into its name string.
     */
    private static class AccountToStringTransformer implements Transformer {

        public String toAccountName(Account account) {
            return account.name;
        }

        @Override
        public Object transform(Object o) {
            return toAccountName((Account) o);
        }
    }

}
