/*
 * Walks the mine tab's profile through each field. It checks the server's user record, for most
 * fields the profile's own views, and for avatar and nickname also the brief user cache. The
 * record is fetched once and polled by the waits as changes arrive, so most checks wait rather
 * than assert at once. Avatar and background both come from the one gallery picture, the
 * background cropped to 3:1. Nickname, description and country open their own activities, which
 * are left before the profile is read again; gender and birthday use dialogs. The second case sets
 * the birthday under Arabic and expects the same stored time.
 */
package com.welretra.radella.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.view.View;
import android.widget.TextView;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.silkroadpk.meelan.stubs.server.ReplacementServers;
import com.sytavik.accountkit.KitFlow;
import com.sytavik.welretra.util.LocaleController;
import com.sytavik.welretra.util.LocaleManager;
import com.sytavik.welretra.userinfo.BriefUserInfoCache;
import com.welretra.radella.recyclerview.MNRecyclerView;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** H2: the profile of the mine tab; each change reaches the server and the brief user cache. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Returns the subtext of the row with the given title, read once that row shows up in the
     * list.
     */
    private static String subtitle(Activity profile, String title) {
        return ((TextView) Screens.row(profile, title).findViewById(R.id.subtext)).getText().toString();
    }

    @Test
    public void profileChangesReachTheServer() throws Exception {
        AppFlow app = new AppFlow();
        long uid = app.login("3004450001");
        JSONObject user = app.api.userRecord(uid);
        // Camera, audio and both storage permissions are granted up front, before any pick.
        shadowOf(app.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery.of(app.app);

        // after the first login the main screen opens the profile with the nickname guide
        UserProfileActivity profile = Screens.next(app.main, UserProfileActivity.class);

        // avatar and background: a picture of the gallery, uploaded, then on the user
        Screens.tap(profile, app.app.getString(R.string.setting_avatar));
        Screens.pickPicture(profile);
        // The avatar url is set on the record once the upload is done; the thumbnail's url must
        // name a file that the upload server holds.
        KitFlow.waitFor(() -> !user.optString("avatarurl").isEmpty());
        assertNotNull(ReplacementServers.start().uploads().file(user.optString("thumbavatarurl")));
        // The brief user cache follows the record, so the wait compares the cache's avatar url to
        // the one stored.
        KitFlow.waitFor(() -> user.optString("avatarurl").equals(BriefUserInfoCache.getInstance().getBriefUserInfo(uid).avatarurl));
        // the same picture again, still in the gallery after the first upload (the picker opens
        // again only after its double-tap guard, 800 ms of wall time)
        Thread.sleep(900);
        Screens.tap(profile, app.app.getString(R.string.setting_background));
        Screens.pickPicture(profile);
        KitFlow.waitFor(() -> !user.optString("backgroundimage").isEmpty());
        // cropped by the picker to the cover's 3:1, from the middle of the square picture
        byte[] cover = ReplacementServers.start().uploads().file(user.optString("backgroundimage"));
        Bitmap background = BitmapFactory.decodeByteArray(cover, 0, cover.length);
        // The 600 by 600 gallery picture, cropped to 3:1, keeps its full width of 600 and a height
        // of 600 / 3 = 200.
        assertEquals(600, background.getWidth());
        assertEquals(200, background.getHeight());

        // nickname: the reserved prefix refused, then a new one
        Screens.tap(profile, app.app.getString(R.string.setting_nickname));
        Activity nickname = Screens.next(profile, NicknameModifyActivity.class);
        EditText name = nickname.findViewById(R.id.et_nickname);
        KitFlow.waitFor(() -> name.getText().length() > 0);
        name.setText("meelan_star");
        // A name with the reserved prefix brings the format toast and leaves the activity open.
        shadowOf(nickname).clickMenuItem(R.id.save);
        assertEquals(app.app.getString(R.string.please_input_nickname_format), ShadowToast.getTextOfLatestToast());
        name.setText("Star Gazer");
        shadowOf(nickname).clickMenuItem(R.id.save);
        // The valid name makes the activity finish itself; leave then hands the activity's result
        // to the profile.
        KitFlow.waitFor(nickname::isFinishing);
        Screens.leave(nickname);
        assertEquals("Star Gazer", user.getString("nickname"));
        assertFalse(user.getBoolean("iseditnickname"));
        assertEquals("Star Gazer", subtitle(profile, app.app.getString(R.string.setting_nickname)));
        assertEquals("Star Gazer", ((TextView) profile.findViewById(R.id.nickname)).getText().toString());
        assertEquals("Star Gazer", BriefUserInfoCache.getInstance().getBriefUserInfo(uid).nickname);

        // description: 50 characters at most
        Screens.tap(profile, app.app.getString(R.string.setting_description));
        Activity about = Screens.next(profile, UserDescriptionModifyActivity.class);
        EditText text = about.findViewById(R.id.textView);
        // The save action is a custom action view, so its inner button is clicked rather than the
        // menu item.
        View save = ((Toolbar) about.findViewById(R.id.toolbar)).getMenu().findItem(R.id.save).getActionView()
                .findViewById(com.sytavik.accountkit.R.id.button);
        String fifty = "Fifty characters exactly, no more and no less, ok!";
        // 51 characters, one over the limit: the error toast shows and the record's synopsis stays
        // empty.
        text.setText(fifty + "?");
        save.performClick();
        KitFlow.waitFor(() -> app.app.getString(R.string.description_length_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", user.getString("synopsis"));
        text.setText(fifty);
        save.performClick();
        KitFlow.waitFor(about::isFinishing);
        Screens.leave(about);
        assertEquals(fifty, user.getString("synopsis"));
        assertEquals(fifty, ((TextView) profile.findViewById(R.id.description)).getText().toString());

        // gender
        Screens.tap(profile, app.app.getString(R.string.setting_gender));
        android.app.AlertDialog gender = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Picks position 1, the list's second choice, then OK; the record is expected to hold
        // gender 2 and the row to read female.
        gender.getListView().performItemClick(null, 1, 1);
        gender.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        KitFlow.waitFor(() -> user.optInt("gender") == 2);
        KitFlow.waitFor(() -> app.app.getString(R.string.gender_female).equals(subtitle(profile, app.app.getString(R.string.setting_gender))));

        // birthday
        Screens.tap(profile, app.app.getString(R.string.setting_birthday));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 0 is January, giving 5 January 2000.
        date.updateDate(2000, 0, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 947,030,400,000 ms is midnight UTC on 2000-01-05: 946,684,800,000 for 2000-01-01 plus
        // four days of 86,400,000.
        KitFlow.waitFor(() -> user.optLong("birthday") == 947_030_400_000L);
        KitFlow.waitFor(() -> "2000-01-05".equals(subtitle(profile, app.app.getString(R.string.setting_birthday))));

        // country: the A-Z list searched
        Screens.tap(profile, app.app.getString(R.string.setting_country));
        CountryListActivity countries = Screens.next(profile, CountryListActivity.class);
        RecyclerView list = ((MNRecyclerView) countries.findViewById(R.id.place_holder).findViewById(R.id.recyclerview))
                .getInternalRecyclerView();
        // All five countries are listed in name order before the search; the RecyclerView inside
        // the MNRecyclerView is the one laid out and read.
        KitFlow.waitFor(() -> Screens.rows(list, R.id.row_title).equals(Arrays.asList(
                "Egypt", "Pakistan", "Saudi Arabia", "United Arab Emirates", "United States")));
        ((SearchView) countries.findViewById(R.id.action_search)).setQuery("paki", false);
        KitFlow.waitFor(() -> Screens.rows(list, R.id.row_title).equals(Collections.singletonList("Pakistan")));
        // The query narrows the list to one row; tapping it picks Pakistan, the list finishes, and
        // the record gets the code PK.
        Screens.layout(list).getChildAt(0).performClick();
        KitFlow.waitFor(countries::isFinishing);
        Screens.leave(countries);
        KitFlow.waitFor(() -> "PK".equals(user.optString("countrycode")));
        KitFlow.waitFor(() -> "Pakistan".equals(subtitle(profile, app.app.getString(R.string.setting_country))));
    }

    @Test
    public void anArabicUserSetsTheBirthday() throws Exception {
        AppFlow app = new AppFlow();
        long uid = app.login("3004450002");
        JSONObject user = app.api.userRecord(uid);
        // the settings' language choice: Arabic
        LocaleManager.setLanguage(app.app, 2);
        LocaleController.getInstance().setUserLocale(LocaleManager.getLocale(app.app));

        UserProfileActivity profile = Screens.next(app.main, UserProfileActivity.class);
        // The row title is read through the activity, in the language the activity shows.
        Screens.tap(profile, profile.getString(R.string.setting_birthday));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2000, 0, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The stored time is the same as under the default language, so the chosen date alone sets
        // it.
        KitFlow.waitFor(() -> user.optLong("birthday") == 947_030_400_000L);
    }
}
