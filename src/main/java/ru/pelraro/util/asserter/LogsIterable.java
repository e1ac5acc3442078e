/*
 * Exposes collected application logs as a description. The collector is located once, but its logs
 * are read again on each iteration.
 */
package ru.pelraro.util.asserter;

import android.content.Context;

import java.util.Iterator;

import ru.pelraro.util.LogCollector;
import ru.pelraro.utils.Locator;

class LogsIterable implements Asserter.Description {

    private final LogCollector collector;

    public LogsIterable(Context context) {
        this.collector = Locator.from(context).locate(LogCollector.class);
    }

    @Override
    public Iterator<String> iterator() {
        return collector.getLogs().iterator();
    }
}
