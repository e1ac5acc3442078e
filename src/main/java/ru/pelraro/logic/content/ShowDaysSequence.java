/*
 * Two queries on a day number: whether it belongs to the sequence and its position.
 */
package ru.pelraro.logic.content;

/**
 * The days of app usage on which something (a plate, a promo) is shown.
 */
public interface ShowDaysSequence {

    boolean isDayWithinSequence(int day);

    /**
     * @return the position of the day within the sequence, or -1 when the day is not in it
     */
    int getIndexWithinSequence(int day);
}
