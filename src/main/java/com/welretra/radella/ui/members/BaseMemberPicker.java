/*
 * Holds the list, grouping, filtering and selection logic shared by member pickers. Subclasses
 * supply the items through loadItems, along with each item's id, name, avatar, sort key, and
 * enabled and checked state. Loaded items are either filtered by a case-insensitive name prefix or
 * bucketed by sort key with sorted section titles. Selection is a set of ids: onClick toggles the
 * id of an enabled cell, flips the cell and reports the new count to the listener. setupActivity
 * should run before bindCell, since it creates the portrait loader that bindCell gives each
 * portrait view.
 */
package com.welretra.radella.ui.members;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.welretra.radella.ui.widget.IconTipView;
import com.welretra.radella.ui.widget.UserPortraitView;
import com.welretra.radella.widget.UrlImageView;
import com.silkroadpk.meelan.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public abstract class BaseMemberPicker<T> implements View.OnClickListener, MemberPicker<T> {

    protected ArrayList<T> items;
    /**
     * Null means grouping has not run yet; empty means it ran but found ten or fewer items.
     */
    protected HashMap<String, ArrayList<T>> groupedItems;
    protected ArrayList<String> sectionTitles;
    protected HashSet<Long> selectedIds = new HashSet<Long>();
    protected UrlImageView.UrlImageConfig portraitLoader;
    /**
     * Orders items by getName through compareNames, and every sort in both subclasses uses it.
     */
    protected Comparator<T> comparator = (o, o1) -> compareItems(o, o1);
    private MemberPickerListener listener;

    protected abstract long getId(T item);

    protected abstract String getAvatarUrl(T item);

    protected abstract String getName(T item);

    /**
     * Null names compare as empty and so sort first; the order is case-sensitive, so "Zoe" sorts
     * before "adam".
     */
    protected static int compareNames(String name1, String name2) {
        return emptyIfNull(name1).compareTo(emptyIfNull(name2));
    }

    protected abstract void loadItems();

    protected abstract boolean isEnabledItem(T item);

    protected abstract boolean isChecked(T item);

    protected abstract String getSortKey(T item);

    private int compareItems(T item1, T item2) {
        String name1 = getName(item1);
        String name2 = getName(item2);
        return compareNames(name1, name2);
    }

    protected boolean isSelected(Long id) {
        return selectedIds.contains(id);
    }

    protected void toggleSelection(Long id) {
        // remove returns false when the id was absent, so this one call toggles: 5 in {5, 7}
        // leaves {7}, and then 9 gives {7, 9}.
        if (!selectedIds.remove(id)) {
            selectedIds.add(id);
        }
    }

    // region group and sort

    protected void buildSections() {
        if (groupedItems == null || groupedItems.isEmpty()) return;

        sectionTitles = new ArrayList<String>(1);
        sectionTitles.addAll(groupedItems.keySet());
        // "#" is pulled out before sorting and appended afterwards, so it always ends the list:
        // keys {B, #, A} become [A, B, #].
        boolean containsErr = sectionTitles.remove("#");
        Collections.sort(sectionTitles);
        if (containsErr) sectionTitles.add("#");
    }

    void groupItems() {
        if (groupedItems != null) {
            return;
        }

        loadItems();
        groupedItems = new HashMap<String, ArrayList<T>>(1);
        sectionTitles = new ArrayList<String>(1);
        // Ten or fewer items stay ungrouped, so getGroupedItems returns null and the section
        // titles stay an empty list.
        if (items.size() <= 10) return;
        for (T member : items) {
            String abc = getSortKey(member);
            ArrayList<T> group = groupedItems.get(abc);
            if (group == null) {
                group = new ArrayList<T>();
                groupedItems.put(abc, group);
            }
            group.add(member);
        }

        for (Map.Entry<String, ArrayList<T>> entry : groupedItems.entrySet()) {
            ArrayList<T> group = entry.getValue();
            Collections.sort(group, comparator);
        }

        buildSections();
    }

    @Override
    public void setListener(MemberPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public ArrayList filter(String keyword) {
        loadItems();
        // An empty or null keyword returns the shared items list itself, in the order loadItems
        // left it.
        if (TextUtils.isEmpty(keyword)) return items;

        ArrayList<T> matched = new ArrayList<T>(1);
        for (T item : items) {
            String name = getName(item);
            if (startsWithIgnoreCase(name, keyword))
                matched.add(item);
        }

        // Matches keep name order, so "al" over [Bob, alan, Alice] yields [Alice, alan], since
        // uppercase sorts first.
        Collections.sort(matched, comparator);
        return matched;
    }

    protected static boolean startsWithIgnoreCase(String str, String prefix) {
        str = emptyIfNull(str);
        prefix = emptyIfNull(prefix);
        // This check keeps substring in range; an empty prefix matches any name.
        if (str.length() < prefix.length()) return false;

        String left = str.substring(0, prefix.length());
        // "Alice" with prefix "aL" compares "Al" to "aL" ignoring case, so it matches.
        return left.compareToIgnoreCase(prefix) == 0;
    }

    @Override
    public ArrayList getItems() {
        loadItems();
        return items;
    }

    @Override
    public HashMap<String, ArrayList<T>> getGroupedItems() {
        groupItems();
        if (groupedItems == null || groupedItems.isEmpty()) return null;

        return groupedItems;
    }

    @Override
    public ArrayList<String> getSectionTitles() {
        // Stays null until getGroupedItems has run groupItems.
        return sectionTitles;
    }

    // endregion

    @Override
    public void bindCell(UIMemberCell cell, T item) {
        cell.setOnClickListener(this);
        cell.item = item;
        UserPortraitView portraitView = cell.getPortraitView();
        portraitView.config = portraitLoader;
        portraitView.setUser(getId(item), getAvatarUrl(item));

        cell.getNameView().setText(getName(item));

        // Both states come from the subclass on every bind, so a reused cell drops the previous
        // item's state.
        cell.setEnabled(isEnabledItem(item));
        cell.setChecked(isChecked(item));
    }

    @Override
    public long[] getSelectedIds() {
        // The array follows HashSet iteration order, not the order in which ids were picked.
        long[] ids = new long[selectedIds.size()];
        int i = 0;
        for (Long id : selectedIds) {
            ids[i++] = id;
        }
        return ids;
    }

    @Override
    public int getSelectedCount() {
        return selectedIds.size();
    }

    @Override
    public void setupActivity(LoginAwareActivity activity) {
        portraitLoader = UrlImageView.UrlImageConfig.createForActivity(activity);

        activity.setTitle(R.string.members_title_add);
    }

    @Override
    public void setupEmptyView(IconTipView emptyView) {
        emptyView.setButtonVisibility(View.GONE);
        emptyView.setText(0);
    }

    @Override
    public boolean handleActivityResult(LoginAwareActivity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public int getButtonTextRes() {
        return R.string.confirm;
    }

    @Override
    public boolean onPrimaryAction(LoginAwareActivity activity, View button) {
        return false;
    }

    @Override
    public void onClick(View view) {
        UIMemberCell cell = view != null && view instanceof UIMemberCell ?
                (UIMemberCell) view : null;
        // Disabled cells, such as existing qun members in FriendPicker, ignore clicks entirely.
        if (cell == null || !cell.isEnabled()) return;

        toggleSelection(getId((T) cell.item));
        cell.toggle();
        if (listener != null) {
            listener.onSelectionChanged(selectedIds.size());
        }
    }

    protected static String emptyIfNull(String str) {
        return str == null ? "" : str;
    }
}
