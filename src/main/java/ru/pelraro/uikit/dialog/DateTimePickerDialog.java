/*
 * Shows a calendar and a time picker as the two pages of a ViewPager inside one dialog, with a
 * date button and a time button that switch pages and show the current choice. onCreateView reads
 * "selected_time" from the arguments, or uses startDate when it is absent, and splits it into one
 * selected day in selectedDates plus selectedHour and selectedMinute. Calendar taps and
 * time-picker changes update those fields, then refresh the button labels and the OK button's
 * enabled state. OK joins the first selected day with the hour and minute and reports startDate
 * and that moment to the observer chosen by getObserver. onCreate must run before onCreateView,
 * and onCreateView expects an arguments Bundle.
 */
package ru.pelraro.uikit.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.antonyt.infiniteviewpager.InfiniteViewPager;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CaldroidListener;
import com.roomorama.caldroid.CalendarHelper;
import com.roomorama.caldroid.CellView;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import ru.pelraro.uikit.R;
import ru.pelraro.uikit.view.TimePicker;

public class DateTimePickerDialog extends BasePickerDialog {

    /**
     * Attribute ids used as custom cell states: CustomAdapter adds at most one of these to a
     * selected cell, chosen by where the cell sits in the selected run and in its week row.
     */
    public static final int STYLE_RANGE_START = R.attr.d;
    public static final int STYLE_RANGE_END = R.attr.e;
    public static final int STYLE_SOLO = R.attr.f;

    /**
     * Reused by refreshMonthTitleTextView, which clears it before each format because the
     * Formatter appends to it.
     */
    private final StringBuilder monthTitleBuilder = new StringBuilder(50);
    private Formatter monthTitleFormatter = new Formatter(monthTitleBuilder, Locale.getDefault());
    /**
     * Scratch Time reused to turn the displayed year and month into milliseconds for the month
     * title.
     */
    private Time time = new Time();
    /**
     * Set from the activity in onAttach and cleared in onDetach; getObserver falls back to it only
     * when no added target fragment implements the interface.
     */
    @Nullable
    private DateTimePickerObserver observer;

    private Button dateButton;
    private Button timeButton;
    private Button okButton;
    /**
     * Hour in 0-23 form, from Calendar.HOUR_OF_DAY or the time picker, whatever the 12/24-hour
     * display mode.
     */
    private int selectedHour;
    private int selectedMinute;
    /**
     * Either "date" or "time" after a page change, but at first it holds the raw
     * "default_tab_name" argument.
     */
    private String selectedTab;
    private TimePicker timePicker;
    private boolean is24Hour;
    /**
     * Start moment passed to onDateTimeSelected; onCreate sets it to the current time if
     * setStartDate was not called first.
     */
    private Date startDate;

    /**
     * Base-class callers get the same pager that getDelegatePager returns, so page moves go
     * through the delegate.
     */
    @Override
    public InfiniteViewPager getDateViewPager() {
        return getDelegatePager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.c);
        // Installed here so calendar taps update the selection and the OK button from the first
        // draw.
        setCaldroidListener(new SelectDatesListener());
        if (startDate == null) {
            startDate = new Date();
        }
    }

    @Override //привязка к активной вью
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only an activity that implements the observer interface is kept; otherwise observer
        // stays null.
        if (activity instanceof DateTimePickerObserver) {
            observer = (DateTimePickerObserver) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        //отвязываем при отсоединении
        observer = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read first because setupTimePicker and updateTimeButton both depend on it.
        is24Hour = DateFormat.is24HourFormat(getContext());
        Bundle args = getArguments();
        long selectedTime = args.getLong("selected_time");
        // getLong gives 0 when the key is absent, so a missing value, 0 or a negative value all
        // fall back to startDate.
        if (selectedTime <= 0) {
            selectedTime = startDate.getTime();
        }
        // The time picker does not exist yet, so this only fills selectedDates and the hour and
        // minute fields; setupTimePicker copies them into the picker later.
        setSelectedTimeMillis(selectedTime);

        View view = inflater.inflate(R.layout.e, container, false);

        if (args.containsKey("header_text_string")) {
            ((TextView)view.findViewById(R.id.A)).setText(args.getString("header_text_string"));
        }

        // The calendar view built by the base class becomes page 0; initDatePicker then attaches
        // its inner pager as the delegate.
        View datePickerView = super.onCreateView(inflater, container, savedInstanceState);
        initDatePicker(datePickerView);

        // Inflated without a parent because PickerTypeAdapter adds it to the pager later.
        View timePickerView = inflater.inflate(R.layout.l, null);
        setupTimePicker(timePickerView);

        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.B);
        PickerTypeAdapter pickerTypeAdapter = new PickerTypeAdapter(datePickerView, timePickerView);
        viewPager.setAdapter(pickerTypeAdapter);

        dateButton = (Button) view.findViewById(R.id.d);
        timeButton = (Button) view.findViewById(R.id.e);

        // The touch listeners return true, so every touch event on a button, not just a completed
        // click, moves the pager and consumes the event.
        dateButton.setOnTouchListener(new DateTimeButtonListener(viewPager, 0));
        timeButton.setOnTouchListener(new DateTimeButtonListener(viewPager, 1));

        viewPager.addOnPageChangeListener(new DateTimePageListener());

        // Only the exact string "time" opens page 1; any other value opens the date page but is
        // still stored as selectedTab until a page change replaces it.
        selectedTab = args.getString("default_tab_name", "date");
        boolean isTimeOpened = selectedTab.equals("time");
        viewPager.setCurrentItem(isTimeOpened ? 1 : 0);

        okButton = (Button) view.findViewById(R.id.z);
        okButton.setOnClickListener(new OkButtonListener());

        view.findViewById(R.id.k)
                .setOnClickListener(new CancelButtonListener());

        // These run after all three buttons are found; updateOkButton has no null check on
        // okButton.
        updateDateButton();
        updateTimeButton();
        updateOkButton();

        return view;
    }

    /**
     * Copies the current fields into the picker; its listener writes changes back and rechecks OK,
     * since a minimum offset can make a time invalid.
     */
    private void setupTimePicker(View tabPickerView) {
        timePicker = (TimePicker) tabPickerView.findViewById(R.id.K);
        timePicker.setIs24HourView(is24Hour);
        timePicker.setCurrentHour(selectedHour);
        timePicker.setCurrentMinute(selectedMinute);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                selectedHour = hourOfDay;
                selectedMinute = minute;
                updateTimeButton();
                updateOkButton();
            }
        });
    }

    private void initDatePicker(View view) {
        //отключаем стандарные кнопки
        view.findViewById(R.id.F).setVisibility(View.GONE);
        view.findViewById(R.id.j).setVisibility(View.GONE);

        // Hands the calendar's own inner pager to the delegating pager, which copies its adapter,
        // current item, enabled state and stored page listener across.
        getDelegatePager().setDelegate(
                (DatePickerViewPager) view.findViewById(R.id.q)); // viewPager с датами - прим
        if (!selectedDates.isEmpty()) {
            DateTime selectedDate = selectedDates.get(0);

            int month = selectedDate.getMonth();
            int year = selectedDate.getYear();
            // Months are counted as year * 12 + month so the gap between two months is a plain
            // difference; from December of one year to January of the next, (1 + (y + 1) * 12) -
            // (12 + y * 12) = 1 page forward.
            int pos = month + year * 12;

            DateTime currentDate = getDelegatePager().getPageChangeListener().getCurrentDateTime();
            month = currentDate.getMonth();
            year = currentDate.getYear();
            int currentPos = month + year * 12;
            //скроллим на нужную нам дату - в зависимоссти от количедства месяцев между отображаемой датой и датой, на которую нужно перейти
            int page = getDelegatePager().getPageChangeListener().getCurrentPage() + (pos - currentPos);
            // The listener's page and date are updated before the pager moves so its bookkeeping
            // already matches the target page.
            getDelegatePager().getPageChangeListener().setCurrentPage(page);
            getDelegatePager().getPageChangeListener().setCurrentDateTime(selectedDate);
            getDelegatePager().setCurrentItem(page);
        }
    }

    /**
     * Precondition: selectedDates is not empty. The date part comes from the calendar at midnight and the
     * clock part from the time picker, in the device time zone.
     */
    private Date getSelectedDateTime() {
        Date dateTime = toDate(selectedDates.get(0));
        // Seconds and milliseconds stay zero from the midnight date, which keeps the minute-based
        // comparison in isTimeAllowed exact.
        dateTime.setHours(selectedHour);
        dateTime.setMinutes(selectedMinute);
        return dateTime;
    }

    public InfiniteViewPagerWithDelegate getDelegatePager() {
        // The cast requires the calendar layout to use InfiniteViewPagerWithDelegate for its date
        // pager.
        return (InfiniteViewPagerWithDelegate) super.getDateViewPager();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void refreshView() {
        // Keeps the date label in step with every calendar redraw, including the one after a tap.
        super.refreshView();
        updateDateButton();
    }

    private void updateDateButton() {
        // Skips when called before onCreateView has found the button or when nothing is selected.
        if (dateButton != null && !selectedDates.isEmpty()) {
            DateTime dateTime = selectedDates.get(0);
            // The year is shown only when it differs from today's year in the default time zone.
            boolean differentYear = !dateTime.getYear().equals(DateTime.today(TimeZone.getDefault()).getYear());
            String dateString = formatDateLabel(dateTime, differentYear);
            dateButton.setText(dateString);
        }
    }

    private void updateTimeButton() {
        if (timeButton != null) {
            // Only hour and minute are printed, so today's date with the selected clock fields is
            // enough to format them.
            java.text.DateFormat dateFormat = new SimpleDateFormat(is24Hour ? "HH:mm" : "h:mm a", Locale.getDefault());
            Date selectedDate = new Date();
            selectedDate.setHours(selectedHour);
            selectedDate.setMinutes(selectedMinute);
            String timeString = dateFormat.format(selectedDate);
            timeButton.setText(timeString);
        }
    }

    private void updateOkButton() {
        okButton.setEnabled(isTimeAllowed());
    }

    private boolean isTimeAllowed() {
        // Without "min_time_offset" every choice is allowed.
        if (getArguments().containsKey("min_time_offset")) {
            long minTimeOffset = getArguments().getLong("min_time_offset");
            long nowTimeRounded = System.currentTimeMillis();
            //для округления берем дату в миллисекундах
            nowTimeRounded -= nowTimeRounded % 60000;

            long selectedDateTime = getSelectedDateTime().getTime();
            // With an offset of 1,800,000 ms and now rounded to 10:15, a choice of 10:44 the same
            // day is 29 minutes ahead and is refused, while 10:45 passes; a negative offset allows
            // past times up to that amount.
            return !(selectedDateTime - nowTimeRounded < minTimeOffset);
        } else {
            return true;
        }
    }

    private String formatDateLabel(DateTime dateTime, boolean differentYear) {
        String dateString;
        if (differentYear) {
            // Locale's short numeric date, which includes the year.
            java.text.DateFormat dateFormat = SimpleDateFormat.getDateInstance(java.text.DateFormat.SHORT);
            dateString = dateFormat.format(toDate(dateTime));
        } else {
            SimpleDateFormat format = new SimpleDateFormat("dd MMM", Locale.getDefault());
            // Day and short month name only; periods are removed because some locales abbreviate
            // month names with a trailing dot.
            dateString = format.format(toDate(dateTime)).replace(".", "");
        }
        return dateString;
    }

    @NonNull
    private Date toDate(DateTime dateTime) {
        // The deprecated Date constructor counts years from 1900 and months from 0, while DateTime
        // months start at 1, so month 1 becomes 0; the result is local midnight.
        int year = dateTime.getYear() - 1900;
        int month = dateTime.getMonth() - 1;
        int day = dateTime.getDay();
        return new Date(year, month, day);
    }

    /**
     * The moment reported as the start with the chosen one; the dialog's creation when not set.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setTimeFromCalendar(Calendar calendar) {
        // Works before the view exists: the fields are always set, and the picker only once
        // setupTimePicker has created it.
        selectedHour = calendar.get(Calendar.HOUR_OF_DAY);
        selectedMinute = calendar.get(Calendar.MINUTE);
        if (timePicker != null) {
            timePicker.setCurrentHour(selectedHour);
            timePicker.setCurrentMinute(selectedMinute);
        }
    }

    @Override
    public void setSelectedDate(Date selectedDate) {
        // Cleared first so the new day replaces any earlier ones; the rest of the class reads only
        // index 0.
        selectedDates.clear();
        super.setSelectedDate(selectedDate);
    }

    public void setSelectedTimeMillis(long millis) {
        // Splits the instant in the device's default time zone into a calendar day and a clock
        // time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        setSelectedDate(calendar.getTime());
        setTimeFromCalendar(calendar);
    }

    @Override
    protected void refreshMonthTitleTextView() {
        time.year = year;
        // The base class's month is 1-based and Time's is 0-based; day 15 is just a day inside the
        // month, hidden by FORMAT_NO_MONTH_DAY.
        time.month = month - 1;
        time.monthDay = 15;
        long milliTime = time.toMillis(true);
        monthTitleBuilder.setLength(0);
        // Same start and end give a single month-and-year string written into the shared builder.
        String title = DateUtils.formatDateRange(getActivity(), monthTitleFormatter, milliTime, milliTime,
                DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE |
                        DateUtils.FORMAT_NO_MONTH_DAY).toString();
        // Capitalizes only the first letter, so a title with a lowercase month name starts with a
        // capital.
        title = title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase();
        getMonthTitleTextView().setText(title);
    }

    @Override
    protected ArrayList<String> getDaysOfWeek() {
        ArrayList<String> list = new ArrayList();
        SimpleDateFormat format = new SimpleDateFormat("EEE", Locale.getDefault());
        // This date fell on a Sunday; shifting by startDayOfWeek minus CaldroidFragment.SUNDAY
        // starts the seven labels on the configured first weekday.
        DateTime date = new DateTime(2013, 2, 17, 0, 0, 0, 0);
        // With startDayOfWeek one more than CaldroidFragment.SUNDAY, the base date moves one day
        // and the first label is the following Monday.
        date = date.plusDays(startDayOfWeek - CaldroidFragment.SUNDAY);

        for (int i = 0; i < 7; i++) {
            list.add(format.format(CalendarHelper.convertDateTimeToDate(date)));
            date = date.plusDays(1);
        }

        return list;
    }

    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        // Supplies the custom cell adapter so every month page gets the custom cell states.
        return new CustomAdapter(getActivity(), month, year, getCaldroidData(), extraData);
    }

    @Nullable
    private DateTimePickerObserver getObserver() {
        // A target fragment that implements the interface wins only while it is added; otherwise
        // the attached activity, or null.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof DateTimePickerObserver && targetFragment.isAdded()) {
            return (DateTimePickerObserver) targetFragment;
        } else {
            return observer;
        }
    }

    public interface DateTimePickerObserver {

        /**
         * startDate is the dialog's start moment, endDate the chosen day joined with the chosen
         * hour and minute, and the last argument the current selectedTab.
         */
        void onDateTimeSelected(Date startDate, Date endDate, String defaultTabName);

        void onTabSelected(String tabName);

        void onCancelled(String tabName);
    }

    /**
     * Fixed two-page adapter: the date view at position 0 and the time view at 1; instantiateItem
     * returns the view itself, which is why isViewFromObject compares by identity.
     */
    private static class PickerTypeAdapter extends PagerAdapter {
        private final List<View> views = new ArrayList<>();

        public PickerTypeAdapter(View datePickerView, View timePickerView) {
            views.add(datePickerView);
            views.add(timePickerView);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    private class SelectDatesListener extends CaldroidListener {
        @Override
        public void onSelectDate(Date date, View view) {
            // The same date as start and end gives a one-day selection, replacing the previous
            // one.
            DateTimePickerDialog.this.setSelectedDates(date, date);
            // The day changed, so the minimum-offset check must run again.
            updateOkButton();
            DateTimePickerDialog.this.refreshView();
        }
    }

    private class OkButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Reports only when a day is selected and an observer exists, but dismisses in every
            // case.
            if (!selectedDates.isEmpty()) {
                DateTimePickerObserver observer = getObserver();
                if (observer != null) {
                    Date selectedDate = getSelectedDateTime();
                    observer.onDateTimeSelected(startDate, selectedDate, selectedTab);
                }
            }
            dismissAllowingStateLoss();
        }
    }

    private class CancelButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Reports the tab that was open when cancelled, then dismisses.
            DateTimePickerObserver observer = getObserver();
            if (observer != null) {
                observer.onCancelled(selectedTab);
            }
            dismissAllowingStateLoss();
        }
    }

    private class DateTimePageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The comparison is made before selectedTab is overwritten, so the observer hears only
            // about a real tab change, and only if one exists.
            boolean changed = false;
            boolean isDateTabSelected = position == 0;
            String tab = isDateTabSelected ? "date" : "time";

            // The button for the visible page is disabled and the other enabled.
            dateButton.setEnabled(!isDateTabSelected);
            timeButton.setEnabled(isDateTabSelected);

            DateTimePickerObserver observer = getObserver();
            if (observer != null && !TextUtils.equals(tab, selectedTab)) {
                changed = true;
            }

            selectedTab = tab;

            if (changed) {
                observer.onTabSelected(selectedTab);
            }
        }
    }

    private static class DateTimeButtonListener implements View.OnTouchListener {
        private final ViewPager pager;
        private final int tabIndex;

        public DateTimeButtonListener(ViewPager pager, int tabIndex) {
            this.pager = pager;
            this.tabIndex = tabIndex;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            pager.setCurrentItem(tabIndex, true);
            return true;
        }
    }

    /**
     * Month grid adapter that inflates its own cell layout and marks cells with custom states for
     * today, other months, disabled days and the selected run's shape.
     */
    private static class CustomAdapter extends CaldroidGridAdapter {

        public CustomAdapter(Context context, int month, int year, Map<String, Object> caldroidData, Map<String, Object> extraData) {
            super(context, month, year, caldroidData, extraData);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CellView cellView = (CellView) convertView;
            // Reuses a recycled cell when offered and inflates a new one otherwise.
            if (convertView == null) {
                cellView = (CellView) localInflater.inflate(R.layout.c, parent, false);
            }
            customizeTextView(position, cellView);
            return cellView;
        }

        @Override
        protected void customizeTextView(int position, CellView cellView) {
            super.customizeTextView(position, cellView);

            // Cleared first because recycled cells still carry the states of the day they showed
            // before.
            cellView.resetCustomStates();

            DateTime date = datetimeList.get(position);
            //special style for today
            if (date.equals(getToday()))
                cellView.addCustomState(CellView.STATE_TODAY);

            if (!date.getMonth().equals(month))
                cellView.addCustomState(CellView.STATE_PREV_NEXT_MONTH);

            boolean shouldResetDisabledView = false;

            //set disabled style
            if ((minDateTime != null && date.lt(minDateTime))
                    || (maxDateTime != null && date.gt(maxDateTime))
                    || (disableDates != null && disableDatesMap.containsKey(date))) {
                shouldResetDisabledView = true;
                cellView.addCustomState(CellView.STATE_DISABLED);
            }

            //set date selection style
            if (isSelected(date)) {
                // With Monday as first weekday and Saturday to Tuesday selected, the cells get
                // start, end, start, end, since the run wraps onto a new row; a one-day selection,
                // or a run that has only one cell in a row, gets the solo state.
                if (isSingleSelection(date) || (isFirstDayOfWeek(date) && isSelectionEnd(date)) || (isLastDayOfWeek(date) && isSelectionStart(date))) { //одиночное число.
                    cellView.addCustomState(STYLE_SOLO);
                } else if (isSelectionStart(date) || isFirstDayOfWeek(date)) {
                    cellView.addCustomState(STYLE_RANGE_START);
                } else if (isSelectionEnd(date) || isLastDayOfWeek(date)) { //если конечная дата
                    cellView.addCustomState(STYLE_RANGE_END);
                } else {
                    cellView.addCustomState(CellView.STATE_SELECTED);
                }
            }

            //Set isClickable
            cellView.setEnabled(!shouldResetDisabledView);

            cellView.refreshDrawableState();
        }

        private boolean isLastDayOfWeek(DateTime date) {
            // Takes the default locale's first weekday, not startDayOfWeek; one day earlier, with
            // 0 wrapping to 7, so Sunday (1) as first gives Saturday (7) as last.
            int lastDayOfWeek = Calendar.getInstance().getFirstDayOfWeek() - 1;
            if (lastDayOfWeek == 0)
                lastDayOfWeek = 7;
            return lastDayOfWeek == date.getWeekDay();
        }

        private boolean isSelectionEnd(DateTime date) {
            // A selected day whose next day is not selected closes its run; isSelectionStart
            // checks the previous day the same way.
            return isSelected(date) && !selectedDatesMap.containsKey(date.plusDays(1));
        }

        private boolean isSelectionStart(DateTime date) {
            return isSelected(date) && !selectedDatesMap.containsKey(date.minusDays(1));
        }

        private boolean isSingleSelection(DateTime date) {
            return isSelected(date) && selectedDatesMap.size() == 1;
        }

        private boolean isSelected(DateTime dateTime) {
            return selectedDates != null && selectedDatesMap.containsKey(dateTime);
        }

        private boolean isFirstDayOfWeek(DateTime date) {
            return Calendar.getInstance().getFirstDayOfWeek() == date.getWeekDay();
        }
    }
}
