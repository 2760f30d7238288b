/*
 * Fragment that lists countries in the locale's collation order, filters them by name or SMS
 * prefix as the user types, and draws letter section headers and a letter index bar over the list.
 * setCountries is expected before onCreateView, which copies the sorted list once into
 * filteredCountries. Each filter pass refills that list, rebuilds sectionLetters and clears the
 * decoration's cached index, so the next draw recomputes it. Touches reach the index bar before
 * the list. A chosen country, or null on cancel, goes to the listener.
 */
package com.sytavik.accountkit.country;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.internal.request.CountryConfig;
import com.welretra.radella.helper.DisplayUtils;
import com.sytavik.accountkit.ui.util.CollatorFactory;
import com.sytavik.accountkit.ui.util.RtlHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Country picker dialog.
 */
public class CountryPickerDialog extends android.support.v4.app.Fragment {

    /**
     * The title is stored in the fragment arguments under the key dialogTitle.
     */
    public static CountryPickerDialog newInstance(String title) {
        CountryPickerDialog instance = new CountryPickerDialog();
        Bundle args = new Bundle();
        args.putString("dialogTitle", title);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Master list, sorted in setCountries; filteredCountries is the subset on screen and is the
     * very list the adapter reads.
     */
    private List<CountryConfig.Country> allCountries = new ArrayList<>();
    private List<CountryConfig.Country> filteredCountries = new ArrayList<>();
    private Locale locale;
    private SectionIndexDecoration decoration;
    private CountrySelectListener listener;
    /**
     * Maps the adapter position of each section's first country to that section's uppercase first
     * letter. Example: [Albania, Algeria, Belgium] gives {0: "A", 2: "B"}.
     */
    private SparseArray<String> sectionLetters = new SparseArray<>();
    private EditText searchField;
    private RecyclerView recyclerView;
    private CountryAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.mena_accountkit_country_picker, null);
        searchField = (EditText) root.findViewById(R.id.country_code_picker_search);
        decoration = new SectionIndexDecoration();
        // Each touch is offered to the index bar first; when handleTouch returns true, the list
        // neither scrolls nor clicks for that event.
        recyclerView = new RecyclerView(getContext()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                if (decoration.handleTouch(ev)) {
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            }
        };

        ViewGroup.LayoutParams listLayoutParams =
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );

        ((ViewGroup) root.findViewById(R.id.container))
                .addView(recyclerView, listLayoutParams);

        // The adapter holds this instance, and filter clears and refills it in place, so it must
        // not be reassigned after this point.
        filteredCountries = new ArrayList<>(allCountries.size());
        filteredCountries.addAll(allCountries);
        updateSectionLetters();

        adapter = new CountryAdapter(getActivity(), filteredCountries);
        // Routed through the field so that a listener set later with setListener still receives
        // selections.
        adapter.setSelectListener(new CountrySelectListener() {
            @Override
            public void onSelectCountry(CountryConfig.Country country) {
                if (listener != null) {
                    listener.onSelectCountry(country);
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(decoration);

        recyclerView.setAdapter(adapter);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // ignore
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ignore
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });

        Button cancel = (Button) root.findViewById(R.id.cancel);
        android.support.v4.view.ViewCompat.setElevation(cancel, 2.0f);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelectCountry(null);
                }
            }
        });

        // Posted so that the focus request runs after the view is attached, when getView returns
        // this root.
        root.post(new Runnable() {
            @Override
            public void run() {
                View rootView = getView();
                View container = rootView.findViewById(R.id.container);
                container.requestFocus();
            }
        });

        return root;
    }

    /**
     * Walks the filtered list and records a header wherever the uppercased first character
     * differs, under the collator, from the last header letter. "*" seeds the comparison so that
     * position 0 starts a section. This relies on collator order. Example: [Chad, Chile, Cuba,
     * Denmark] puts "C" at 0 and "D" at 3. Names must be non-empty for substring(0, 1).
     */
    private void updateSectionLetters() {
        sectionLetters.clear();
        String lastLetter = "*";
        Collator collator = CollatorFactory.getCollator(locale);
        for (int i = 0; i < filteredCountries.size(); i++) {
            String letter = filteredCountries.get(i).countryName
                    .substring(0, 1).toUpperCase();
            if (collator.compare(lastLetter, letter) != 0) {
                sectionLetters.put(i, letter);
                lastLetter = letter;
            }
        }

        // Drops the cached index letters and touch areas so that onDrawOver rebuilds them from the
        // new sections.
        if (decoration != null) {
            decoration.clearLetters();
        }
    }

    /**
     * Keeps a country whose name, lowercased for the picker locale, contains the lowercased query,
     * or else whose SMS prefix contains it, so digits match dialing codes. The order of
     * allCountries is kept, so sections stay sorted. An empty query keeps every country.
     */
    private void filter(String text) {
        filteredCountries.clear();
        for (CountryConfig.Country country : allCountries) {
            if (country.getCountryName()
                    .toLowerCase(locale).contains(text.toLowerCase())) {
                filteredCountries.add(country);
            } else {
                /**
                 * Country prefix is dialing code for country this is checking it filtering
                 * based on digits in dialing code
                 */
                if (country.getSmsPrefix().toLowerCase(Locale.US).contains(text.toLowerCase())) {
                    filteredCountries.add(country);
                }
            }
        }
        // Sections must be rebuilt before notifying, because the decoration reads sectionLetters
        // by position on the next layout.
        updateSectionLetters();
        adapter.notifyDataSetChanged();
    }

    /**
     * Copies the given list, stores the locale for collation and lowercasing, and sorts the copy
     * by name with that locale's collator; the section logic depends on this order.
     */
    public void setCountries(List<CountryConfig.Country> countries, Locale locale) {
        this.allCountries.clear();
        this.allCountries.addAll(countries);
        this.locale = locale;
        final Collator collator = CollatorFactory.getCollator(locale);
        Collections.sort(this.allCountries, new Comparator<CountryConfig.Country>() {
            @Override
            public int compare(CountryConfig.Country lhs, CountryConfig.Country rhs) {
                return collator.compare(lhs.countryName, rhs.countryName);
            }
        });
    }

    public void setListener(CountrySelectListener listener) {
        this.listener = listener;
    }

    /**
     * Reserves space for and paints a header above each section's first row, a divider under each
     * row whose next row is in the same section, a pinned header for the first visible row's
     * section, and an index bar along the end edge. It caches the bar's letters and touch
     * rectangles, which handleTouch uses to scroll.
     */
    private class SectionIndexDecoration extends RecyclerView.ItemDecoration {
        final Collator collator;
        /**
         * These read getContext(), so the decoration can be built only while the fragment is
         * attached.
         */
        private final int headerHeight = DisplayUtils.dpToPx(getContext(), 25f);
        private final int textPadding = DisplayUtils.dpToPx(getContext(), 13f);
        private final int minGap = 1;
        private RectF tempRect;

        private Paint backgroundPaint;
        private Paint shadowPaint;
        private Paint dividerPaint;
        private Paint textPaint;
        int baselineOffset = 0;
        private int indicatorSize;
        private int minRowHeight;

        private boolean isTouching;
        private List<String> visibleLetters;
        private List<RectF> letterBounds;

        /**
         * Position last scrolled to, so that repeated MOVE events over the same letter do not
         * scroll again.
         */
        private int lastSelectedKey;
        private int lastParentHeight = -1;

        SectionIndexDecoration() {

            super();

            collator = CollatorFactory.getCollator(locale);
            // Both sizes are three touch slops: minRowHeight limits how many letters fit, and
            // indicatorSize is the bar width.
            minRowHeight = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 3;
            indicatorSize = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 3;
            visibleLetters = new ArrayList<>();
            letterBounds = new ArrayList<>();
            lastSelectedKey = -1;

            textPaint = new Paint();
            textPaint.setColor(0xFF333333);
            textPaint.setAntiAlias(true);
            // English is the fallback when no locale was supplied; this sets the fragment's field,
            // which filter later uses for lowercasing.
            if (locale == null) {
                locale = Locale.ENGLISH;
            }
            textPaint.setTextLocale(locale);
            textPaint.setTextSize(DisplayUtils.spToPx(getContext(), 14f));

            dividerPaint = new Paint();
            dividerPaint.setColor(0xffeeeeee);
            dividerPaint.setAntiAlias(true);;

            backgroundPaint = new Paint();
            backgroundPaint.setStyle(Paint.Style.FILL);
            backgroundPaint.setColor(Color.rgb(241, 241, 241));
            backgroundPaint.setAlpha(255);
            shadowPaint = new Paint(backgroundPaint);
            shadowPaint.setColor(Color.rgb(0, 0, 0));
            shadowPaint.setAlpha(16);

            // Center header vertically
            baselineOffset = (int) (headerHeight / 2 -
                    (textPaint.descent() + textPaint.ascent()) / 2);
            tempRect = new RectF();
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int position = parent.getChildAdapterPosition(view);

            // Rows with no adapter position get no offset.
            if (position == RecyclerView.NO_POSITION) {
                outRect.set(0, 0, 0, 0);
                return;
            }

            // A section's first row gets headerHeight of space above it, which drawLetter fills.
            if (hasLetter(position)) {
                outRect.set(0, headerHeight, 0, 0);
            }

            // Adds the one pixel that onDraw's divider, at bottom minus minGap, is drawn into.
            if (isSectionEnd(position)) {
                outRect.set(outRect.left, outRect.top,
                        outRect.right, outRect.bottom + 1);
            }
        }

        void clearLetters() {
            visibleLetters.clear();
            letterBounds.clear();
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);

            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);

                if (position != RecyclerView.NO_POSITION) {
                    // Adding translation keeps headers and dividers with their rows during item
                    // animations.
                    float translationY = child.getTranslationY();
                    float translationX = child.getTranslationX();
                    float top = parent.getLayoutManager()
                            .getDecoratedTop(child) + translationY;
                    float left = parent.getLayoutManager()
                            .getDecoratedLeft(child) + translationX;
                    float bottom = parent.getLayoutManager()
                            .getDecoratedBottom(child) + translationY;
                    float right = parent.getLayoutManager()
                            .getDecoratedRight(child) + translationX;

                    if (hasLetter(position)) {
                        drawLetter(c, sectionLetters.get(position), left, top, right, bottom);
                    }

                    if (isSectionEnd(position)) {
                        c.drawLine(left, bottom - minGap, right, bottom - minGap, dividerPaint);
                    }
                }
            }
        }

        /**
         * Fills a headerHeight-tall strip downward from top and draws the letter at the start
         * side: textPadding in from the left, or twice textPadding in from the right in RTL.
         */
        private void drawLetter(Canvas c, String letter, float left, float top, float right,
                                float bottom) {

            tempRect.set(left, top, right, top + headerHeight);
            c.drawRect(tempRect, backgroundPaint);
            if (!RtlHelper.isRtl()) {
                c.drawText(letter, left + textPadding, top + baselineOffset, textPaint);
            } else {
                c.drawText(letter, (float) (right - textPadding * 2d), top + baselineOffset, textPaint);
            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
            int firstVisiblePos = ((LinearLayoutManager) parent.getLayoutManager())
                    .findFirstVisibleItemPosition();

            if (firstVisiblePos == RecyclerView.NO_POSITION) {
                return;
            }

            // The pinned header is the section whose letter matches, under the collator, the first
            // character of the first visible country, drawn at the list's top padding.
            String firstVisibleEntry = filteredCountries.get(firstVisiblePos)
                    .countryName;
            String firstVisibleLetter = firstVisibleEntry.substring(0, 1);

            for (int i = 0; i < sectionLetters.size(); i++) {
                String letter = sectionLetters.valueAt(i);
                if (collator.compare(firstVisibleLetter, letter) == 0) {
                    drawLetter(c, letter, parent.getPaddingLeft(),
                            parent.getPaddingTop(),
                            parent.getWidth() - parent.getPaddingRight(),
                            parent.getHeight() - parent.getPaddingBottom());
                    break;
                }
            }

            // Counts the index rows that fit, using integer division. Example: 1000 px of inner
            // height, an 8 dp gap of 24 px, a 75 px header and 48 px rows give (1000 - 24 - 75) /
            // 48 = 18.
            int visibleLettersNum = (parent.getHeight() - parent.getPaddingTop()
                    - parent.getPaddingBottom() - DisplayUtils.dpToPx(getContext(), 8f)
                    - headerHeight) / minRowHeight;
            // A change in height invalidates the cached letters and touch rectangles.
            if (parent.getHeight() != lastParentHeight) {
                lastParentHeight = parent.getHeight();
                clearLetters();
            }
            // Computed only while empty. clearLetters empties it after each filter or height change.
            if (visibleLetters.size() <= 0 && visibleLettersNum > 0) {
                visibleLetters = pickLetters(visibleLettersNum);
            }

            drawIndexBar(c, parent);
        }

        /**
         * Lays the bar out as a column indicatorSize wide, textPadding in from the end edge, and
         * splits the height below the header and the 8 dp gap evenly among the letters. Example:
         * 900 px for 18 letters gives 50 px rows. Touch rectangles are added only when the list is
         * empty, that is on the first draw after clearLetters, so they match visibleLetters.
         */
        private void drawIndexBar(Canvas c, RecyclerView parent) {
            if (visibleLetters.size() <= 0) {
                return;
            }
            int l = parent.getWidth() - textPadding - indicatorSize - parent.getPaddingEnd();
            int r = l + indicatorSize;
            if (RtlHelper.isRtl()) {
                l = textPadding + parent.getPaddingStart();
                r = l + indicatorSize;
            }

            // While a finger is on the bar, a translucent rounded background is drawn behind it.
            if (isTouching) {
                tempRect.set(l, parent.getPaddingTop() + headerHeight
                                + DisplayUtils.dpToPx(getContext(), 8f), r,
                        parent.getHeight() - parent.getPaddingBottom());
                c.drawRoundRect(tempRect, indicatorSize / 2, minRowHeight / 2,
                        shadowPaint);
            }

            int startOffset = parent.getPaddingTop() + headerHeight
                    + DisplayUtils.dpToPx(getContext(), 8f);
            int maxHeight = parent.getHeight() - parent.getPaddingBottom()
                    - parent.getPaddingTop() - headerHeight
                    - DisplayUtils.dpToPx(getContext(), 8f);
            int itemHeight = maxHeight / visibleLetters.size();
            for (int i = 0; i < visibleLetters.size(); i++) {
                int rowTop = i * itemHeight + startOffset;
                int rowBottom = rowTop + itemHeight;
                int baseOffset = (int) (itemHeight / 2 -
                        (textPaint.descent() + textPaint.ascent()) / 2);
                int offset = indicatorSize / 2 - 10;
                c.drawText(visibleLetters.get(i), offset + l, baseOffset + rowTop, textPaint);
                // Each rectangle runs from one bar width before the column to the right edge in
                // LTR, or from the left edge to one bar width past it in RTL, so the touch target
                // is wider than the drawn column.
                if (letterBounds.isEmpty()) {
                    if (!RtlHelper.isRtl()) {
                        letterBounds.add(new RectF(l - indicatorSize,
                                rowTop, parent.getWidth(), rowBottom));
                    } else {
                        letterBounds.add(new RectF(0, rowTop, r + indicatorSize, rowBottom));
                    }
                }
            }
        }

        /**
         * Clears isTouching on every event, and redraws if it was set, then claims the event only
         * when it falls inside a recorded letter rectangle. DOWN jumps to the letter, MOVE jumps
         * only when the target changes, and any other action ends the drag and redraws.
         */
        public boolean handleTouch(MotionEvent ev) {

            if (isTouching) {
                recyclerView.invalidate();
            }
            isTouching = false;
            // Until the bar has been drawn there are no rectangles, so the list gets every touch.
            if (letterBounds.size() <= 0) {
                return false;
            }

            int x = (int) (ev.getX() + .5f);
            int y = (int) (ev.getY() + .5f);
            // Ignore touches outside the index bar's side
            if (!RtlHelper.isRtl()) {
                if (x < letterBounds.get(0).left) {
                    return false;
                }
            } else {
                if (x > letterBounds.get(0).right) {
                    return false;
                }
            }
            // The rectangles are stacked vertically, so the first one that holds the point is the
            // letter under the finger.
            int letterIndex = -1;
            for (int i = 0; i < letterBounds.size(); i++) {
                RectF bounds = letterBounds.get(i);
                if (bounds.contains(x, y)) {
                    letterIndex = i;
                    break;
                }
            }

            if (letterIndex < 0) {
                return false;
            }

            isTouching = true;

            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    scrollToLetter(letterIndex, false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    scrollToLetter(letterIndex, true);
                    break;
                default: // UP, CANCEL, etc.
                    isTouching = false;
                    recyclerView.invalidate();
                    break;
            }
            return true;
        }

        /**
         * Finds the section in sectionLetters whose letter matches the bar letter and scrolls so
         * its first position is shown. The scroll is posted, so it runs after the current touch
         * dispatch. With smooth, a scroll to the same target as last time is skipped, while a DOWN
         * always scrolls.
         */
        private void scrollToLetter(final int letterIndex, final boolean smooth) {

            // An index past the end of visibleLetters gives an empty string, so nothing scrolls.
            String letter = letterIndex < visibleLetters.size() ?
                    visibleLetters.get(letterIndex) : "";
            if (TextUtils.isEmpty(letter)) {
                return;
            }

            for (int i = 0; i < sectionLetters.size(); i++) {
                String key = sectionLetters.valueAt(i);
                if (collator.compare(key, letter) == 0) {
                    final int targetSectionIndex = i;
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            int selectedKey = sectionLetters.keyAt(targetSectionIndex);
                            if (!smooth || selectedKey != lastSelectedKey) {
                                lastSelectedKey = selectedKey;
                                recyclerView.scrollToPosition(lastSelectedKey);
                            }
                        }
                    });
                    break;
                }
            }

        }

        /**
         * Returns the section letters in collator order, thinned to expectedSize rows. When there
         * are more, it keeps every n-th letter, n = count / expectedSize, or the first
         * expectedSize when n is 1. Example: 26 letters and 13 rows give n = 2 and A, C, …, Y; 26
         * letters and 20 rows give A through T.
         */
        private List<String> pickLetters(int expectedSize) {
            List<String> entries = new ArrayList<>();
            for (int i = 0; i < sectionLetters.size(); i++) {
                entries.add(sectionLetters.valueAt(i));
            }
            Collections.sort(entries, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return collator.compare(lhs, rhs);
                }
            });

            if (entries.size() > expectedSize) {
                int n = entries.size() / expectedSize;
                if (n > 1) {
                    List<String> result = new ArrayList<>();
                    for (int i = 0; i < entries.size(); i += n) {
                        result.add(entries.get(i));
                    }
                    return result;
                }
                return entries.subList(0, expectedSize);
            }

            return entries;
        }

        /**
         * True when the position starts a section.
         */
        private boolean hasLetter(int pos) {
            return !TextUtils.isEmpty(sectionLetters.get(pos));
        }

        /**
         * True when the position is not the last one and the next row does not start a section.
         * Example: with headers at 0 and 2 among three rows, only position 0 is true.
         */
        private boolean isSectionEnd(int pos) {
            return pos != filteredCountries.size() - 1 &&
                    !hasLetter(pos + 1);
        }
    }
}
