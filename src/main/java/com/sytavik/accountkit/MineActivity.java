/*
 * Shows the account page for the signed-in user. With no current token, it finishes immediately
 * with a not-logged-in cancel result.
 */
package com.sytavik.accountkit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytavik.accountkit.internal.AccountKit;
import com.sytavik.accountkit.internal.request.Account;
import com.sytavik.accountkit.internal.util.ResourceIds;
import com.sytavik.accountkit.internal.util.ResourceUtil;
import com.sytavik.accountkit.ui.StyledActivity;
import com.sytavik.accountkit.ui.ViewControllerManager;
import com.sytavik.accountkit.ui.account.MineAccountPage;

public class MineActivity extends StyledActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so any exit reports the exit message unless it is replaced
        // below.
        setCancelResult(ResourceUtil.getResourceString(this, R.string.mena_accountkit_mine_exit));
        super.onCreate(savedInstanceState);

        Account accountInfo = AccountKit.getCurrentToken();
        if(accountInfo == null){
            // Replaces the exit message so the caller is told there is no session.
            setCancelResult(ResourceUtil.getResourceString(this, R.string.mena_accountkit_account_not_login));
            finish();
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater
                .inflate(ResourceIds.resolveOffset(this, R.layout.mena_accountkit_blank_frame), null);
        setContentView(contentView);
        setupViewControllerManager(ViewControllerManager.create(this, (ViewGroup) contentView));
        initMine(accountInfo);
    }


    private void initMine(Account accountInfo) {
        MineAccountPage mineAccountPage = new MineAccountPage(vcm);
        mineAccountPage.accountInfo = accountInfo;
        // The page starts with the account's uid in its email field and the current type flags as
        // its last known flags.
        mineAccountPage.newEmail = accountInfo.getUid();
        mineAccountPage.lastFlags = accountInfo.getAccountType();
        vcm.replaceWith(mineAccountPage, null);
    }

}
