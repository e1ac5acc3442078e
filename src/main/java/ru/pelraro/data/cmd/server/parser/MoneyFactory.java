/*
 * Builds AttachMoney transfer records from two JSON shapes behind one parse method. Mail
 * attachments nest most fields under a "meta" object with snake_case keys, while outgoing
 * transfers carry camelCase keys at the top level. Required fields use get* and throw
 * JSONException when missing; optional ones use opt* with defaults.
 */
package ru.pelraro.data.cmd.server.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.AttachMoney;

public interface MoneyFactory<T> {
    T parse(JSONObject json) throws JSONException;

    final class MailAttachMoneyFactory implements MoneyFactory<AttachMoney> {

        @Override
        public AttachMoney parse(JSONObject json) throws JSONException {
            return parseMailAttach(json);
        }

        /**
         * Only the id is read from the outer object; every other field comes from the nested
         * "meta" object, and a missing "meta" throws.
         */
        public AttachMoney parseMailAttach(JSONObject meta) throws JSONException {
            AttachMoney money = new AttachMoney();
            money.setTransactionId(meta.getString("id"));
            JSONObject jsonMeta = meta.getJSONObject("meta");
            money.setPhone(jsonMeta.optString("phone"));
            money.setCardType(jsonMeta.getString("card_type"));
            money.setTransactionState(jsonMeta.getString("state"));
            money.setExpires(jsonMeta.getLong("expires"));
            // Currency defaults to "RUB" when absent, whereas the outgoing shape requires it.
            money.setCurrency(jsonMeta.optString("currency", "RUB"));
            money.setAmount(jsonMeta.getString("amount"));
            // Records parsed from mail are marked SENT; the outgoing factory does not set this
            // state.
            money.setState(AttachMoney.State.SENT);
            return money;
        }
    }

    final class OutgoingMoneyFactory implements MoneyFactory<AttachMoney> {

        @Override
        public AttachMoney parse(JSONObject json) throws JSONException {
            return parseOutgoing(json);
        }

        public AttachMoney parseOutgoing(JSONObject json) throws JSONException {
            AttachMoney money = new AttachMoney();
            money.setTransactionId(json.getString("transactionId"));
            money.setPhone(json.optString("phone"));
            money.setCardType(json.getString("typeCard"));
            money.setExpires(json.getLong("expires"));
            // A missing transactionState becomes "pending"; phone, read with optString, becomes an
            // empty string rather than null when absent.
            money.setTransactionState(json.optString("transactionState", "pending"));
            money.setCurrency(json.getString("currency"));
            money.setAmount(json.getString("amount"));
            return money;
        }
    }
}
