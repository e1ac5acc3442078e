package ru.pelraro.data.cmd.imap;

import java.util.Set;
import java.util.TreeSet;

/**
 * Allows to produce uniq ids w/o collisions based on objects' hashcodes
 */

class HashcodeToIdMapper {
    private Set<Long> usedIds = new TreeSet<>();

    public long allocateId(Object object) {
        // Math.abs(Integer.MIN_VALUE) stays negative, so the result can be -2147483648.
        long result = Math.abs(object.hashCode());
        // resolve hashcode collisions
        while (usedIds.contains(result)) {
            // Linear probing. For example, if hash 42 is taken and 43 is free, the id becomes 43.
            result++;
        }
        usedIds.add(result);
        return result;
    }

    /**
     * Marks ids as taken so allocateId never returns them.
     */
    public void reserveIds(long... ids) {
        for (long id : ids) {
            usedIds.add(id);
        }
    }
}
