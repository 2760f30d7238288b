/*
 * Exercises the social lists under Robolectric against stub servers. The first test seeds two fans
 * and one followee, checks the fans list order and that following a fan back reaches the server,
 * then opens the followee list. The second test makes the account private, so a follow waits as a
 * request. It enters the people screen by its route and accepts the request, then opens a
 * recommended section. Last, it drives the nearby screen through its permission guide and a
 * simulated location fix.
 */
package com.welretra.radella.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.im.chat.ConversationListFragment;
import com.welretra.radella.recyclerview.MNRecyclerView;
import com.welretra.radella.ui.post.PostScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

/** Fans and followees from the mine tab; /notice/friend's requests, recommended and nearby users. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    /**
     * Returns the text shown by the row at that position, for contains checks against user names.
     */
    private static String row(RecyclerView list, int position) {
        return PostScreens.shown(PostScreens.item(list, position));
    }

    @Test
    public void fansAndFollowees() throws Exception {
        AppFlow app = new AppFlow();
        app.api.reset();
        long me = UserScreens.account(app, "3001001601");
        app.api.addUser(5561601, "Fan One");
        app.api.addUser(5561602, "Fan Two");
        app.api.addUser(5561603, "Star");
        // follow(a, b) makes a a follower of b. The two fans follow the account, and the account
        // follows Star.
        app.api.follow(5561601, me);
        app.api.follow(5561602, me);
        app.api.follow(me, 5561603);
        app.api.posts().addImages(5561601, "a fan's post", "/img/f.png");
        UserScreens.login(app, "3001001601", me);

        // my fans, the newest first; following one back
        app.tab(4).getView().findViewById(R.id.fans_item).performClick();
        UserFansListActivity fans = AppFlow.next(UserFansListActivity.class);
        RecyclerView list = UserScreens.list(fans.getWindow().getDecorView());
        // The list loads asynchronously, so the count must settle at the two seeded fans before
        // rows are read.
        KitFlow.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Fan Two followed last and is expected on top, which is the newest-first order.
        assertTrue(row(list, 0).contains("Fan Two"));
        assertTrue(row(list, 1).contains("Fan One"));
        Button follow = PostScreens.item(list, 1).findViewById(R.id.follow_button);
        // Fan One is not yet followed back, so its button offers to follow.
        assertEquals(app.app.getString(R.string.follow), follow.getText().toString());
        follow.performClick();
        // Success is checked on the server's following set, not on the button.
        KitFlow.waitFor(() -> app.api.following(me).contains(5561601L));

        // whom I follow
        app.tab(4).getView().findViewById(R.id.followee_item).performClick();
        UserFolloweeActivity followees = AppFlow.next(UserFolloweeActivity.class);
        RecyclerView followed = UserScreens.list(followees.getWindow().getDecorView());
        // Two rows are expected: Star, and Fan One, who was followed back above. Their order is
        // not fixed, so either position is accepted.
        KitFlow.waitFor(() -> followed.getAdapter().getItemCount() == 2);
        assertTrue(row(followed, 0).contains("Star") || row(followed, 1).contains("Star"));
    }

    @Test
    public void requestsRecommendedAndNearby() throws Exception {
        AppFlow app = new AppFlow();
        app.api.reset();
        long me = UserScreens.account(app, "3001001602");
        // Being private turns the Asker's follow into a pending request, which the fans tab lists
        // and the test later accepts.
        app.api.userRecord(me).put("isprivate", true);
        app.api.addUser(5561611, "Asker");
        app.api.follow(5561611, me);
        // Popular's coordinates lie close to the fix simulated at the end and Far away's much
        // further off, matching the order the nearby list is expected to show.
        app.api.addUser(5561612, "Popular").put("latitude", 24.861).put("longitude", 67.011);
        app.api.addUser(5561613, "Far away").put("latitude", 31.52).put("longitude", 74.35);
        app.api.follow(5561611, 5561612);
        UserScreens.login(app, "3001001602", me);
        // the country that the app gave at its login
        app.api.userRecord(5561612).put("countrycode", app.api.userRecord(me).getString("countrycode"));

        // the link of a push: friends, on the fans tab, which for a private account holds the requests
        ARouter.getInstance().build("/notice/friend").withString("tabname", "fans").navigation(app.main);
        PeopleMessageActivity people = AppFlow.next(PeopleMessageActivity.class);
        ViewPager pager = people.findViewById(R.id.viewpager);
        TabLayout tabs = people.findViewById(R.id.tabs);
        // Index 0 holds the fans with their requests and index 1 the recommendations. The third
        // tab is not exercised here.
        assertEquals(3, tabs.getTabCount());
        // The first tab's badge counts pending requests; the Asker's is the only one.
        KitFlow.waitFor(() -> ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.bubble_txtview))
                .getText().toString().equals("1"));
        View fansPage = ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        RecyclerView requests = UserScreens.list(fansPage);
        KitFlow.waitFor(() -> requests.getAdapter().getItemCount() == 1);
        Button accept = PostScreens.item(requests, 0).findViewById(R.id.follow_button);
        // A pending request shows the agree label instead of follow.
        assertEquals(app.app.getString(R.string.agree_request), accept.getText().toString());
        accept.performClick();
        KitFlow.waitFor(() -> app.api.users().accepted(me, 5561611));
        // Once accepted, the same button turns into a follow-back button.
        KitFlow.waitFor(() -> accept.getText().toString().equals(app.app.getString(R.string.follow)));

        // recommended users in sections; a section's title opens all of its users
        tabs.getTabAt(1).select();
        View recommendPage = ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        RecyclerView recommended = UserScreens.list(recommendPage);
        // Popular was given the account's country code after login, so it is expected in the
        // country section.
        KitFlow.waitFor(() -> PostScreens.shown(recommended).contains("Popular"));
        AppFlow.tap(recommended, "From your country");
        PeopleRecommendUserActivity country = AppFlow.next(PeopleRecommendUserActivity.class);
        RecyclerView countryList = UserScreens.list(country.getWindow().getDecorView());
        // Exactly one user is expected: Popular, the only seeded user given that country code.
        KitFlow.waitFor(() -> countryList.getAdapter().getItemCount() == 1);
        assertTrue(row(countryList, 0).contains("Popular"));

        // nearby users from the messages tab's menu, once the location may be used and a fix comes
        LocationManager locations = (LocationManager) app.app.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadowLocations = shadowOf(locations);
        // The screen can only take fixes from an enabled provider, and the simulated fix below
        // uses this same provider.
        shadowLocations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        android.support.v4.app.Fragment contacts = app.tab(1);
        // The one-element array lets the lambda store what it finds, since captured locals must be
        // effectively final.
        android.support.v4.app.Fragment[] chats = {null};
        // The conversation list is a child fragment of the messages tab and appears
        // asynchronously, so the search repeats until it is there.
        KitFlow.waitFor(() -> (chats[0] = contacts.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ConversationListFragment).findFirst().orElse(null)) != null);
        chats[0].onOptionsItemSelected(new RoboMenuItem(R.id.action_conversation_nearly));
        NearbyUserActivity nearbyScreen = AppFlow.next(NearbyUserActivity.class);
        RecyclerView nearby = UserScreens.list(nearbyScreen.getWindow().getDecorView());
        // the guide asks for the permission, which the user grants
        // (and keeps it when the first page, fetched without a place, has come)
        MNRecyclerView nearbyPage = nearbyScreen.findViewById(R.id.recyclerview);
        View[] guide = {null};
        // Waits until the refresh is over and the first row is the guide, recognised by the
        // not-granted text.
        KitFlow.waitFor(() -> !nearbyPage.isRefreshing() && (guide[0] = PostScreens.item(nearby, 0)) != null
                && PostScreens.shown(guide[0]).contains(app.app.getString(R.string.gps_not_granted)));
        guide[0].findViewById(R.id.button).performClick();
        // Clicking the guide's button makes the screen ask for the permission, and Robolectric
        // records that request on the activity's shadow.
        KitFlow.waitFor(() -> shadowOf(nearbyScreen).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(nearbyScreen).getLastRequestedPermission();
        // Granting on the application shadow makes later permission checks pass before the
        // callback reports the result.
        shadowOf(app.app).grantPermissions(asked.requestedPermissions);
        // A zero-filled int array reports every permission as granted, since
        // PackageManager.PERMISSION_GRANTED is 0.
        nearbyScreen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(24.86);
        here.setLongitude(67.01);
        here.setTime(System.currentTimeMillis());
        // The fix is sent again on each poll, because the screen may start listening late. The
        // wait ends once the distant user shows, meaning the list with both users has loaded.
        KitFlow.waitFor(() -> {
            shadowLocations.simulateLocation(here);
            return PostScreens.shown(nearby).contains("Far away");
        });
        assertTrue(row(nearby, 0).contains("Popular"));
        assertTrue(row(nearby, 1).contains("Far away"));
        // The fix is also stored on the server as the account's latitude.
        assertEquals(24.86, app.api.userRecord(me).getDouble("latitude"), 1e-6);
    }
}
