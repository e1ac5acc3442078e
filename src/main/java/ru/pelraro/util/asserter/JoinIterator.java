/*
 * Alternates between source elements and the separator: state 0 returns the next element and state
 * 1 returns the separator.
 */
package ru.pelraro.util.asserter;

import java.util.Iterator;

class JoinIterator implements Iterator<String> {

    private final Iterator<String> iterator;

    private final String separator;

    private int state;

    @Override
    public String next() {
        return nextPart();
    }

    public JoinIterator(Iterator<String> iterator, String separator) {
        state = 0;
        this.iterator = iterator;
        this.separator = separator;
    }

    @Override
    public boolean hasNext() {
        // Only the source is asked, so no separator follows the last element; for a, b the
        // sequence is a, separator, b.
        return iterator.hasNext();
    }

    public String nextPart() {
        switch (state) {
            case 0:
                state = 1;
                return iterator.next();
            case 1:
                state = 0;
                return separator;
            default:
                throw new IllegalStateException("Unknown state " + state);
        }
    }
}
