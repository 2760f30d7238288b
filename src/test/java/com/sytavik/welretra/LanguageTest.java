/*
 * Checks that switching the language to 2 reaches the Locale default, LocaleManager's language
 * code, and the configuration of activities created after the switch. It does this both for an app
 * BaseActivity and for a plain Activity, and also for the application's own resources. Arabic is
 * checked through both the language and the right-to-left layout direction, using two small
 * helpers over Configuration.
 */
package com.sytavik.welretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

import com.silkroadpk.meelan.AppFlow;
import com.sytavik.welretra.lib.ui.BaseActivity;
import com.sytavik.welretra.util.LocaleController;
import com.sytavik.welretra.util.LocaleManager;
import com.welretra.radella.WelretraApplication;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The user's language reaches every activity created after the switch. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Test
    public void switchingToArabicGivesNewActivitiesTheArabicRightToLeftConfiguration() {
        AppFlow flow = new AppFlow();
        WelretraApplication app = flow.app;
        // Before the switch, a freshly created BaseActivity reports English, so the Arabic results
        // below come from the switch.
        assertEquals("en", language(Robolectric.buildActivity(BaseActivity.class).setup().get().getResources().getConfiguration()));

        // what the settings screen does on a language choice
        LocaleManager.setLanguage(app, 2);
        // Both calls are made, as the settings screen does: LocaleManager stores the choice, and
        // LocaleController gets the Locale it should apply.
        LocaleController.getInstance().setUserLocale(LocaleManager.getLocale(app));
        assertEquals("ar", LocaleManager.getLanguageCode(app));
        // The JVM-wide default Locale changes too, not only the app's stored code.
        assertEquals("ar", Locale.getDefault().getLanguage());

        // an app activity localizes its own context (LocaleController skips the app's packages) ...
        BaseActivity own = Robolectric.buildActivity(BaseActivity.class).setup().get();
        assertArabic(own.getResources().getConfiguration());
        assertTrue(own.isRtl());
        // The decor view's layout direction shows that the right-to-left setting reached the
        // window as well as the resources.
        assertEquals(View.LAYOUT_DIRECTION_RTL, own.getWindow().getDecorView().getLayoutDirection());
        // ... and any other activity gets it from LocaleController
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain Activity is outside the app's packages, so its Arabic configuration can only
        // come from LocaleController.
        assertArabic(other.getResources().getConfiguration());
        assertArabic(app.getResources().getConfiguration());
    }

    /**
     * Both the language and the layout direction are checked, because Arabic must also switch the
     * layout to right-to-left.
     */
    private static void assertArabic(Configuration config) {
        assertEquals("ar", language(config));
        assertEquals(View.LAYOUT_DIRECTION_RTL, config.getLayoutDirection());
    }

    private static String language(Configuration config) {
        // The first entry of the locale list is the primary locale used for the resources.
        return config.getLocales().get(0).getLanguage();
    }
}
