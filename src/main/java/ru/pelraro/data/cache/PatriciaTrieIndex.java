/*
 * Indexes values by the words of a text key in a Patricia trie, so values can be found by an exact
 * word or by a word prefix. Each word maps to a SortedUniqueList; adding splits the normalized,
 * lower-cased key on whitespace and files the value under every word. Removal drops a word once
 * its list is empty.
 */
package ru.pelraro.data.cache;

import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.collections4.trie.PatriciaTrie;

import ru.pelraro.data.cmd.database.SearchLocalCommand;

public class PatriciaTrieIndex<V extends Comparable<V>> implements Index<String, V> {

    private static Pattern WHITESPACE = Pattern.compile("\\s+");
    private PatriciaTrie<SortedUniqueList<V>> trie;

    public PatriciaTrieIndex() {
        trie = new PatriciaTrie<>();
    }

    private PatriciaTrieIndex(PatriciaTrie<SortedUniqueList<V>> source) {
        // Each list is rebuilt as a new SortedUniqueList, so the copy shares no list objects with
        // the source.
        trie = new PatriciaTrie<>();
        // copy lists
        for (Map.Entry<String, SortedUniqueList<V>> e : source.entrySet()) {
            trie.put(e.getKey(), new SortedUniqueList<>(e.getValue()));
        }
    }

    @Override
    public V addValue(String key, V value) {
        // An empty key adds nothing and returns null. Example: for a normalized key "red apple"
        // the value goes into the lists under "red" and "apple".
        if (!key.isEmpty()) {
            String cleanedKey = SearchLocalCommand.normalizeQuery(key);
            for (String part : WHITESPACE.split(cleanedKey.toLowerCase())) {
                SortedUniqueList<V> list = lookup(part);
                if (list == null) {
                    list = new SortedUniqueList<>();
                    trie.put(part, list);
                }
                list.add(value);
            }
            return value;
        }

        return null;
    }

    @Nullable
    @Override
    public SortedUniqueList<V> lookup(String key) {
        return trie.get(key);
    }

    @Override
    public void removeValue(String key, V value) {
        String cleanedKey = SearchLocalCommand.normalizeQuery(key);
        for (String part : WHITESPACE.split(cleanedKey)) {
            SortedUniqueList<V> list = lookup(part);
            if (list != null) {
                list.remove(value);
                // Dropping empty lists keeps keys() and prefix lookups free of words that no
                // longer have values.
                if (list.isEmpty()) {
                    trie.remove(part);
                }
            }
        }
    }

    @Override
    public Set<String> keys() {
        return trie.keySet();
    }

    @Override
    public Collection<SortedUniqueList<V>> values() {
        return trie.values();
    }

    @Override
    public void clear() {
        trie.clear();
    }

    @Override
    public Collection<SortedUniqueList<V>> lookupAll(String prefix) {
        // prefixMap gives a view of every word starting with the prefix, so the result holds one
        // list per matching word.
        return trie.prefixMap(prefix).values();
    }

    @Override
    public Index<String, V> copy() {
        return snapshot();
    }

    public Index<String, V> snapshot() {
        return new PatriciaTrieIndex<>(trie);
    }
}
