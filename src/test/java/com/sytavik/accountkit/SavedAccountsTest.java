package com.sytavik.accountkit;

import static org.junit.Assert.assertEquals;

import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.internal.AccountKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A4: saved accounts are listed; one is removed and the other logs in by its stored sign. */
@RunWith(RobolectricTestRunner.class)
public class SavedAccountsTest {

    private static void login(KitFlow flow, String mobile, String password) {
        Integer[] done = new Integer[1];
        AccountKit.mobileLogin("US", mobile, "", password, new Callback<Nothing>() {
            @Override
            public void onResult(int code, String message, Nothing result) {
                done[0] = code;
            }
        });
        KitFlow.waitFor(() -> done[0] != null);
        assertEquals(Integer.valueOf(0), done[0]);
    }

    @Test
    public void removesOneAndLogsInWithTheOtherBySign() {
        KitFlow flow = new KitFlow();
        flow.server.addMobileAccount("US", "5550041", "secret41");
        String uid = flow.server.addMobileAccount("US", "5550042", "secret42");
        login(flow, "5550041", "secret41");
        login(flow, "5550042", "secret42");
        flow.restartApp();

        MenaAccountKit.login(flow.host, MenaAccountKit.LOIN_FLAG_UI_MANUAL, flow.callback);
        flow.open(LoginActivity.class);
        KitFlow.waitFor(() -> flow.text(R.id.account_name).equals("5550042"));

        flow.click(R.id.expand);
        MoreAccountActivity more = flow.openForResult(MoreAccountActivity.class);
        android.view.View row = KitFlow.findText(more.getWindow().getDecorView(), "5550041");
        ((android.view.View) row.getParent()).findViewById(R.id.imageButton).performClick();
        more.findViewById(R.id.cancel).performClick();
        flow.returnResult();
        KitFlow.waitFor(() -> AccountKit.getSession().getStorage().getAllAccounts().size() == 1);

        flow.click(R.id.login);
        flow.finish();

        assertEquals(Integer.valueOf(0), flow.code);
        assertEquals(uid, MenaAccountKit.getUser().getUid());
        assertEquals("5550042", AccountKit.getSession().getStorage().getAllAccounts().get(0).getName());
    }
}
