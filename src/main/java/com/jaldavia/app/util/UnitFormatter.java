package com.jaldavia.app.util;

import androidx.annotation.StringRes;

import com.jaldavia.app.model.Forecast;

import app.jaldavia.shared.UnitSettings;

/**
 * The units chosen in the settings (kept by UnitSettings), in the form the map and forecast views
 * use them.
 */
public final class UnitFormatter {

    private UnitFormatter() {
    }

    /**
     * A distance unit; each stands for the UnitSettings.DistanceUnit of the same name.
     */
    public enum Unit {
        METERS(UnitSettings.DistanceUnit.METERS),
        MILES(UnitSettings.DistanceUnit.MILES);

        private final UnitSettings.DistanceUnit distanceUnit;

        Unit(UnitSettings.DistanceUnit distanceUnit) {
            this.distanceUnit = distanceUnit;
        }

        public static Unit of(UnitSettings.DistanceUnit distanceUnit) {
            return distanceUnit == UnitSettings.DistanceUnit.MILES ? MILES : METERS;
        }

        /**
         * A distance in kilometres in this unit, e.g. 10 km gives 6.2 for MILES.
         */
        public double convertDistance(int kilometers) {
            return distanceUnit.convertFromKilometers(kilometers);
        }

        @StringRes
        public int getUnitNameRes() {
            return distanceUnit.getKilometerUnitResId();
        }
    }

    /**
     * The chosen distance unit; UnitSettings.setDistanceUnit keeps it in step.
     */
    public static Unit current = Unit.of(UnitSettings.distanceUnit);

    /**
     * The name of the chosen wind unit, e.g. "beaufort" or "km_h".
     */
    public static String getWindUnit() {
        return UnitSettings.windUnit.getUnitName();
    }

    /**
     * The forecast's wind force in the named unit, rounded to a whole number; null when the
     * forecast has no force in that unit.
     */
    public static String formatWindForce(Forecast forecast, String windUnit) {
        final Float force;
        switch (UnitSettings.WindUnit.Companion.parse(windUnit)) {
            case KNOTS:
                force = forecast.windForceKnots;
                break;
            case KM_H:
                force = forecast.windForceKmh;
                break;
            case M_S:
                force = forecast.windForceMs;
                break;
            case M_H:
                force = forecast.windForceMph;
                break;
            default:
                force = forecast.windForce;
        }
        return force == null ? null : String.valueOf(Math.round(force));
    }
}
