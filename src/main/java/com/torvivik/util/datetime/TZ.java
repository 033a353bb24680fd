package com.torvivik.util.datetime;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/** 
    This class contains utility functions to do with time zones. In
    particular, the main method is getUtcOffset().
*/
public class TZ
  {

    /** 
        Get the UTC offset for a given date, in the current time zone.
        Note that this method will take account of daylight savings and
        similar local adjustments.
        @param year
        @param month 1-12 for January-December
        @param date Day of month, 1-31
        @returns UTC offset, in hours
    */
    public static float getUtcOffset (int year, int month, int date)
      {
      // Get timezone, advance by correct offset for DST
      TimeZone tz = TimeZone.getDefault();
      // Java months are 0-based, hence month - 1. The 0 milliseconds ask for the offset at the
      // start of that day.
      int rawoffset = tz.getOffset (
        GregorianCalendar.AD, 
        year, 
        month - 1, 
        date, 
        GregorianCalendar.SUNDAY, 
        0
      );
      // Milliseconds become hours: -18000000 gives -5.0, and half-hour zones give values such as
      // 5.5.
      return (long) rawoffset / (float) 1000.0 / (float) 3600.0;
      }
  }
