/*
 * Turns AttachMoney entities into MailAttacheMoney values by normalising each raw field. String
 * state and card type become enums with fallbacks, the decimal amount string becomes a long in
 * minor units, currency becomes RUB or OTHER, and expiry seconds become milliseconds. convertAll
 * handles a whole collection: each item calls back into one shared converter through
 * acceptConverter.
 */
package ru.pelraro.logic.converter;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Locale;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Transformer;

import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.logic.content.MailAttacheMoney;
import ru.pelraro.ui.fragments.AttachMoneyViewModel;

public class MoneyToViewModelConverter {

    /**
     * A null state, card type, amount or currency string throws NullPointerException here, because
     * each parser switches on its string or builds a BigDecimal from it.
     */
    public MailAttacheMoney convert(AttachMoney item) {
        return new MailAttacheMoney(
                item.getTransactionId(),
                parseTransactionState(item.getTransactionState()),
                parseCardType(item.getCardType()),
                parseAmount(item.getAmount()),
                parseCurrency(item.getCurrency()),
                toMillis(item.getExpires()),
                item.getState());

    }

    public static Collection<MailAttacheMoney> convertAll(Collection<? extends AttachMoney> items) {
        final MoneyToViewModelConverter converter = new MoneyToViewModelConverter();
        // Every element is cast to AttachMoney and goes through acceptConverter, so the entity
        // itself invokes the conversion, always on the single converter created above.
        return CollectionUtils.collect(items, new Transformer() {
            @Override
            public Object transform(Object o) {
                return convertMoney((AttachMoney) o);
            }

            public MailAttacheMoney convertMoney(AttachMoney attachMoney) {
                return attachMoney.acceptConverter(converter);
            }
        });
    }

    private AttachMoneyViewModel.Currency parseCurrency(final String currency) {
        // Upper-casing uses the English locale, so "rub" matches RUB whatever the device locale
        // is. Any other code, including an empty string, becomes OTHER.
        switch (currency.toUpperCase(Locale.ENGLISH)) {
            case "RUB":
                return AttachMoneyViewModel.Currency.RUB;
            default:
                return AttachMoneyViewModel.Currency.OTHER;
        }
    }

    /**
     * Two decimal places are read as minor units: "12.34" becomes 1234. Any other scale is also
     * read as minor units, dropping digits past the second decimal, so "12.5" becomes 1250 and
     * "12" becomes 1200.
     */
    private long parseAmount(String amount) {
        BigDecimal money = new BigDecimal(amount);
        // On the exact branch, longValueExact throws ArithmeticException if the minor-unit value
        // does not fit in a long. The other branch truncates toward zero instead, so "12.345"
        // moves to 1234.5 and yields 1234.
        if (money.scale() == 2) {
            return money.movePointRight(2).longValueExact();
        } else {
            return money.movePointRight(2).longValue();
        }
    }

    private AttachMoneyViewModel.TransactionState parseTransactionState(String state) {
        // Matching is case-sensitive, and unknown values fall back to PENDING. For example,
        // "Acquired" yields PENDING, not ACQUIRED.
        switch (state) {
            case "pending":
                return AttachMoneyViewModel.TransactionState.PENDING;
            case "acquired":
                return AttachMoneyViewModel.TransactionState.ACQUIRED;
            case "outdated":
                return AttachMoneyViewModel.TransactionState.OUTDATED;
            case "canceled":
                return AttachMoneyViewModel.TransactionState.CANCELED;
            default:
                return AttachMoneyViewModel.TransactionState.PENDING;
        }
    }

    private AttachMoneyViewModel.CardType parseCardType(String cardType) {
        // Only the exact lower-case names match, so "Visa" or "VISA" becomes OTHER.
        switch (cardType) {
            case "mir":
                return AttachMoneyViewModel.CardType.MIR;
            case "maestro":
                return AttachMoneyViewModel.CardType.MAESTRO;
            case "mastercard":
                return AttachMoneyViewModel.CardType.MASTERCARD;
            case "visa":
                return AttachMoneyViewModel.CardType.VISA;
            default:
                return AttachMoneyViewModel.CardType.OTHER;
        }
    }

    private long toMillis(long seconds) {
        // Multiplies in long arithmetic, so 90 seconds becomes 90000 ms. Inputs above
        // Long.MAX_VALUE / 1000 wrap around without an error.
        return seconds * 1000;
    }
}
