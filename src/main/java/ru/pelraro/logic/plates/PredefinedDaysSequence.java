/*
 * Decides whether a day number falls in a show schedule. The schedule is a list of explicit start
 * days, followed by days repeating every step after the last start day, up to an end day. An empty
 * start list becomes just day 1.
 */
package ru.pelraro.logic.plates;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

import ru.pelraro.data.cache.SortedUniqueList;
import ru.pelraro.logic.content.ShowDaysSequence;

public class PredefinedDaysSequence implements Serializable, ShowDaysSequence {

    private final SortedUniqueList<Integer> mStartDays = new SortedUniqueList<>();
    private final int mStep;
    private final int mEnd;

    public PredefinedDaysSequence(Collection<Integer> startDays, int step, int end) {
        if (startDays.isEmpty()) {
            mStartDays.add(1);
        } else {
            mStartDays.addAll(startDays);
        }
        mStep = step;
        mEnd = end;
    }


    @Override
    public boolean isDayWithinSequence(int day) {
        return getIndexWithinSequence(day) >= 0;
    }

    /**
     * With start days 1, 3, 7, step 7 and end 60: day 3 gives index 1; day 21 gives 2 + 14/7 = 4;
     * day 5 and day 61 give -1. A step of 0 throws ArithmeticException for any day after the last
     * start day.
     */
    @Override
    public int getIndexWithinSequence(int day) {
        if (day > mEnd || day < 0) {
            return -1;
        }
        // binarySearch only finds exact matches if mStartDays is in ascending order.
        int index = Collections.binarySearch(mStartDays, day);
        if (index >= 0) {
            return index;
        }
        int generativeIndex = mStartDays.size() - 1;
        int delta = day - mStartDays.get(generativeIndex);
        return delta > 0 && delta % mStep == 0 ? generativeIndex + (delta / mStep) : -1;
    }

    @Override
    public String toString() {
        return "ShowDaysSequence{" +
                "mStartDays=" + mStartDays +
                ", mStep=" + mStep +
                ", mEnd=" + mEnd +
                '}';
    }

    public boolean isEmpty() {
        return false;
    }
}
