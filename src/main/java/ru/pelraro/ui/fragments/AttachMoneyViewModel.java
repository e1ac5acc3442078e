/*
 * Describes a payment transaction for display: its state, card number, card type, currency, amount
 * and whether the card is saved. CardType links each card brand to a drawable resource, and
 * Currency links each currency to the symbol shown.
 */
package ru.pelraro.ui.fragments;

import androidx.annotation.DrawableRes;

public interface AttachMoneyViewModel {

    enum TransactionState {
        PENDING,
        ACQUIRED,
        CANCELED,
        OUTDATED
    }

    enum CardType {
        VISA(2131231426),
        MASTERCARD(2131231340),
        MAESTRO(2131231335),
        MIR(2131231348),
        /**
         * OTHER uses the same resource value as MASTERCARD.
         */
        OTHER(2131231340);

        @DrawableRes
        private final int mRes;

        CardType(@DrawableRes int res) {
            mRes = res;
        }

        public int getRes() {
            return mRes;
        }
    }

    enum Currency {
        RUB('₽'),
        /**
         * Any currency that isn't RUB is shown with the dollar sign.
         */
        OTHER('$');

        private final char mRepr;

        Currency(char repr) {
            mRepr = repr;
        }

        public char getSymbol() {
            return mRepr;
        }
    }

    TransactionState getTransactionState();

    String getCardNumber();

    CardType getCardType();

    Currency getCurrency();

    long getAmount();

    boolean isCardSaved();
}
