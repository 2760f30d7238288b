/*
 * Stores each user's recent search terms as a JSON array string in user prefs under "search",
 * keyed by SessionManager's current uid. getHistory reads the list. addSearch and removeSearch
 * read it, change it and write it back on the io scheduler without reporting the outcome to the
 * caller. New terms go to the front, and the list is cut to five entries when a term is added.
 */
package com.sytavik.welretra.cache;

import android.content.Context;
import android.text.TextUtils;

import com.sytavik.welretra.response.ApiResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class SearchHistory {

    private Context context;

    public SearchHistory(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The uid is read at subscription time, so the history follows whichever user is current then.
     * Missing text gives an empty list, and any failure, such as malformed JSON, also yields an
     * empty list instead of an error.
     */
    public Observable<List<String>> getHistory() {
        return Observable.create(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(ObservableEmitter<List<String>> emitter) throws Exception {
                long currentUid = SessionManager.fromContext(context).getCurrentUid();
                String value = UserPrefs.getTextPref(context, currentUid, "search");
                if(TextUtils.isEmpty(value)) {
                    emitter.onNext(Collections.<String>emptyList());
                } else {
                    List<String> ret = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(value);
                    for(int i = 0; i<jsonArray.length(); ++i) {
                        ret.add(jsonArray.getString(i));
                    }

                    emitter.onNext(ret);
                }
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).onErrorReturnItem(Collections.<String>emptyList());
    }

    /**
     * Writes the list for the current uid and emits success; a failure emits code
     * Integer.MIN_VALUE instead of an error.
     */
    private Observable<ApiResponse<?>> saveHistoryResult(final List<String> ret) {
        return Observable.create(new ObservableOnSubscribe<ApiResponse<?>>() {
            @Override
            public void subscribe(ObservableEmitter<ApiResponse<?>> emitter) throws Exception {
                long currentUid = SessionManager.fromContext(context).getCurrentUid();
                JSONArray jsonArray = new JSONArray();
                for(int i = 0; i<ret.size(); ++i) {
                    jsonArray.put(ret.get(i));
                }
                UserPrefs.putTextPref(context, currentUid, "search", jsonArray.toString());
                emitter.onNext(ApiResponse.ofSuccess("", null));
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io()).onErrorReturnItem(ApiResponse.ofCode(Integer.MIN_VALUE));
    }

    public void addSearch(final String value) {
        getHistory().flatMap(new io.reactivex.functions.Function<List<String>, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(List<String> ret) throws Exception {

                // An existing entry moves to the front. Example: [a,b,c] plus c gives [c,a,b].
                // At index 0 nothing is written.
                int index = ret.indexOf(value);
                if(index>0) {
                    ret.add(0, ret.remove(index));
                    return saveHistoryResult(ret);
                } else if(index == 0){
                    return Observable.just(ApiResponse.ofSuccess("", null));
                } else {
                    // A new term goes first and the list is cut to five, so [a,b,c,d,e] plus f
                    // gives [f,a,b,c,d]. Building a new list also leaves the empty list from
                    // getHistory untouched, since that list can't be modified.
                    List<String> afterSearch = new ArrayList<>();
                    afterSearch.add(value);
                    afterSearch.addAll(ret);
                    return saveHistoryResult(afterSearch.size()>5?afterSearch.subList(0, 5):afterSearch);
                }
            }
        }).onErrorReturnItem(ApiResponse.ofCode(Integer.MIN_VALUE)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    /**
     * Removes only the first matching entry; when the term is absent, nothing is written.
     */
    public void removeSearch(final String value) {
        getHistory().flatMap(new io.reactivex.functions.Function<List<String>, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(List<String> ret) throws Exception {
                int index = ret.indexOf(value);
                if(index>=0) {
                    ret.remove(index);
                    return saveHistoryResult(ret);
                }

                return Observable.just(ApiResponse.ofSuccess("", null));
            }
        }).onErrorReturnItem(ApiResponse.ofCode(Integer.MIN_VALUE)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());
    }
}
