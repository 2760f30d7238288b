/*
 * Keeps up to five login accounts as an encrypted JSON array in a file named mena_account, with
 * one copy in the app files dir and another in a hidden folder on external storage. Every public
 * operation loads the whole list from disk, edits it in memory and writes it back, all under the
 * instance lock, so two threads cannot interleave a read and a write. The app-dir copy is primary.
 * The external copy is used only when storage is mounted and permission is granted, and on reads
 * it only supplies a newer non-empty sign.
 */
package com.sytavik.accountkit.internal.account;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.sytavik.accountkit.internal.util.PermissionUtil;
import com.sytavik.accountkit.internal.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class AccountStore {

    private Context context;
    private EncryptedFileStore fileStore;


    public AccountStore(Context context) {
        this.context = context;
        this.fileStore = new EncryptedFileStore();

    }

    /**
     * Inserts or replaces the account in each copy separately, so each file keeps its own order
     * and its own five-entry limit; the external write is skipped silently when storage is not
     * mounted or write permission is missing.
     */
    public synchronized void saveAccount(Account account) {
        List<Account> localAccounts = loadLocal();
        saveLocal(replaceAccount(localAccounts, account));
        List<Account> externalAccounts = loadExternal();
        saveExternal(replaceAccount(externalAccounts, account));
    }

    // position bits: 1 = app files dir, 2 = external storage
    public synchronized void removeAccounts(int position, List<Account> accounts) {
        // A copy is rewritten only when something was actually removed; position 3 covers both
        // copies.
        if ((position & 1) != 0) {
            List<Account> localAccounts = loadLocal();
            if (removeAll(localAccounts, accounts)) {
                saveLocal(localAccounts);
            }
        }
        if ((position & 2) != 0) {
            List<Account> externalAccounts = loadExternal();
            if (removeAll(externalAccounts, accounts)) {
                saveExternal(externalAccounts);
            }
        }
    }

    /**
     * Keeps the matching entry but blanks its sign in the chosen copies, so the account stays
     * listed while hasSign becomes false.
     */
    public synchronized void removeAccount(int position, Account account) {
        if ((position & 1) != 0) {
            List<Account> localAccounts = loadLocal();
            if (clearSign(localAccounts, account)) {
                saveLocal(localAccounts);
            }
        }
        if ((position & 2) != 0) {
            List<Account> externalAccounts = loadExternal();
            if (clearSign(externalAccounts, account)) {
                saveExternal(externalAccounts);
            }
        }
    }

    /**
     * Walks backwards so that removing index i never shifts an entry still to be visited; matching
     * is by id through Account.equals.
     */
    private static boolean removeAll(List<Account> accounts, List<Account> toRemove) {
        boolean modified = false;
        for (int i = accounts.size() - 1; i >= 0; i--) {
            Account account = accounts.get(i);
            for (int j = 0; j < toRemove.size(); j++) {
                Account removed = toRemove.get(j);
                if (account.equals(removed)) {
                    accounts.remove(i);
                    modified = true;
                    break;
                }
            }
        }
        return modified;
    }

    /**
     * Blanks only the last matching entry and then stops; the returned flag lets callers skip a
     * write when nothing changed.
     */
    private static boolean clearSign(List<Account> accounts, Account account) {
        boolean modified = false;
        for (int i = accounts.size() - 1; i >= 0; i--) {
            Account s = accounts.get(i);
            if (s.equals(account)) {
                accounts.get(i).setSign("");
                modified = true;
                break;
            }
        }
        return modified;
    }

    /**
     * Returns the newest local account, falling back to the newest external one when the local
     * copy is empty.
     */
    public synchronized Account getBestAccount() {
        List<Account> localAccounts = loadLocal();
        List<Account> externalAccounts = loadExternal();
        Account localAccount = getLatest(localAccounts);
        if (localAccount == null) {
            return getLatest(externalAccounts);
        }
        Account externalAccount = findById(externalAccounts, localAccount);
        if (externalAccount == null) {
            return localAccount;
        }
        // A newer, non-empty external sign wins: local A at millis 200 with no sign and external A
        // at 300 with sign s returns local A carrying s. This merge is not written back to either
        // file.
        if (externalAccount.getMillis() > localAccount.getMillis()
                && !TextUtils.isEmpty(externalAccount.getSign())) {
            localAccount.setSign(externalAccount.getSign());
        }
        return localAccount;
    }

    /**
     * Compares ids directly with String.equals, the same test Account.equals uses.
     */
    private static Account findById(List<Account> accounts, Account account) {
        if (accounts == null) {
            return null;
        }
        for (Account s : accounts) {
            if (s.getId().equals(account.getId())) {
                return s;
            }
        }
        return null;
    }

    /**
     * Lists local accounts newest first, with the same sign merge as getBestAccount; accounts
     * found only in the external copy are not included.
     */
    public List<Account> getAllAccounts() {
        synchronized (this) {
            List<Account> localAccounts = loadLocal();
            // accounts whose type has bit 8 set are not listed
            for (int i = localAccounts.size() - 1; i >= 0; i--) {
                if ((localAccounts.get(i).getType() & 8) != 0) {
                    localAccounts.remove(i);
                }
            }
            // Sorting and then reversing gives descending millis, e.g. 100, 300, 200 becomes 300,
            // 200, 100.
            Collections.sort(localAccounts);
            Collections.reverse(localAccounts);
            List<Account> externalAccounts = loadExternal();
            for (Account account : localAccounts) {
                Account externalAccount = findById(externalAccounts, account);
                if (externalAccount == null) {
                    continue;
                }
                if (externalAccount.getMillis() > account.getMillis() && !TextUtils.isEmpty(externalAccount.getSign())) {
                    account.setSign(externalAccount.getSign());
                }
            }
            return localAccounts;
        }
    }

    /**
     * Sorts the given list in place in ascending millis, so the last element is the newest.
     */
    private Account getLatest(List<Account> accounts) {
        if (accounts == null || accounts.size() <= 0) {
            return null;
        }
        Collections.sort(accounts);
        return accounts.get(accounts.size() - 1);
    }

    /**
     * Puts the account at the end of the list, replacing an entry with the same id.
     * If no entry matches and the list already holds 5 or more accounts, the oldest one is dropped.
     */
    private List<Account> replaceAccount(List<Account> accounts, Account account) {
        boolean modified = false;
        for (int i = 0; i < accounts.size(); i++) {
            Account rawAccount = accounts.get(i);
            if (!rawAccount.equals(account)) {
                continue;
            }
            // accounts' size > 0, index will definitely valid
            accounts.remove(i);
            // Keeps the stored country code when the new account brings none.
            if (TextUtils.isEmpty(account.getCountryCode())
                    && !TextUtils.isEmpty(rawAccount.getCountryCode())) {
                account.setCountryCode(rawAccount.getCountryCode());
            }
            accounts.add(account);
            modified = true;
            break;
        }
        // The list is copied before the add because a missing or unreadable file yields an
        // immutable empty list, which would reject the add.
        if (!modified) {
            if (accounts.size() < 5) {
                accounts = new ArrayList<>(accounts);
                accounts.add(account);
            } else {
                Collections.sort(accounts);
                accounts.remove(0);
                accounts.add(account);
            }
        }
        return accounts;
    }

    private List<Account> loadExternal() {
        // An unmounted storage or a missing read permission behaves like an empty file.
        if (StorageUtils.isMounted()) {
            if (PermissionUtil.hasPermission(this.context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                return parseAccounts(getExternalDir() + File.separator + "mena_account");
            }
        }
        return Collections.emptyList();
    }


    private void saveExternal(List<Account> value) {
        if (StorageUtils.isMounted() && PermissionUtil.hasPermission(this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            writeAccounts(getExternalDir() + File.separator + "mena_account", value);
        }
    }

    private void saveLocal(List<Account> accounts) {
        writeAccounts(getInternalDir() + File.separator + "mena_account", accounts);
    }

    private List<Account> loadLocal() {
        return parseAccounts(getInternalDir() + File.separator + "mena_account");
    }

    /**
     * A missing or undecryptable file yields an immutable empty list, and entries that fromJson
     * rejects are skipped.
     */
    private List<Account> parseAccounts(String path) {
        JSONArray arr = this.readJsonArray(path);
        if (arr == null) {
            return Collections.emptyList();
        }
        List<Account> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            try {
                Account t = Account.fromJson(arr.getJSONObject(i));
                if (t != null) {
                    list.add(t);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // keep the accounts read so far
                break;
            }
        }
        return list;
    }

    private JSONArray readJsonArray(String path) {
        String json = fileStore.read(path);
        if (json != null) {
            try {
                return new JSONArray(json);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    private void writeAccounts(String path, List<Account> accounts) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < accounts.size(); i++) {
            // Entries whose toJson fails are left out instead of putting null into the array.
            if (accounts.get(i).toJson() != null) {
                array.put(accounts.get(i).toJson());
            }
        }
        this.writeJson(path, array);
    }

    private void writeJson(String path, JSONArray value) {
        try {
            // The IllegalStateException that the file store throws on a failed write is caught
            // here, so a write failure is only logged and callers carry on as if the data were
            // saved.
            fileStore.write(value.toString(), path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getExternalDir() {
        // The folder name on external storage starts with a dot.
        return StorageUtils.getExternalPath() + File.separator + ".com.sytavik.accountkit.app";
    }

    private String getInternalDir() {
        return this.context.getFilesDir().getPath();
    }
}
