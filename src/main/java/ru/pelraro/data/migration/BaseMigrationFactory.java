/*
 * Abstract factory holding a Context; subclasses build the Migration for a from/to version pair
 * and may reject the pair with IllegalArgumentException.
 */
package ru.pelraro.data.migration;

import android.content.Context;

public abstract class BaseMigrationFactory extends MigrationWithContext {

    public BaseMigrationFactory(Context context) {
        super(context);
    }

    public abstract Migration createMigration(final int fromVersion, final int toVersion) throws IllegalArgumentException;
}
