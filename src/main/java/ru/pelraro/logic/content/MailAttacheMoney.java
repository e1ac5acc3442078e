/*
 * An immutable view model for a money-transfer attachment: amount, currency, card type, a label
 * and transaction status. Builder starts from an existing instance, so one changed copy can be
 * made by overriding a setter and calling build. isCardSaved depends on the current clock, so the
 * same instance can answer differently over time.
 */
package ru.pelraro.logic.content;

import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.ui.fragments.AttachMoneyViewModel;
import ru.pelraro.ui.fragments.adapter.AttachableEntity;

public class MailAttacheMoney implements AttachMoneyViewModel, AttachableEntity {

    private final TransactionState transactionState;
    private final CardType cardType;
    private final long amount;
    private final Currency currency;
    private final long deadline;
    private final AttachMoney.State state;
    private final String label;

    /**
     * Stores the fields as given. equals and hashCode later dereference the transaction state,
     * card type and currency, so these are expected to be non-null.
     */
    public MailAttacheMoney(String label, TransactionState transactionState, CardType cardType, long amount, Currency currency, long deadline, AttachMoney.State state) {
        this.label = label;
        this.transactionState = transactionState;
        this.cardType = cardType;
        this.amount = amount;
        this.currency = currency;
        this.deadline = deadline;
        this.state = state;
    }

    private MailAttacheMoney(Builder builder) {
        transactionState = builder.transactionState;
        cardType = builder.cardType;
        amount = builder.amount;
        currency = builder.currency;
        deadline = builder.deadline;
        state = builder.state;
        label = builder.label;
    }
    /**
     * The label is what callers receive as the card number.
     */
    @Override
    public String getCardNumber() {
        return label;
    }

    @Override
    public TransactionState getTransactionState() {
        return transactionState;
    }

    @Override
    public CardType getCardType() {
        return cardType;
    }

    @Override
    public Currency getCurrency() {
        return currency;
    }

    @Override
    public long getAmount() {
        return amount;
    }

    /**
     * The deadline is compared with System.currentTimeMillis, so it is in epoch milliseconds. The
     * result is false only while the transaction is PENDING, the deadline has not passed, and the
     * state is neither CANCELED nor TO_CANCEL. For example, a pending NEW transfer with a deadline
     * one hour ahead gives false, and an hour later gives true.
     */
    @Override
    public boolean isCardSaved() {
        return (System.currentTimeMillis() > deadline)
                || (transactionState != TransactionState.PENDING)
                || (state == AttachMoney.State.CANCELED)
                || (state == AttachMoney.State.TO_CANCEL);
    }

    public boolean isNew() {
        return state == AttachMoney.State.NEW;
    }

    /**
     * Compares only the amount, transaction state, card type and currency. Two instances that
     * differ in label, deadline or state are still equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MailAttacheMoney model = (MailAttacheMoney) o;

        return amount == model.amount
                && transactionState == model.transactionState
                && cardType == model.cardType
                && currency.equals(model.currency);

    }

    /**
     * Uses the same four fields as equals, combined with the usual 31 multiplier. The long amount
     * is folded to an int by XOR-ing its high and low 32 bits.
     */
    @Override
    public int hashCode() {
        int result = transactionState.hashCode();
        result = 31 * result + cardType.hashCode();
        result = 31 * result + (int) (amount ^ (amount >>> 32));
        result = 31 * result + currency.hashCode();
        return result;
    }

    /**
     * Can only be created from an existing instance, so every built object starts as a full copy.
     */
    public final static class Builder {
        private TransactionState transactionState;
        private CardType cardType;
        private long amount;
        private Currency currency;
        private long deadline;
        private AttachMoney.State state;
        private String label;

        public Builder(MailAttacheMoney other) {
            setAmount(other.amount);
            setCardType(other.cardType);
            setCurrency(other.currency);
            setDeadline(other.deadline);
            setLabel(other.label);
            setState(other.state);
            setTransactionState(other.transactionState);
        }

        public Builder setTransactionState(TransactionState transactionState) {
            this.transactionState = transactionState;
            return this;
        }

        public Builder setCardType(CardType cardType) {
            this.cardType = cardType;
            return this;
        }

        public Builder setAmount(long amount) {
            this.amount = amount;
            return this;
        }

        public Builder setCurrency(Currency currency) {
            this.currency = currency;
            return this;
        }

        public Builder setDeadline(long deadline) {
            this.deadline = deadline;
            return this;
        }

        public Builder setState(AttachMoney.State state) {
            this.state = state;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public MailAttacheMoney build() {
            return new MailAttacheMoney(this);
        }
    }
}
