/*
 * Shows the saved-account picker fragment in a dialog-sized activity, using the account and
 * country lists from the starting intent. Deleted entries are collected as the user removes them.
 * Picking an account returns RESULT_OK with the deleted list and, when non-null, the chosen
 * record.
 */
package com.sytavik.accountkit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.sytavik.accountkit.internal.account.Account;
import com.sytavik.accountkit.internal.request.CountryConfig;
import com.sytavik.accountkit.ui.BaseResultActivity;
import com.sytavik.accountkit.ui.account.HistoryAdapter;
import com.sytavik.accountkit.ui.account.MoreAccountsFragment;
import com.sytavik.accountkit.ui.util.DialogSizer;

import java.util.ArrayList;
import java.util.List;

public class MoreAccountActivity extends BaseResultActivity implements HistoryAdapter.HistoryListener{

    public static final String RECORD = "record";
    public static final String RECORD_LIST = "list";
    public static final String COUNTRY_LIST = "country_list";
    private List<Account> records;
    private MoreAccountsFragment picker;
    private ArrayList<Account> deleted = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DialogSizer.setDialogSize(this);
        super.onCreate(savedInstanceState);

        // Defaults to canceled with no data, so backing out without picking reports
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED, (Intent)null);

        setContentView(R.layout.mena_accountkit_more_country);

        final Intent intent = getIntent();

        records = intent.getParcelableArrayListExtra(RECORD_LIST);

        picker = new MoreAccountsFragment();
        picker.setAccounts(records);
        picker.setCountries(intent.<CountryConfig.Country>getParcelableArrayListExtra(COUNTRY_LIST));
        picker.setListener(this);

        final FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        fm.replace(R.id.your_placeholder, picker);
        fm.commit();
    }

    @Override
    public void onUse(Account record) {
        Intent intent = new Intent();
        // The deleted records are returned on every pick, including a null pick that carries no
        // RECORD extra.
        intent.putParcelableArrayListExtra(RECORD_LIST, deleted);
        if(record != null){
            intent.putExtra(RECORD, record);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDelete(List<Account> items) {
        // Deletions accumulate across calls without duplicate filtering, so removing the same item
        // twice lists it twice.
        deleted.addAll(items);
    }
}
