/*
 * ORMLite DAO for MailThread rows keyed by String ids; all its behaviour comes from
 * UpdatableObjectsDao.
 */
package ru.pelraro.data.dao;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailThread;

/**
 * DAO for mail threads; the update, delete and cache handling come from UpdatableObjectsDao.
 */
public class MailThreadsDao extends UpdatableObjectsDao<MailThread, String> {

    public MailThreadsDao(ConnectionSource connectionSource, Class<MailThread> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
