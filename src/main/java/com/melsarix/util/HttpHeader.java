package com.melsarix.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public final class HttpHeader implements HttpRequestHeader, HttpResponseHeader {
  private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

  public static final String getHttpDate(Date date) {
    if (date == null) return "";
    // The calendar starts in GMT, so the overload below formats it without changing its zone.
    Calendar cal = new GregorianCalendar(GMT);
    cal.setTime(date);
    return getHttpDate(cal); 
  }
  
  public static final String getHttpDate(Calendar cal) {
    if (cal == null) {
      return "";
    }
    
    // Zones with a zero raw offset may still observe daylight saving time
    if(cal.getTimeZone().getRawOffset() != 0 || cal.getTimeZone().useDaylightTime()) {
      // This changes the caller's Calendar in place. The instant stays the same, and only its
      // fields are recomputed for GMT.
      cal.setTimeZone(GMT);
    }
    // Day and month names are English whatever the device's locale, as HTTP dates require.
    SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    format.setTimeZone(cal.getTimeZone());
    return format.format(cal.getTime());
  }
  
  public static final String getHttpDate(long millis) {
    return getHttpDate(new Date(millis));
    
  }
}
