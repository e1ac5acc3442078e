/*
 * Acts as a merge delegate whose only active step is inserting new MailMessage rows. Each inserted
 * element has its content flag cleared, is created through the DAO and is counted in the inherited
 * added counter. The removal and update callbacks do nothing, and both trimming methods report
 * zero removed rows. buildQuery and mapFrom throw UnsupportedOperationException, so a merge path
 * that needs a lookup query or a field copy between old and new messages cannot use this delegate.
 * It reports ENTITY as its range type.
 */
package ru.pelraro.data.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.entities.Identifier;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.ContentMerger;
import ru.pelraro.logic.content.DbMergerDelegate;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "SearchMailsMergerDelegate", logLevel = Level.V)
public class SearchMailsMergerDelegate extends DbMergerDelegate<String, MailMessage, Integer> {

    private static final Log log = Log.getLog(SearchMailsMergerDelegate.class);

    public SearchMailsMergerDelegate(Dao<MailMessage, Integer> dao) {
        super(dao);
    }

    @Override
    public void onItemsRemoved(List<MailMessage> list, int flags) {
        //do nothing
    }

    @Override
    protected PreparedQuery<MailMessage> buildQuery(QueryBuilder<MailMessage, Integer> builder, MailMessage newValue, MailMessage batchItem, List<MailMessage> targetCollection) throws SQLException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onItemInserted(MailMessage element, int i) {
        try {
            // The flag is reset before create, so every row this delegate stores starts out marked
            // as having no content.
            element.setHasContent(false);
            getDao().create(element);
            added++;
            String msg = "insertOK " + element + ", element.getId ==" + element.getId() + ",account = " + element.getAccountName();
            log.v(msg);
        } catch (SQLException e) {
            // A failed insert is only logged at verbose level and is not counted in added; the
            // exception does not reach the caller.
            String msg = "unable to insert " + element + ", element.getId ==" + element.getId() + ",account = " + element.getAccountName();
            log.v(msg, e);
        }
    }

    @Override
    public ContentMerger.Range getRangeType() {
        return ContentMerger.Range.ENTITY;
    }

    @Override
    public void mapFrom(MailMessage newMessage, MailMessage oldMessage) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onItemUpdated(MailMessage m, MailMessage o, int position) {
        //do nothing
    }

    @Override
    public int removeTopEntities(MailMessage element) {
        return 0;
    }

    @Override
    public int removeBottomEntities(MailMessage element) {
        return 0;
    }

}
