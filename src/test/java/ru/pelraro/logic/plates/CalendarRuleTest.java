package ru.pelraro.logic.plates;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CalendarRuleTest {

    /** A range whose dates are not in the dd.MM.yyyy form is not shown, and asking does not crash. */
    @Test
    public void rangeWithDatesInAnotherFormIsNotShown() {
        assertTrue(new CalendarRule("01.02.2020", "03.02.2020", () -> 1580601600000L).isShown(null));
        assertFalse(new CalendarRule("2020-02-01", "2020-02-03", () -> 1580601600000L).isShown(null));
    }
}
