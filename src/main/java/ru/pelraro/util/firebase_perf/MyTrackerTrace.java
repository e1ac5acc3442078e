/*
 * Reports a trace's duration as a MyTracker event. When the trace stops, the elapsed milliseconds
 * are matched to a range from the calculator, and that range's label is sent as the "time"
 * parameter. The start and counter hooks do nothing.
 */
package ru.pelraro.util.firebase_perf;

import androidx.annotation.NonNull;

import com.my.tracker.MyTracker;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.logic.content.RangeSequenceCalculator;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "MyTracker", logLevel = Level.D)
public class MyTrackerTrace extends AbstractTraceWrapper {
    private final static Log LOG = Log.getLog(MyTracker.class);
    private final String eventName;
    private final RangeSequenceCalculator calculator;

    public MyTrackerTrace(String eventName, RangeSequenceCalculator calculator) {
        // Every event name gets the "_v2" suffix, so "open" is sent as "open_v2".
        this.eventName = eventName + "_v2";
        this.calculator = calculator;
    }

    @Override
    protected void onStart() {

    }

    private void trackTime(long durationMillis) {
        // A zero duration sends nothing, including a negative delta that onStop clamped to zero.
        if (durationMillis > 0) {
            String label = findRangeLabel(durationMillis);
            Map<String, String> params = new HashMap<>();
            params.put("time", label);
            MyTracker.trackEvent(eventName, params);
            LOG.d("Mytracker event = " + eventName + " time = " + label + " seconds");
        }
    }

    @NonNull
    private String findRangeLabel(long durationMillis) {
        List<RangeSequenceCalculator.Range> ranges = calculator.getRanges();
        // The raw cast makes binarySearch call each Range's compareTo with the duration as a
        // Double, and the ranges must be sorted in that order for the search to hold.
        int index = Collections.binarySearch((List) ranges, durationMillis * 1.0);
        // A miss returns -(insertionPoint) - 1, so an index of -3 gives 2, the first range past
        // the duration. Durations beyond every range are clamped to the last one below.
        int calculatedIndex = index < 0 ? Math.abs(index) - 1 : index;
        int lastIndex = ranges.size() - 1;
        return ranges.get(Math.min(lastIndex, calculatedIndex)).formatLabel();
    }

    @Override
    protected void onStop() {
        long stopTime = getStopTime();
        long startTime = getStartTime();
        long delta = Math.max(0, stopTime - startTime);
        trackTime(delta);
    }

    @Override
    protected void recordCounter(@NonNull String counterName) {

    }

    @Override
    protected void recordCounterValue(@NonNull String counterName, long value) {

    }
}
