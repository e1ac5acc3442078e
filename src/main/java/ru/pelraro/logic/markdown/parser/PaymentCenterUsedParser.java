/*
 * Answers "/profile/payment_center_used" with PaymentCenterManager's has-been-used flag.
 */
package ru.pelraro.logic.markdown.parser;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.regex.Matcher;

import ru.pelraro.logic.markdown.variable.BooleanVariable;
import ru.pelraro.logic.markdown.variable.Variable;
import ru.pelraro.logic.paymentcenter.PaymentCenterManager;

public class PaymentCenterUsedParser extends RegexParserWithContext {

    public PaymentCenterUsedParser(Context context) {
        super("/profile/payment_center_used", context);
    }

    @Nullable
    @Override
    protected Variable parseMatcher(Matcher matcher) {
        // The manager is obtained from the context on each matching parse, not stored in the
        // parser.
        final PaymentCenterManager manager = PaymentCenterManager.Companion.from(getContext());
        return new BooleanVariable(manager.getHasBeenUsed());
    }
}
