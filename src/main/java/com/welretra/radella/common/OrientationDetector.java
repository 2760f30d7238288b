/*
 * Ties accelerometer and magnetometer updates to a lifecycle owner and forwards orientation
 * results to a listener. On create it looks up the sensor manager and both sensors and builds an
 * OrientationTracker. On resume it gives the tracker the listener and registers the tracker's
 * sensor listener for each sensor present. On pause and destroy it clears the listener and
 * unregisters. Create must come before resume, pause or destroy, since those use the tracker and
 * sensor manager built there.
 */
package com.welretra.radella.common;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;

public class OrientationDetector implements LifecycleObserver {
    private Context context;
    SensorManager sensorManager;
    Sensor accelerometer;
    Sensor magnetometer;
    OrientationTracker tracker;
    private OrientationListener listener;

    public OrientationDetector(Context context, OrientationListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public interface OrientationListener {
        /**
         * When called by OrientationTracker, oldRet is always 0.
         */
        void onOrientationChanged(int oldRet, int new_ret);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.
                getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A missing sensor is only logged. No orientation is reported unless both sensors are
        // present, since the tracker waits for readings from each.
        if (accelerometer == null) {
            Log.d("OrientationDetector", "accelerometer=null");
        }
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (magnetometer == null) {
            Log.d("OrientationDetector", "magnetometer=null");
        }
        tracker = new OrientationTracker();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        tracker.setListener(listener);
        if (accelerometer != null) {
            sensorManager.registerListener(tracker.getSensorListener(),
                    accelerometer, 3);
        }
        if (magnetometer != null) {
            sensorManager.registerListener(tracker.getSensorListener(),
                    magnetometer, 3);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        stopListening();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        stopListening();
    }

    private void stopListening() {
        tracker.setListener(null);
        try {
            sensorManager.unregisterListener(tracker.getSensorListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
