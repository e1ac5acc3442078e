/*
 * Finds one stored mail message by id, sets its transaction category from the params and writes it
 * back. The response carries the message and the number of rows updated.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Objects;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailItemTransactionCategory;

public class ChangeMailCategoryCommand extends DatabaseCommandBase<ChangeMailCategoryCommand.Params, MailMessage, String> {

    public ChangeMailCategoryCommand(Context context, Params transactionCategory) {
        super(context, MailMessage.class, transactionCategory);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, String> execute(Dao<MailMessage, String> dao) throws SQLException {
        // queryForFirst returns null when no message has this id; nothing is written then.
        MailMessage message = dao.queryBuilder()
                .where()
                .eq("_id", getParams().getMessageId())
                .queryForFirst();
        // The response then holds a null message and a count of 0.
        if (message == null) {
            return new AsyncDbHandler.CommonResponse<>(message, 0);
        }
        message.setTransactionCategory(getParams().getCategory());
        // The update count is the number of rows changed for this message.
        int result = dao.update(message);
        return new AsyncDbHandler.CommonResponse<>(message, result);
    }

    /**
     * Equality and hashing use both the category and the message id.
     */
    public static class Params {
        private final MailItemTransactionCategory category;
        private final String messageId;

        public Params(MailItemTransactionCategory category, String messageId) {
            this.category = category;
            this.messageId = messageId;
        }

        public MailItemTransactionCategory getCategory() {
            return category;
        }

        public String getMessageId() {
            return messageId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Params params = (Params) o;
            // The category is compared with ==, so by reference, while the message id is compared
            // null-safely with equals.
            return category == params.category &&
                    Objects.equals(messageId, params.messageId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(category, messageId);
        }
    }
}
