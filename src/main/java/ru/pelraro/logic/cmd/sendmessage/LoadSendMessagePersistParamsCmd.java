/*
 * Base class for commands that load a SendMessagePersistParamsImpl through HeavyDbEntityLoader.
 * The loader receives the table name, a fixed list of ordinary columns, and a list of heavy
 * columns. Each heavy column is an enum constant that names its column and writes its string into
 * the entity through setToContent. Subclasses supply the Where that picks the row and call
 * loadParams. They may override getHeavyColumns to narrow the heavy set.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.database.HeavyDbEntityLoader;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;

public abstract class LoadSendMessagePersistParamsCmd<Params> extends DatabaseCommandBase<Params, SendMessagePersistParamsImpl, Long> {

    public LoadSendMessagePersistParamsCmd(Context context, Params params) {
        super(context, SendMessagePersistParamsImpl.class, params);
    }

    /**
     * Builds a new loader per call around the caller's where and returns whatever load() produces.
     */
    public SendMessagePersistParamsImpl loadParams(Dao<SendMessagePersistParamsImpl, Long> dao, Where<SendMessagePersistParamsImpl, Long> where) throws SQLException {
        return new HeavyDbEntityLoader<>(dao, "send_message_persist_parameters",
                getHeavyColumns(), lightColumns(), where).load();
    }

    @NonNull
    protected List<SendMessageHeavyColumns> getHeavyColumns() {
        return Arrays.asList(SendMessageHeavyColumns.values());
    }

    /**
     * Every name here must match a column of send_message_persist_parameters. A column in neither
     * this list nor the heavy enum is never named to the loader.
     */
    private List<String> lightColumns() {
        return Arrays.asList(
                "id",
                "generated_param_id",
                "bundle_message_id",
                "sending_mode_message_id",
                "subject",
                "cc",
                "bcc",
                "to",
                "has_inline_attaches",
                "from",
                "send_message_type",
                "send_message_reason",
                "attachments",
                "removed_attache_indexes",
                "money_attaches",
                "account",
                "state",
                "sending_error_message",
                "_id_error_status",
                "send_date",
                "linked_attach_meta",
                "linked_cc",
                "linked_bcc",
                "linked_date",
                "linked_from",
                "linked_from_short",
                "html_body_factory",
                "linked_to",
                "linked_subj",
                "transaction_category"
        );
    }

    /**
     * Each constant pairs a column name with the matching setter on SendMessagePersistParamsImpl,
     * so adding a heavy column means one constant with its own setToContent.
     */
    enum SendMessageHeavyColumns implements HeavyDbEntityLoader.HeavyColumn<SendMessagePersistParamsImpl> {
        HTML("message_body_html") {
            @Override
            public void setToContent(SendMessagePersistParamsImpl content, String html) {
                content.setMessageBodyHtml(html);
            }
        },
        PLAIN_TEXT("message_body_plain") {
            @Override
            public void setToContent(SendMessagePersistParamsImpl content, String plainText) {
                content.setMessageBodyPlain(plainText);
            }
        },
        LINKED_HTML_BODY("linked_html_body") {
            @Override
            public void setToContent(SendMessagePersistParamsImpl content, String linkedBody) {
                content.setLinkedHtmlBody(linkedBody);
            }
        },
        LINKED_HTML_BODY_PLAIN("linked_html_body_plain") {
            @Override
            public void setToContent(SendMessagePersistParamsImpl content, String linkedHtmlBodyPlain) {
                content.setLinkedHtmlBodyPlain(linkedHtmlBodyPlain);
            }
        };

        /**
         * Set only by the constructor, so each constant keeps the column name given in its
         * declaration.
         */
        private String mColumnName;

        SendMessageHeavyColumns(String columnName) {
            mColumnName = columnName;
        }

        @Override
        public String getColumnName() {
            return mColumnName;
        }
    }
}
