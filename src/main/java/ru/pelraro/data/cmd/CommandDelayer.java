/*
 * start marks the moment; await waits out the delay from it and reports success.
 */
package ru.pelraro.data.cmd;

public interface CommandDelayer {

    void start();

    boolean await();
}
