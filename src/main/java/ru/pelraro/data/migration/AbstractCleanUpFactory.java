/*
 * Lets subclasses register Cleaner objects under version numbers through addCleanUp. The entries
 * are kept in a TreeSet that sorts them by ascending version.
 */
package ru.pelraro.data.migration;

import java.util.TreeSet;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AbstractCleanUpFactory")
public abstract class AbstractCleanUpFactory {
    private static final Log log = Log.getLog(AbstractCleanUpFactory.class);

    /**
     * The TreeSet orders and deduplicates by compareTo alone, so a second addCleanUp with a
     * version already present is ignored and the first cleaner stays.
     */
    private TreeSet<CleanUpEntry> mEntries = new TreeSet<>();

    protected void addCleanUp(int version, Cleaner cleaner) {
        mEntries.add(new CleanUpEntry(version, cleaner));
    }

    private static class CleanUpEntry implements Comparable {
        private final int mVersion;
        private final Cleaner mCleaner;


        @Override
        public int compareTo(Object o) {
            return compareVersion((CleanUpEntry) o);
        }

        CleanUpEntry(int version, Cleaner cleaner) {
            mVersion = version;
            mCleaner = cleaner;
        }

        public int compareVersion(CleanUpEntry entry) {
            // A negative result puts this entry first; for versions 3 and 5 it gives -2, so 3
            // sorts before 5.
            return mVersion - entry.mVersion;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof CleanUpEntry)) {
                return false;
            }
            CleanUpEntry entry = (CleanUpEntry) o;
            // Equality and hashCode use only the version, matching compareTo, so two entries with
            // different cleaners but the same version count as one.
            return mVersion == entry.mVersion;
        }

        @Override
        public int hashCode() {
            return mVersion;
        }

        @Override
        public String toString() {
            return "CleanUpEntry{" +
                    "mVersion=" + mVersion +
                    ", mCleaner=" + mCleaner +
                    '}';
        }
    }

}
