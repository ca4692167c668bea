/*
 * Checks that UnitSettings switches the static UnitFormatter state that the formatting reads. The
 * distance setting picks a UnitFormatter.Unit, which converts and names distances, and an unknown
 * name throws without changing the current unit. The wind setting decides which forecast field
 * formatWindForce shows. WindDirectionIcons maps forecast direction codes to string and drawable
 * resources. The settings are static, so an @After step puts the defaults back.
 */
package app.jaldavia.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.jaldavia.app.model.Forecast;
import com.jaldavia.app.util.UnitFormatter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The units chosen in the settings convert distances and pick the wind force shown.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Both settings live in static state, so each test ends by putting back metric distances and
     * km/h wind for the tests that follow.
     */
    @After
    public void resetUnits() {
        UnitSettings.setDistanceUnit("metric");
        UnitSettings.setWindUnit("km_h");
    }

    @Test
    public void distanceUnitConvertsAndNamesDistances() {
        UnitSettings.setDistanceUnit("imperial");
        assertSame(UnitFormatter.Unit.MILES, UnitFormatter.current);
        // Ten kilometres convert to about 6.21 miles, a factor of roughly 0.621.
        assertEquals(6.21, UnitFormatter.current.convertDistance(10), 0.01);
        assertEquals("mi", app.getString(UnitFormatter.current.getUnitNameRes()));

        // An unknown unit name is rejected with an exception.
        assertThrows(IllegalArgumentException.class, () -> UnitSettings.setDistanceUnit("parsec"));
        // After the rejected call, the unit set before it is still in effect.
        assertSame(UnitFormatter.Unit.MILES, UnitFormatter.current);

        UnitSettings.setDistanceUnit("metric");
        assertEquals(10, UnitFormatter.current.convertDistance(10), 0);
        assertEquals("km", app.getString(UnitFormatter.current.getUnitNameRes()));
    }

    @Test
    public void windForceAndDirectionFollowTheSettings() {
        Forecast forecast = new Forecast();
        forecast.windForce = 5f;
        forecast.windForceKnots = 18.6f;
        UnitSettings.setWindUnit("KNOTS");
        // In knots the knots field is shown rounded to a whole number: 18.6 becomes "19".
        assertEquals("19", UnitFormatter.formatWindForce(forecast, UnitFormatter.getWindUnit()));
        UnitSettings.setWindUnit("furlongs");
        // A wind unit name it does not know falls back to the plain windForce field, giving "5".
        assertEquals("5", UnitFormatter.formatWindForce(forecast, UnitFormatter.getWindUnit()));
        // For "m_s" no text is produced at all.
        assertNull(UnitFormatter.formatWindForce(forecast, "m_s"));

        // The forecast's direction codes map to display strings: "NNO" shows as "NNE" and "STIL"
        // as "calm".
        assertEquals("NNE", app.getString(WindDirectionIcons.getWindDirectionResId("NNO")));
        assertEquals("calm", app.getString(WindDirectionIcons.getWindDirectionResId("STIL")));
        // An unknown code maps to resource id 0, not to a default direction.
        assertEquals(0, WindDirectionIcons.getWindDirectionResId("X"));
        // getDrawable fails on a missing resource, so this line checks that the direction code
        // resolves to a real drawable.
        app.getDrawable(WindDirectionIcons.getDirectionResource("ZW"));
    }
}
