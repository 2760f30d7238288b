package com.welretra.radella.helper;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Fan counts and distances as the user cards show them (base 1000 from resources). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FormatUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fansAreRawBelowTheBaseThenInThousandsWithOneDecimalUnderTenThousand() {
        assertEquals("999", FormatUtils.formatFans(context, 999, false));
        assertEquals("Fans 999", FormatUtils.formatFans(context, 999, true));
        // a remainder under a tenth of the base is dropped, a larger one shows as a decimal
        assertEquals("2K", FormatUtils.formatFans(context, 2050, false));
        assertEquals("2.5K", FormatUtils.formatFans(context, 2500, false));
        assertEquals("25K", FormatUtils.formatFans(context, 25600, false));
    }

    @Test
    public void distancesAreMetersBelowAHundredThenKilometers() {
        assertEquals("50 m", FormatUtils.formatDistance(context, 50));
        assertEquals("2.5 km", FormatUtils.formatDistance(context, 2500));
        assertEquals("25 km", FormatUtils.formatDistance(context, 25000));
    }
}
