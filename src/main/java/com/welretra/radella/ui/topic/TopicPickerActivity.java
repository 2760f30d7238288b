/*
 * Lets the user pick a topic name and returns it to the calling activity as a result. The default
 * mode shows two headed sections: the current user's recent picks and hot topics, both read first
 * from SharedPreferences, with the hot list then refreshed from the server. When the trimmed
 * search text is not empty, the screen switches to search mode, and server suggestions are
 * requested 300 ms after the last keystroke. The searching flag chooses which delegate the single
 * adapter shows, and it also causes late results to be dropped. A pick moves the name to the front
 * of the history, saves it, returns it under "TopicKey" and finishes.
 */
package com.welretra.radella.ui.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sytavik.welretra.api.CacheRegistry;
import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.protocol.model.SuggestionParam;
import com.sytavik.welretra.protocol.model.TopicInfo;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.util.ToastUtil;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.ui.widget.IconTipView;
import com.welretra.radella.ui.widget.PostCellAdapter;
import com.silkroadpk.meelan.R;

import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TopicPickerActivity extends ToolbarActivity implements TextWatcher {

    public static final int REQUEST_PICK_TOPIC = 1;

    /**
     * The activity result carries the picked name as the String extra "TopicKey" with RESULT_OK.
     */
    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, TopicPickerActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    private IconTipView emptyView;
    private RecyclerView recyclerView;

    private EditText searchInput;
    private boolean searching = false;

    PostCellAdapter adapter = null;
    /**
     * defaultSection holds the history and hot sections under headers, while searchSection is
     * swapped in as the whole adapter content in search mode.
     */
    PostCellAdapter.CompositeDelegate defaultSection = new PostCellAdapter.CompositeDelegate();
    PostCellAdapter.ListItemDelegate<TopicInfo> searchSection = createTopicSection();

    private List<String> historyNames = new ArrayList<>();
    private List<TopicInfo> hotTopics = new ArrayList<>();
    private PostCellAdapter.ListItemDelegate<String> historySection = createHistorySection();
    private PostCellAdapter.ListItemDelegate<TopicInfo> hotSection = createTopicSection();

    /**
     * Loads hot topics from the server and replaces the cached list; callbacks that arrive after
     * the activity is destroyed are ignored.
     */
    private Observer<ApiResponse<List<TopicInfo>>> hotTopicsObserver = new Observer<ApiResponse<List<TopicInfo>>>() {

        @Override
        public void onNext(ApiResponse<List<TopicInfo>> listApiResponse) {
            onHotTopicsLoaded(listApiResponse);
        }

        // The list is cleared and refilled in place, because hotSection was given the same list
        // object in refreshLists. It is saved before the views refresh, so the next launch shows
        // these topics from cache.
        private void onHotTopicsLoaded(ApiResponse<List<TopicInfo>> listApiResponse) {
            if (isDestroyed()) {
                return;
            }
            hotTopics.clear();
            hotTopics.addAll(listApiResponse.getData());
            saveHotTopics();
            refreshLists();
        }

        @Override
        public void onError(Throwable throwable) {
            if (isDestroyed()) {
                return;
            }
            ToastUtil.showToast(TopicPickerActivity.this, throwable.getMessage());
        }

        @Override
        public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
        }

        @Override
        public void onComplete() {
        }
    };

    /**
     * Success and failure both go through onSuggestionsLoaded, which decides whether the result is
     * still wanted.
     */
    private Observer<ApiResponse<List<TopicInfo>>> searchObserver = new Observer<ApiResponse<List<TopicInfo>>>() {

        @Override
        public void onNext(ApiResponse<List<TopicInfo>> listApiResponse) {
            onSearchLoaded(listApiResponse);
        }

        private void onSearchLoaded(ApiResponse<List<TopicInfo>> listApiResponse) {
            onSuggestionsLoaded(null, listApiResponse.getData());
        }

        @Override
        public void onError(Throwable throwable) {
            onSuggestionsLoaded(throwable, null);
        }

        @Override
        public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
        }

        @Override
        public void onComplete() {
        }
    };


    private String historyKey;
    /**
     * Hot topics use fixed file names shared by every user, while historyKey adds the user id, so
     * each user gets a separate history file.
     */
    private static final String HotKey = "HotTopicsName";
    private static final String HotValueKey = "HotTopicValuesName";

    private SuggestionParam suggestionParam = new SuggestionParam();

    /**
     * A single Runnable instance is kept so that removeCallbacks in onTextChanged can cancel the
     * pending one.
     */
    private Runnable searchRunnable = () -> requestSuggestions();
    private ArrayList<TopicInfo> suggestedTopics = new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before loadHistory(), because the history load reads historyKey.
        historyKey = "HistoryTopicsName_" + SessionManager.fromContext(this).getCurrentUid();
        setContentView(R.layout.activity_topic_picker);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));

        initViews();

        // Cached lists are loaded first so they show at once. loadHotTopics() also starts the
        // hot-topic refresh from the server.
        loadHistory();
        loadHotTopics();

        // refreshLists fills the sections from the cached data, and updateAdapter then points the
        // adapter at defaultSection, because searching starts out false.
        refreshLists();
        updateAdapter();
    }

    private void initViews() {
        emptyView = findViewById(R.id.empty_view);
        emptyView.setText(0);
        emptyView.setButtonVisibility(View.GONE);

        recyclerView = findViewById(R.id.recyclerview);

        searchInput = findViewById(R.id.contacts_search);
        searchInput.addTextChangedListener(this);
        // Focus is cleared and the keyboard hidden after a short delay, rather than in the same
        // pass as setup.
        searchInput.postDelayed(() -> clearSearchFocus(), 30);
        adapter = new PostCellAdapter(getLayoutInflater());
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void clearSearchFocus() {
        searchInput.clearFocus();
        hideKeyboard(getWindow().getDecorView());
    }

    /**
     * It is called separately for searchSection and for hotSection, so each gets its own delegate
     * and item list, and both report picks through onTopicPicked.
     */
    private PostCellAdapter.ListItemDelegate<TopicInfo> createTopicSection() {
        PostCellAdapter.ListItemDelegate<TopicInfo> listItemDelegate = new PostCellAdapter.ListItemDelegate<>();
        listItemDelegate.viewType = R.layout.cell_topic_with_value;
        listItemDelegate.binder = new TopicCellBinder(topic -> onTopicPicked(topic));
        return listItemDelegate;
    }

    private PostCellAdapter.ListItemDelegate<String> createHistorySection() {
        PostCellAdapter.ListItemDelegate<String> listItemDelegate = new PostCellAdapter.ListItemDelegate<>();
        listItemDelegate.viewType = R.layout.cell_topic;
        listItemDelegate.binder = new TextCellBinder(topic -> onTopicPicked(topic));
        return listItemDelegate;
    }

    /**
     * Each list gets its own file, so the clear() in saveStringList wipes only that list.
     */
    private SharedPreferences prefsOf(String name) {
        return getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // Lists are stored in their own preferences file under the keys "0", "1", ...
    private void loadStringList(String name, List<String> list) {
        list.clear();
        Map<String, ?> entries = prefsOf(name).getAll();
        // The loop probes the keys "0" up to size-1. For example, with three entries it reads "0",
        // "1" and "2". Values that are missing or not strings are skipped without stopping the
        // loop.
        for (int i = 0; ; i++) {
            if (i >= entries.size()) {
                return;
            }
            Object value = entries.get("" + i);
            if ((value instanceof String)) {
                list.add((String) value);
            }
        }
    }

    private void saveStringList(String name, List<String> listToBeSave) {
        SharedPreferences.Editor editor = prefsOf(name).edit();
        // Clearing first removes keys left over from a longer earlier list. For example, if five
        // names are replaced by three, the keys "3" and "4" are deleted. apply() then writes the
        // file in the background.
        editor.clear();
        for (int i = 0; ; i++) {
            if (i >= listToBeSave.size()) {
                editor.apply();
                return;
            }
            editor.putString("" + i, listToBeSave.get(i));
        }
    }

    private void loadHistory() {
        loadStringList(historyKey, historyNames);
    }

    private void loadHotTopics() {
        ArrayList<String> topicNames = new ArrayList<>();
        loadStringList(HotKey, topicNames);
        ArrayList<String> hotValues = new ArrayList<>();
        loadStringList(HotValueKey, hotValues);
        hotTopics.clear();

        try {
            // Names and values are stored in two parallel files and paired by index, and the loop
            // stops at the shorter list. If a value is not a valid long, the exception ends the
            // loop, and the topics parsed before it stay in the list.
            for (int i = 0; i < topicNames.size() && i < hotValues.size(); i++) {
                TopicInfo topic = new TopicInfo(topicNames.get(i), Long.parseLong(hotValues.get(i)));
                hotTopics.add(topic);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The cached list is already in hotTopics before this request starts, so the screen has
        // data while the server call is pending.
        CacheRegistry.getPrimaryItem().searchTopics(SharedInstance.instance).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(hotTopicsObserver);
    }

    private void saveHotTopics() {
        ArrayList<String> topicNames = new ArrayList<>();
        ArrayList<String> hotValues = new ArrayList<>();
        for (TopicInfo topic : hotTopics) {
            topicNames.add(topic.name);
            hotValues.add("" + topic.hotValue);
        }
        saveStringList(HotKey, topicNames);
        saveStringList(HotValueKey, hotValues);
    }

    private void refreshLists() {
        // The two header sections are added only on the first call; later calls just hand the
        // current lists to the existing delegates and rebuild the offsets.
        if (defaultSection.delegates.isEmpty()) {
            defaultSection.delegates.add(createHeaderSection(historySection, R.string.topic_history));
            defaultSection.delegates.add(createHeaderSection(hotSection, R.string.topic_hot));
        }
        historySection.setItems(historyNames);
        hotSection.setItems(hotTopics);
        defaultSection.rebuildOffsets();

        // While searching, the adapter shows searchSection, so the default lists are updated
        // silently and the empty view is left to the search code.
        if (!searching) {
            adapter.notifyDataSetChanged();
            emptyView.setVisibility((historyNames.isEmpty() && hotTopics.isEmpty()) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The method does nothing when the mode is unchanged. On entering search mode it clears the
     * search items, so results from an earlier search are not shown for the new text.
     */
    private void setSearching(boolean isSeaching) {
        if (searching == isSeaching) {
            return;
        }
        searching = isSeaching;

        if (isSeaching) {
            searchSection.setItems(null);
        }
        updateAdapter();
    }

    private void updateAdapter() {
        // The adapter is null until initViews() runs.
        if (adapter != null) {
            adapter.setDelegate(searching ? searchSection : defaultSection);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    /**
     * Each change cancels the pending request and schedules a new one 300 ms later, so fast typing
     * sends one request for the final text. showSuggestions runs at once to update the typed-text
     * row from the current suggestions.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        String textTrimmed = charSequence.toString().trim();
        setSearching(!TextUtils.isEmpty(textTrimmed));
        searchInput.removeCallbacks(searchRunnable);

        if (searching) {
            showSuggestions(textTrimmed);
            searchInput.postDelayed(searchRunnable, 300);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * The text is read again when the runnable fires, because it may have changed during the
     * delay. Text that is only whitespace ends search mode without a request.
     */
    private void requestSuggestions() {
        if (!searching) {
            return;
        }
        suggestionParam.maxnumber = 10;
        suggestionParam.word = searchInput.getText().toString().trim();
        if (suggestionParam.word.isEmpty()) {
            setSearching(false);
            return;
        }
        CacheRegistry.getPrimaryItem().fetchTopicSuggestions(suggestionParam).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(searchObserver);
    }

    /**
     * An exact-name match is moved to the front, or else a new entry with hotValue 0 is created
     * for the typed text. For example, with suggestions [rain, rainy], the keyword "rain" gives
     * [rain, rainy], and "ra" gives [ra, rain, rainy], where the "ra" row shows no value because
     * its hotValue is 0.
     */
    private void showSuggestions(String keyword) {
        ArrayList<TopicInfo> toBeShown = new ArrayList<>(suggestedTopics.size() + 1);
        TopicInfo sameName = null;
        for (TopicInfo topic : suggestedTopics) {
            if (topic.name.equals(keyword)) {
                sameName = topic;
            } else {
                toBeShown.add(topic);
            }
        }
        if (null == sameName) {
            sameName = keyword.isEmpty() ? null : new TopicInfo(keyword, 0L);
        }
        if (null != sameName) {
            toBeShown.add(0, sameName);
        }
        searchSection.setItems(toBeShown);
        adapter.notifyDataSetChanged();
    }

    /**
     * The old suggestions are cleared before the guard, so a result that arrives after search mode
     * ended or after the activity was destroyed leaves nothing stale. Null topics in the response
     * are skipped. On error the toast is shown and the previous rows stay on screen.
     */
    private void onSuggestionsLoaded(Throwable throwable, List<TopicInfo> response) {
        suggestedTopics.clear();

        if (!searching || isDestroyed()) {
            return;
        }

        if (null != throwable) {
            ToastUtil.showToast(this, throwable.getMessage());
        } else {
            for (TopicInfo topic : response) {
                if (null != topic) {
                    suggestedTopics.add(topic);
                }
            }
            showSuggestions(searchInput.getText().toString().trim());
        }
        emptyView.setVisibility(searchSection.items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void onTopicPicked(String pickedTopic) {
        // When the name is already first, the history is neither changed nor saved. For example,
        // picking "c" from [a,b,c,d,e] gives [c,a,b,d,e], and picking "f" gives [f,a,b,c,d,e],
        // which is then trimmed to [f,a,b,c,d], so at most five names are kept.
        if (historyNames.indexOf(pickedTopic) != 0) {
            historyNames.remove(pickedTopic);
            historyNames.add(0, pickedTopic);
            if (historyNames.size() > 5) {
                historyNames.remove(5);
            }
            saveStringList(historyKey, historyNames);
        }

        Intent result = new Intent();
        result.putExtra("TopicKey", pickedTopic);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * The returned delegate puts a title row, taken from a string resource id, above the rows of
     * bodyDelegate.
     */
    private static PostCellAdapter.ItemDelegate createHeaderSection(PostCellAdapter.ItemDelegate bodyDelegate, int sectionTitleRes) {
        PostCellAdapter.HeaderItemDelegate<Integer> headerItemDelegate = new PostCellAdapter.HeaderItemDelegate<>(R.layout.cell_topic_sectionheader);
        headerItemDelegate.headerItem = sectionTitleRes;
        headerItemDelegate.binder = new SectionTitleBinder();
        headerItemDelegate.bodyDelegate = bodyDelegate;
        return headerItemDelegate;
    }

    private static class SectionTitleBinder implements PostCellAdapter.ItemBinder<Integer> {
        @Override
        public void bind(RecyclerView.ViewHolder holder, Integer item) {
            TextView textView = holder.itemView.findViewById(R.id.textView);
            // The item is a string resource id, so setText(int) shows the resource's text.
            textView.setText(item);
        }
    }

    private interface TopicClickListener {
        void didClickTopic(String topicName);
    }

    private static class TextCellBinder implements PostCellAdapter.ItemBinder<String> {

        private TopicClickListener clickListener;

        TextCellBinder(TopicClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void bind(RecyclerView.ViewHolder holder, String topicName) {
            View itemView = holder.itemView;
            itemView.setTag(topicName);
            itemView.setOnClickListener(v -> onItemClicked(v));

            TextView abbrTextView = itemView.findViewById(R.id.name_txtview);
            abbrTextView.setText(hashTag(topicName));
        }

        private void onItemClicked(View v) {
            String topicName = (String) v.getTag();
            clickListener.didClickTopic(topicName);
        }

    }

    private static class TopicCellBinder implements PostCellAdapter.ItemBinder<TopicInfo> {

        private TopicClickListener clickListener;

        TopicCellBinder(TopicClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void bind(RecyclerView.ViewHolder holder, TopicInfo topic) {
            View itemView = holder.itemView;
            // The whole TopicInfo is stored in the tag, but only its name is passed on when the
            // row is clicked.
            itemView.setTag(topic);
            itemView.setOnClickListener(v -> onItemClicked(v));

            TextView abbrTextView = itemView.findViewById(R.id.name_txtview);
            abbrTextView.setText(hashTag(topic.name));

            TextView valueTextView = itemView.findViewById(R.id.value_txtview);
            // The hot-value text is shown only when hotValue is greater than zero; otherwise it is
            // blank.
            valueTextView.setText(topic.hotValue > 0 ? valueTextView.getResources().getString(R.string.topic_hot_value_fmt, topic.hotValue) : "");
        }

        private void onItemClicked(View v) {
            TopicInfo topicName = (TopicInfo) v.getTag();
            clickListener.didClickTopic(topicName.name);
        }

    }

    public static String hashTag(String topicName) {
        return '#' + topicName;
    }
}
