/*
 * Loads a message's body content, either from a supplied cache or from mail_message_content. After
 * a database hit it refreshes the message header's snippet from that content. Params carry the
 * message id, the account and the wanted body types. resolveContentTypes turns those types into
 * heavy columns, which HeavyDbEntityLoader reads together with the fixed light columns from
 * getContentColumns. The ContentType enum names each heavy column and writes a loaded value into
 * the matching content setter.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.list.UnmodifiableList;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.cmd.SelectMailContentCacheController;
import ru.pelraro.mailbox.cmd.ReusePolicy;
import ru.pelraro.network.AccountAndIDParams;
import ru.pelraro.util.Limits;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SelectMailContent")
public class SelectMailContent extends DatabaseCommandBase<SelectMailContent.Params, MailMessageContent, Integer> {
    private static final Log LOG = Log.getLog(SelectMailContent.class);

    /**
     * When non-null, execute returns this content as-is and skips both the database read and the
     * snippet update.
     */
    private final MailMessageContent cachedContent;

    public SelectMailContent(Context context, Params params, MailMessageContent cachedContent) {
        super(context, MailMessageContent.class, params);
        this.cachedContent = cachedContent;
    }

    public SelectMailContent(Context context, Params params) {
        this(context, params, null);
    }

    @NonNull
    @Override
    protected ReusePolicy getReusePolicy() {
        // Whether this command's result is reused is decided by ReusePolicy.ByCommand, keyed to
        // SelectMailContentCacheController.
        return new ReusePolicy.ByCommand(this, SelectMailContentCacheController.class);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessageContent, Integer> execute(Dao<MailMessageContent, Integer> dbHandler) throws SQLException {
        if (cachedContent == null) {
            AsyncDbHandler.CommonResponse<MailMessageContent, Integer> result = loadContentFromDb(dbHandler);
            // Snippets are refreshed only after a database load that produced an item; a miss or a
            // caught SQL error leaves the header untouched.
            if (result.getItem() != null) {
                updateSnippets(result.getItem());
            }
            return result;
        } else {
            // Cached content is reported with a count of 1.
            return new AsyncDbHandler.CommonResponse<MailMessageContent, Integer>(cachedContent, 1);
        }
    }

    private AsyncDbHandler.CommonResponse<MailMessageContent, Integer> loadContentFromDb(Dao<MailMessageContent, Integer> dbHandler) {
        String idColumnName = "_id";
        String accountColumnName = "account";
        String tableName = "mail_message_content";
        try {
            // getValue() is matched to the _id column and getId() to the account column, the same
            // pair findMessage uses.
            Where<MailMessageContent, Integer> where = dbHandler.queryBuilder().where();
            where.eq(idColumnName, getParams().getValue())
                    .and()
                    .eq(accountColumnName, getParams().getId());
            LOG.d("start loading DB content");
            // The loader reads the light columns plus the heavy columns of the resolved types; an
            // empty type list loads no body columns.
            HeavyDbEntityLoader<MailMessageContent, Integer> contentLoader = new HeavyDbEntityLoader<>(dbHandler, tableName, resolveContentTypes(), getContentColumns(), where);
            MailMessageContent content = contentLoader.load();
            if (content == null) {
                LOG.d("content is null");
                // A missing row gives a response with count 0 and no item.
                return new AsyncDbHandler.CommonResponse<MailMessageContent, Integer>(0);
            } else {
                LOG.d("content is OK");
                return new AsyncDbHandler.CommonResponse<MailMessageContent, Integer>(content, 1);
            }
        } catch (SQLException e) {
            // SQL errors here are carried inside the response rather than thrown, so execute
            // receives them as a normal result.
            LOG.e("Exception during loading content", e);
            return new AsyncDbHandler.CommonResponse<MailMessageContent, Integer>(e);
        }
    }

    private void updateSnippets(MailMessageContent content) throws SQLException {
        Dao<MailMessage, Integer> mailMessageDao = getDao(MailMessage.class);
        // The header row is looked up by the same _id and account as the content row.
        MailMessage mailMessage = findMessage(mailMessageDao);
        if (mailMessage != null) {
            FromContentToHeaderSnippetConverter<MailMessage, Integer> contentToHeaderSnippetConverter =
                    new FromContentToHeaderSnippetConverter<MailMessage, Integer>(mailMessageDao, content, Limits.from(getContext()).getSnippetLength());
            contentToHeaderSnippetConverter.convert(mailMessage);
            LOG.d("content snippets updated");
        }
    }

    private List<ContentType> resolveContentTypes() {
        List<ContentType> contentTypes = getParams().getContentTypes();
        // EMPTY overrides everything else: Params(id, account, HTML, EMPTY) loads no body columns.
        if (contentTypes.contains(ContentType.EMPTY)) {
            return Collections.emptyList();
        } else if (contentTypes.isEmpty()) {
            // When no types are given, all four bodies load: formatted HTML, HTML, plain text and
            // AMP.
            return Arrays.asList(ContentType.FORMATTED_HTML, ContentType.HTML,
                    ContentType.PLAIN_TEXT, ContentType.AMP);
        } else {
            return contentTypes;
        }
    }

    private MailMessage findMessage(Dao<MailMessage, Integer> mailMessageDao) throws SQLException {
        return mailMessageDao.queryBuilder().where().eq("_id", getParams().getValue())
                .and().eq("account", getParams().getId()).queryForFirst();
    }

    private List<String> getContentColumns() {
        // Builds a fresh list on each call through an anonymous ArrayList initializer; the entries
        // are column names of mail_message_content.
        return new ArrayList<String>() {
            {
                add("id");
                add("_id");
                add("has_images");
                add("account");
                add("has_inline");
                add("attachlinks_duedate");
                add("from");
                add("to");
                add("is_flagged");
                add("is_forwarded");
                add("is_unreaded");
                add("is_replied");
                add("is_newsletter");
                add("next_id");
                add("prev_id");
                add("from_full");
                add("subject");
                add("reply_to");
                add("reply_all_to");
                add("reply_all_cc");
                add("copy");
                add("blind_copy");
                add("date_full");
                add("attachlinks_group_id");
                add("attachments");
                add("attachlinks");
                add("attach_cloud");
                add("attach_cloud_stock");
                add("attach_money");
                add("can_unsubscribe");
                add("meta");
                add("meta_categories");
                add("meta_taxi");
                add("trusted_url_name");
                add("dkim");
                add("smart_reply");
                add("smart_reply_stage");
            }
        };
    }


    /**
     * Each constant maps a heavy body column to its content setter. EMPTY has an empty column name
     * and sets nothing; resolveContentTypes turns it into an empty list.
     */
    public enum ContentType implements HeavyDbEntityLoader.HeavyColumn<MailMessageContent> {
        HTML("let_body_html"),
        FORMATTED_HTML("formatted_html_body"),
        PLAIN_TEXT("let_body_plain"),
        AMP("amp_body"),
        EMPTY("");
        private String mColumnName;

        ContentType(String columnName) {
            mColumnName = columnName;
        }

        @Override
        public String getColumnName() {
            return mColumnName;
        }

        @Override
        public void setToContent(MailMessageContent content, String value) {
            switch (this) {
                case HTML:
                    content.setBodyHTML(value);
                    break;
                case FORMATTED_HTML:
                    content.setFormattedBody(value);
                    break;
                case PLAIN_TEXT:
                    content.setBodyPlain(value);
                    break;
                case AMP:
                    content.setAmpBody(value);
                    break;
                case EMPTY:
                    break;
            }
        }
    }


    public static class Params extends AccountAndIDParams<String> {
        private final List<ContentType> contentTypes;

        public Params(String id, String accountName, ContentType... contentTypes) {
            super(id, accountName);
            // The types are copied into an unmodifiable list, so later changes to the caller's
            // varargs array do not affect equality or hashing.
            this.contentTypes = new UnmodifiableList<>(new ArrayList<>(Arrays.asList(contentTypes)));
        }

        public List<ContentType> getContentTypes() {
            return contentTypes;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            if (!super.equals(o)) {
                return false;
            }

            Params params = (Params) o;

            // Lists compare element by element in order, so (HTML, PLAIN_TEXT) and (PLAIN_TEXT,
            // HTML) make different params.
            return contentTypes != null ? contentTypes.equals(params.contentTypes) : params.contentTypes == null;

        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (contentTypes != null ? contentTypes.hashCode() : 0);
            return result;
        }
    }
}
