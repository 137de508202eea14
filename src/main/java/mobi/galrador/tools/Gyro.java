/*
 * Streams device rotation to Unity. init builds a runnable that reads four values from
 * AndroidSensorFusion and sends them as one colon-joined message, then starts a thread with its
 * own Looper whose Handler reruns that runnable every 16 ms. The static handler and runnable are
 * shared between init, the poll thread and the runnable itself, and the runnable must be assigned
 * before the thread posts it. isSupported and onConfigurationChanged query the sensor service and
 * the display separately from the poll loop.
 */
package mobi.galrador.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import de.zeiss.mmd.vroneheadtracking.AndroidSensorFusion;

public class Gyro {
    static Handler handler;
    private static Sensor sensor;
    private static Runnable updateRotation;

    public static int init() {
        // Polls the fused rotation about every 16 ms and forwards it to Unity
        updateRotation = new Runnable() {
            public void run() {
                try {
                    double[] res = AndroidSensorFusion.getRotation(UnityPlayer.currentActivity());
                    // The four values are joined in index order, e.g. 0.1, 0.2, 0.3 and 0.9 give
                    // "0.1:0.2:0.3:0.9".
                    UnityPlayer.unitySendMessage("gyroChanged", res[0] + ":" + res[1] + ":" + res[2] + ":" + res[3]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The next poll is queued after a failed one too, so a brief failure doesn't stop
                // polling.
                Gyro.handler.postDelayed(Gyro.updateRotation, 16);
            }
        };
        new Thread() {
            public void run() {
                // prepare must come before new Handler() so the handler binds to this thread's
                // queue rather than the caller's. loop then blocks, keeping the thread alive to
                // run each delayed post.
                Looper.prepare();
                Gyro.handler = new Handler();
                Gyro.handler.post(Gyro.updateRotation);
                Looper.loop();
            }
        }.start();
        // The returned display rotation is read at call time, possibly before the poll thread has
        // sent its first update.
        return UnityPlayer.currentActivity().getWindowManager().getDefaultDisplay().getRotation();
    }

    public static boolean isSupported() {
        // The result is cached in the static field.
        sensor = ((SensorManager) UnityPlayer.currentActivity().getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null) {
            return true;
        } else {
            return false;
        }
    }

    public static void onConfigurationChanged(Configuration configuration) {
        Log.e("GyroProxyActivity", "onConfigurationChanged");
        // The configuration argument is not read; the new display rotation's integer code is sent
        // as a decimal string.
        UnityPlayer.unitySendMessage("gyroOrientationChanged", String.valueOf(UnityPlayer.currentActivity().getWindowManager().getDefaultDisplay().getRotation()));
    }
}
