/*
 * Holds the app-wide selected temperature, distance and wind units and parses them from setting
 * strings. Each setter replaces the matching @JvmField property, which Java code reads as a static
 * field. setDistanceUnit also pushes the choice into UnitFormatter.current. Distance and
 * temperature parsing throw on null or unknown input, while wind parsing falls back to BEAUFORT.
 */
package app.jaldavia.shared

import androidx.annotation.StringRes
import com.jaldavia.app.util.UnitFormatter

object UnitSettings {
  enum class DistanceUnit(
    val kilometerUnitResId: Int,
    val centimeterUnitResId: Int,
    val kilometerRatio: Double,
    val centimeterRatio: Double,
  ) {
    METERS(
      kilometerUnitResId = R.string.pressure_unit_kilometers,
      centimeterUnitResId = R.string.pressure_unit_centimeters,
      kilometerRatio = 1.0,
      centimeterRatio = 1.0,
    ),
    MILES(
      kilometerUnitResId = R.string.pressure_unit_miles,
      centimeterUnitResId = R.string.pressure_unit_yards,
      kilometerRatio = 0.621371192237334,
      centimeterRatio = 0.0109361329833771,
    );

    /**
     * For MILES, 10 km gives 10 × 0.621371… ≈ 6.21. For METERS the ratio is 1.0, so the value
     * passes through unchanged.
     */
    fun convertFromKilometers(km: Double) = km * kilometerRatio

    companion object {
      /**
       * Only "metric" and "imperial" are accepted. Null or any other text, including a different
       * casing, throws IllegalArgumentException.
       */
      fun parse(unit: String?) = when (unit) {
        "metric" -> METERS
        "imperial" -> MILES
        else -> throw IllegalArgumentException()
      }
    }
  }

  enum class TemperatureUnit(
    private val multiplier: Double,
    private val offset: Double,
    @StringRes private val textResId: Int,
  ) {
    CELSIUS(1.0, 0.0, R.string.general_temperature_units),
    FAHRENHEIT(1.8, 32.0, R.string.units_fahrenheit),
    KELVIN(1.0, 273.15, R.string.units_kelvin);

    companion object {
      fun parse(unit: String?) = when (unit) {
        "celsius" -> CELSIUS
        "fahrenheit" -> FAHRENHEIT
        "kelvin" -> KELVIN
        else -> throw IllegalArgumentException()
      }
    }
  }

  enum class WindUnit(val unitName: String, @StringRes private val textResId: Int) {
    BEAUFORT("beaufort", R.string.units_beaufort),
    KNOTS("knots", R.string.units_knots),
    KM_H("km_h", R.string.units_km_h),
    M_S("m_s", R.string.units_meters_per_second),
    M_H("m_h", R.string.units_miles_per_hour);

    companion object {
      /**
       * Matching ignores case, so "KNOTS" gives KNOTS. Null or unknown text gives BEAUFORT rather
       * than the KM_H default held in windUnit.
       */
      fun parse(text: String?) = WindUnit.values().firstOrNull { it.unitName.equals(text, true) } ?: BEAUFORT
    }
  }

  // Currently selected units
  @JvmField
  var temperatureUnit: TemperatureUnit = TemperatureUnit.CELSIUS
  @JvmField
  var distanceUnit: DistanceUnit = DistanceUnit.METERS
  @JvmField
  var windUnit: WindUnit = WindUnit.KM_H

  @JvmStatic
  fun setDistanceUnit(unit: String?) {
    // parse runs before any assignment, so a bad string throws and leaves both distanceUnit and
    // UnitFormatter.current unchanged.
    distanceUnit = DistanceUnit.parse(unit)
    UnitFormatter.current = UnitFormatter.Unit.of(distanceUnit)
  }

  @JvmStatic
  fun setTemperatureUnit(unit: String?) {
    temperatureUnit = TemperatureUnit.parse(unit)
  }

  @JvmStatic
  fun setWindUnit(windUnitAsString: String?) {
    windUnit = WindUnit.parse(windUnitAsString)
  }
}
