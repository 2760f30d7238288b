package com.sytavik.accountkit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.silkroadpk.meelan.AppFlow;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Sign in with Google from the login page that the mine tab opens (7). The sign-in activity of Play services is
 * not run; the test hands back the result intent it would give.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    @Test
    public void signsInWithGoogle() throws Exception {
        AppFlow app = new AppFlow();
        installPlayServices(app.app);
        KitFlow flow = app.openLogin();
        flow.click(R.id.google);

        ShadowActivity.IntentForResult signIn = shadowOf(flow.page).getNextStartedActivityForResult();
        assertEquals(125, signIn.requestCode);
        // what SignInHubActivity returns: the account under "googleSignInAccount", here read by
        // the library's own JSON reader (the form in which GoogleSignIn stores an account)
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("id", "g-5551201")
                .put("tokenId", "id-token-1").put("expirationTime", "9999999999")
                .put("obfuscatedIdentifier", "obf-1").put("grantedScopes", new JSONArray()).toString());
        shadowOf(flow.page).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));
        KitFlow.waitFor(() -> MenaAccountKit.getUser() != null);
        app.loggedIn(flow, MenaAccountKit.getUser().getUid());

        JSONObject user = flow.server.user(MenaAccountKit.getUser().getUid());
        assertEquals("g-5551201", user.getString("googleid"));
        assertEquals(3, user.getInt("accounttype"));
    }

    /** Puts Play services packages signed with the certificate the library trusts on the device. */
    public static void installPlayServices(android.app.Application app) throws Exception {
        Field known = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
        known.setAccessible(true);
        Object cert = Array.get(known.get(null), 0);
        Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
        bytes.setAccessible(true);
        // Play services and the Play Store, which the library asks for too
        for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[] {new Signature((byte[]) bytes.invoke(cert))};
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }
}
