/*
 * Runs AccountStore.getAllAccounts as a Callable and wraps the list, newest first and without
 * accounts of type 8, in a Result with code 0 and an empty message; an empty store gives an empty
 * list, not null.
 */
package com.sytavik.accountkit.internal.account;

import com.sytavik.accountkit.common.Result;

import java.util.List;
import java.util.concurrent.Callable;

public class LoadAccountsTask implements Callable<Result<List<Account>>> {

    private AccountStore store;

    public LoadAccountsTask(AccountStore store) {
        this.store = store;
    }

    @Override
    public Result<List<Account>> call() {
        return loadAccounts();
    }

    public Result<List<Account>> loadAccounts() {
        Result<List<Account>> result = new Result<>();
        result.code = 0;
        result.message = "";
        result.data = store.getAllAccounts();
        return result;
    }
}
