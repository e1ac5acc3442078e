package ru.pelraro.utils.datastructures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Comparator;

/**
 * The ordered list the caches keep their items in, and the hash store the thread rows use to skip unchanged items.
 */
public class DataStructuresTest {

    @Test
    public void sortedListInsertsInOrderAndEqualItemsKeepTheirArrival() {
        SortedList<String> list = new SortedList<>(Comparator.comparing(String::length));
        assertEquals(0, list.insert("ccc"));
        assertEquals(0, list.insert("a"));
        assertEquals(1, list.insert("bb"));
        list.add("dd");
        assertEquals(Arrays.asList("a", "bb", "dd", "ccc"), list);
        assertEquals(3, list.binarySearch("xyz"));
        assertTrue(list.binarySearch("wxyz") < 0);
        assertEquals("bb", list.remove(1));
        assertEquals(Arrays.asList("a", "dd", "ccc"), list);
    }

    @Test
    public void hashStorageTellsOnlyAChangedHash() {
        HashStorage<Long> storage = new HashStorage<>();
        assertTrue(storage.putIfHasNotEqualHash(1L, 10));
        assertFalse(storage.putIfHasNotEqualHash(1L, 10));
        assertTrue(storage.putIfHasNotEqualHash(1L, 11));
        assertTrue(storage.putIfHasNotEqualHash(2L, 11));
    }
}
