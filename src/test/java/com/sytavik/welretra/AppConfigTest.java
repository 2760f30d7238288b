/*
 * Checks that ConfigRepository serves the app config from the stub servers, then keeps answering
 * from its cache until prefetchConfig is called. It also checks that the report reason names
 * follow the language set through LocaleManager. The test first reads scaled video values, report
 * reasons, the file server host and the showgame flag. It then changes showgame on the server and
 * reads the cached copy before and after a prefetch. Last, it switches the language to 2 and back
 * to 1.
 */
package com.sytavik.welretra;

import static com.sytavik.welretra.ServicesSetupB.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.stubs.server.ReplacementServers;
import com.sytavik.accountkit.KitFlow;
import com.sytavik.welretra.cache.ConfigRepository;
import com.sytavik.welretra.protocol.model.AppConfig;
import com.sytavik.welretra.util.LocaleManager;
import com.welretra.radella.WelretraApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app config (99), kept per language, with the file server host. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void theConfigIsKeptPerLanguageAndRefreshedByPrefetch() {
        AppFlow flow = new AppFlow();
        WelretraApplication app = flow.app;
        ReplacementServers servers = ReplacementServers.start();
        // Every read below goes through this one repository, so its cache carries over from step
        // to step.
        ConfigRepository config = app.getUserConfig();

        AppConfig.Config en = await(config.getScaledConfig()).getData();
        // The expected bitrate and duration are written as a base figure times 1000, which is the
        // form getScaledConfig hands back.
        assertEquals(1500 * 1000, en.videorecordlist.get(0).bitrate);
        assertEquals(15 * 1000, en.videorecordlist.get(0).duration);
        assertEquals("Spam", en.reportreasoncfg.get(0).name);
        // The file server host is the stub server's base URL with a trailing slash.
        assertEquals(servers.baseUrl() + "/", config.getFileServerIp());
        assertFalse(config.isShowGame());

        // until a prefetch the cached config answers, scaled once again
        servers.api().setConfig("commonconfig", "showgame", true);
        AppConfig.Config cached = await(config.getScaledConfig()).getData();
        assertFalse(cached.commonconfig.showgame);
        // The bitrate is still 1500 * 1000 and not 1500 * 1000 * 1000, so a second scaled read of
        // the cached config does not multiply the same values again.
        assertEquals(1500 * 1000, cached.videorecordlist.get(0).bitrate);
        config.prefetchConfig();
        // The test waits for isShowGame to turn true instead of asserting straight after
        // prefetchConfig.
        KitFlow.waitFor(config::isShowGame);
        // The unscaled getConfig shows the refreshed flag too, so the prefetch replaced the cached
        // config.
        assertTrue(await(config.getConfig()).getData().commonconfig.showgame);

        LocaleManager.setLanguage(app, 2);
        // With language 2 (Arabic, as LanguageTest shows), the first report reason comes back with
        // its Arabic name.
        assertEquals("رسائل مزعجة", await(config.getScaledConfig()).getData().reportreasoncfg.get(0).name);
        LocaleManager.setLanguage(app, 1);
        // Switching back to language 1 gives "Spam" again, so each language's config is kept
        // apart.
        assertEquals("Spam", await(config.getConfig()).getData().reportreasoncfg.get(0).name);
        // Puts showgame back to false, the value the first assertions expect from the server.
        servers.api().setConfig("commonconfig", "showgame", false);
    }
}
