/*
 * roundTowardsZero drops the fraction and keeps the sign. pascalFrac then returns a non-negative
 * fraction, so -1.25 gives 0.75.
 */
package com.torvivik.util.math;

public class RoundUtil
  {
    public static double pascalFrac (double x)
      {
      double frac = x - roundTowardsZero (x);
      if (frac < 0) frac += 1.0;
      return frac;
      }

    public static double roundTowardsZero (double x)
      {
      double mag = Math.abs (x);
      double flr = Math.floor (mag);
      if (x < 0) flr = -flr;
      return flr;
      }
  }
