/*
 * Base for input streams that keep a running count of the bytes they have read.
 */
package ru.pelraro.utils.streams;

import java.io.InputStream;

/**
 * An input stream that reports how many bytes it has taken from its source.
 */
public abstract class StatisticalInputStream extends InputStream {

    public abstract long getBytesRead();
}
