package ru.pelraro.data.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.DrawableResEntry;
import ru.pelraro.logic.content.StringResEntry;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataCachesTest {

    static class Mail implements Comparable<Mail> {
        final long id;
        final String account;
        final Date date;

        Mail(long id, String account, long date) {
            this.id = id;
            this.account = account;
            this.date = new Date(date);
        }

        @Override
        public int compareTo(Mail other) {
            return Long.compare(id, other.id);
        }
    }

    /**
     * The UI-side cache that DoubledObjectCache keeps in step through its handler.
     */
    static class Mirror implements UpdatableIndexedObjectsCache {
        final Map<Object, Object> objects = new HashMap<>();
        final List<String> events = new ArrayList<>();
        IndexHolder<Long, Mail> index;

        @Override
        @SuppressWarnings("unchecked")
        public <ID, T> void registerIndexed(Class<T> clazz, IndexHolder<ID, T> holder) {
            events.add("index");
            index = (IndexHolder<Long, Mail>) (IndexHolder<?, ?>) holder;
        }

        @Override
        public <ID, T> void register(Class<T> clazz, CacheObjectHolder<ID, T> holder) {
            objects.put(holder.getKey(), holder.getValue());
            events.add("update " + holder.getKey());
        }

        @Override
        public <ID, T> void registerAll(Class<T> clazz, Collection<CacheObjectHolder<ID, T>> holders) {
            for (CacheObjectHolder<ID, T> holder : holders) {
                register(clazz, holder);
            }
        }

        @Override
        public <T> void registerClass(Class<T> clazz) {
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T, ID> T get(Class<T> clazz, ID id) {
            return (T) objects.get(id);
        }

        @Override
        public <T, ID> void put(Class<T> clazz, ID id, T data) {
            objects.put(id, data);
            events.add("put " + id);
        }

        @Override
        public <T, ID> void remove(Class<T> clazz, ID id) {
            objects.remove(id);
            events.add("remove " + id);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T, ID> T updateId(Class<T> clazz, ID oldId, ID newId) {
            Object data = objects.remove(oldId);
            objects.put(newId, data);
            events.add("id " + oldId + ">" + newId);
            return (T) data;
        }

        @Override
        public <T> void clear(Class<T> clazz) {
            objects.clear();
            events.add("clear");
        }

        @Override
        public void clearAll() {
            objects.clear();
        }

        @Override
        public <T> int size(Class<T> clazz) {
            return objects.size();
        }

        @Override
        public int sizeAll() {
            return objects.size();
        }

        @Override
        public void lock() {
            events.add("lock");
        }

        @Override
        public void unlock() {
            events.add("unlock");
        }
    }

    /**
     * Mails by account, the way the mail caches index their classes.
     */
    static class AccountIndex extends BaseIndexHolder<Long, Mail> {
        AccountIndex() {
            getIndexes().put(CacheIndexField.ACCOUNT, new HashMapIndex<String, Mail>());
        }

        @Override
        public void add(Mail item) {
            addValue(CacheIndexField.ACCOUNT, item.account, item);
        }

        @Override
        public void remove(Mail item) {
            removeValue(CacheIndexField.ACCOUNT, item.account, item);
        }

        @Override
        public void updateAll(Collection<CacheObjectHolder<Long, Mail>> holders) {
            for (CacheObjectHolder<Long, Mail> holder : holders) {
                removeByIds(CacheIndexField.ACCOUNT, Collections.singleton(holder.getKey()));
                add(holder.getValue());
            }
        }

        @Override
        public IndexHolder<Long, Mail> copy() {
            AccountIndex copy = new AccountIndex();
            copy.getIndexes().put(CacheIndexField.ACCOUNT, getIndex(CacheIndexField.ACCOUNT).copy());
            return copy;
        }

        @Override
        public Long extractKey(Mail item) {
            return item.id;
        }
    }

    @Test
    public void doubledCacheMirrorsChangesAndHoldsThemWhileLockedAndQueuesOtherThreadsToTheMainOne() throws Exception {
        Mirror mirror = new Mirror();
        final DoubledObjectCache cache = new DoubledObjectCache(new CacheHandler(mirror));
        Mail first = new Mail(1, "a", 0);
        Mail second = new Mail(2, "a", 0);
        cache.put(Mail.class, 1L, first);
        assertSame(first, mirror.get(Mail.class, 1L));

        cache.lock();
        cache.lock();
        cache.put(Mail.class, 2L, second);
        cache.remove(Mail.class, 1L);
        assertSame(second, cache.get(Mail.class, 2L));
        assertNull(cache.get(Mail.class, 1L));
        cache.unlock();
        assertEquals(Arrays.asList("put 1", "lock"), mirror.events);
        cache.unlock();
        assertEquals(Arrays.asList("put 1", "lock", "put 2", "remove 1", "unlock"), mirror.events);

        // Only keys already cached are updated.
        Mail changed = new Mail(2, "b", 0);
        cache.register(Mail.class, new CacheObjectHolder<>(2L, changed));
        cache.register(Mail.class, new CacheObjectHolder<>(5L, new Mail(5, "b", 0)));
        assertSame(changed, mirror.get(Mail.class, 2L));
        assertNull(cache.get(Mail.class, 5L));

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                cache.put(Mail.class, 3L, new Mail(3, "a", 0));
            }
        });
        worker.start();
        worker.join();
        assertNull(mirror.get(Mail.class, 3L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3L, ((Mail) mirror.get(Mail.class, 3L)).id);
    }

    @Test
    public void indexChangesReachTheMirrorAsOneCopyPerBatch() {
        Mirror mirror = new Mirror();
        DoubledObjectCache cache = new DoubledObjectCache(new CacheHandler(mirror));
        AccountIndex index = new AccountIndex();
        cache.addIndex(Mail.class, index);
        cache.lock();
        cache.put(Mail.class, 1L, new Mail(1, "a", 0));
        cache.put(Mail.class, 2L, new Mail(2, "b", 0));
        cache.put(Mail.class, 3L, new Mail(3, "a", 0));
        cache.unlock();
        assertEquals(Arrays.asList("lock", "put 1", "put 2", "put 3", "index", "unlock"), mirror.events);
        assertTrue(mirror.index != index);
        List<Mail> shipped = mirror.index.getIndex(CacheIndexField.ACCOUNT).lookup("a");
        assertEquals(2, shipped.size());

        cache.removeIf(Mail.class, new DoubledObjectCache.CacheRemoveCondition<Mail>() {
            @Override
            public boolean matches(Mail mail) {
                return "a".equals(mail.account);
            }
        });
        assertEquals(1, cache.size(Mail.class));
        assertNull(index.getIndex(CacheIndexField.ACCOUNT).lookup("a"));
        assertNull(mirror.index.getIndex(CacheIndexField.ACCOUNT).lookup("a"));
        assertEquals(Collections.singleton(2L), mirror.objects.keySet());
    }

    /** An unsent outbox message has no server id yet; the message cache still takes it. */
    @Test
    public void messageCacheTakesAnOutboxMessageWithoutServerId() {
        MailMessageCacheMap cache = new MailMessageCacheMap(null, null, null);
        MailMessage unsent = new MailMessage();
        unsent.setAccountName("a@example.org");
        unsent.setFolderId(MailBoxFolder.FOLDER_ID_OUTBOX);
        cache.onItemAdded(unsent);
        assertSame(unsent, cache.get(unsent.getGeneratedId()));
        assertSame(unsent, cache.getMessageByKey("a@example.org", null));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void dateRangeQueryTakesFromInclusiveToExclusiveOverTheOrderedIndex() {
        EqualsAndGreaterIndex<Date, Mail> byDate = new EqualsAndGreaterIndex<>();
        Mail early = new Mail(1, "a", 10);
        Mail late = new Mail(2, "a", 30);
        Mail middle = new Mail(3, "a", 20);
        for (Mail mail : Arrays.asList(early, late, middle)) {
            byDate.addValue(mail.date, mail);
        }

        assertEquals(Collections.singletonList(middle), select(byDate, 15, 30));
        assertEquals(Arrays.asList(early, middle), select(byDate, 10, 25));
        assertEquals(Arrays.asList(early, late, middle), select(byDate, 0, 31));

        byDate.removeValue(middle.date, middle);
        assertEquals(Collections.emptyList(), select(byDate, 15, 30));
        assertEquals(Collections.singletonList(late), select(byDate, 11, 31));
    }

    @SuppressWarnings("unchecked")
    private static List<Mail> select(Index<Date, Mail> index, long from, long to) {
        IndexQuery query = new IndexQuery.Builder().between(CacheIndexField.DATE, new Date(from), new Date(to)).build();
        IndexSelector<Date> selector = (IndexSelector<Date>) query.getSelectors().get(CacheIndexField.DATE).iterator().next();
        return new ArrayList<>(selector.select(index).iterator().next());
    }

    private static SortedUniqueList<String> list(String value) {
        return new SortedUniqueList<>(Collections.singletonList(value));
    }

    @Test
    public void trieFindsKeysByPrefixAndRemovingOneKeyKeepsItsNeighbours() {
        TernarySearchTrie<SortedUniqueList<String>> trie = new TernarySearchTrie<>();
        trie.put("anna", list("1"));
        trie.put("annb", list("2"));
        trie.put("ann", list("3"));
        trie.put("and", list("4"));
        trie.put("bob", list("5"));
        assertEquals(new HashSet<>(Arrays.asList(list("1"), list("2"), list("3"))), new HashSet<>(trie.getWithPrefix("ann")));
        assertEquals(3, trie.getWithPrefix("ann").size());
        assertEquals(0, trie.getWithPrefix("c").size());

        trie.remove("annb");
        trie.remove("annx");
        assertEquals(list("1"), trie.get("anna"));
        assertNull(trie.get("annb"));
        assertEquals(new HashSet<>(Arrays.asList(list("1"), list("3"))), new HashSet<>(trie.getWithPrefix("ann")));
        assertEquals(new HashSet<>(Arrays.asList("anna", "ann", "and", "bob")), trie.keySet());
    }

    private static Configuration configuration(Locale locale, int orientation, int screenSize) {
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        configuration.orientation = orientation;
        configuration.screenLayout = screenSize;
        return configuration;
    }

    @Test
    public void dynamicStringsResolveToTheMostSpecificMatchingLocaleAndOrientation() {
        ResourceMemcacheImpl memcache = new ResourceMemcacheImpl();
        memcache.putString(new StringResEntry("hello", "Hello", null, null, null, null));
        memcache.putString(new StringResEntry("hello", "Hi", "en", null, null, null));
        memcache.putString(new StringResEntry("hello", "Howdy", "en_US", null, null, null));
        memcache.putString(new StringResEntry("hello", "Privet", "ru", null, null, null));
        memcache.putString(new StringResEntry("hello", "Privet!", "ru", "landscape", null, null));
        String key = ResourceMemcacheImpl.getStringKey("hello");
        int port = Configuration.ORIENTATION_PORTRAIT;
        int normal = Configuration.SCREENLAYOUT_SIZE_NORMAL;

        assertEquals("Howdy", memcache.getString(key, configuration(Locale.US, port, normal)));
        assertEquals("Hi", memcache.getString(key, configuration(Locale.UK, port, normal)));
        assertEquals("Hello", memcache.getString(key, configuration(Locale.GERMANY, port, normal)));
        assertEquals("Privet", memcache.getString(key, configuration(new Locale("ru", "RU"), port, normal)));
        assertEquals("Privet!", memcache.getString(key,
                configuration(new Locale("ru", "RU"), Configuration.ORIENTATION_LANDSCAPE, normal)));
        assertNull(memcache.getString(ResourceMemcacheImpl.getStringKey("bye"), configuration(Locale.US, port, normal)));

        memcache.getDrawable(new DrawableResEntry("logo", "https://cdn.example/normal.png", "normal"));
        memcache.getDrawable(new DrawableResEntry("logo", "https://cdn.example/large.png", "large"));
        String logo = ResourceMemcacheImpl.getDrawableKey("logo");
        assertEquals("https://cdn.example/large.png",
                memcache.getDrawableUrl(logo, configuration(Locale.US, port, Configuration.SCREENLAYOUT_SIZE_LARGE)));
        assertEquals("https://cdn.example/normal.png", memcache.getDrawableUrl(logo, configuration(Locale.US, port, normal)));
        assertNull(memcache.getDrawableUrl(logo, configuration(Locale.US, port, Configuration.SCREENLAYOUT_SIZE_XLARGE)));
    }
}
