package ru.pelraro.logic.content;

import java.util.Collection;

/**
 * Правило поиска коллекции сущностей в результате
 *
 * @param <Result>   Тип сущности итогового результата
 * @param <Entity> Тип сущности промежуточного результата
 */

public interface SelectStatisticRule<Result, Entity> {
    /**
     * Takes the intermediate result and returns the collection of final results found in it.
     */
    Collection<Result> select(Entity result);
}
