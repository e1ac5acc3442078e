/*
 * Indexes values by word: text is normalized, lowercased and split on whitespace, and each word
 * maps in the trie to a SortedUniqueList of the values added under it. lookup returns the list for
 * one exact word, and lookupAll returns the lists of every word starting with a prefix.
 * removeValue drops the word itself once its list empties.
 */
package ru.pelraro.data.cache;

import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import ru.pelraro.data.cmd.database.SearchLocalCommand;

public class TernarySearchTrieIndex<V extends Comparable<V>> implements Index<String, V> {
    private TernarySearchTrie<SortedUniqueList<V>> trie = new TernarySearchTrie<>();

    public TernarySearchTrieIndex() {
    }

    /**
     * Gives each copied key a new SortedUniqueList built from the source's list, so the copy does
     * not share list objects with the source.
     */
    private TernarySearchTrieIndex(TernarySearchTrie<SortedUniqueList<V>> sourceTrie) {
        for (String key : sourceTrie.keySet()) {
            trie.put(key, new SortedUniqueList<>(sourceTrie.get(key)));
        }
    }

    public V addValue(String rowStr, V value) {
        // An empty input adds nothing and returns null; otherwise the value itself is returned.
        if (!rowStr.isEmpty()) {
            String lowerCase = SearchLocalCommand.normalizeQuery(rowStr).toLowerCase();
            // E.g. a normalized "hello  world" splits on the run of spaces into "hello" and
            // "world", and the value joins both lists.
            for (String row : lowerCase.split("\\s+")) {
                SortedUniqueList<V> list = getList(row);
                if (list == null) {
                    list = new SortedUniqueList<>();
                    trie.put(row, list);
                }
                list.add(value);

            }
            return value;
        }
        return null;
    }

    @Nullable
    public SortedUniqueList<V> getList(String rowStr) {
        return trie.get(rowStr);
    }

    @Override
    public Collection<SortedUniqueList<V>> values() {
        throw new UnsupportedOperationException();
    }

    public void removeValue(String str, V value) {
        for (String row : SearchLocalCommand.normalizeQuery(str).toLowerCase().split("\\s+")) {
            SortedUniqueList<V> list = getList(row);
            if (list != null) {
                list.remove(value);
                // Removing emptied words keeps them out of keys() and prefix results.
                if (list.isEmpty()) {
                    trie.remove(row);
                }
            }
        }
    }

    @Override
    public Collection<SortedUniqueList<V>> lookupAll(String key) {
        return getByPrefix(key);
    }

    public Object add(String key, V value) {
        return addValue(key, value);
    }

    public void remove(String key, V value) {
        removeValue(key, value);
    }

    @Nullable
    @Override
    public List<V> lookup(String key) {
        return getList(key);
    }

    @Override
    public Index<String, V> copy() {
        return copyIndex();
    }

    @Override
    public Set<String> keys() {
        return trie.keySet();
    }

    @Override
    public void clear() {
        trie.clear();
    }

    public Collection<SortedUniqueList<V>> getByPrefix(String prefix) {
        return trie.getWithPrefix(prefix);
    }

    public Index<String, V> copyIndex() {
        return new TernarySearchTrieIndex<>(trie);
    }
}
