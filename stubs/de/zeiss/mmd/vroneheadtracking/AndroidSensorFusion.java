// Small working replacement for the head-tracking library (not served here): the device's
// rotation-vector sensor as a quaternion {w, x, y, z}, the identity before the first reading.
package de.zeiss.mmd.vroneheadtracking;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class AndroidSensorFusion {
    private static final float[] quaternion = {1, 0, 0, 0};
    private static SensorEventListener listener;

    public static synchronized double[] getRotation(Activity activity) {
        if (listener == null) {
            SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            listener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    synchronized (AndroidSensorFusion.class) {
                        SensorManager.getQuaternionFromVector(quaternion, event.values);
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            };
            sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
                    SensorManager.SENSOR_DELAY_GAME);
        }
        return new double[] {quaternion[0], quaternion[1], quaternion[2], quaternion[3]};
    }
}
