/*
 * Hosts a search screen: a toolbar SearchView with server-backed suggestions, a hot-word fragment
 * as base content, and a result fragment pushed on top once a query runs. Queries come from the
 * launch extra, from submitting the search view, or from picking a suggestion, and all end in
 * showQueryResult, which makes sure the hot-word fragment exists, reuses or adds the result
 * fragment, records the query in SearchHistory and hides the keyboard. The suggestion adapter
 * turns text typed into the auto-complete field into a debounced stream of words, fetches
 * suggestions off the main thread and publishes them back on it. Back, clear and cancel either pop
 * the result fragment or finish with a fade.
 */
package com.welretra.radella.ui.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.sytavik.welretra.cache.SearchHistory;
import com.sytavik.welretra.protocol.model.SuggestionParam;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.lib.util.FragmentTransitions;
import com.sytavik.welretra.lib.util.StatusBarHelper;
import com.welretra.radella.helper.DisplayUtils;
import com.silkroadpk.meelan.R;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchActivity extends LoginAwareActivity {

    private Toolbar toolbar;
    private SearchView searchView;

    private SearchActivity.SuggestionAdapter suggestionAdapter;
    private SearchHistory searchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Created before search runs, since showQueryResult records each non-empty query through
        // it.
        searchHelper = new SearchHistory(this);
        // Sets searchView, which search, called next, writes the keyword into.
        initToolbar();
        String keyword = getIntent().getStringExtra("query");
        // An empty keyword only adds the hot-word fragment; no result fragment is shown and
        // nothing is recorded.
        search(keyword);
    }

    /**
     * A null or empty keyword is sent as an empty string, so onCreate finds the extra on every
     * launch; the fade pair here matches finishWithFade.
     */
    public static void launch(Activity activity, String keywork) {
        Intent intent = new Intent();

        intent.setClass(activity, SearchActivity.class);
        Bundle bundle = ActivityOptionsCompat.makeCustomAnimation(activity,
                R.anim.fade_in,
                R.anim.fade_out).toBundle();

        keywork = TextUtils.isEmpty(keywork) ? "" : keywork;
        intent.putExtra("query", keywork);
        activity.startActivity(intent, bundle);
    }

    /**
     * setQuery with submit false fills the field without firing onQueryTextSubmit, which would
     * otherwise run showQueryResult a second time; an empty word leaves the field as it is.
     */
    public void search(String word) {
        if (!TextUtils.isEmpty(word)) {
            searchView.setQuery(word, false);
        }
        showQueryResult(word);
    }

    private void showQueryResult(String query) {
        // The hot-word fragment is looked up by its class simple name as tag, so while it is in
        // the manager a query does not add it again.
        SearchHotWordFragment fragment = (SearchHotWordFragment) getSupportFragmentManager().findFragmentByTag(SearchHotWordFragment.class.getSimpleName());
        if (fragment == null) {
            fragment = new SearchHotWordFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, fragment, SearchHotWordFragment.class.getSimpleName())
                    .setReorderingAllowed(true)
                    .commit();
        }
        // Returns only after the hot-word fragment is in place, so an empty query neither opens
        // results nor enters history.
        if (TextUtils.isEmpty(query)) {
            return;
        }

        SearchResultFragment f = (SearchResultFragment) getSupportFragmentManager().findFragmentByTag(SearchResultFragment.class.getSimpleName());
        // An existing result fragment just takes the new query, so repeated searches do not add
        // more back-stack entries.
        if (f != null) {
            f.updateQuery(query);
        } else {
            f = SearchResultFragment.newInstance(query);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            FragmentTransitions.applySlideAnimation(this, ft);
            // The swap is one back-stack entry, so popping it brings the hot-word fragment back
            // instead of leaving the screen.
            ft.hide(fragment)
                    .replace(R.id.container,
                    f,
                    SearchResultFragment.class.getSimpleName())
                    .addToBackStack((String) null);
            ft.commit();
        }
        // Recorded for both new and updated results, after the fragment work.
        searchHelper.addSearch(query);
        // Moving focus to the container takes it off the search field before the keyboard is
        // hidden.
        findViewById(R.id.container).requestFocus();
        hideKeyboard(getWindow().getDecorView());
    }

    private void initToolbar() {

        toolbar = findViewById(R.id.toolbar);
        StatusBarHelper.applyStatusBarMargin(this, toolbar);
        searchView = toolbar.findViewById(R.id.action_search);

        // Together these keep the search view expanded with its text field open instead of
        // collapsed to an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                showQueryResult(s);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typed text is not handled here; suggestions are driven by the auto-complete
                // filter set up in initSuggestions.
                return true;
            }
        });

        // These ids come from com.sytavik.accountkit.R and must exist inside the search view,
        // otherwise findViewById returns null and these calls throw.
        searchView.findViewById(com.sytavik.accountkit.R.id.search_edit_frame)
                .setBackgroundResource(R.drawable.search_background);

        searchView.findViewById(com.sytavik.accountkit.R.id.search_src_text)
                .setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

        // The height comes from a dimension resource, and requestLayout makes the new height take
        // effect.
        searchView.getLayoutParams().height = DisplayUtils.getDimenPx(this, R.dimen.search_view_height);
        searchView.requestLayout();

        initSuggestions();

        toolbar.findViewById(R.id.cancel).setOnLongClickListener(v -> handleCancelLongClick(v));
        toolbar.findViewById(R.id.cancel).setOnClickListener(v -> handleCancelClick(v));

    }

    /**
     * Returning true consumes the long press, so the click handler does not also run for it.
     */
    private boolean handleCancelLongClick(View view) {
        finishWithFade();
        return true;
    }

    private void handleCancelClick(View view) {
        finishWithFade();
    }

    /**
     * The search text field is used as a SearchAutoComplete, whose adapter and threshold APIs are
     * restricted in scope, hence the suppressed lint; filtering starts only once two characters
     * are typed.
     */
    @SuppressLint("RestrictedApi")
    private void initSuggestions() {
        SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(com.sytavik.accountkit.R.id.search_src_text);
        suggestionAdapter = new SearchActivity.SuggestionAdapter(this, R.layout.search_drop_down_row);
        searchAutoComplete.setAdapter(suggestionAdapter);
        searchAutoComplete.setThreshold(2);
        searchAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> baseAdapter, View v, int position, long rowID) {
                // The word comes from the adapter's current list; a position past its end gives an
                // empty word, which search turns into no query.
                String selectedItem = suggestionAdapter.getWordAt(position);
                search(selectedItem);
            }
        });
        View closeButton = this.searchView.findViewById(com.sytavik.accountkit.R.id.search_close_btn);
        // If the close button id does not resolve, the search view keeps its default clear
        // behaviour.
        if (closeButton != null) {
            closeButton.setOnClickListener((view)-> onClearClick(view));
        }
    }

    /**
     * Clearing the text also pops the result fragment when one is on the back stack, so the screen
     * goes back to the hot words; super.onBackPressed skips this class's override, which would
     * finish when the stack is empty.
     */
    private void onClearClick(View view) {
        searchView.setQuery("", false);
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // With an empty back stack, Back finishes with the fade pair instead of the default exit.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
            finishWithFade();
        } else {
            super.onBackPressed();
        }
    }

    private void finishWithFade() {
        finish();
        // Called right after finish so that the exit uses the fade animations.
        overridePendingTransition(R.anim.fade_in,
                R.anim.fade_out);
    }

    /**
     * Items and count come from suggestions, which each fetch replaces as a whole, not from the
     * empty list given to the super constructor.
     */
    private class SuggestionAdapter extends ArrayAdapter {
        private List<String> suggestions;
        private SuggestionAdapter.SuggestionFilter filter;
        /**
         * Receives each trimmed word from SuggestionFilter; the chain built in the constructor
         * consumes it.
         */
        private io.reactivex.subjects.PublishSubject<String> wordSubject = io.reactivex.subjects.PublishSubject.create();

        public SuggestionAdapter(Context context, int resource) {
            super(context, resource, Collections.emptyList());


            // setSuggestions runs on the main thread, as the notify calls need, and the chain is
            // bound to the activity through bindUntilDestroy.
            SuggestionAdapter self = this;
            // debounce typed words and only fetch suggestions for non-empty ones
            wordSubject.debounce(300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .filter(self::isNonEmpty)
                    .switchMap(self::suggest)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(SearchActivity.this.<List<String>>bindUntilDestroy())
                    .subscribe(self::setSuggestions);
        }

        private boolean isNonEmpty(String keyword) {
            return !TextUtils.isEmpty(keyword);
        }

        private ObservableSource<List<String>> suggest(String s) {
            return fetchSuggestions(s);
        }

        /**
         * A null or empty list invalidates the data set, so the drop-down treats its data as gone;
         * otherwise the rows are redrawn.
         */
        private void setSuggestions(List<String> list) {
            suggestions = list;
            if (suggestions == null || suggestions.size() <= 0) {
                notifyDataSetInvalidated();
            } else {
                notifyDataSetChanged();
            }
        }

        /**
         * Returns an empty word for a null list or an index past the end instead of throwing.
         */
        public String getWordAt(int index) {
            if (suggestions == null) {
                return "";
            } else if (index >= suggestions.size()) {
                return "";
            }
            return suggestions.get(index);
        }

        /**
         * Overridden so the auto-complete reads items from suggestions.
         */
        @Override
        public Object getItem(int position) {
            return getWordAt(position);
        }

        @Override
        public Filter getFilter() {
            // Created once on first use and reused for every filtering pass.
            if (filter == null) {
                filter = new SuggestionAdapter.SuggestionFilter();
            }
            return filter;
        }

        @Override
        public int getCount() {
            if (suggestions == null || suggestions.size() <= 0) {
                return 0;
            } else {
                return suggestions.size();
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Filters nothing itself: it turns the typed constraint into a trimmed word and forwards
         * it to wordSubject, so the fetch happens in the Rx chain and the list comes from
         * setSuggestions.
         */
        private class SuggestionFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint becomes an empty string, which isNonEmpty later drops; count
                // is fixed at 1.
                results.values = constraint == null ? "" : constraint.toString().trim();
                results.count = 1;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // publishResults runs on the main thread, so words enter the subject from there
                // and debounce moves the work onward.
                wordSubject.onNext(((String) results.values).trim());
            }
        }

        /**
         * A non-zero response code becomes an error, and any error becomes an empty list, so a
         * failed fetch clears the drop-down without ending the suggestion stream.
         */
        private Observable<List<String>> fetchSuggestions(final String word) {

            SuggestionParam param = new SuggestionParam();
            param.word = word;

            return getAppComponent()
                    .getAccountApi()
                    .fetchSearchSuggestions(param)
                    .map((response) -> {
                        if (response.getCode() != 0) {
                            throw new Exception("");
                        }
                        return response.getData();
                    })
                    .onErrorReturnItem(Collections.<String>emptyList())
                    .subscribeOn(Schedulers.io());
        }
    }
}
