/*
 * Lets the user choose a receiver for forwarding or sharing by stacking ReceiverPickerFragment
 * screens, each driven by one of the view model classes here. The intent extra "SupportType" picks
 * the first screen: 0 shows recent chats, 1 shows contacts, 2 shows groups and 3 shows contacts
 * with a group-chats entry; any other value shows nothing. Entry rows post a PickerTypeEvent on
 * the default EventBus, which onSubSwitch turns into another pushed picker. A chosen ContactItem
 * posted by a view model returns through onPickComplete and is posted again as a PickCompleteEvent
 * that carries this activity. The static helpers do the shared work for all pickers: filtering for
 * search, grouping names by initial into sorted sections, and building row binders and
 * decorations.
 */
package com.welretra.radella.ui.chat;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.lib.util.FragmentTransitions;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.sytavik.welretra.qun.QunCache;
import com.sytavik.welretra.qun.QunRecord;
import com.sytavik.welretra.util.NameInitialUtils;
import com.welretra.radella.common.BaseObserver;
import com.welretra.radella.helper.DisplayUtils;
import com.welretra.radella.im.ContactManager;
import com.welretra.radella.im.ImManager;
import com.welretra.radella.model.ContactItem;
import com.welretra.radella.recyclerview.DividerItemDecoration;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.recyclerview.SectionDataSource;
import com.welretra.radella.recyclerview.SectionHeaderAdapter;
import com.welretra.radella.recyclerview.StickyHeaderDecoration;
import com.welretra.radella.ui.ApiAndroidViewModel;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.ui.widget.action.DebugSectionBinder;
import com.welretra.radella.ui.widget.action.SettingItemHolder;
import com.welretra.radella.ui.widget.action.SettingItem;
import com.silkroadpk.meelan.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 会话内消息转发/分享选择界面
 */
public class ChatReceiverPickerActivity extends ToolbarActivity {

    /**
     * A missing "SupportType" extra gives 0, the recent picker. The handler is called directly
     * rather than posted, so the first fragment is added before onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_with_placeholder);
        setTitle(R.string.share_alert_title);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        int type = getIntent().getIntExtra("SupportType", 0);
        PickerTypeEvent event = new PickerTypeEvent(type);
        onSubSwitch(event);
    }

    @Override
    public void onBackPressed() {
        // With one entry left, the only fragment is the first picker, and popping it would leave
        // an empty placeholder, so the activity closes instead. Deeper entries pop back to the
        // previous picker that showFragment hid.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Adds the new picker on top and hides the current one instead of replacing it, so the
     * previous picker keeps its list and state. Popping the back stack undoes both the add and the
     * hide.
     */
    private void showFragment(ReceiverPickerFragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();

        FragmentTransitions.applySlideAnimation(this, tx);
        // The back stack entry names equal the fragment tags, because the same string is used for
        // both below, so the name of the last entry finds the visible fragment.
        if (fm.getBackStackEntryCount() != 0) {
            // the fragment currently on top of the back stack
            Fragment top = fm.findFragmentByTag(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());
            if (top != null) {
                tx.hide(top);
            }
        }
        // The current time in milliseconds, as text, serves as both the fragment tag and the back
        // stack entry name.
        String tag = String.valueOf(System.currentTimeMillis());
        tx.add(R.id.place_holder, fragment, tag).addToBackStack(tag);
        tx.commit();
    }


    /**
     * Carries the picker code that onSubSwitch switches on: 0 recent, 1 contacts, 2 groups, 3
     * contacts with a group entry. It is private, so only code in this class posts it.
     */
    private static class PickerTypeEvent {
        public int type;

        public PickerTypeEvent(int type) {
            this.type = type;
        }


    }

    /**
     * Pairs the chosen item with the activity that hosted the pickers. onPickComplete posts it for
     * whatever listens on the default bus.
     */
    public static class PickCompleteEvent {
        public ContactItem item;
        public LoginAwareActivity activity;

        public PickCompleteEvent(LoginAwareActivity activity, ContactItem item) {
            this.activity = activity;
            this.item = item;
        }


    }

    /**
     * Each case pushes a new fragment on top of the current one. For example, tapping Contacts on
     * the recent screen adds a second level, and back returns to the recent list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubSwitch(PickerTypeEvent type) {
        switch (type.type) {
            case 0: {
                showRecentPicker();
            }
            break;
            case 1: {
                showContactPicker();

            }
            break;
            case 2: {
                showGroupPicker();

            }
            break;
            case 3: {
                showContactsWithGroupPicker();

            }

        }
    }

    /**
     * The view models post the bare ContactItem. This handler runs on the main thread and wraps
     * the item together with this activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPickComplete(ContactItem item) {
        EventBus.getDefault().post(new ChatReceiverPickerActivity.PickCompleteEvent(this,item));
    }

    // --------------------------------
    // Recently
    // --------------------------------

    private void showRecentPicker() {
        startPicker(RecentlyPickerVM.class);
    }

    /**
     * Publishes a fixed entry section with Contacts and Group chats rows, followed by a "recent
     * contact" section built from conversation users.
     */
    public static class RecentlyPickerVM extends ApiAndroidViewModel implements ReceiverPickerFragment.ReceiverPickerContract {
        private MutableLiveData<SectionDataSource> sections = new MutableLiveData<>();

        public RecentlyPickerVM(Application application) {
            super(application);
        }

        @Override
        public void loadData() {
            loadRecent();
        }

        @Override
        public LiveData<SectionDataSource> getSectionData() {
            return sections;
        }

        @Override
        public void onItemClick(ContactItem item) {
            EventBus.getDefault().post(item);
        }

        /**
         * Results are delivered on the main thread because LiveData.setValue must be called there.
         */
        private void loadRecent() {
            ImManager.getInstance().loadConversationUsers()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                            ChatReceiverPickerActivity.RecentlyPickerVM.this::onUsersLoaded,
                            ChatReceiverPickerActivity.RecentlyPickerVM.this::onUsersError
                    );
        }

        public void onUsersLoaded(List users) {
            List<ContactItem> items = ContactItem.toContactItems(users);
            sections.setValue(buildSections(items));
        }

        /**
         * A failed load still publishes the entry section, so the screen keeps its Contacts and
         * Group chats rows.
         */
        public void onUsersError(Throwable error) {
            sections.setValue(buildSections(null));
        }

        private SectionDataSource buildSections(List<ContactItem> recently) {
            SectionDataSource result = new SectionDataSource();
            result.appendSection(buildContactsEntry());
            // A null or empty list adds no recent section. The entry section is always first.
            if (recently != null && recently.size() != 0) {
                String subTitle = getApplication().getResources().getString(R.string.recent_contact);

                result.appendSection(new SectionDataSource.Section(subTitle, recently));
            }
            return result;
        }

        private SectionDataSource.Section buildContactsEntry() {
            // Items are added to result.items right after a null list is passed in, so the code
            // relies on Section supplying its own list in that case.
            SectionDataSource.Section result = new SectionDataSource.Section("", null);
            SettingItem contactsItem = new SettingItem();
            contactsItem.iconRes = R.mipmap.im_contacts;

            contactsItem.title = getApplication().getResources().getString(R.string.contacts);
            contactsItem.listener = new SettingItem.OnItemClickListener() {
                @Override
                public void onClick(SettingItem item) {
                    // Code 1 reaches onSubSwitch through the bus and pushes the contact picker.
                    EventBus.getDefault().post(new ChatReceiverPickerActivity.PickerTypeEvent(1));
                }
            };
            result.items.add(contactsItem);

            SettingItem chatsItem = new SettingItem();
            chatsItem.iconRes = R.mipmap.picker_group;
            chatsItem.title = getApplication().getString(R.string.contacts_group_chats);

            chatsItem.listener = new SettingItem.OnItemClickListener() {
                @Override
                public void onClick(SettingItem item) {

                    // Code 2 pushes the group picker on top of this screen.
                    EventBus.getDefault().post(new ChatReceiverPickerActivity.PickerTypeEvent(2));
                }
            };
            result.items.add(chatsItem);
            return result;
        }

        @Override
        public SectionDataSource search(String query, SectionDataSource source) {
            return filterSections(query, source);
        }

        @Override
        public List<MultiTypeAdapter.ItemDelegate> getSections(ReceiverPickerFragment fragment) {
            return buildHeaderItems(fragment);
        }

        @Override
        public List<RecyclerView.ItemDecoration> getItemDecorations(ReceiverPickerFragment fragment) {
            return buildItemDecorations(fragment);
        }

        @Override
        public int getTitleRes() {
            return R.string.share_alert_title;
        }
    }

    /**
     * Shared search for all pickers. An empty or null query returns the source object unchanged.
     * Otherwise it builds a new source and keeps only ContactItems whose name contains the query,
     * ignoring case. SettingItem entry rows and items with a null name are dropped. Sections left
     * empty are omitted, and surviving ones keep their title. For example, query "An" matches
     * "Diana", because "diana" contains "an". The source itself is not modified.
     */
    private static SectionDataSource filterSections(String query, SectionDataSource src) {
        if (TextUtils.isEmpty(query)) {
            return src;
        }

        SectionDataSource result = new SectionDataSource();
        int count = src.getSectionCount();
        for (int i = 0; i < count; ++i) {
            SectionDataSource.Section section = src.getSection(i);
            List<ContactItem> items = new ArrayList<>();
            for (Object item : section.items) {
                if (item instanceof ContactItem) {
                    ContactItem contact = (ContactItem) item;
                    String name = contact.getName();
                    if (name == null) {
                        continue;
                    }
                    name = name.toLowerCase();
                    if (name.contains(query.toLowerCase())) {
                        items.add(contact);
                    }
                }
            }
            if (items.size() != 0) {
                result.appendSection(new SectionDataSource.Section(section.title, items));
            }
        }

        return result;
    }


    // --------------------------------
    // Contact
    // --------------------------------

    protected void showContactPicker() {
        startPicker(ContactPickerVM.class);
    }

    /**
     * Lists contacts in sections by initial. Every list it shows goes through publishItems, which
     * a subclass can override.
     */
    public static class ContactPickerVM extends ApiAndroidViewModel implements ReceiverPickerFragment.ReceiverPickerContract {
        protected MutableLiveData<SectionDataSource> sections = new MutableLiveData<>();

        public ContactPickerVM(Application application) {
            super(application);
        }

        @Override
        public void loadData() {
            // Subscribes for later contact updates first, then publishes the list ContactManager
            // already holds, so cached contacts appear at once and later emissions replace them.
            getWelretraApplication().getNotifyApi().observeContacts()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                            ChatReceiverPickerActivity.ContactPickerVM.this::onContactsLoaded,
                            ChatReceiverPickerActivity.ContactPickerVM.this::onContactsError
                    );

            List list = ContactManager.getInstance().getContacts();
            List<SectionDataSource.Section> groups = groupByInitial(ContactItem.toContactItems(list));
            SectionDataSource src = new SectionDataSource();
            src.addSections(groups);
            publishItems(src);
        }


        public void onContactsLoaded(List<WelretraContactUser> list) {
            // The double cast through a raw List only adapts the element type to toContactItems's
            // List<Object> parameter.
            List<SectionDataSource.Section> groups = groupByInitial(ContactItem.toContactItems((List<Object>) (List) list));
            SectionDataSource dataSource = new SectionDataSource();
            dataSource.addSections(groups);
            publishItems(dataSource);
        }

        public void onContactsError(Throwable e) {
            // An error replaces whatever was shown, including the cached list, with an empty
            // source. The subclass's override still adds its group entry.
            publishItems(new SectionDataSource());
        }

        protected void publishItems(SectionDataSource dataSource) {
            sections.setValue(dataSource);
        }

        @Override
        public LiveData<SectionDataSource> getSectionData() {
            return sections;
        }

        @Override
        public void onItemClick(ContactItem item) {
            EventBus.getDefault().post(item);
        }

        @Override
        public SectionDataSource search(String query, SectionDataSource source) {
            return filterSections(query, source);
        }

        @Override
        public List<MultiTypeAdapter.ItemDelegate> getSections(ReceiverPickerFragment fragment) {
            return buildHeaderItems(fragment);
        }

        @Override
        public List<RecyclerView.ItemDecoration> getItemDecorations(ReceiverPickerFragment fragment) {
            return buildItemDecorations(fragment);
        }

        @Override
        public int getTitleRes() {
            return R.string.contacts;
        }
    }

    /**
     * Buckets items by NameInitialUtils.initialOf of their name. A null or empty name, or an empty
     * initial, goes under "#". Items are kept sorted inside each bucket by contactComparator, and
     * sections are ordered by title using String.compareTo, so "#" (code 35) comes before "A"
     * (code 65). Each contact appears in exactly one section.
     */
    private static List<SectionDataSource.Section> groupByInitial(List<ContactItem> list) {
        Map<String, SectionDataSource.Section> map = new HashMap<>();
        for (ContactItem item : list) {
            String name = item.getName();
            String initial = "";
            if (!TextUtils.isEmpty(name)) {
                initial = NameInitialUtils.initialOf(name);
            }
            if (TextUtils.isEmpty(initial)) {
                initial = "#";
            }

            SectionDataSource.Section section = map.get(initial);
            if (section == null) {
                section = new SectionDataSource.Section(initial, null);
                map.put(initial, section);
            }

            insertSorted(section.items, item, contactComparator());
        }

        List<SectionDataSource.Section> result = new ArrayList<>();

        // HashMap order is arbitrary, so each section is inserted in sorted position rather than
        // appended.
        for (String initial : map.keySet()) {
            SectionDataSource.Section section = map.get(initial);
            insertSorted(result, section, sectionComparator());
        }
        return result;
    }


    /**
     * Same as the contact picker, but a Group chats entry section is placed first in every list
     * published, including the empty one shown on error.
     */
    public static class ContactPickerWithGroupEntryVM extends ContactPickerVM {
        public ContactPickerWithGroupEntryVM(Application application) {
            super(application);
        }

        @Override
        protected void publishItems(SectionDataSource dataSource) {
            // Each publish builds a fresh SectionDataSource, so exactly one entry section is
            // prepended per list.
            dataSource.insertSection(0, buildGroupEntry());
            super.publishItems(dataSource);
        }

        private SectionDataSource.Section buildGroupEntry() {
            SectionDataSource.Section result = new SectionDataSource.Section("", null);
            SettingItem item = new SettingItem();
            item.iconRes = R.mipmap.picker_group;
            item.title = getApplication().getString(R.string.contacts_group_chats);
            item.listener = new SettingItem.OnItemClickListener() {
                @Override
                public void onClick(SettingItem item) {
                    EventBus.getDefault().post(new PickerTypeEvent(2));
                }
            };
            result.items.add(item);
            return result;
        }
    }

    /**
     * Requires items to be already sorted by cmp. binarySearch returns the index of an equal
     * element, or -(insertion point) - 1 when there is none, and the item is added there so the
     * order holds. For example, inserting B into [A, C] gives -2, then -(-2 + 1) = 1, giving [A,
     * B, C]. An equal element gets the new item placed at the found index.
     */
    private static <T> void insertSorted(List items, T item, Comparator<T> cmp) {
        int i = Collections.binarySearch(items, item, cmp);
        if (i < 0) {
            items.add(-(i + 1), item);
        } else {
            items.add(i, item);
        }
    }

    private static Comparator<SectionDataSource.Section> sectionComparator() {
        return new Comparator<SectionDataSource.Section>() {
            @Override
            public int compare(SectionDataSource.Section o1, SectionDataSource.Section o2) {
                // Titles here come from groupByInitial and are never null, because an empty
                // initial becomes "#".
                return o1.title.compareTo(o2.title);
            }
        };
    }

    private static Comparator<ContactItem> contactComparator() {
        return new Comparator<ContactItem>() {
            @Override
            public int compare(ContactItem o1, ContactItem o2) {
                // Null names compare as the empty string, so they sort before any non-empty name.
                String name1 = o1.getName() == null ? "" : o1.getName();
                String name2 = o2.getName() == null ? "" : o2.getName();
                int result = name1.compareTo(name2);
                if (result == 0) {
                    // Ties on the name are broken by the difference in user id, so contacts with
                    // the same name keep a stable order by id.
                    result = (int) (o1.getUserId() - o2.getUserId());
                }
                return result;
            }
        };
    }

    // --------------------------------
    // Group
    // --------------------------------

    protected void showGroupPicker() {
        startPicker(GroupPickerVM.class);
    }

    protected void showContactsWithGroupPicker() {
        startPicker(ContactPickerWithGroupEntryVM.class);
    }

    /**
     * Converts group records into ContactItems and groups them by initial, just like contacts,
     * under the Group chats title.
     */
    public static class GroupPickerVM extends ApiAndroidViewModel implements ReceiverPickerFragment.ReceiverPickerContract {
        private MutableLiveData<SectionDataSource> sections = new MutableLiveData<>();

        public GroupPickerVM(Application application) {
            super(application);
        }

        @Override
        public void loadData() {
            QunCache.getInstance().observeQuns()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<List<QunRecord>>() {
                        @Override
                        public void onNext(List<QunRecord> qunRecords) {
                            onGroupsLoaded(qunRecords);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // An error sends null down the same publish path as a loaded list.
                            publishGroups(null);
                        }
                    });
        }

        public void onGroupsLoaded(List<QunRecord> list) {
            publishGroups(list);
        }

        private void publishGroups(List<QunRecord> imGroupItems) {
            List<SectionDataSource.Section> groups = groupByInitial(ContactItem.toContactItems((List<Object>) (List) imGroupItems));
            SectionDataSource dataSource = new SectionDataSource();
            dataSource.addSections(groups);
            sections.setValue(dataSource);
        }

        @Override
        public LiveData<SectionDataSource> getSectionData() {
            return sections;
        }

        @Override
        public void onItemClick(ContactItem item) {
            EventBus.getDefault().post(item);
        }

        @Override
        public SectionDataSource search(String query, SectionDataSource source) {
            return filterSections(query, source);
        }

        @Override
        public List<MultiTypeAdapter.ItemDelegate> getSections(ReceiverPickerFragment fragment) {
            return buildHeaderItems(fragment);
        }

        @Override
        public List<RecyclerView.ItemDecoration> getItemDecorations(ReceiverPickerFragment fragment) {
            return buildItemDecorations(fragment);
        }

        @Override
        public int getTitleRes() {
            return R.string.contacts_group_chats;
        }
    }

    /**
     * Row binders are added in this order: ReceiverDelegate with the fragment as its click
     * listener, then DebugSectionBinder. Rows start 30dp in and keep 26dp after the icon, converted
     * to pixels, for example 60 and 52 px at density 2.
     */
    private static List<MultiTypeAdapter.ItemDelegate> buildHeaderItems(ReceiverPickerFragment fragment) {
        List<MultiTypeAdapter.ItemDelegate> items = new ArrayList<>();
        ReceiverDelegate delegate = new ReceiverDelegate();
        delegate.listener = fragment;
        items.add(delegate);

        int horizontalPadding = DisplayUtils.dpToPx(fragment.getContext(), 30.0F);
        int verticalPadding = DisplayUtils.dpToPx(fragment.getContext(), 26.0F);
        SettingItemHolder.SettingItemSizes builder = new SettingItemHolder.SettingItemSizes();
        builder.marginEnd = verticalPadding;
        builder.paddingStart = horizontalPadding;
        items.add(new DebugSectionBinder(builder));
        return items;
    }

    /**
     * Adds the divider first, then a sticky section header drawn from the fragment's adapter with
     * text size 12, start margin 12 and height 22.
     */
    private static List<RecyclerView.ItemDecoration> buildItemDecorations(ReceiverPickerFragment fragment) {
        List<RecyclerView.ItemDecoration> decorations = new ArrayList<>();
        decorations.add(new DividerItemDecoration(fragment.getContext(), R.drawable.list_divider));
        SectionHeaderAdapter headerAdapter = new SectionHeaderAdapter(fragment.getContext(), fragment.getAdapter());
        headerAdapter.setHeaderTextSize(12);
        headerAdapter.setHeaderMarginStart(12);
        headerAdapter.setHeaderHeight(22);
        decorations.add(new StickyHeaderDecoration(headerAdapter));
        return decorations;
    }


    /**
     * The fragment receives only the view model class and builds its whole content from it.
     */
    protected void startPicker(Class clz) {
        ReceiverPickerFragment fragment = new ReceiverPickerFragment();
        fragment.setViewModelClass(clz);
        showFragment(fragment);
    }
}
