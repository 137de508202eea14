/*
 * Drives the gyro bridge under Robolectric: support follows whether a rotation-vector sensor
 * exists, readings reach the game as gyroChanged messages, a new sensor listener is registered
 * after the static one is dropped, and a configuration change reports the orientation.
 */
package mobi.galrador.tools;

import static mobi.galrador.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.SensorManager;
import android.os.SystemClock;
import de.zeiss.mmd.vroneheadtracking.AndroidSensorFusion;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

/** Gyro: sensor support, polled rotation and display orientation. */
@RunWith(RobolectricTestRunner.class)
public class GyroTest {
    @Test
    public void gyro() throws Exception {
        var m = shadowOf((SensorManager) startGame().getSystemService("sensor"));
        // Clearing the static listener makes the next getRotation call register a fresh one.
        setStatic(AndroidSensorFusion.class, "listener", null);
        assertFalse(Gyro.isSupported());
        var s = ShadowSensor.newInstance(11);
        m.addSensor(s);
        assertTrue(Gyro.isSupported());
        assertEquals(0, Gyro.init());
        waitUntil(() -> m.getListeners().size() > 0);
        // getQuaternionFromVector takes w from the fourth value, so {.25, .5, .75, .125} becomes
        // w=0.125, x=0.25, y=0.5, z=0.75 in the message.
        m.sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, new float[] {.25f, .5f, .75f, .125f}).build());
        waitUntil(() -> {
            SystemClock.sleep(16);
            return messages().contains("gyroChanged(0.125:0.25:0.5:0.75)");
        });
        var game = com.unity3d.player.UnityPlayer.currentActivity;
        // The first listener stays registered, so once the cleared static is replaced by a new
        // registration the count exceeds 1.
        com.unity3d.player.UnityPlayer.currentActivity = null;
        setStatic(AndroidSensorFusion.class, "listener", null);
        SystemClock.sleep(16);
        Thread.sleep(100);
        com.unity3d.player.UnityPlayer.currentActivity = game;
        waitUntil(() -> {
            SystemClock.sleep(16);
            return m.getListeners().size() > 1;
        });
        m.sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, new float[] {.5f, .5f, .5f, .5f}).build());
        waitUntil(() -> {
            SystemClock.sleep(16);
            return messages().contains("gyroChanged(0.5:0.5:0.5:0.5)");
        });
        Gyro.handler.getLooper().quit();
        // The orientation message is checked at once, not waited for, even though the
        // configuration passed is null.
        Gyro.onConfigurationChanged(null);
        assertTrue(messages().contains("gyroOrientationChanged(0)"));
    }
}
