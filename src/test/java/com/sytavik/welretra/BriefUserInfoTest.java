package com.sytavik.welretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.silkroadpk.meelan.AppFlow;
import com.sytavik.accountkit.KitFlow;
import com.silkroadpk.meelan.stubs.server.ReplacementServers;
import com.sytavik.welretra.db.BriefUserInfoDao;
import com.sytavik.welretra.db.BriefUserInfoEntity;
import com.sytavik.welretra.protocol.model.ModifyUserParam;
import com.sytavik.welretra.userinfo.BriefUserInfoCache;
import com.sytavik.welretra.userinfo.BriefUserInfoListener;
import com.welretra.radella.WelretraApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Brief user infos from the CommonDb and the server (42), handed to listeners on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class BriefUserInfoTest {

    @Test
    public void listenersGetTheStoredInfoThenTheServersAndTheRowFollows() throws Exception {
        AppFlow flow = new AppFlow();
        WelretraApplication app = flow.app;
        flow.login("5550601");
        BriefUserInfoDao dao = app.getDatabase().getCommonDb().briefUserInfoDao();
        ReplacementServers.start().api().addUser(60001, "Amina").put("avatarurl", "http://a/1.png");
        ReplacementServers.start().api().addUser(60002, "Bilal");
        // a row of Amina stored 10 minutes ago under her old name: stale, so it is fetched again
        BriefUserInfoEntity old = new BriefUserInfoEntity();
        old.userid = 60001;
        old.nickname = "Old name";
        old.timestamp = System.currentTimeMillis() - 10 * 60 * 1000;
        ServicesSetupB.offMain(() -> { dao.insert(Collections.singletonList(old)); return null; });

        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        BriefUserInfoListener listener = (info, flag) -> heard.add(info.userid + ":" + info.nickname + ":" + flag
                + (Looper.myLooper() == Looper.getMainLooper() ? "" : ":off-main"));
        BriefUserInfoCache cache = BriefUserInfoCache.getInstance();
        cache.addListener(listener, 60001L);
        cache.addListener(listener, 60002L);
        KitFlow.waitFor(() -> heard.size() >= 3);

        // the stored row at once (all flags), then the server's answer: a new nickname (2) and avatar
        // (1); the info is one object that the answer updates, so the first call may read it updated
        List<String> amina = of(heard, "60001:");
        assertEquals(2, amina.size());
        assertTrue(amina.get(0).matches("60001:(Old name|Amina):65535"));
        assertEquals("60001:Amina:3", amina.get(1));
        assertEquals(Arrays.asList("60002:Bilal:65535"), of(heard, "60002:"));
        assertEquals("Amina", cache.getNickname(60001L));
        List<BriefUserInfoEntity> rows = ServicesSetupB.offMain(() -> dao.fetchByListID(Arrays.asList(60001L, 60002L)));
        assertEquals(2, rows.size());
        for (BriefUserInfoEntity row : rows) {
            assertEquals(row.userid == 60001 ? "Amina" : "Bilal", row.nickname);
            assertTrue(System.currentTimeMillis() - row.timestamp < 60000);
        }

        // a change made in the app reaches the listener (nickname flag) and the memory cache
        heard.clear();
        cache.modifyUserInfo(ModifyUserParam.who(60002).modifyNickName("Bilal K"));
        KitFlow.waitFor(() -> !heard.isEmpty());
        assertEquals("60002:Bilal K:2", heard.get(0));
        assertEquals("Bilal K", cache.getBriefUserInfo(60002L).nickname);

        // once removed, it hears no more
        cache.removeListener(listener, 60002L);
        cache.modifyUserInfo(ModifyUserParam.who(60002).modifyNickName("Bilal M"));
        KitFlow.waitFor(() -> "Bilal M".equals(cache.getNickname(60002L)));
        assertEquals(1, heard.size());
    }

    private static List<String> of(List<String> heard, String uid) {
        return heard.stream().filter(h -> h.startsWith(uid)).collect(Collectors.toList());
    }
}
