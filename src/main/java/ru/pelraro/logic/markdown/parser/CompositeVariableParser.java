/*
 * Bundles the individual variable parsers into one VariableParser. parse hands the string to each
 * child in a fixed order and returns the first non-null Variable, or null when none produce one.
 * The account manager wrapper is fetched once in the constructor and shared by the children that
 * read account tokens; the others get only the context.
 */
package ru.pelraro.logic.markdown.parser;

import android.content.Context;

import androidx.annotation.Nullable;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.logic.markdown.variable.Variable;

public class CompositeVariableParser implements VariableParser {

    /**
     * Order decides which child wins if two patterns could match the same string, and earlier
     * entries are tried first on every call.
     */
    private final VariableParser[] parsers;

    public CompositeVariableParser(Context context) {
        final AccountManagerWrapper accountManagerWrapper = Authenticator.getAccountManagerWrapper(context);
        // All children are built eagerly here, so every parse reuses the same instances and their
        // compiled patterns.
        parsers = new VariableParser[]{
                new UnreadMessageParser(context),
                new SubscriptionsParser(context),
                new BuildFlavorParser(context),
                new PermissionsParser(context),
                new ThreadsEnabledParser(context),
                new CurrentFolderIdParser(context),
                new DaysRegisteredParser(context),
                new OperatorCodeParser(context),
                new MetaThreadsEnabledParser(context),
                new HasAnyPhoneParser(context, accountManagerWrapper),
                new HasVerifiedPhoneParser(context, accountManagerWrapper),
                new VerifiedPhoneParser(context, accountManagerWrapper),
                new CurrentDomainParser(context),
                new HasCustomUserFolderParser(context),
                new BadKarmaSenderEmailParser(context),
                new HasFiltersParser(context, accountManagerWrapper),
                new BonusOfflineEnabledParser(context),
                new BonusOfflineUsedParser(context),
                new AccountTypeParser(context, accountManagerWrapper),
                new NeedChangePasswordParser(context, accountManagerWrapper),
                new SecondFactorEnabledParser(context, accountManagerWrapper),
                new ValidEmailsParser(context, accountManagerWrapper),
                new ValidPhonesParser(context, accountManagerWrapper),
                new PaymentCenterEnabledParser(context),
                new PaymentCenterUsedParser(context),
                new DarkThemeEnabledParser(context),
                new DarkThemeSettingsParser(context),
                new DarkThemeEnabledFromDesignParser(context),
                new DarkThemeEnabledByUserParser(context),
                new ActualDesignParser(context),
        };
    }

    @Nullable
    @Override
    public Variable parse(String s) {
        // A child whose pattern matches but which returns null does not end the search, so later
        // parsers still see the string. UnreadMessageParser with an unknown folder id and
        // VerifiedPhoneParser with no stored phone both behave this way.
        for (VariableParser parser : parsers) {
            final Variable result = parser.parse(s);
            if (result != null) {
                return result;
            }
        }
        // Null is what VariableEntity reports as an unparseable uri through
        // PrepareEntityException.
        return null;
    }
}
