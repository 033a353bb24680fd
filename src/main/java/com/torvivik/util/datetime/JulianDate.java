package com.torvivik.util.datetime;

/** 
    Converts a date given in year, month, day and fractional hours, to
    a Julian date. 
*/
public class JulianDate
  {
    public JulianDate()
      {
      }

    public static double dateToJD(
            int yy,
            int mm,
            int dd,
            double hh)
      {
      double Y = (double) yy;
      double M = (double) mm;
      // Day is taken one lower and 0.5 added below, so hh = 0 means midnight; 2000-01-01 with hh =
      // 12 gives 2451545.0.
      double D = (double) dd - 1;

      // A is 1 for January and February, counting them as months 10 and 11 of the previous year.
      double A = Math.floor((14 - M) / 12);
      double Y2 = Y + 4800 - A;
      double M2 = M + 12 * A - 3;
      double DN = D
            + Math.floor((153.0 * M2 + 2) / 5)
            + 365.0 * Y2
            + Math.floor (Y2 / 4)
            - Math.floor (Y2 / 100)
            + Math.floor (Y2 / 400)
            - 32045
            + 0.5 + hh / 24;
      return DN;
      }
  }
