/*
 * Stores a time of day as whole hours, minutes and seconds, built either from those three fields
 * or from fractional hours. getFractionalHours turns the fields back into fractional hours. The
 * two string methods format the fields as colon-separated two-digit values. The integer
 * constructor stores its arguments without checking their range.
 */
package com.torvivik.util.datetime;

/** 
    Utility class to convert time between fractional hours and
    hours, minutes and seconds. 
*/
public class Time
  {
    protected int hour;
    protected int minute;
    protected int second;

    public Time(int hour, int minute, int second)
      {
      super();
      this.hour = hour;
      this.minute = minute;
      this.second = second;
      }

    public double getFractionalHours()
      {
      double fh = (double) hour;
      fh +=  (double) minute / (double) 60; 
      fh += (double) second / (double) 3600; 
      return fh;
      }

    public int getHour() {return hour;}
    public int getMinute() {return minute;}
    public int getSecond() {return second;}

    @Override
    public String toString()
      {
      String s = ""; 
      // Values below 10 get a leading zero, so 7, 5 and 3 print as 07:05:03. Larger values print
      // as they are.
      if (hour < 10) s += "0" + hour; else s += hour;
      s += ":";
      if (minute < 10) s += "0" + minute; else s += minute;
      s += ":";
      if (second < 10) s += "0" + second; else s += second;
      return s;
      }

    public String toStringNoSec()
      {
      String s = ""; 
      if (hour < 10) s += "0" + hour; else s += hour;
      s += ":";
      if (minute < 10) s += "0" + minute; else s += minute;
      return s;
      }


    public Time(double fractionalHours)
      {
      super();
      while (fractionalHours < 0 ) fractionalHours += 24;
      while (fractionalHours >= 24) fractionalHours -= 24;
      hour = (int)fractionalHours;
      // Minutes and seconds are cut off rather than rounded, so 1.75 gives 01:45:00.
      minute = (int) ((fractionalHours - (double)hour) * 60);
      second = (int) (((fractionalHours - (double)hour) * 60 
            - (double)minute) * 60);
      }
  }
