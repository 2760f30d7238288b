/*
 * Contract that a member-selection screen drives: setup hooks for the activity, empty view and
 * primary button, cell binding, list access as a flat list, keyword filter or sections, and the
 * current selection. It extends Parcelable so a picker can be written to a Parcel, such as Intent
 * extras.
 */
package com.welretra.radella.ui.members;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.welretra.radella.ui.widget.IconTipView;

import java.util.ArrayList;
import java.util.HashMap;

public interface MemberPicker<T> extends Parcelable {
    void setupActivity(LoginAwareActivity activity);

    void bindCell(UIMemberCell cell, T item);

    void setListener(MemberPickerListener listener);

    void setupEmptyView(IconTipView emptyView);

    boolean handleActivityResult(LoginAwareActivity activity, int requestCode, int resultCode, Intent data);

    boolean onPrimaryAction(LoginAwareActivity activity, View button);

    ArrayList<T> filter(String keyword);

    ArrayList<T> getItems();

    HashMap<String, ArrayList<T>> getGroupedItems();

    ArrayList<String> getSectionTitles();

    long[] getSelectedIds();

    int getSelectedCount();

    int getButtonTextRes();
}
