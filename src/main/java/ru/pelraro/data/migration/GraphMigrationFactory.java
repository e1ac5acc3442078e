/*
 * Builds a single migration for any version jump by searching a graph of registered steps. Each
 * call to createMigration hands a fresh collector to the subclass's collectMigrations. It then
 * asks the graph for the path of steps from the old to the new version and wraps that list in a
 * MigrationComposite.
 */
package ru.pelraro.data.migration;

import android.content.Context;

import java.util.List;

import ru.pelraro.util.log.Log;

public abstract class GraphMigrationFactory extends BaseMigrationFactory {

    private static final Log LOG = Log.getLog(GraphMigrationFactory.class);

    public GraphMigrationFactory(Context context) {
        super(context);
    }

    @Override
    public Migration createMigration(int oldVersion, int newVersion) throws IllegalArgumentException {
        LOG.i("Create migration from: " + oldVersion + " to: " + newVersion);
        final MigrationsCollector migrations = new MigrationsCollector();
        collectMigrations(migrations);
        return new MigrationComposite(migrations.getMigrations(oldVersion, newVersion));
    }

    protected abstract void collectMigrations(MigrationsCollector migrations);

    public static class MigrationsCollector {

        private final DirectedAcyclicGraph<Integer, Migration> graph = new DirectedAcyclicGraph<>();

        /**
         * Each migration is stored as the edge from fromVersion to toVersion, so a step may skip
         * several versions.
         */
        public void addMigration(Migration migration, int fromVersion, int toVersion) {
            graph.addEdge(fromVersion, toVersion, migration);
        }

        /**
         * Registers consecutive one-version steps. Starting at 85 with three migrations adds the
         * edges 85 to 86, 86 to 87 and 87 to 88.
         */
        public void addMigrations(int initialVersion, Migration... migrations) {
            for (int index = 0; index < migrations.length; ++index) {
                final int fromVersion = initialVersion + index;
                final int toVersion = fromVersion + 1;
                addMigration(migrations[index], fromVersion, toVersion);
            }
        }

        private List<Migration> getMigrations(final int oldVersion, final int newVersion) {
            return graph.findPath(oldVersion, newVersion);
        }
    }
}
