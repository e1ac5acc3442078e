/*
 * Builds position info for outbox rows: at index 0, a MailMessage item yields schedule info
 * carrying its send date. Every other case is passed to PositionInfoFactory.
 */
package ru.pelraro.ui.fragments.adapter;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailListItem;

public class OutboxPositionInfoFactory extends PositionInfoFactory {

    @Override
    public AdapterConvertPositionInfo<?> createPositionInfo(StrategyPositionConverter.AdapterCustomIdDecorator decorator, int position, int index, Comparable id) {
        if (index == 0) {
            // The cast assumes the decorated adapter is a BaseMailMessagesAdapter; any other
            // adapter throws ClassCastException.
            BaseMailMessagesAdapter mailMessagesAdapter = (BaseMailMessagesAdapter) decorator.getAdapter();
            MailListItem item = mailMessagesAdapter.getItem(position);
            // Items that are not MailMessage instances get the base factory's info instead of a
            // send date.
            if (item instanceof MailMessage) {
                MailMessage mailMessage = (MailMessage) item;
                return new AdapterConvertPositionScheduleInfo<>(position, index, id, mailMessage.getSendDate());
            }
        }
        return super.createPositionInfo(decorator, position, index, id);
    }
}
