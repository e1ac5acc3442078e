/*
 * Combines two filters with a logical OR; both are fixed at construction.
 */
package ru.pelraro.logic.experiment;

/**
 * Accepts when either filter accepts.
 */
class UnionFilter implements Filter {

    private final Filter first;
    private final Filter second;

    UnionFilter(Filter first, Filter second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean accepts() {
        // Short-circuits: second is not consulted once first accepts.
        return first.accepts() || second.accepts();
    }
}
