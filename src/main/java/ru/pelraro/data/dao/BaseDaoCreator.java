/*
 * Builds the DAO for one entity class from a connection source. The base class builds a plain
 * UpdatableObjectsDao, and the two nested creators override createDao to build the mail-thread and
 * thread-representation DAOs. Creators compare and hash by entity class alone.
 */
package ru.pelraro.data.dao;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.data.entities.Identifier;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;

public class BaseDaoCreator<T extends Identifier<ID>, ID extends Comparable<ID>> {
    private final Class<T> mClazz;

    public Class<T> getClazz() {
        return mClazz;
    }

    public BaseDaoCreator(@NotNull Class<T> clazz) {
        mClazz = clazz;
    }

    /**
     * Each call builds a new DAO; nothing is cached here.
     */
    public UpdatableObjectsDao<T, ID> createDao(ConnectionSource connectionSource) throws SQLException {
        return new UpdatableObjectsDao<T, ID>(connectionSource, mClazz);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof test accepts subclasses. So a nested creator equals a plain
        // BaseDaoCreator for the same class, even though their createDao results differ.
        if (o == null || !(o instanceof BaseDaoCreator)) {
            return false;
        }

        BaseDaoCreator that = (BaseDaoCreator) o;

        // mClazz is null only if a caller ignored the @NotNull hint; the ternary keeps equals from
        // throwing in that case.
        if (mClazz != null ? !mClazz.equals(that.mClazz) : that.mClazz != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return mClazz != null ? mClazz.hashCode() : 0;
    }

    public static class MailThreadDaoCreator extends BaseDaoCreator<MailThread, String> {

        public MailThreadDaoCreator(@NotNull Class<MailThread> clazz) {
            super(clazz);
        }


        @Override
        public UpdatableObjectsDao<MailThread, String> createDao(ConnectionSource connectionSource) throws SQLException {
            return new MailThreadsDao(connectionSource, getClazz());
        }
    }

    public static class MailThreadRepresentationDaoCreator extends BaseDaoCreator<MailThreadRepresentation, Integer> {

        public MailThreadRepresentationDaoCreator(Class<MailThreadRepresentation> mClazz) {
            super(mClazz);
        }

        @Override
        public UpdatableObjectsDao<MailThreadRepresentation, Integer> createDao(ConnectionSource connectionSource) throws SQLException {
            return new MailThreadRepresentationDao(connectionSource, getClazz());
        }

        @Override
        public boolean equals(Object o) {
            return super.equals(o);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }
}
