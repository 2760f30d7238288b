/*
 * Shows a searchable member list whose contents and behaviour come from a MemberPicker passed in
 * the launch intent. The static start methods put a picker in the intent. onCreate reads it back
 * and builds the views, then bindDataSource loads either a flat list or titled sections with an
 * index sidebar. Typing in the search box switches the adapter to filtered results, and the
 * sidebar scrolls to a section. The picker reports selection changes through onSelectionChanged,
 * which updates the right button, and doConfirmOK either hands off to the picker or finishes with
 * the selected ids.
 */
package com.welretra.radella.ui.members;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.ui.widget.IconTipView;
import com.welretra.radella.ui.widget.PostCellAdapter;
import com.silkroadpk.meelan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MembersPickerActivity extends ToolbarActivity implements TextWatcher, UISidebar.SidebarListener, MemberPickerListener {

    private RecyclerView recyclerView;
    private IconTipView emptyView;
    private TextView rightButton;
    private UISidebar sidebar;
    private EditText searchEdit;

    // backing data source
    private MemberPicker dataSource;
    /**
     * True only when the picker supplies both grouped items and section titles; it picks sections
     * over the flat list and shows the sidebar.
     */
    private boolean hasSections = false;
    /**
     * True while the search field holds text; the search results then take priority over both
     * other lists.
     */
    private boolean isSearching = false;

    PostCellAdapter adapter = null;
    /**
     * Holds one header-plus-members delegate per section and is rebuilt in bindDataSource.
     */
    PostCellAdapter.CompositeDelegate sections = new PostCellAdapter.CompositeDelegate();
    private interface MemberClickListener<T> {
        void onMemberClick(UIMemberCell v, T item);
    }

    /**
     * Shared by every MemberItem to bind cells: each cell and its item go to dataSource.bindCell,
     * so the picker controls how a row looks and behaves.
     */
    MemberClickListener itemClickListener = new MemberClickListener() {
        @Override
        public void onMemberClick(UIMemberCell v, Object item) {
            dataSource.bindCell(v, item);
        }
    };
    MemberItem allItems = new MemberItem(itemClickListener);
    /**
     * A separate delegate for filtered results, so clearing the search returns to allItems or
     * sections without rebuilding them.
     */
    MemberItem searchItems = new MemberItem(itemClickListener);

    /**
     * The picker travels as an extra under "DataSourceKey", and readDataSource reads it back with
     * getParcelableExtra, so the picker must be Parcelable.
     */
    public static void startWithSource(IntentLauncher launcher, MemberPicker source) {
        Intent i = new Intent(launcher.getContext(), MembersPickerActivity.class);
        i.putExtra("DataSourceKey", source);
        launcher.startActivity(i);
    }

    public static void startForUser(IntentLauncher launcher, long meeletId) {
        MemberPicker source = new QunMemberPicker(meeletId);
        startWithSource(launcher, source);
    }

    public static void startForRoom(IntentLauncher launcher, long roomId) {
        MemberPicker source = new FriendPicker(roomId);
        startWithSource(launcher, source);
    }

    public static void startForUserIds(IntentLauncher launcher, boolean isMultiSeletion, List<Long> userIds) {
        MemberPicker source = new FriendPicker(isMultiSeletion, userIds);
        startWithSource(launcher, source);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_members_picker);

        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setupToolbar(toolbar);

        // Must run before bindDataSource, which dereferences dataSource.
        readDataSource();
        initViews();
        bindDataSource();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result goes to the picker first; its return value says whether it handled it.
        if (dataSource != null && dataSource.handleActivityResult(this, requestCode, resultCode, data)) {
            return;
        }
    }

    private void readDataSource() {

        Intent i = this.getIntent();
        Parcelable p = null;
        if (i != null) {
            p = i.getParcelableExtra("DataSourceKey");
        }

        if (p != null && p instanceof MemberPicker) {
            dataSource = (MemberPicker) p;
        }
        // With no usable picker in the intent, the activity finishes.
        if (dataSource == null) {
            finish();
        }
    }

    private void initViews () {
        // FIND-VIEWS
        emptyView = findViewById(R.id.empty_view);
        recyclerView = findViewById(R.id.recyclerview);
        rightButton = findViewById(R.id.btnRight);

        searchEdit = findViewById(R.id.contacts_search);
        searchEdit.postDelayed(() -> clearSearchFocus(), 30);

        sidebar = findViewById(R.id.uisidebar);

        // SETUP-VIEWS
        searchEdit.addTextChangedListener(this);

        adapter = new PostCellAdapter(getLayoutInflater());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    private void clearSearchFocus () {
        searchEdit.clearFocus();
        hideKeyboard(getWindow().getDecorView()); // close softkeyboard
    }

    private void bindDataSource() {
        dataSource.setListener(this);
        dataSource.setupActivity(this);
        dataSource.setupEmptyView(emptyView);
        // A zero resource id leaves the button text unchanged and defaultRightText empty;
        // otherwise the text shown becomes the base for the selection count.
        int textRes = dataSource.getButtonTextRes();
        if (textRes != 0 && rightButton != null) {
            rightButton.setText(textRes);
            defaultRightText = rightButton.getText().toString();
        }

        HashMap<String, List> sectionMap = dataSource.getGroupedItems();
        ArrayList<String> keys = dataSource.getSectionTitles();
        // A null map or a null title list falls back to the flat list from getItems.
        hasSections = sectionMap != null && keys != null;

        boolean isEmpty;
        if (!hasSections) {
            // Handle flat list
            allItems.setItems(dataSource.getItems());
            isEmpty = allItems.getItemCount() <= 0;
        } else {
            // Handle sectioned list
            ArrayList<PostCellAdapter.ItemDelegate> delegates = sections.delegates;
            // Each title becomes a SectionHeaderItem whose body is a MemberItem with that title's
            // group. Order follows getSectionTitles, which also feeds the sidebar, so sidebar
            // index i is section i.
            delegates.clear();
            for (String key : keys) {
                MemberItem items = new MemberItem(itemClickListener);
                items.setItems(sectionMap.get(key));
                SectionHeaderItem header = new SectionHeaderItem(items);
                header.headerItem = key;
                delegates.add(header);
            }
            // Offsets must be rebuilt after the delegates change, because onSectionSelected maps a
            // sidebar index to an adapter position through getOffset.
            sections.rebuildOffsets();
            if (sidebar != null) { sidebar.setData(keys, this); }
            // Emptiness counts sections, not members: one title with an empty group still hides
            // the empty view.
            isEmpty = delegates.isEmpty();
        }

        refreshList();
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    private void filterMembers(CharSequence s) {
        ArrayList matchedItems = dataSource.filter(s.toString());
        searchItems.setItems(matchedItems);
    }

    /* refresh UI */
    private void refreshList() {
        // Search results come first, then sections, then the flat list; the sidebar shows only for
        // sections while not searching.
        if (adapter != null) { adapter.setDelegate(isSearching ? searchItems : hasSections ? sections : allItems); }
        if (sidebar != null) { sidebar.setVisibility(isSearching ? View.GONE : hasSections ? View.VISIBLE : View.GONE); }
    }


    private String defaultRightText = "";

    /**
     * Nothing happens while no member is selected. Otherwise the picker's onPrimaryAction decides:
     * true keeps the screen open, false returns RESULT_OK with the selected ids under "UidsKey"
     * and finishes.
     */
    public void doConfirmOK(View v) {
        boolean waitConfirm = true;
        if (dataSource.getSelectedCount() > 0) {
            waitConfirm = dataSource.onPrimaryAction(this, v);
        }

        if (!waitConfirm) {
            Intent data = new Intent();
            data.putExtra("UidsKey", dataSource.getSelectedIds());
            setResult(RESULT_OK, data);
            finish();
        }
    }

    // triggered when text in search field changed
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing the field ends search mode; searchItems keeps its last results but is no longer
        // shown.
        isSearching = !TextUtils.isEmpty(s);
        if (isSearching) {
            filterMembers(s);
        }
        refreshList();
    }

    // MARK: - UISidebar.SidebarListener
    @Override
    public void onSectionSelected(UISidebar sidebar, int idx, String header) {
        // Sidebar taps are ignored while searching or for a flat list, since only sections have
        // offsets.
        if (isSearching || !hasSections) return;

        // getOffset(idx) is the adapter position rebuildOffsets recorded for section idx;
        // scrollToPositionWithOffset with 0 puts it at the top of the list.
        int offset = sections.getOffset(idx);

        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(offset, 0);
    }

    @Override
    public void onSelectionChanged(int selectedCount) {
        // With a count above zero, the base text and the count are combined through
        // members_count_fmt; zero restores the base text.
        String rightText = defaultRightText;

        if (selectedCount > 0) {
            rightText = this.getString(R.string.members_count_fmt, defaultRightText, selectedCount);
        }
        rightButton.setText(rightText);
    }

    // PostCellAdapter Classes
    private static class SectionHeaderItem extends PostCellAdapter.HeaderItemDelegate<String> {

        SectionHeaderItem(PostCellAdapter.ItemDelegate delegate) {
            // Header rows use the section-header layout and carry the section's MemberItem as
            // their bodyDelegate.
            super(R.layout.cell_member_sectionheader);
            this.bodyDelegate = delegate;
        }

        @Override
        protected void bindHeader(RecyclerView.ViewHolder holder, String item) {

            // The header label shows the section title.
            TextView label = holder.itemView.findViewById(R.id.textView);
            label.setText(item);
        }
    }

    private static class MemberItem<T> extends PostCellAdapter.ListItemDelegate<T> {

        private MemberClickListener clickListener;
        MemberItem(MemberClickListener clickListener) {
            // The layout id doubles as the view type, so all member rows share one type.
            this.viewType = R.layout.cell_member;
            this.clickListener = clickListener;
        }

        @Override
        protected void bindData(RecyclerView.ViewHolder holder, T item) {
            // The root of cell_member must be a UIMemberCell. Binding is left to the listener,
            // which forwards cell and item to dataSource.bindCell.
            UIMemberCell<T> cell = (UIMemberCell<T>)holder.itemView;
            if (clickListener != null) {
                clickListener.onMemberClick(cell, item);
            }
        }
    }

    // MARK - TextWatcher
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    @Override
    public void afterTextChanged(Editable s) { }
}
