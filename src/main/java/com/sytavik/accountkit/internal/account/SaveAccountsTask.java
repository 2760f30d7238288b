/*
 * Runs the removal of a given list of accounts from the app-dir copy as a Callable and always
 * reports success with code 0 and Nothing.VALUE. The external copy is left untouched, so
 * getBestAccount can still return one of these accounts from external storage once no local
 * account remains.
 */
package com.sytavik.accountkit.internal.account;

import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.common.Result;

import java.util.List;
import java.util.concurrent.Callable;

public class SaveAccountsTask implements Callable<Result<Nothing>> {
    private AccountStore store;
    private List<Account> accounts;

    public SaveAccountsTask(AccountStore store, List<Account> accounts) {
        this.store = store;
        this.accounts = accounts;
    }

    @Override
    public Result<Nothing> call() {
        return saveAccounts();
    }

    // removes the given accounts from the app files dir
    public Result<Nothing> saveAccounts() {
        store.removeAccounts(1, accounts);
        Result<Nothing> result = new Result<>();
        result.code = 0;
        result.message = "";
        result.data = Nothing.VALUE;
        return result;
    }

}
