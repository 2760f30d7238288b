/*
 * Turns raw accelerometer and magnetometer readings into one of four orientation codes and reports
 * each result to a listener. The sensor listener keeps the latest values of each sensor and builds
 * a rotation matrix once both exist. It reads pitch and roll from that matrix, smooths them into
 * whole degrees, and classifies them with computeOrientation. The current orientation is both
 * output and input, since the classifier reads it to decide whether the landscape band applies.
 * Results therefore depend on the previous reading, starting from sensorLandscape.
 */
package com.welretra.radella.common;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationTracker {
    /**
     * These four codes are the only values computeOrientation returns and the listener receives.
     */
    private final int portrait = 1;
    private final int reversePortrait = 3;
    private final int sensorLandscape = 6;
    private final int reverseLandscape = 8;
    /**
     * This is the window size for smooth. The history arrays are sized from it in the constructor,
     * so changing it later leaves them the wrong length.
     */
    int sampleCount = 1;
    private float pitch = 0;
    private float roll = 0;
    private int orientation;
    private float[] pitchHistory;
    private float[] rollHistory;
    private OrientationDetector.OrientationListener listener;

    public OrientationTracker() {
        orientation = sensorLandscape;
        pitchHistory = new float[sampleCount];
        rollHistory = new float[sampleCount];
    }

    SensorEventListener sensorListener = new SensorEventListener() {

        float[] accel;
        float[] magnet;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // The latest reading of each sensor is kept, and a calculation happens on every
                // event once both have arrived.
                accel = event.values;
            }

            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                magnet = event.values;
            }

            if (accel != null && magnet != null) {
                float[] R = new float[9];
                float[] I = new float[9];
                boolean success = SensorManager.getRotationMatrix(R, I, accel,
                        magnet);
                // When getRotationMatrix fails, the reading is dropped and nothing is reported.
                if (success) {
                    float[] orientation = new float[3];
                    // getOrientation fills azimuth, pitch and roll in radians; only pitch and roll
                    // are used.
                    SensorManager.getOrientation(R, orientation);

                    pitch = smooth(orientation[1], pitchHistory);
                    roll = smooth(orientation[2], rollHistory);

                    int newOrientation = computeOrientation();

                    OrientationTracker.this.orientation = newOrientation;

                    // The listener is called on every successful reading, even when the
                    // orientation has not changed, always with 0 as the old value.
                    if (listener != null) {
                        listener.onOrientationChanged(0, OrientationTracker.this.orientation);
                    }
                }
            }
        }
    };

    public SensorEventListener getSensorListener() {
        return sensorListener;
    }

    public void setListener(OrientationDetector.OrientationListener listener) {
        this.listener = listener;
    }

    // Moving average, in whole degrees, over the last sampleCount readings
    private float smooth(float newVal, float[] history) {
        // With sampleCount 1: 0.5236 rad converts to about 30.0002 degrees, rounds to 30, is
        // stored in history[0], and returns 30/1 = 30. With sampleCount 3 and history [10, 20,
        // 30], a new 40 shifts it to [20, 30, 40] and returns 90/3 = 30. Early calls average in
        // the starting zeros.
        float result = 0.0f;
        newVal = Math.round(Math.toDegrees(newVal));
        // sampleCount = 1 by default, so shift op is skipped
        for (int i = 1; i < sampleCount; i++) {
            history[i - 1] = history[i];
            result = result + history[i];
        }
        history[sampleCount - 1] = newVal;
        result = (result + newVal) / sampleCount;
        return result;
    }

    // Stays in landscape while the roll is within 30 degrees, else decides by pitch, then by roll
    private int computeOrientation() {
        // From sensorLandscape with roll 10 and pitch 5, the landscape band returns
        // reverseLandscape. From portrait with pitch -40, a pitch of at least 30 degrees either
        // way gives sensorLandscape. From portrait with pitch 10 and roll 20, the result is
        // reversePortrait. A pitch of exactly 0 picks sensorLandscape, and a roll of exactly 0
        // picks portrait.
        int orientation = this.orientation;
        if ((orientation == sensorLandscape || orientation == reverseLandscape)
                && (roll > -30 && roll < 30)) {
            if (pitch > 0) {
                return reverseLandscape;
            } else {
                return sensorLandscape;
            }
        } else {
            if (Math.abs(pitch) >= 30) {
                if (pitch > 0) {
                    return reverseLandscape;
                } else {
                    return sensorLandscape;
                }
            } else {
                if (roll > 0) {
                    return reversePortrait;
                } else {
                    return portrait;
                }
            }
        }
    }

}
