/*
 * Single-method contract that the flavour, union and intersection filters implement and combine.
 */
package ru.pelraro.logic.experiment;

/**
 * Narrows the audience of an experiment: the experiment action runs only where the filter accepts.
 */
interface Filter {

    boolean accepts();
}
