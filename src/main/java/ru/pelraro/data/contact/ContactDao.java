/*
 * ORMLite DAO for Contact rows with Long ids; both constructors only pass their arguments to
 * BaseDaoImpl.
 */
package ru.pelraro.data.contact;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO of the contact table; ORMLite builds it for Contact through the daoClass of its table
 * annotation.
 */
public class ContactDao extends BaseDaoImpl<Contact, Long> {

    /**
     * For ORMLite to build the DAO from the entity class.
     */
    public ContactDao(ConnectionSource connectionSource, Class<Contact> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * For ORMLite to build the DAO from a prepared table configuration.
     */
    public ContactDao(ConnectionSource connectionSource, DatabaseTableConfig<Contact> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
