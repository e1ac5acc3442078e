/*
 * The only selection state is the pending first day, kept in periodStart and saved across
 * recreation as epoch milliseconds. Caldroid reports each tap to SelectPeriodListener, which
 * forwards it to onDateSelected. That method either starts a period or closes it and updates the
 * highlighted range; on closing it also reports the period and dismisses.
 */
package ru.pelraro.uikit.dialog;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.roomorama.caldroid.CaldroidListener;

import java.util.Date;

/**
 * Calendar dialog that picks a period: the first tap marks its first day, the second tap its last
 * day, and then the period goes to the result handler and the dialog closes. Tapping a day before
 * the first one makes that day the first.
 */
public class DatePeriodPickerDialog extends BasePickerDialog {

    /**
     * Receives the chosen period; both dates are the days at midnight, from not after till.
     */
    public interface DatePickerResultHandler {
        void onDatePeriodSelected(Date from, Date till);
    }

    /**
     * Bundle key that is absent whenever no period is half chosen.
     */
    private static final String STATE_PERIOD_START = "period_start";

    @Nullable
    private Date periodStart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_PERIOD_START)) {
            // Restored only when it was saved, so a fresh picker, or one whose period was
            // completed, starts with no first day.
            periodStart = new Date(savedInstanceState.getLong(STATE_PERIOD_START));
        }
        // Set on every creation, whether or not state is being restored.
        setCaldroidListener(new SelectPeriodListener());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (periodStart != null) {
            outState.putLong(STATE_PERIOD_START, periodStart.getTime());
        }
    }

    private void onDateSelected(Date date) {
        // Example: taps on the 5th, then the 3rd, then the 10th give a start on the 5th, a restart
        // on the 3rd, and then the period from the 3rd to the 10th. Tapping the start day again is
        // not before it, so it closes a one-day period.
        if (periodStart == null || date.before(periodStart)) {
            periodStart = date;
            // A lone first day is highlighted as a range from that day to itself.
            setSelectedDates(date, date);
            refreshView();
            return;
        }
        Date from = periodStart;
        // Cleared before dismissing, so any state saved on the way out carries no half period.
        periodStart = null;
        setSelectedDates(from, date);
        refreshView();
        DatePickerResultHandler handler = findResultHandler(DatePickerResultHandler.class);
        if (handler != null) {
            handler.onDatePeriodSelected(from, date);
        }
        // AllowingStateLoss lets the dialog close even when the tap arrives after state was saved.
        // The handler, if one is found, has already been called; if none is found, the dialog
        // still closes.
        dismissAllowingStateLoss();
    }

    private class SelectPeriodListener extends CaldroidListener {
        @Override
        public void onSelectDate(Date date, View view) {
            onDateSelected(date);
        }
    }
}
