/*
 * While started, switches the audio route between speaker and earpiece using the proximity sensor
 * and headset plug broadcasts. The proximity logic applies only when no wired headset is on and
 * the speaker setting is enabled. With the phone near, it turns the speaker off and holds a
 * proximity wake lock that turns the screen off; with the phone far, it turns the speaker on and
 * releases the lock. start registers the broadcast receiver and the sensor listener, and stop
 * unregisters both and releases the lock.
 */
package com.welretra.radella.im.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.PowerManager;

import com.welretra.radella.im.easeui.model.ImSettings;

/**
 * Adjust audio route based on user proximity.
 */

public class ProximityAudioController implements SensorEventListener {

    private Context context;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private AudioManager audioManager;
    private HeadsetPlugReceiver headsetReceiver;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    public ProximityAudioController(Context context) {
        this.context = context;
        powerManager = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        // Created up front; releaseWakeLock sets this to null, so acquireWakeLock creates a new
        // lock on the next near reading.
        wakeLock = powerManager.newWakeLock(
                PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, this.getClass()
                        .getName());
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private void acquireWakeLock(){
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(
                    PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, this.getClass()
                            .getName());
        }
        wakeLock.acquire();
    }

    private void releaseWakeLock(){
        if(wakeLock != null) {
            // Every near reading calls acquire again. Turning off reference counting lets this
            // single release drop all of those acquisitions at once.
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
            wakeLock = null;
        }
    }

    private void registerHeadsetReceiver(){
        headsetReceiver = new HeadsetPlugReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        context.registerReceiver(headsetReceiver, filter);
    }

    private void registerProximitySensor(){
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        sensorManager.registerListener(this, proximitySensor,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void start(){
        registerHeadsetReceiver();
        registerProximitySensor();
    }

    public void stop(){
        // If unregistering fails, for example because start was never called, the exception is
        // printed and the wake lock is still released.
        try {
            context.unregisterReceiver(headsetReceiver);
            sensorManager.unregisterListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        releaseWakeLock();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // With a wired headset in, routing is left entirely to the headset receiver.
        if (audioManager.isWiredHeadsetOn()) {
            return;
        }
        if (ImSettings.getInstance(context).isSpeakerEnabled()) {
            float distance = event.values[0];
            // The reading counts as far only when it reaches the sensor's maximum range. For
            // example, with a 5.0 maximum, a reading of 5.0 turns the speaker on and releases the
            // lock, while 0.0 or 3.0 switches to the earpiece.
            if (distance >= proximitySensor.getMaximumRange()) {
                audioManager.setSpeakerphoneOn(true);
                releaseWakeLock();
            } else {
                audioManager.setSpeakerphoneOn(false);
                acquireWakeLock();
            }
        } else {
            // With the speaker setting off, the audio route is left untouched and only the lock is
            // released.
            releaseWakeLock();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // The "state" extra of this broadcast is 0 when the headset is unplugged and 1
                // when plugged in. Unplugging turns the speaker on and plugging in turns it off,
                // regardless of the speaker setting; any other value is ignored.
                int state = intent.getIntExtra("state", 0);
                if(state == 0){
                    audioManager.setSpeakerphoneOn(true);
                }else if(state == 1){
                    audioManager.setSpeakerphoneOn(false);
                }
            }
        }
    }
}
