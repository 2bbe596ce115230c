package com.melsarix.util;

import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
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
    return DateFormat.format("E, dd MMM yyyy kk:mm:ss G'M'T", cal).toString();
  }
  
  public static final String getHttpDate(long millis) {
    return getHttpDate(new Date(millis));
    
  }
}
