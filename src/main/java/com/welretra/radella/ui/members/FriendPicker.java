/*
 * Picks contacts from ContactManager, either to add them to an existing qun or to choose members
 * when creating one. In add mode, contacts already in the qun are shown checked and disabled. In
 * creating mode, the ids passed in start out selected, and the primary action opens
 * QunCreatingActivity; an OK result from it finishes the picker's activity. The picker is
 * Parcelable and writes its mode flags and selection, while the contact list and the qun member
 * set are rebuilt lazily after a restore.
 */
package com.welretra.radella.ui.members;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.sytavik.welretra.qun.QunCache;
import com.sytavik.welretra.qun.QunRecord;
import com.welretra.radella.im.ContactManager;
import com.welretra.radella.ui.chat.QunCreatingActivity;
import com.welretra.radella.ui.widget.IconTipView;
import com.silkroadpk.meelan.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class FriendPicker extends BaseMemberPicker<WelretraContactUser> implements Parcelable {

    public static final Parcelable.Creator<FriendPicker> CREATOR
            = new Parcelable.Creator<FriendPicker>() {
        @Override
        public FriendPicker createFromParcel(Parcel in) {
            return new FriendPicker(in);
        }

        @Override
        public FriendPicker[] newArray(int size) {
            return new FriendPicker[size];
        }
    };
    /**
     * Stays zero unless the qun constructor sets it; it is used only to look up member ids in
     * QunCache.
     */
    private long qunId = 0;
    private HashSet<Long> memberIds;
    private boolean creating = false;
    /**
     * When true, loadItems keeps only contacts whose isFriend is true; the shown code sets it only
     * here and from a Parcel.
     */
    private boolean onlyFriends = true;

    public FriendPicker(long qunId) {
        this.qunId = qunId;
    }

    public FriendPicker(boolean creating, List<Long> extraIds) {
        this.creating = creating;
        if (extraIds != null && !extraIds.isEmpty()) {
            // These ids start out selected, so isChecked ticks them and getSelectedIds returns
            // them even before any click.
            selectedIds.addAll(extraIds);
        }
    }

    protected FriendPicker(Parcel in) {
        // Reads must follow the exact order that writeToParcel writes: qunId, creating,
        // onlyFriends, then the selection set.
        qunId = in.readLong();
        creating = in.readByte() != 0;
        onlyFriends = in.readByte() != 0;
        selectedIds = (HashSet<Long>) in.readSerializable();
    }

    protected long getId(WelretraContactUser item) {
        return item.userid;
    }

    protected String getAvatarUrl(WelretraContactUser item) {
        return item.avatar;
    }

    protected String getName(WelretraContactUser item) {
        return item.nickname;
    }

    protected boolean isEnabledItem(WelretraContactUser item) {
        HashSet<Long> memberIds = getQunMemberIds();
        // Existing qun members cannot be toggled, since onClick ignores disabled cells.
        return !memberIds.contains(item.userid);
    }

    protected boolean isChecked(WelretraContactUser item) {
        Long id = item.userid;
        HashSet<Long> memberIds = getQunMemberIds();
        // Qun members show as checked without entering selectedIds.
        return memberIds.contains(id) || selectedIds.contains(id);
    }

    protected String getSortKey(WelretraContactUser item) {
        return item.getInitialLetter();
    }

    /**
     * Looked up once and then cached. If the qun is not in QunCache, an empty set is used and no
     * contact is disabled.
     */
    private HashSet<Long> getQunMemberIds() {
        if (memberIds != null) {
            return memberIds;
        }

        QunRecord qun = QunCache.getInstance().getQun(qunId);
        memberIds = qun != null ? qun.getMemberIds() : new HashSet<Long>();
        return memberIds;
    }

    @Override
    protected void loadItems() {
        // Loads only once: an empty contact list still leaves items non-null, so later calls don't
        // query ContactManager again.
        if (items != null) {
            return;
        }

        items = new ArrayList<WelretraContactUser>();
        List<WelretraContactUser> contacts = ContactManager.getInstance().getContacts();
        if (contacts == null || contacts.isEmpty()) {
            return;
        }
        if (onlyFriends) {
            for (WelretraContactUser user : contacts) {
                if (user.isFriend()) {
                    items.add(user);
                }
            }
        } else {
            items.addAll(contacts);
        }
        // Sorting here means getItems and an empty-keyword filter both return contacts in name
        // order.
        Collections.sort(items, comparator);
    }

    @Override
    public void setupActivity(LoginAwareActivity activity) {
        super.setupActivity(activity);
        // Replaces the title that super just set, choosing the create title in creating mode.
        activity.setTitle(creating ? R.string.members_title_create : R.string.members_title_add);
    }

    @Override
    public void setupEmptyView(IconTipView emptyView) {
        emptyView.setButtonVisibility(View.GONE);
        emptyView.setText(R.string.members_empty_friends);
    }

    @Override
    public boolean onPrimaryAction(LoginAwareActivity activity, View button) {
        // Creating mode passes the selected ids to QunCreatingActivity under a request code that
        // handleActivityResult must match; add mode reports the action as unhandled.
        if (creating) {
            // create group.
            QunCreatingActivity.start(activity, getSelectedIds(), 32289);
            return true;
        }
        return false;
    }

    @Override
    public boolean handleActivityResult(LoginAwareActivity activity, int requestCode, int resultCode, Intent data) {
        if (creating) {
            // Only an OK result for that same request code closes the picker; any other result, or
            // add mode, is left unconsumed.
            if (32289 == requestCode && resultCode == Activity.RESULT_OK) {
                activity.finish();
                return true;
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(qunId);
        dest.writeByte((byte) (creating ? 1 : 0));
        dest.writeByte((byte) (onlyFriends ? 1 : 0));
        dest.writeSerializable(selectedIds);
    }
}
