/*
 * Adapts Identifier objects to a commons-collections Transformer, returning each input's id. An
 * input that is not an Identifier fails the cast with ClassCastException.
 */
package ru.pelraro.logic.content;

import org.apache.commons.collections4.Transformer;

import ru.pelraro.data.entities.Identifier;

public class CollectionToIdsTransformer<T extends Comparable<T>> implements Transformer {
    @Override
    @SuppressWarnings("unchecked")
    public Object transform(Object input)  {
        return extractId((Identifier<T>) input);
    }

    public T extractId(Identifier<T> input) {
        return input.getId();
    }
}
