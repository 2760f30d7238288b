/*
 * Wraps AccountStore.getBestAccount in a Callable so it can run off the calling thread, returning
 * the account in a Result whose code is always 0 and whose message is empty; data is null when no
 * account is stored.
 */
package com.sytavik.accountkit.internal.account;

import com.sytavik.accountkit.common.Result;

import java.util.concurrent.Callable;

public class LoadAccountTask implements Callable<Result<Account>> {

    private AccountStore store;

    public LoadAccountTask(AccountStore store) {
        this.store = store;
    }

    @Override
    public Result<Account> call() {
        return loadAccount();
    }


    public Result<Account> loadAccount() {
        Result<Account> result = new Result<>();
        result.code = 0;
        result.message = "";
        result.data = store.getBestAccount();
        return result;
    }
}
