/*
 * Presents a description with a separator between its lines, building a new JoinIterator over a
 * fresh source iterator on each iteration.
 */
package ru.pelraro.util.asserter;

import java.util.Iterator;

class JoinIterable implements Asserter.Description {

    private final Asserter.Description source;
    private final String separator;

    JoinIterable(Asserter.Description source, String separator) {
        this.source = source;
        this.separator = separator;
    }

    @Override
    public Iterator<String> iterator() {
        return new JoinIterator(source.iterator(), separator);
    }
}
