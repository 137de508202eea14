package mobi.galrador.tools;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reaches the Unity player class through reflection, so nothing here links against it directly.
 * Lookups are cached after a successful init.
 */
public class UnityPlayer
{
	private static Class<?> _unityPlayerClass;
	private static Field _unityPlayerActivityField;
	private static Method _unitySendMessageMethod;

	private static Activity _testActivity;

	/**
	 * A test activity, when set, takes priority. Otherwise reflection is set up lazily and the
	 * static currentActivity field is read. Returns null when Unity is absent or its activity is
	 * gone.
	 */
	public static Activity currentActivity() 
	{
		Activity currentActivity = null;

		if (_testActivity != null)
		{
			currentActivity = _testActivity;
		}
		else
		{
			if (_unityPlayerActivityField == null)
			{
				init();
			}

			if (_unityPlayerActivityField != null)
			{
				try
				{
					currentActivity = (Activity) _unityPlayerActivityField.get(_unityPlayerClass);
					if (currentActivity == null)
					{
						Log.e("GalradorTools", "Something has gone terribly wrong. The Unity Activity does not exist. This could be due to a low memory situation");
					}
				}
				catch (Exception e)
				{
					Log.i("GalradorTools", "error getting currentActivity: " + e.getMessage());
				}
			}
		}

		return currentActivity;
	}

	public static void setTestActivity(Activity activity)
	{
		_testActivity = activity;
	}

	/**
	 * Messages always target the GalradorManager object. Every failure, including Unity being
	 * absent, is only logged.
	 */
	public static void unitySendMessage(String methodName, String message)
	{
		if (_unitySendMessageMethod == null)
		{
			init();
		}

		try
		{
			_unitySendMessageMethod.invoke(null,"GalradorManager", methodName,message);
		}
		catch (IllegalArgumentException e) {
			Log.i("GalradorTools", "could not find UnitySendMessage method: " + e.getMessage());
		} catch (IllegalAccessException e) {
			Log.i("GalradorTools", "could not find UnitySendMessage method: " + e.getMessage());
		} catch (InvocationTargetException e) {
			Log.i("GalradorTools", "could not find UnitySendMessage method: " + e.getMessage());
		}
		catch(Exception e)
		{
			Log.i("GalradorTools", "could not find UnitySendMessage method: " + e.getMessage());
		}
	}

	/**
	 * On failure the fields stay null, and callers retry init on their next call.
	 */
	private static void init()
	{
		try
		{
			_unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
			_unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
			_unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", String.class,String.class,String.class);
		}
		catch (ClassNotFoundException e)
		{
			Log.i("GalradorTools", "could not find UnityPlayer class: " + e.getMessage());
		}
		catch (NoSuchFieldException e)
		{
			Log.i("GalradorTools", "could not find currentActivity field: " + e.getMessage());
		}
		catch (Exception e)
		{
			Log.i("GalradorTools", "unkown exception occurred locating getActivity(): " + e.getMessage());
		}
		catch (UnsatisfiedLinkError e)
		{
			Log.i("GalradorTools", "unkown exception occurred locating getActivity(): " + e.getMessage());
		}
		catch (NoClassDefFoundError e)
		{
			Log.i("GalradorTools", "could not find UnityPlayer class: " + e.getMessage());
		}
	}
}
