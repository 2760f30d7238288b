package com.sytavik.welretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.silkroadpk.meelan.AppFlow;
import com.sytavik.accountkit.KitFlow;
import com.sytavik.accountkit.AssistActivity;
import com.sytavik.accountkit.LoginActivity;
import com.sytavik.welretra.db.AnalyticsEntity;
import com.sytavik.welretra.lib.ui.LinkActivity;
import com.sytavik.welretra.link.DeepLinkParams;
import com.sytavik.welretra.link.DeepLinkRouter;
import com.welretra.radella.WelretraApplication;

import java.util.List;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Push payloads become meelan://link VIEW intents (DeepLinkRouter), and LinkActivity logs in
 * first where the route needs it. The final ARouter navigation waits for the route tables.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /** path, extra, the link's arguments (name=type:value, sorted). */
    private static final String[][] ROUTES = {
        {"/main/main", "{tab:'home',subtab:'hot'}", "subtab=i:1 tab=i:0"},
        {"/user/main", "{uid:5}", "uid=l:5"},
        {"/post/detail", "{postid:7,posteruserid:5}", "postId=l:7 postUserId=l:5"},
        {"/notice/notice", "{tab:'like',like:2}", "at=i:0 comment=i:0 like=i:2 tab=s:like"},
        {"/notice/friend", "{newfans:3}", "followercount=i:3 tabname=s:fans"},
        {"/notice/friend", "{tab:'nearby'}", "followercount=i:0 tabname=s:nearby"},
        {"/notice/rewardsactivity", null, ""},
        {"/im/chat", "{chattype:1,userid:9}", "chatType=i:1 userId=l:9"},
        {"/web/op", "{url:'http://h/p'}", "title=s: url=s:http://h/p"},
        {"/topic/detail", "{topicid:4}", "topicId=l:4"},
        {"/music/detail", "{musicid:6}", "musicId=l:6 showFloatingButton=b:true"},
        // an extra the route refuses, and a path with no push route: the home link instead
        {"/user/main", "{uid:0}", "subtab=i:0 tab=i:0"},
        {"/music/choose", "{}", "subtab=i:0 tab=i:0"},
    };

    @Test
    public void pushPayloadsBecomeViewIntentsForEachRoute() throws Exception {
        AppFlow flow = new AppFlow();
        WelretraApplication app = flow.app;
        for (String[] route : ROUTES) {
            JSONObject action = new JSONObject().put("path", route[0]).put("rtype", "r7");
            if (route[1] != null) {
                action.put("extra", new JSONObject(route[1]));
            }
            // as the notification hands it on: the "menamobile" extra of the launch intent
            Intent launch = new Intent().putExtra("menamobile", new JSONObject().put("type", 0)
                    .put("rtype", "r7").put("action", action).toString());
            Intent view = DeepLinkRouter.intentFromExtras(app, launch);

            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.hasCategory(Intent.CATEGORY_DEFAULT));
            assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            Uri uri = view.getData();
            boolean home = route[2].startsWith("subtab=i:0");
            assertEquals(route[0], "meelan://link" + (home ? "/main/main" : route[0]), uri.getScheme() + "://" + uri.getHost() + uri.getPath());
            assertEquals(route[0], route[2], args(uri));
            assertEquals(home ? null : "r7", uri.getQueryParameter("link_analytics"));
            assertEquals(home ? null : "-1", uri.getQueryParameter("link_to_uid"));
        }
        // only in-app jumps (type 0) become intents; the receipt is counted either way (101)
        assertNull(DeepLinkRouter.intentFromJson(app, new JSONObject().put("type", 1).put("rtype", "r8")));
        KitFlow.waitFor(() -> analytics(app).stream().filter(r -> r.getType() == 101).count() == ROUTES.length + 1);
        assertTrue(analytics(app).stream().anyMatch(r -> "[\"r8\"]".equals(r.getExtinfo())));
    }

    @Test
    public void linkActivityLogsInFirstWhereTheRouteNeedsIt() {
        AppFlow flow = new AppFlow();
        WelretraApplication app = flow.app;
        Intent link = DeepLinkRouter.buildIntent(app, "{path:'/notice/notice',extra:{tab:'at'}}");

        // logged out: the kit's login page comes first
        LinkActivity activity = Robolectric.buildActivity(LinkActivity.class, link).setup().get();
        KitFlow.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent assist = shadowOf(activity).getNextStartedActivity();
        assertEquals(AssistActivity.class.getName(), assist.getComponent().getClassName());
        AssistActivity kit = Robolectric.buildActivity(AssistActivity.class, assist).setup().get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(kit).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertFalse(activity.isFinishing());

        // logged in: the link opens at once for its addressee (or anyone when it names none) ...
        long me = flow.login("5550811");
        assertTrue(new DeepLinkParams(app, link.getData()).matchesCurrentUser());
        Uri mine = Uri.parse("meelan://link/im/chat?link_to_uid=" + me);
        assertTrue(new DeepLinkParams(app, mine).matchesCurrentUser());
        // ... but a link to another user logs in again, and a path with no push route opens as is
        assertFalse(new DeepLinkParams(app, Uri.parse("meelan://link/im/chat?link_to_uid=" + (me + 1))).matchesCurrentUser());
        assertTrue(new DeepLinkParams(app, Uri.parse("meelan://link/music/choose")).matchesCurrentUser());
    }

    private static String args(Uri uri) throws Exception {
        TreeSet<String> out = new TreeSet<>();
        for (String name : uri.getQueryParameterNames()) {
            if (!name.startsWith("link_")) {
                JSONObject value = new JSONObject(uri.getQueryParameter(name));
                out.add(name + "=" + value.getString("t") + ":" + value.get("v"));
            }
        }
        return String.join(" ", out);
    }

    private static List<AnalyticsEntity> analytics(WelretraApplication app) {
        return ServicesSetupB.offMain(() -> app.getDatabase().getCommonDb().analyticsDao().getEntityList(100));
    }
}
