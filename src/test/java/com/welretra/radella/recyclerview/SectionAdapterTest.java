/*
 * Tests SectionAdapter, which flattens SectionDataSource.Section objects into one sequence of
 * items. Each test builds an adapter whose observer records every onItemRangeInserted call as
 * "start+count", sets the first sections and inserts at a position. It then checks the flattened
 * items, the sections the data source holds, and the notifications.
 */
package com.welretra.radella.recyclerview;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Sections flattened into one list: inserts keep their order and tell the list where they went. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SectionAdapterTest {
    /**
     * Filled by the observer that adapter() registers. JUnit creates a new instance for each test,
     * so each test starts with an empty list.
     */
    private final List<String> inserted = new ArrayList<>();

    private SectionAdapter adapter() {
        SectionAdapter adapter = new SectionAdapter();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start + "+" + count);
            }
        });
        return adapter;
    }

    /**
     * Reads items by flat position, so the result is what a RecyclerView would bind, not the
     * section structure.
     */
    private static List<Object> items(SectionAdapter adapter) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            out.add(adapter.getItem(i));
        }
        return out;
    }

    private static SectionDataSource.Section section(String title, Object... items) {
        return new SectionDataSource.Section(title, Arrays.asList(items));
    }

    @Test
    public void sectionsGoInInOrderAtTheirItemPositions() {
        SectionAdapter adapter = adapter();
        adapter.setItems(Arrays.asList(section("A", "a1", "a2"), section("B", "b1")));
        // From A(a1 a2) and B(b1), inserting at 1 places X and Y as sections 1 and 2, between A
        // and B. Their three items take flat positions 2 to 4, so exactly one "2+3" notification
        // is recorded; setItems leaves no entry.
        adapter.insertItems(1, Arrays.asList(section("X", "x1"), section("Y", "y1", "y2")));
        assertEquals(Arrays.asList("a1", "a2", "x1", "y1", "y2", "b1"), items(adapter));
        SectionDataSource ds = (SectionDataSource) adapter.getDataSource();
        assertEquals("X", ds.getSection(1).title);
        assertEquals("Y", ds.getSection(2).title);
        assertEquals(Arrays.asList("2+3"), inserted);
    }

    @Test
    public void plainItemsGoInBeforeTheItemAtTheOffsetWithinItsSection() {
        SectionAdapter adapter = adapter();
        adapter.setItems(Arrays.asList("p1", "p2"));
        // A list of plain items is wrapped in one section, so setItems takes both shapes.
        assertEquals(1, ((SectionDataSource) adapter.getDataSource()).getSectionCount());
        adapter.setItems(Arrays.asList(section("A", "a1"), section("B", "b1", "b2")));
        // In a1 | b1 b2, flat position 2 is b2. The new items join section B just before it,
        // giving b1 n1 n2 b2, and one notification starting at 2 with count 2.
        adapter.insertItems(2, Arrays.asList("n1", "n2"));
        assertEquals(Arrays.asList("a1", "b1", "n1", "n2", "b2"), items(adapter));
        assertEquals(Arrays.asList("b1", "n1", "n2", "b2"), ((SectionDataSource) adapter.getDataSource()).getSection(1).items);
        assertEquals(Arrays.asList("2+2"), inserted);
    }
}
