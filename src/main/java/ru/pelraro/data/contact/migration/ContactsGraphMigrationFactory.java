/*
 * Gives the base migration factory the contact database's upgrade steps, passed with the starting
 * number 1 and in the order they must run; a new step goes at the end of the list.
 */
package ru.pelraro.data.contact.migration;

import android.content.Context;

import ru.pelraro.data.migration.GraphMigrationFactory;

public class ContactsGraphMigrationFactory extends GraphMigrationFactory {

    public ContactsGraphMigrationFactory(final Context context) {
        super(context);
    }

    @Override
    protected void collectMigrations(MigrationsCollector visitor) {
        visitor.addMigrations(1,
                new From1To2(),
                new From2To3(),
                new From3To4(),
                new From4To5(),
                new From5To6());
    }
}
