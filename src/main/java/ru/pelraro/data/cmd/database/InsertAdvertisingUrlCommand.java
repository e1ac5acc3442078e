/*
 * Replaces stored advertising URLs with a given collection. Rows whose url matches any given item
 * are deleted, then every given item is created anew. The static factory lets an
 * AdsStatistic.ActionType choose the command through a visitor: a multiple type gives this plain
 * replace, and a one-time type gives the subclass that also clears statistics.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Transformer;

import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingUrl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "InsertAdvertisingUrlCommand")
public class InsertAdvertisingUrlCommand extends DatabaseCommandBase<Collection<AdvertisingUrl>, AdvertisingUrl, Integer> {

    private static final Log log = Log.getLog(InsertAdvertisingUrlCommand.class);

    protected InsertAdvertisingUrlCommand(Context context, Collection<AdvertisingUrl> params) {
        super(context, AdvertisingUrl.class, params);
    }

    /**
     * Maps each given item to its url string in iteration order. Duplicates are kept, so two items
     * with the same url put that url twice in the delete's IN list.
     */
    protected Collection<String> collectUrlStrings() {
        return CollectionUtils.collect(getParams(), new UrlToString());
    }

    /**
     * Returns a response carrying 1 after the replace, whatever number of rows was touched. An
     * IllegalStateException is wrapped into the response, while an SQLException propagates to the
     * caller.
     */
    @Override
    public AsyncDbHandler.CommonResponse<AdvertisingUrl, Integer> execute(Dao<AdvertisingUrl, Integer> dao) throws SQLException {
        try {
            replaceUrls(dao, collectUrlStrings());
            log.d("AdvertisingUrls : " + Arrays.toString(getParams().toArray()));
            return new AsyncDbHandler.CommonResponse<>(1);
        } catch (IllegalStateException e) {
            return new AsyncDbHandler.CommonResponse<>(e);
        }
    }

    /**
     * The delete by url runs before the inserts, so an item already stored under its url is
     * replaced rather than duplicated. Two given items sharing a url are both created, since both
     * inserts follow the single delete.
     */
    private void replaceUrls(Dao<AdvertisingUrl, Integer> dao, Collection<String> urls) throws SQLException {
        DeleteBuilder<AdvertisingUrl, Integer> deleteBuilder = dao.deleteBuilder();
        deleteBuilder.where().in("url", urls);
        deleteBuilder.delete();
        for (AdvertisingUrl advertisingUrl : getParams()) {
            dao.create(advertisingUrl);
        }
    }

    /**
     * The cast holds because both visitor methods build an InsertAdvertisingUrlCommand or its
     * subclass.
     */
    public static InsertAdvertisingUrlCommand create(Context context, Collection<AdvertisingUrl> urls, AdsStatistic.ActionType oneTime) {
        CreateInsertCommandVisitor visitor = new CreateInsertCommandVisitor(context, urls);
        return (InsertAdvertisingUrlCommand) oneTime.accept(visitor);
    }

    private static class CreateInsertCommandVisitor implements AdsStatistic.ActionType.Visitor {

        private final Context context;
        private final Collection<AdvertisingUrl> urls;

        private CreateInsertCommandVisitor(Context context, Collection<AdvertisingUrl> urls) {
            this.context = context;
            this.urls = urls;
        }

        @Override
        public Object multipleVisitor() {
            return buildInsertCommand();
        }

        @Override
        public Object oneTimeVisitor() {
            return buildInsertAndCleanCommand();
        }

        public InsertAdvertisingUrlCommand buildInsertCommand() {
            return new InsertAdvertisingUrlCommand(context, urls);
        }

        public InsertAdvertisingUrlCommand buildInsertAndCleanCommand() {
            return new InsertAndCleanAdvertisingUrlCommand(context, urls);
        }
    }

    /**
     * Raw Transformer: each input is cast to AdvertisingUrl, so any other element type fails with
     * ClassCastException.
     */
    private static class UrlToString implements Transformer {

        public String extractUrl(AdvertisingUrl advertisingUrl) {
            return advertisingUrl.getUrl();
        }

        @Override
        public Object transform(Object input) {
            return extractUrl((AdvertisingUrl) input);
        }
    }
}
