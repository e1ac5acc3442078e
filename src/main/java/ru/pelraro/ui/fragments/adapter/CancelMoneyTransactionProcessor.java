/*
 * Marks one money attachment in an attachments adapter as to be cancelled, finding it by card
 * number and replacing it with a TO_CANCEL copy.
 */
package ru.pelraro.ui.fragments.adapter;

import java.util.List;

import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.logic.content.MailAttacheMoney;

public class CancelMoneyTransactionProcessor {
    public void cancelTransaction(BaseAttachmentsAdapter adapter, String moneyAttachId) {
        // A null id is rejected at once, before the list is read.
        if(moneyAttachId == null)
            throw new IllegalArgumentException("argument moneyAttachId must be not null");

        // Changes here go into the list object returned by getAttachments.
        final List<AttachableEntity> items = (List<AttachableEntity>) adapter.getAttachments();

        for(int i = 0; i < items.size(); i++) {
            final AttachableEntity entity = items.get(i);
            // Exact class match, so subclasses of MailAttacheMoney are skipped.
            if(MailAttacheMoney.class.equals(entity.getClass())) {
                final MailAttacheMoney money = (MailAttacheMoney) entity;
                if(moneyAttachId.equals(money.getCardNumber())) {
                    // Replaces the element with a copy built in TO_CANCEL state and stops at the
                    // first match.
                    items.set(i, new MailAttacheMoney.Builder(money).setState(AttachMoney.State.TO_CANCEL).build());
                    break;
                }
            }
        }
        // Redraws the whole list even when no attachment matched.
        adapter.notifyDataSetChanged();
    }
}
