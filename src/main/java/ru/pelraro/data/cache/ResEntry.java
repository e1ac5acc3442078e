/*
 * Exposes only a weight, the number that ranks matching cached resource entries.
 */
package ru.pelraro.data.cache;

/**
 * A cached resource value with qualifiers; the weight grows with the number of qualifiers set, so
 * among matching entries the most specific one wins.
 */
public interface ResEntry {

    int getWeight();
}
