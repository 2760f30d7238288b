/*
 * Stand-in for PictureSelector 2.x's event bus (com.luck.picture.lib.rxbus2), not the real
 * library: post hands an event to each registered object's @Subscribe methods whose parameter
 * takes it, on the main thread for ThreadMode.MAIN.
 */
package com.luck.picture.lib.rxbus2;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RxBus {
    private static final RxBus INSTANCE = new RxBus();
    private final List<Object> subscribers = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static RxBus getDefault() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) subscribers.add(subscriber);
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Object event) {
        for (final Object subscriber : subscribers) {
            for (final Method m : subscriber.getClass().getMethods()) {
                Subscribe s = m.getAnnotation(Subscribe.class);
                if (s == null || m.getParameterTypes().length != 1
                        || !m.getParameterTypes()[0].isInstance(event)) continue;
                Runnable call = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            m.invoke(subscriber, event);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                };
                if (s.threadMode() == ThreadMode.MAIN && Looper.myLooper() != Looper.getMainLooper()) {
                    main.post(call);
                } else {
                    call.run();
                }
            }
        }
    }
}
