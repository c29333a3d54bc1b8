package com.seldenix.ssp.ad.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Hears the accelerometer and the gyroscope, and reports a shake when, within operationTime ms of
 * each other, the acceleration's magnitude reaches acceleration m/s² (gravity included: a phone at
 * rest reads about 9.8, below the 15.0 default) and the phone has turned rotationAngle degrees
 * (the gyroscope's rad/s integrated over the event timestamps, counted afresh each operationTime).
 * Nothing is reported while the state is PAUSE.
 */
public class ShakeDetector implements SensorEventListener {
    public enum DETECTOR_STATE {
        RUNNING, PAUSE
    }

    public interface OnShakeListener {
        void onShake();
    }

    public DETECTOR_STATE state = DETECTOR_STATE.RUNNING;

    private final OnShakeListener listener;
    private final double acceleration;
    private final double rotationAngle;
    private final long operationTimeNs;

    /**
     * Event timestamps (ns) at which each threshold was last reached, -1 for not yet.
     */
    private long acceleratedAt = -1;
    private long rotatedAt = -1;
    /**
     * Start of the current rotation count (-1 for none), the last gyroscope event, and the degrees
     * turned since that start.
     */
    private long turnStart = -1;
    private long lastTurn;
    private double angle;

    public ShakeDetector(OnShakeListener listener, Context context, Double acceleration, Double rotationAngle, Double operationTime) {
        this.listener = listener;
        this.acceleration = acceleration;
        this.rotationAngle = rotationAngle;
        // operationTime is in ms and is converted to ns to match event timestamps: 500 ms gives
        // 500,000,000 ns.
        this.operationTimeNs = (long) (operationTime * 1_000_000L);
    }

    /**
     * Detects again, forgetting what was read before the pause.
     */
    public void resume() {
        // Clearing turnStart makes the next gyroscope event restart the angle at zero.
        acceleratedAt = -1;
        rotatedAt = -1;
        turnStart = -1;
        state = DETECTOR_STATE.RUNNING;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (state == DETECTOR_STATE.PAUSE) {
            return;
        }
        float[] v = event.values;
        // Both sensors use this magnitude: m/s² for the accelerometer, rad/s for the gyroscope.
        double magnitude = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        long time = event.timestamp;
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            if (magnitude >= acceleration) {
                acceleratedAt = time;
            }
        } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            // A count older than operationTime restarts from this event. The first event of a
            // count adds no angle.
            if (turnStart < 0 || time - turnStart > operationTimeNs) {
                turnStart = time;
                angle = 0;
            } else {
                // Rad/s times the seconds since the last gyroscope event: 2 rad/s over 20 ms adds
                // about 2.29 degrees.
                angle += Math.toDegrees(magnitude * (time - lastTurn) / 1e9);
            }
            lastTurn = time;
            if (angle >= rotationAngle) {
                rotatedAt = time;
            }
        }
        // Both thresholds must be reached within operationTime of each other, in either order.
        // Clearing the marks first keeps one shake from being reported twice.
        if (acceleratedAt >= 0 && rotatedAt >= 0 && Math.abs(acceleratedAt - rotatedAt) <= operationTimeNs) {
            acceleratedAt = -1;
            rotatedAt = -1;
            turnStart = -1;
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
