package mobi.galrador;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * The engine's part in tests: the game's activity and the messages that the game receives.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** A visible activity, made the engine's currentActivity. */
    public static Activity startGame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.unity3d.player.UnityPlayer.currentActivity = activity;
        return activity;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** What the game received so far, each as "method(param)". */
    public static List<String> messages() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg.substring(item.msg.indexOf('.') + 1));
        }
        return messages;
    }

    /** Waits for the game to receive the message and returns it. */
    public static String awaitMessage(final String method) throws Exception {
        waitUntil(() -> find(method) != null);
        return find(method);
    }

    private static String find(String method) {
        for (String message : messages()) {
            if (message.startsWith(method + "(")) {
                return message;
            }
        }
        return null;
    }

    /** Sets a static field, private or not, to start a test from the process's first state. */
    public static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
