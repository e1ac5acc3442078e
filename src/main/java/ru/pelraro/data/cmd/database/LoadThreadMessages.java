/*
 * Reads one page of a thread's messages for an account, newest _id first, leaving out messages
 * whose folder is any of five listed folder ids.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.LoadMailsParams;

public class LoadThreadMessages extends DatabaseCommandBase<LoadMailsParams<String>, MailMessage, Integer> {


    public LoadThreadMessages(Context context, LoadMailsParams<String> params) {
        super(context, MailMessage.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> execute(Dao<MailMessage, Integer> userDao) throws SQLException {
        QueryBuilder<MailMessage, Integer> queryBuilder = userDao.queryBuilder();
        // Limit and offset page the sorted rows; for example, offset 0 and limit 20 return the 20
        // highest _id values among matching messages. Each excluded folder is a separate ne clause
        // joined with and, so a message in any one of those folders is dropped.
        queryBuilder
                .orderBy("_id", false)
                .limit(Long.valueOf(getParams().getLimit()))
                .offset(Long.valueOf(getParams().getOffset()))
                .where()
                .eq("mail_thread_id", getParams().getContainerId())
                .and()
                .eq("account", getParams().getAccount())
                .and()
                .ne("mFolder", 500002L)
                .and()
                .ne("mFolder", 950L)
                .and()
                .ne("mFolder", 500001L)
                .and()
                .ne("mFolder", 500006L)
                .and()
                .ne("mFolder", 500009L);
        List<MailMessage> mails = userDao.query(queryBuilder.prepare());
        return new AsyncDbHandler.CommonResponse<>(mails, mails.size(), null);
    }
}
