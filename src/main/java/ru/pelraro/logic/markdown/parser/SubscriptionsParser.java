/*
 * Answers "/subscriptions/has_purchased" with SubscriptionManager's isSubscribed flag. The manager
 * is looked up through Locator on every matching parse.
 */
package ru.pelraro.logic.markdown.parser;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.regex.Matcher;

import ru.pelraro.logic.markdown.variable.BooleanVariable;
import ru.pelraro.logic.markdown.variable.Variable;
import ru.pelraro.logic.subscription.SubscriptionManager;
import ru.pelraro.utils.Locator;

public class SubscriptionsParser extends RegexParserWithContext {

    public SubscriptionsParser(Context context) {
        super("/subscriptions/has_purchased", context);
    }

    @Override
    @Nullable
    protected Variable parseMatcher(Matcher matcher) {
        final SubscriptionManager manager = Locator.from(getContext()).locate(SubscriptionManager.class);
        return new BooleanVariable(manager.isSubscribed());
    }
}
