/*
 * Collects counter deltas in three independent Counter instances. Each Counter keeps a running
 * total per folder id and, when a thread id is given, per thread-and-folder pair. The digest joins
 * the ids and pairs of all three counters, and it reports changes if any of them has touched a
 * folder.
 */
package ru.pelraro.logic.cmd;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CountersChangesDigest {
    private final Counter primaryCounter = new Counter();
    private final Counter secondaryCounter = new Counter();
    private final Counter tertiaryCounter = new Counter();

    public Counter getPrimaryCounter() {
        return primaryCounter;
    }

    public Counter getSecondaryCounter() {
        return secondaryCounter;
    }

    public Counter getTertiaryCounter() {
        return tertiaryCounter;
    }

    public Set<Long> getAllIds() {
        HashSet<Long> ids = new HashSet<>();
        for (Counter counter : getCounters()) {
            ids.addAll(counter.getIds());
        }
        return ids;
    }

    public boolean hasChanges() {
        for (Counter counter : getCounters()) {
            if (counter.hasChanges()) {
                return true;
            }
        }
        return false;
    }

    public Set<ThreadFolderBundle> getAllBundles() {
        HashSet<ThreadFolderBundle> allBundles = new HashSet<>();
        for (Counter counter : getCounters()) {
            allBundles.addAll(counter.getBundles());
        }
        return allBundles;
    }

    @NotNull
    private Counter[] getCounters() {
        return new Counter[]{primaryCounter, secondaryCounter, tertiaryCounter};
    }

    public static class Counter {
        /**
         * Keyed by thread-and-folder pair; only updated when a non-null thread id is given.
         */
        private final Map<ThreadFolderBundle, Integer> bundleCounts;
        /**
         * Keyed by folder id; updated on every call, with or without a thread.
         */
        private final Map<Long, Integer> idCounts;

        public Counter() {
            bundleCounts = new HashMap<>();
            idCounts = new HashMap<>();
        }

        /**
         * Moves count from one folder to another. For example, transfer("t", 5, 7, 2) leaves
         * folder 5 at -2 and folder 7 at +2, and the ("t", 5) and ("t", 7) pairs at -2 and +2.
         */
        public void transfer(@Nullable String threadId, long fromFolder, long toFolder, int count) {
            addCount(threadId, fromFolder, -count);
            addCount(threadId, toFolder, count);
        }

        public void addCount(@Nullable String threadId, long folder, int count) {
            // A null thread id updates only the folder total.
            if (threadId != null) {
                addBundleCount(threadId, folder, count);
            }
            addIdCount(folder, count);
        }

        public void increment(@Nullable String threadId, long folder) {
            addCount(threadId, folder, 1);
        }

        public void decrement(@Nullable String threadId, long folder) {
            addCount(threadId, folder, -1);
        }

        /**
         * A read-then-put on the map adds to the stored total, treating a missing entry as 0.
         */
        private void addBundleCount(@NotNull String threadId, long folder, int count) {
            ThreadFolderBundle bundle = new ThreadFolderBundle(threadId, folder);
            bundleCounts.put(bundle, getCountByBundle(threadId, folder) + count);
        }

        private void addIdCount(long folder, int count) {
            idCounts.put(folder, getCountById(folder) + count);
        }

        public int getCountById(long id) {
            return valueOrZero(idCounts.get(id));
        }

        public int getCountByBundle(String threadId, long id) {
            return valueOrZero(bundleCounts.get(new ThreadFolderBundle(threadId, id)));
        }

        private int valueOrZero(Integer value) {
            return value != null ? value : 0;
        }

        /**
         * The returned sets are read-only views of the key sets, so they reflect later updates.
         */
        public Set<ThreadFolderBundle> getBundles() {
            return Collections.unmodifiableSet(bundleCounts.keySet());
        }

        public Set<Long> getIds() {
            return Collections.unmodifiableSet(idCounts.keySet());
        }

        /**
         * Reports a change once a folder has an entry at all, even if its net total is zero. For
         * example, increment followed by decrement leaves an entry of 0, and this still returns
         * true.
         */
        public boolean hasChanges() {
            return !idCounts.isEmpty();
        }
    }

    /**
     * Hash key that pairs a thread id with a folder id; the thread id must not be null, since
     * equals and hashCode call methods on it.
     */
    public static class ThreadFolderBundle {
        private final String threadId;
        private final long folderId;

        public ThreadFolderBundle(@NotNull String threadId, long folderId) {
            this.threadId = threadId;
            this.folderId = folderId;
        }

        public String getThreadId() {
            return threadId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            ThreadFolderBundle that = (ThreadFolderBundle) o;

            //noinspection SimplifiableIfStatement
            if (folderId != that.folderId) {
                return false;
            }
            return threadId.equals(that.threadId);
        }

        @Override
        public int hashCode() {
            int result = threadId.hashCode();
            // Folds the 64-bit folder id into 32 bits by XORing its high and low halves, in the
            // same way as Long.hashCode.
            result = 31 * result + (int) (folderId ^ (folderId >>> 32));
            return result;
        }
    }
}
