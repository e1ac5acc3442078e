/*
 * Registers the disk cache migrations: each version from 1 to 5 goes straight to 6 by wiping the
 * cache, and version 6 goes to 7 by checking columns.
 */
package ru.pelraro.imageloader.database.migration;

import android.content.Context;

import ru.pelraro.data.migration.GraphMigrationFactory;

public class DiskCacheGraphMigrationFactory extends GraphMigrationFactory {

	public DiskCacheGraphMigrationFactory(Context context) {
		super(context);
	}

	@Override
	protected void collectMigrations(final MigrationsCollector collector) {
		for (int version = 1; version < 6; version++) {
			collector.addMigration(new DropDiskCacheMigration(getContext()), version, 6);
		}
		collector.addMigration(new DiskMigrationFrom6To7(getContext()), 6, 7);
	}
}
