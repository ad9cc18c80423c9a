/*
 * Robolectric tests that call the helper classes directly and compare their output with values
 * built in the test. They cover how DateHelper labels a chat date by its age, adds days to a
 * calendar and moves a UTC time into the local zone, how MapHelper words a distance, and where
 * Chat places its smiley images. The chat-date checks build the expected text with
 * SimpleDateFormat in the default locale, so they hold whatever locale the run uses.
 */
package com.calvalor.mapmyfriends.helpers;

import android.text.Spannable;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * An hour in milliseconds is 3,600,000. The L makes HOUR a long, so 30 * 24 * HOUR
     * (2,592,000,000) does not overflow, as it would past int's 2,147,483,647.
     */
    private static final long HOUR = 3600 * 1000L;

    /**
     * Takes a Date that lies ago milliseconds before now and passes it through getStringFromDate
     * and then getDateForChat. The result must equal that Date formatted with the given pattern.
     */
    private static void chatDate(long ago, String format) {
        Date date = new Date(System.currentTimeMillis() - ago);
        assertEquals(new SimpleDateFormat(format, Locale.getDefault()).format(date),
                DateHelper.getDateForChat(DateHelper.getStringFromDate(date)));
    }

    @Test
    public void chatDatesShowMoreTheOlderTheMessage() {
        // One hour, three days and thirty days old each expect their own output pattern, 1, 2 and
        // 3 in that order.
        chatDate(HOUR, DateHelper.OUTPUT_DATE_FORMAT_1);
        chatDate(3 * 24 * HOUR, DateHelper.OUTPUT_DATE_FORMAT_2);
        chatDate(30 * 24 * HOUR, DateHelper.OUTPUT_DATE_FORMAT_3);
        // A date it can't read counts as now.
        assertEquals(new SimpleDateFormat(DateHelper.OUTPUT_DATE_FORMAT_1, Locale.getDefault()).format(new Date()),
                DateHelper.getDateForChat("not a date"));
    }

    @Test
    public void addedDaysCrossTheYearAndUtcDatesShiftToTheLocalZone() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar lastDay = Calendar.getInstance();
        lastDay.setTime(day.parse("2015-12-31"));
        // Adding one day to 2015-12-31 must roll both the month and the year over.
        assertEquals("2016-01-01", day.format(DateHelper.getCalendarDay(lastDay, 1).getTime()));

        // The default zone is saved and then put back in finally, so a failed assertion still
        // leaves later tests with the original zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        try {
            Date noonUtc = new Date(1452772800000L); // 2016-01-14 12:00 UTC
            // Paris is UTC+1 in January, so the shifted instant is expected one hour (3,600,000
            // ms) before 1452772800000.
            assertEquals(noonUtc.getTime() - HOUR, DateHelper.shiftTimeZone(noonUtc).getTime()); // 12:00 in Paris
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void distancesAreInMetresUpToOneKilometre() {
        // Two points in Paris about 400 m apart are worded as a whole number of metres.
        assertTrue(MapHelper.getDistanceBetween(48.8566, 2.3522, 48.853, 2.3499).matches("4\\d\\d meters away from you"));
        // Paris to Lyon, about 390 km, is worded in kilometres with two decimals. The regex
        // accepts a dot or a comma, so the decimal separator of any locale passes.
        assertTrue(MapHelper.getDistanceBetween(48.8566, 2.3522, 45.764, 4.8357).matches("39\\d[.,]\\d\\d km away from you"));
    }

    @Test
    public void everySmileyCodeInAMessageIsDrawn() {
        // In "hi :) and :) <3 :-" the codes start at indexes 3, 10 and 13. The trailing ":-" is
        // not a complete code and gets no span.
        Spannable text = Chat.getInstance().getSmiledText(RuntimeEnvironment.getApplication(), "hi :) and :) <3 :-");
        List<Integer> starts = new ArrayList<>();
        for (ImageSpan smiley : text.getSpans(0, text.length(), ImageSpan.class)) {
            starts.add(text.getSpanStart(smiley));
        }
        // Sorting makes the check independent of the order in which getSpans returns the spans.
        Collections.sort(starts);
        assertEquals(Arrays.asList(3, 10, 13), starts);
    }
}
