/*
 * Holds one saved login account (id, type, name, sign, timestamp, display name, country code) and
 * converts it to and from a JSONObject for the on-disk store and to and from a Parcel for passing
 * between Android components. Instances sort by millis in ascending order and are equal when their
 * ids are equal, which is how the store finds, replaces and picks the newest entry. fromJson
 * returns null for entries with no id or name or with an unknown type, so bad stored records drop
 * out on load.
 */
package com.sytavik.accountkit.internal.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sytavik.accountkit.internal.request.ServerClock;
import com.sytavik.accountkit.internal.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class Account implements Parcelable, Comparable {

    private String id;
    private int type;
    private String name;
    private String sign;
    /**
     * Creation or last-save time from ServerClock and the sort key, so a larger value means a more
     * recent account.
     */
    private long millis;

    private String displayName;
    private String countryCode;


    @Override
    public int compareTo(Object o) {
        // The cast is unchecked, so comparing against a non-Account throws ClassCastException;
        // sorting puts the oldest first, e.g. 100 before 200.
        Account a = (Account) o;
        return this.compareByMillis(a);
    }

    public Account() {
        // A fresh account takes the current server time, so one built by fromInfo sorts as newest;
        // fromJson overwrites this with the stored value.
        this.millis = ServerClock.getCurrentTime();
    }

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("id", this.id);
            o.put("type", this.type);
            o.put("name", this.name);
            // A null sign or country code is written as an empty string; the other fields, when
            // null, leave their key out, since JSONObject.put drops a null value.
            o.put("sign", this.sign == null ? "" : this.sign);
            o.put("millis", this.millis);
            o.put("dname", this.displayName);
            o.put("ccode", this.countryCode == null ? "" : countryCode);
            return o;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Account fromJson(JSONObject obj) {
        Account account = new Account();
        try {
            account.id = JsonUtil.optString(obj, "id");
            // An empty or missing id rejects the whole entry, because equality and every lookup in
            // the store rely on it.
            if (TextUtils.isEmpty(account.id))
                return null;
            account.type = JsonUtil.optNumber(obj, "type").intValue();
            // only the known account types are accepted
            switch (account.type) {
                case 1:
                case 2:
                case 4:
                case 8:
                    break;
                default:
                    return null;
            }
            account.name = JsonUtil.optString(obj, "name");
            if (TextUtils.isEmpty(account.name))
                return null;
            account.sign = JsonUtil.optString(obj, "sign");
            account.millis = JsonUtil.optNumber(obj, "millis").longValue();
            account.displayName = JsonUtil.optString(obj, "dname");
            account.countryCode = JsonUtil.optString(obj, "ccode");
            return account;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static final Parcelable.Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }

        @Override
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them (millis, id, type, name,
     * displayName, sign, countryCode); changing one order without the other mixes up the values.
     */
    protected Account(Parcel in) {
        this.millis = in.readLong();
        this.id = in.readString();
        this.type = in.readInt();
        this.name = in.readString();
        this.displayName = in.readString();
        this.sign = in.readString();
        this.countryCode = in.readString();
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * Builds an account from a server response; millis keeps the current server time set by the
     * constructor.
     */
    public static Account fromInfo(com.sytavik.accountkit.internal.request.Account response, String countryCode) {
        Account a = new Account();
        a.id = response.getUid();
        a.sign = response.getAutoLoginSign();
        a.name = response.getUsername();
        a.type = response.getAccountType();
        a.displayName = response.getDisplayName();
        a.countryCode = countryCode;
        return a;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public long getMillis() {
        return this.millis;
    }

    public String getName() {
        return this.name;
    }

    /**
     * False for both a null and an empty sign; the store clears a sign by setting it to an empty
     * string.
     */
    public boolean hasSign() {
        return !TextUtils.isEmpty(this.sign);
    }

    public String getSign() {
        return this.sign;
    }

    public String getId() {
        return this.id;
    }

    public int getType() {
        return this.type;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Account))
            return false;
        // Equality uses only the id, so two records of one account with different signs or times
        // still match.
        return this.id.equals(((Account) o).id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int compareByMillis(Account another) {
        return Long.compare(this.millis, another.millis);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor.
        dest.writeLong(this.millis);
        dest.writeString(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.displayName);
        dest.writeString(this.sign);
        dest.writeString(this.countryCode);
    }
}
