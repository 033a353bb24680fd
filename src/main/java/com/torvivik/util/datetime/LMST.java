package com.torvivik.util.datetime;

import com.torvivik.util.math.RoundUtil;

/** 
    A class that computes the local mean sidereal time (LMST) for
    a given date, and observer position. LMST at the Greenwich meridian
    is Greenwich mean siderial time (GMST).
*/
public class LMST
  {
    /** 
        Determine LMST. 
        @param jd The date in Julian days.
        @param longitude The observer's longitude in degrees. Note that 
          eastern longitudes are given as positive numbers.
        @returns The local mean sidereal time, in fractional hours.
    */
    public static double getLmstFromJD(double jd, 
          double longitude)
      {
      // The modified Julian date is the Julian date less 2400000.5, so it starts at midnight
      // rather than noon.
      return getLmstFromMJD (jd - 2400000.5, longitude);
      }


    /** 
        Determine LMST (for a modified Julian date).
        @param mjd The date in modified Julian days (Julian date less 
        2400000.5).
        @param longitude The observer's longitude in degrees. Note that 
          eastern longitudes are given as positive numbers.
        @returns The local mean sidereal time, in fractional hours.
    */
    public static double getLmstFromMJD(double mjd, double longitude)
      {
      double h20 = mjd;
      double in = Math.floor (h20);
      // t is measured from the day's midnight (the floor of the MJD), in Julian centuries from MJD
      // 51544.5.
      double t = (in - 51544.5) / 36525;
      double frac = mjd - in;
      double a1 = 0.093104 - 6.2e-6 * t;
      double b1 = a1 * t + 8640184.812866;
      // b1 * t is in seconds, so dividing by 3600 converts it to hours.
      double c1 = (b1 * t) / 3600;
      // The time since midnight is scaled to sidereal rate, and the longitude is converted from
      // degrees to hours.
      double d1 = (frac * 24) * 1.0027379093 + 6.697374558 + c1 + longitude / 15;
      double normd = d1 / 24;
      // This folds the result into 0 to 24 hours even when it is negative: -3 h becomes 21 h.
      double frac2 = RoundUtil.pascalFrac (normd);
      double lmst = frac2 * 24;
      return lmst;
      }
  }
