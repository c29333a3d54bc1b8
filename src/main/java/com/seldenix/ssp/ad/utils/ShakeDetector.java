package com.seldenix.ssp.ad.utils;

import android.content.Context;
import android.hardware.SensorEvent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;

// SKELETON: to be written
public class ShakeDetector implements SensorEventListener {
    public enum DETECTOR_STATE {
        RUNNING, PAUSE
    }

    public interface OnShakeListener {
        void onShake();
    }

    public DETECTOR_STATE state = DETECTOR_STATE.RUNNING;

    public ShakeDetector(OnShakeListener listener, Context context, Double acceleration, Double rotationAngle, Double operationTime) {
    }

    public void resume() {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
