package com.ralnomex.ma92013tw;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.ShadowNatives;
import com.GalroRen.NDKRender.ViewRenderer;
import com.GalroRen.Utility.BPUtilZip;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Starts the app as the launcher does and drives the renderer's frames, which no GL surface does under Robolectric. */
public final class TestApp
{
	/** A GL10 that does nothing: the frames only need it to be callable. */
	public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
			(proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE
					: method.getReturnType() == int.class ? Integer.valueOf(0) : null);

	private TestApp()
	{
	}

	/** The intent that Magumagu starts, with its settings; the engine stand-in's record starts empty. */
	public static Intent launcherIntent()
	{
		ShadowNatives.clear();
		Magumagu launcher = Robolectric.buildActivity(Magumagu.class).setup().get();
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		// Leaves the activities that the app starts later as the only ones recorded.
		shadowOf(launcher).clearNextStartedActivities();
		return intent;
	}

	/**
	 * Sets the device's free space, in 4 KiB blocks, in the folder the install measures and in /data, which the unzip
	 * checks; the card is mounted.
	 */
	public static void freeSpace(int blocks)
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalCacheDir(), blocks, blocks, blocks);
		ShadowStatFs.registerStats("/data", blocks, blocks, blocks);
	}

	/** Starts MainActivity from Magumagu's intent and draws frames until the engine runs. */
	public static MainActivity launch()
	{
		return launch(launcherIntent());
	}

	public static MainActivity launch(Intent intent)
	{
		newProcess();
		freeSpace(1 << 20);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		for (int i = 0; i < 100 && ShadowNatives.last("nativeInit") == null; i++)
		{
			frame();
		}
		return activity;
	}

	/** Clears what a new app process would not hold: the unzip's count of the entries already installed. */
	public static void newProcess()
	{
		try
		{
			Field count = BPUtilZip.class.getDeclaredField("m_countEntry");
			count.setAccessible(true);
			count.setInt(null, 0);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	/** One renderer frame, then the main-thread messages that it posted. */
	public static void frame()
	{
		ViewRenderer.GetInstance().onDrawFrame(GL);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
