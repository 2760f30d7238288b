/*
 * Resolves a list of keys to values by asking data sources in turn, where each later source is
 * asked only for the keys the earlier ones did not return. One MergeState per call holds the
 * original keys, the keys still pending and a key-to-value map, and storeResults uses keyOf to
 * move keys from pending into the map. fetchAllSources chains the sources with flatMap, and merge
 * or mergeAndCombine then reads the map once the chain emits. A source that errors falls back to
 * its fetchFallback list; without one, the error ends the whole merge.
 */
package com.welretra.radella.data;

import android.util.ArrayMap;

import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Resolves keys to values by querying the data sources in order;
 * each source is only asked for the keys that are still missing.
 */
public abstract class DataMerger<T, R> {

    /**
     * One source of values: fetch receives the keys still pending and may return fewer values than
     * asked, in any order, since storeResults matches them by keyOf.
     */
    public static abstract class DataSource<T, R> {

        public DataSource() {

        }

        public DataSource(String tag) {
            name = tag;
        }

        public String getName() {
            return name;
        }

        public abstract io.reactivex.Observable<List<R>> fetch(List<T> keys);

        /**
         * Called with the same pending keys when fetch errors; returning null, as this default
         * does, passes the original error on instead.
         */
        public List<R> fetchFallback(List<T> keys) {
            return null;
        }

        private String name = "";
    }
    /*
     * 如果该R对应有一个id(关键字),在该R都取得之后,转换成Map
     */
    public interface Combiner<T, R, M> {
        /**
         * Receives the caller's key list and a map of every value found; keys that no source
         * returned are absent from the map.
         */
        io.reactivex.Observable<M> combine(List<T> keys, Map<T, R> cachedResult);
    }
    /**
     * Must give the key a value answers; a null key makes storeResults ignore that value.
     */
    public abstract  T keyOf(R result);

    /**
     * Emits the found values in the order of keys, leaving out missing ones; e.g. with keys
     * [1,2,3], source A returns 1 and 3, source B is asked only for [2] and returns nothing, so
     * the result is [value1, value3].
     */
    public io.reactivex.Observable<List<R>> merge(List<T> keys, List<DataSource<T, R>> sources) {
        final MergeState<T, R> state = new MergeState<T, R>(keys);
        io.reactivex.Observable<List<R>> p = fetchAllSources(state, sources);
        p = p.flatMap(new io.reactivex.functions.Function<List<R>, ObservableSource<List<R>>>() {
            @Override
            public ObservableSource<List<R>> apply(List<R> rs) {
                return localResults(state);
            }
        });
        return p;
    }
    public <M> io.reactivex.Observable<M> mergeAndCombine(List<T> keys,
                                    final Combiner<T, R, M> combiner,
                                    List<DataSource<T, R>> sources) {

        final MergeState<T, R> state = new MergeState<T, R>(keys);
        io.reactivex.Observable<List<R>> p = fetchAllSources(state, sources);

        io.reactivex.Observable<M> mp = p.flatMap(new io.reactivex.functions.Function<List<R>, ObservableSource<M>>() {
            @Override
            public ObservableSource<M> apply(List<R> rs) {
                return combiner.combine(state.keys, state.results);
            }
        });
        return mp;
    }

    private io.reactivex.Observable<List<R>> fetchAllSources(final MergeState<T, R> state, List<DataSource<T, R>> sources) {

        // An empty source list throws from this call at once, before any Observable is built.
        final int cnt = sources.size();
        if( cnt == 0 ) {
            throw new IllegalArgumentException("Please Set a data source");
        }

        io.reactivex.Observable<List<R>> p = null;
        for( int i = 0 ; i < cnt; i++ ) {
            DataSource<T,R> source = sources.get(i);
            if( p == null ) {
                p = fetchSource(source, state);
            } else {
                // Each later source runs only after the previous one emits; chainSource stores
                // that emission first, so the next fetch sees the reduced pending list.
                p = p.flatMap(chainSource(source, state));
            }
        }

        // No chainSource stores the last source's emission, so it is stored here.
        p = p.map(new io.reactivex.functions.Function<List<R>, List<R>>() {
            @Override
            public List<R> apply(List<R> rs) {
                storeResults(rs, state);
                return rs;
            }
        });

        return p;
    }


    //单一数据源
    private io.reactivex.Observable<List<R>> fetchSource(DataSource<T, R> source, MergeState<T, R> state) {
        // state.pending itself is passed, the same list that storeResults removes keys from.
        io.reactivex.Observable<List<R>> p = source.fetch(state.pending);
        p = p.onErrorResumeNext(fallbackToCache(source, state.pending));
        return p;
    }

    private io.reactivex.Observable<List<R>> localResults(MergeState<T, R> state) {
        return io.reactivex.Observable.just(state.collectResults());
    }

    private io.reactivex.functions.Function<Throwable, ObservableSource<List<R>>>
    fallbackToCache(final DataSource<T, R> source, final List<T> pending) {
        return new io.reactivex.functions.Function<Throwable, ObservableSource<List<R>>>() {
            @Override
            public ObservableSource<List<R>> apply(Throwable error) {
                List<R> s = source.fetchFallback(pending);
                if( s == null ) {
                    return io.reactivex.Observable.error(error);
                }
                return io.reactivex.Observable.just(s);
            }
        };
    }

    private io.reactivex.functions.Function<List<R>, ObservableSource<List<R>>>
    chainSource(final DataSource<T, R> source, final MergeState<T, R> state) {

        return new io.reactivex.functions.Function<List<R>, ObservableSource<List<R>>>() {
            @Override
            public ObservableSource<List<R>> apply(List<R> items) {

                storeResults(items, state);

                // When earlier sources covered every key, this source is skipped and an empty list
                // flows on.
                if( state.pending.size() == 0 ) {
                    return io.reactivex.Observable.just(new ArrayList<R>());
                }
                return fetchSource(source, state);
            }
        };
    }



    private void storeResults(List<R> items, MergeState<T, R> state) {

        for ( R result : items) {

            T key = keyOf(result);
            if( key == null ) {
                continue;
            }
            // List.remove(Object) drops only the first matching entry, so a key listed twice in
            // keys stays pending once.
            state.pending.remove(key);
            state.results.put(key, result);
        }
    }


    /**
     * The constructor copies the caller's list into both keys and pending; keys keeps the caller's
     * order while pending shrinks as values arrive.
     */
    private static class MergeState<T, R> {

        public MergeState (List<T> keys) {
            this.keys = new ArrayList<T>(keys);
            this.pending = new ArrayList<T>(keys);
            this.results = new ArrayMap<T, R>();
        }

        /**
         * Walks keys in their original order, so a key listed twice yields its value twice.
         */
        public List<R> collectResults() {
            List<R> ret = new ArrayList<R>();
            for( T key : keys ) {
                R item = results.get(key);
                if( item != null ) {
                    ret.add(results.get(key));
                }
            }
            return ret;
        }
        public List<T> keys;
        public List<T> pending;
        public Map<T, R> results;
    }

}
