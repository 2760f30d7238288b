/*
 * Shows the sorted contact list with an optional header and footer supplied by a callback, and
 * tracks which contacts are selected in choice modes. onViewReady runs initViews, which finds the
 * views and applies the header and choice mode, and then setupListeners, which hands the shared
 * users list to the list widget, wires up clicks and starts loading. loadContacts subscribes to
 * ContactManager's contact stream, refills users on the main thread, updates the count footer and
 * refreshes the list. Every NotifyHolder event from EventBus triggers another load; the fragment
 * is registered between attach and detach. A row tap either forwards the contact, when no choice
 * mode is set, or updates selectedUsers and reports it.
 */
package com.welretra.radella.im.contacts;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.welretra.radella.im.ContactManager;
import com.welretra.radella.im.R;
import com.welretra.radella.im.notify.NotifyHolder;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Publisher;

public class ContactListFragment extends BaseEventFragment {
    private static final String TAG = "com.welretra.radella.im.contacts.a";

    protected ListView listView;
    protected InputMethodManager inputMethodManager;
    /**
     * One list is created in setupListeners and passed to contactList.init. sortUsers later
     * refills it in place, and the same object is passed to refresh.
     */
    protected List<WelretraContactUser> users;
    protected IMContactList contactList;
    protected FrameLayout contentContainer;
    /**
     * Must be set before onViewReady. initViews reads the header and choice mode only once, so a
     * later call changes only click handling, footers and selection reports.
     */
    private ContactListCallback callback;

    /**
     * Never replaced, only changed in place. onSelectionChanged always receives this same object,
     * so a receiver that keeps it sees later changes.
     */
    private List<WelretraContactUser> selectedUsers=new ArrayList<>();

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts_list, parent, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A restored state with isConflict set to true returns here.
        if(savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
            return;
    }

    @Override
    protected void onViewReady(View v, Bundle savedInstanceState) {
        super.onViewReady(v, savedInstanceState);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Must come before setupListeners, which uses listView and contactList as assigned in
        // initViews.
        initViews();
        setupListeners();
    }

    protected void initViews(){
        contentContainer= (FrameLayout) getView().findViewById(R.id.content_container);
        contactList= (IMContactList) getView().findViewById(R.id.contact_list);
        listView= contactList.getListView();
        if(callback!=null){
            View headerView=callback.getHeaderView();
            if(headerView!=null){
                listView.addHeaderView(headerView);
            }
            // Without a callback the list keeps ListView's default choice mode, and row taps do
            // nothing.
            listView.setChoiceMode(callback.getChoiceMode());
        }
    }

    protected void setupListeners() {
        users=new ArrayList<>();
        contactList.init(users);

        contactList.setOnAvatarClickListener(new ContactAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, long userId) {
                if(callback!=null){
                    callback.onAvatarClick(view, userId);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                if(callback==null){
                    return;
                }
                // For header rows added with addHeaderView, getItemAtPosition returns null, which
                // is why the null checks below return early.
                if(callback.getChoiceMode()==ListView.CHOICE_MODE_NONE){
                    WelretraContactUser user=(WelretraContactUser) listView.getItemAtPosition(position);
                    if(user==null){
                        return;
                    }
                    callback.onContactClick(user);
                }else if(callback.getChoiceMode()==ListView.CHOICE_MODE_MULTIPLE||callback.getChoiceMode()==ListView.CHOICE_MODE_SINGLE){
                    WelretraContactUser user=(WelretraContactUser) listView.getItemAtPosition(position);
                    if(user==null){
                        return;
                    }
                    // ListView updates the row's checked state before calling this listener, so
                    // isChecked is the state after the tap.
                    boolean isChecked=listView.isItemChecked(position);
                    // In single mode, checking a row first empties the list, so it holds at most
                    // one user. For example, with A selected, tapping B clears the list and then
                    // adds B, leaving [B].
                    if(isChecked&&callback.getChoiceMode()==ListView.CHOICE_MODE_SINGLE){
                        selectedUsers.clear();
                    }
                    updateSelection(user,isChecked);
                    // Reported after every tap in either choice mode, including when the selection
                    // becomes empty.
                    callback.onSelectionChanged(selectedUsers);
                }
            }

        });

        listView.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                // Returning false lets the ListView still handle the touch for scrolling and
                // clicks; the keyboard is hidden on every touch event.
                return false;
            }
        });
        
        loadContacts();
    }

    public void filter(CharSequence s) {
        // Uses listView and contactList, so it works only after onViewReady has run.
        contactList.filter(s, selectedUsers, listView.getCheckedItemPositions());
    }

    private void updateSelection(WelretraContactUser user,boolean isChecked){
        // Adds the user only when checked and not already present, and removes the user when
        // unchecked. Matching relies on WelretraContactUser equality.
        if(isChecked&&!selectedUsers.contains(user)){
            selectedUsers.add(user);
        }else if(!isChecked&&selectedUsers.contains(user)){
            selectedUsers.remove(user);
        }
    }
    
    public void reloadContacts() {
        loadContacts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void loadContacts() {
        // The list is refilled (sortUsers) and refreshed on the main thread, where the adapter reads it.
        ((com.uber.autodispose.FlowableSubscribeProxy) ContactManager.getInstance().observeContacts()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function() {
                    @Override
                    public Object apply(Object o) {
                        // The emitted value is the users field itself, not a copy, so downstream
                        // code sees the sorted contents.
                        return mergeUsers((List<WelretraContactUser>) o);
                    }
                    public Publisher<List<WelretraContactUser>> mergeUsers(List<WelretraContactUser> list) {
                        synchronized (users) {
                            sortUsers(list);
                            return Flowable.just(users);
                        }
                    }
                })
                .onErrorReturn(new Function() {
                    @Override
                    public Object apply(Object o) {
                        // An error is replaced by one empty list, after which RxJava ends the
                        // stream, so this subscription delivers no further updates.
                        return onErrorEmpty((Throwable)o);
                    }
                    public List<WelretraContactUser> onErrorEmpty(Throwable err) {
                        return new ArrayList<WelretraContactUser>();
                    }
                })
                .as(bindUntilDestroy()))
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) {
                        onUsersLoaded((List<WelretraContactUser>)o);
                    }
                    public void onUsersLoaded(List<WelretraContactUser> users) {
                        if (callback != null) {
                            // With no users, the footer is removed only if the list has any footer
                            // at all.
                            if ((users == null) || (users.isEmpty())) {
                                View footerView = callback.getFooterView();
                                if ((footerView != null) && (listView.getFooterViewsCount() > 0)) {
                                    listView.removeFooterView(footerView);
                                }
                            }
                            else {
                                // The callback must return a non-null TextView here whenever
                                // contacts exist.
                                TextView footerView = (TextView) callback.getFooterView();
                                // For example, 12 users pass "12" into contacts_count. Removing
                                // before adding keeps a reused footer from being added twice and
                                // moves it to the end.
                                footerView.setText(getString(R.string.contacts_count, String.valueOf(users.size())));
                                listView.removeFooterView(footerView);
                                listView.addFooterView(footerView);
                            }
                        }
                        // Refreshes with the field, not the parameter. On the error path the
                        // parameter is the empty replacement, while the field keeps its earlier
                        // contents.
                        contactList.refresh(ContactListFragment.this.users);
                    }
                });
    }
    
    private void sortUsers(List<WelretraContactUser>usersList){
        // The incoming list is copied into users. Empty input leaves users empty and skips
        // sorting.
        users.clear();
        users.addAll(usersList);
        if(users==null||users.isEmpty()){
            return;
        }
        Collections.sort(users, new Comparator(){
            @Override
            public int compare(Object o1, Object o2) {
                return compareUsers((WelretraContactUser) o1, (WelretraContactUser) o2);
            }
            public int compareUsers(WelretraContactUser user_a, WelretraContactUser user_b){
                // Contacts whose initial is "#" come first, then the others ordered by initial
                // letter, and within the same initial by nickname. For example, initials "#", "B"
                // and "A" sort as "#", "A", "B", and two "A" contacts "Bob" and "Al" sort as "Al",
                // "Bob". Both getters must return non-null values.
                if("#".equals(user_a.getInitialLetter())&&!"#".equals(user_b.getInitialLetter())){
                    return -1;
                }
                else if("#".equals(user_b.getInitialLetter())&&!"#".equals(user_a.getInitialLetter())){
                    return 1;
                }
                else {
                    if(user_a.getInitialLetter().equals(user_b.getInitialLetter())){
                        return user_a.getNickname().compareTo(user_b.getNickname());
                    }
                    else{
                        return user_a.getInitialLetter().compareTo(user_b.getInitialLetter());
                    }
                }
            }
        });
    }

    public void addFooter(View view) {
        // Used by the choice screen's search box to show and hide its placeholder.
        listView.addFooterView(view);
    }

    public void removeFooter(View view) {
        listView.removeFooterView(view);
    }
    /**
     * 通讯录变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactsChange(NotifyHolder obj) {
        // Reloads on every NotifyHolder event, whatever it contains. The event arrives on the main
        // thread.
        reloadContacts();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration is paired with the unregister in onDetach, so events reach the fragment
        // only while it is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    protected void hideKeyboard() {
        // The keyboard is hidden only when the window's soft input mode is not
        // SOFT_INPUT_STATE_HIDDEN and some view has focus.
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void setCallback(ContactListCallback callback) {
        this.callback = callback;
    }

    /**
     * getHeaderView and getChoiceMode are read once, when the views are set up. getFooterView is
     * called on every load. onContactClick fires only with CHOICE_MODE_NONE, and
     * onSelectionChanged only in single or multiple mode.
     */
    public static interface ContactListCallback{
        View getHeaderView();
        View getFooterView();
        void onContactClick(WelretraContactUser user);
        void onAvatarClick(View view, long userId);
        int getChoiceMode();
        void  onSelectionChanged(List<WelretraContactUser> selectedUsers);
    }
}
