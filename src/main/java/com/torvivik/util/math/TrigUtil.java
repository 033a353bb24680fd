/*
 * Each function converts between degrees and radians around the matching Math call. Forward
 * functions take degrees, and inverse functions return degrees.
 */
package com.torvivik.util.math;

/**
   A utility class that provides trig functions for angles in degrees.
*/
public class TrigUtil
  {
    public static double sinDeg (double x)
      {
      return Math.sin (x * 2.0 * Math.PI / 360.0);
      }

    public static double cosDeg (double x)
      {
      return Math.cos (x * 2.0 * Math.PI / 360.0);
      }

    public static double tanDeg (double x)
      {
      return Math.tan (x * 2.0 * Math.PI / 360.0);
      }

    public static double asinDeg (double x)
      {
      return Math.asin (x) * 360.0 / (2.0 * Math.PI);
      }

    public static double acosDeg (double x)
      {
      return Math.acos (x) * 360.0 / (2.0 * Math.PI);
      }

    public static double atan2Deg (double x, double y)
      {
      // Math.atan2 gives a result from -180 to 180 degrees, depending on the signs of both
      // arguments.
      return Math.atan2 (x, y) * 360.0 / (2.0 * Math.PI);
      }

  public static double fixAngle(double a) 
    {
    // Subtracting 360 times the floor of a/360 maps any angle into the 0 to 360 range, so -90
    // gives 270 and 725 gives 5.
    return a - 360.0 * (Math.floor (a / 360.0));
    }
  }
