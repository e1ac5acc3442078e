/*
 * Neutral filter; intersecting it with another filter leaves that filter's answer unchanged.
 */
package ru.pelraro.logic.experiment;

/**
 * Lets everybody in; stands for "no restriction".
 */
class AlwaysAcceptFilter implements Filter {

    @Override
    public boolean accepts() {
        return true;
    }
}
