/*
 * Holds app-wide static temperature and distance units set from preference strings, plus an
 * enabled flag, and converts values given in Celsius or kilometres into the chosen unit.
 */
package com.jaldavia.app.util;

import android.support.annotation.StringRes;

import com.jaldavia.app.R;

/**
 * Utility class for managing units. Holds the selected temperature and distance units;
 * Celsius and metric distance are the defaults.
 */
public class UnitsUtil {

  public static Temperature temperatureUnit = Temperature.CELSIUS;
  public static Distance distanceUnit = Distance.METERS;

  public static boolean enabled;

  /**
   * An unknown string throws IllegalArgumentException and a null one throws NullPointerException
   * from the switch; either way the current unit is left unchanged.
   */
  public static void setTemperatureUnit(String unit) {
    temperatureUnit = Temperature.fromUnit(unit);
  }

  /**
   * Accepts only "metric" or "imperial"; any other string throws the same way.
   */
  public static void setDistanceUnit(String unit) {
    distanceUnit = Distance.fromUnit(unit);
  }

  public static boolean isEnabled() {
    return enabled;
  }

  public static void setEnabled(boolean enabled) {
    UnitsUtil.enabled = enabled;
  }

  public enum Temperature {
    CELSIUS(1, 0),
    FAHRENHEIT(1.8, 32),
    KELVIN(1, 273.15);

    private final double scale;
    private final double offset;

    Temperature(final double scale, final double offset) {
      this.scale = scale;
      this.offset = offset;
    }

    public double convert(final double celsius) {
      // Linear conversion: 20 Celsius gives 20 * 1.8 + 32 = 68 for FAHRENHEIT and 20 + 273.15 =
      // 293.15 for KELVIN.
      return celsius * scale + offset;
    }

    public static Temperature fromUnit(String unit) {
      switch (unit) {
        case "celsius":
          return CELSIUS;
        case "fahrenheit":
          return FAHRENHEIT;
        case "kelvin":
          return KELVIN;
        default:
          throw new IllegalArgumentException();
      }
    }
  }

  public enum Distance {
    METERS(R.string.distance_km, 1.0),
    MILES(R.string.distance_miles, 0.621371192237334);

    private double factor;

    private int labelRes;

    Distance(@StringRes int labelRes, final double factor) {
      this.labelRes = labelRes;
      this.factor = factor;
    }

    public static Distance fromUnit(String unit) {
      switch (unit) {
        case "metric":
          return METERS;
        case "imperial":
          return MILES;
        default:
          throw new IllegalArgumentException();
      }
    }

    public int getLabelRes() {
      return labelRes;
    }

    public double convert(final double km) {
      // With MILES, 10 km gives about 6.214; METERS has factor 1.0 and returns the input
      // unchanged.
      return factor * km;
    }
  }
}
