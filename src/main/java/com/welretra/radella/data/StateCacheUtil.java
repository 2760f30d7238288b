/*
 * Treats a cached ValueHolder's field state as a flag keyed by a long id. The acquire and consume
 * methods return true only when they change the flag, so callers act only on real transitions.
 * persistState then stores or removes the holder according to the flag.
 */
package com.welretra.radella.data;

import android.support.v4.util.LongSparseArray;

import com.sytavik.welretra.db.BaseDao;
import com.sytavik.welretra.link.ValueHolder;

import java.util.concurrent.Callable;

public class StateCacheUtil {

    public static <T extends ValueHolder<Long>> boolean isFieldSet(long field, LongSparseArray<T> cache) {
        T valueHolder = cache.get(field);
        return valueHolder != null && valueHolder.getFieldState();
    }

    /**
     * Clears a set state and returns true. Returns false when the state was already clear or no
     * holder exists.
     */
    public static <T extends ValueHolder<Long>> boolean consumeFieldState(long field, LongSparseArray<T> cache) {
        T valueHolder = cache.get(field);
        if (valueHolder == null) {
            return false;
        } else if (valueHolder.getFieldState()) {
            valueHolder.setFieldState(false);
            return true;
        }
        return false;
    }

    /**
     * Three cases: a set holder returns false unchanged; a cleared one is set and returns true; a
     * missing one is created by the factory, given the id, set, cached and returns true.
     */
    public static <T extends ValueHolder<Long>> boolean tryAcquireFieldState(long field, LongSparseArray<T> cache, Callable<T> factory) {
        T valueHolder = cache.get(field);
        if (valueHolder != null) {
            if (valueHolder.getFieldState()) {
                return false;
            } else {
                valueHolder.setFieldState(true);
            }
        } else {
            try {
                valueHolder = factory.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
            valueHolder.setField(field);
            valueHolder.setFieldState(true);
            cache.put(field, valueHolder);
        }
        return true;
    }

    public static <T extends ValueHolder<Long>> void persistState(BaseDao<T> dao, T entity, boolean sync) {
        ServiceLocator.runMaybeAsync(new Runnable() {
            @Override
            public void run() {
                // The state is read when the task runs, not when it is queued, so a flip that
                // happens before an asynchronous run changes which write takes place.
                if (entity.getFieldState()) {
                    dao.insert(entity);
                } else {
                    dao.delete(entity);
                }
            }
        }, sync);
    }

}
