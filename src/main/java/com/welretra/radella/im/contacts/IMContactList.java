package com.welretra.radella.im.contacts;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.sytavik.welretra.protocol.model.WelretraContactUser;

import java.util.List;

/** The contacts list: ContactAdapter rows (with check boxes when the list picks) in a ListView. */
public class IMContactList extends FrameLayout {
    private final ListView listView;
    private ContactAdapter adapter;

    public IMContactList(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        listView.setFastScrollEnabled(true);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ListView getListView() {
        return listView;
    }

    /** Shows users; the list keeps this instance and shows its later changes on refresh. */
    public void init(List<WelretraContactUser> users) {
        boolean picking = listView.getChoiceMode() != ListView.CHOICE_MODE_NONE;
        adapter = new ContactAdapter(getContext(), picking ? 1 : 0, 0, users);
        listView.setAdapter(adapter);
    }

    public void setOnAvatarClickListener(ContactAdapter.ItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }

    /** Shows the users whose name matches text, keeping the checked ones checked. */
    public void filter(CharSequence text, List<WelretraContactUser> selected, SparseBooleanArray checked) {
        adapter.filterUsers(selected, checked).filter(text);
    }

    public void refresh(List<WelretraContactUser> users) {
        adapter.notifyDataSetChanged();
    }
}
