/*
 * Caches one Dao per entity class for the helper's lifetime and builds DAOs for a fixed set of
 * mail entities through dedicated creators instead of OrmLite's default. getDao checks the cache
 * first. On a miss it calls createDao and returns whatever ended up in the map. createDao takes a
 * creator from the updatable list or falls back to the superclass lookup.
 */
package ru.pelraro.data.sqlitehelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.pelraro.data.dao.BaseDaoCreator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D)
public abstract class CachedDaoSqliteOpenHelper extends BaseSqliteOpenHelper {

	public static final Log LOG = Log.getLog(CachedDaoSqliteOpenHelper.class);

	private final ConcurrentHashMap<Class, Dao> mDaoCache = new ConcurrentHashMap<Class, Dao>();
	/**
	 * Entity classes whose DAOs come from a BaseDaoCreator bound to the connection source; the two
	 * thread entities use specialised creators.
	 */
	private final Map<Class, BaseDaoCreator<?, ?>> mUpdatableDaoList = new ConcurrentHashMap<Class, BaseDaoCreator<?, ?>>() {
		{
			put(MailboxProfile.class, new BaseDaoCreator<>(MailboxProfile.class));
			put(MailBoxFolder.class, new BaseDaoCreator<>(MailBoxFolder.class));
			put(MailMessage.class, new BaseDaoCreator<>(MailMessage.class));
			put(MailMessageContent.class, new BaseDaoCreator<>(MailMessageContent.class));
			put(MailThreadRepresentation.class,
					new BaseDaoCreator.MailThreadRepresentationDaoCreator(MailThreadRepresentation.class));
			put(MailThread.class, new BaseDaoCreator.MailThreadDaoCreator(MailThread.class));
			put(MetaThread.class, new BaseDaoCreator<>(MetaThread.class));
		}
	};

	public CachedDaoSqliteOpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
	}

	/**
	 * Returns the cached {@link Dao} for the entity class, creating it on the first request.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
		Dao<T, ?> dao = mDaoCache.get(clazz);
		if (dao == null) {
			// Only a warning; creation still goes ahead on the main thread.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				LOG.w("Executed on main thread");
			}
			// Two threads can both miss and both create a Dao; putIfAbsent keeps the first stored
			// one and the re-read returns it to both, so callers share one instance.
			mDaoCache.putIfAbsent(clazz, createDao(clazz));
			dao = mDaoCache.get(clazz);
		}
		return (D)dao;
	}

	<T> Dao createDao(Class<T> entityClass) throws SQLException {
		if (mUpdatableDaoList.containsKey(entityClass)) {
			return mUpdatableDaoList.get(entityClass).createDao(getConnectionSource());
		}

		// Classes missing from the list get OrmLite's own Dao.
		return super.getDao(entityClass);
	}

	/**
	 * @return entity classes mapped to the creators of their custom daos
	 */
	Map<Class, BaseDaoCreator<?, ?>> getUpdatableDaoList() {
		return mUpdatableDaoList;
	}

}
