/*
 * Checks that HttpHeader.getHttpDate writes an instant as an HTTP date in GMT, whatever the
 * calendar's zone or the default locale. Both null overloads yield an empty string.
 */
package com.melsarix.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpHeaderTest {
    private static Calendar at(long millis, String zone) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(zone));
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    @Test
    public void httpDateIsInGmt() {
        // Tokyo is nine hours ahead, so the calendar's local hour differs from the 22 expected in
        // the GMT output.
        Calendar tokyo = at(1700000000000L, "Asia/Tokyo");
        assertEquals("Tue, 14 Nov 2023 22:13:20 GMT", HttpHeader.getHttpDate(tokyo));
        // The method switches the calendar passed in to GMT instead of working on a copy.
        assertEquals("GMT", tokyo.getTimeZone().getID());
        // London has no raw offset but summer time: 01:00 there is midnight GMT.
        assertEquals("Sat, 01 Jul 2023 00:00:00 GMT", HttpHeader.getHttpDate(at(1688169600000L, "Europe/London")));
        // The millisecond overload gives the same text as the calendar built from the same value.
        assertEquals("Tue, 14 Nov 2023 22:13:20 GMT", HttpHeader.getHttpDate(1700000000000L));
        assertEquals("", HttpHeader.getHttpDate((Calendar) null));
        assertEquals("", HttpHeader.getHttpDate((Date) null));

        Locale system = Locale.getDefault();
        // Under a French default locale, names formatted with the default locale would come out in
        // French; the English day and month names must stay.
        Locale.setDefault(Locale.FRANCE);
        try {
            assertEquals("Tue, 14 Nov 2023 22:13:20 GMT", HttpHeader.getHttpDate(1700000000000L));
        } finally {
            // Puts back the JVM-wide default locale even if the assertion fails.
            Locale.setDefault(system);
        }
    }
}
