package com.ralnomex.ma92013tw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.ShadowNatives;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/**
 * The start under Robolectric (the host): launches Magumagu as the launcher would, follows its
 * intent into the engine activity, draws the renderer's frames (no GL surface does that here, so
 * TestApp supplies a do-nothing GL10) until the engine runs, and prints what the engine stand-in received.
 * Run it with README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start()
	{
		// The device: an accelerometer, an orientation sensor, a mounted card with 4 GiB free.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));

		Intent intent = TestApp.launcherIntent();
		TestApp.freeSpace(1 << 20);
		System.out.println("start: Magumagu started " + intent.getComponent().getClassName() + " with " + intent.getExtras());

		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		File installCheck = activity.getFileStreamPath("installCheck.dat");
		System.out.println("start: install folder " + activity.getExternalFilePath() + ", installCheck.dat before: " + installCheck.exists());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null)
		{
			System.out.println("start: dialog shown: " + shadowOf(dialog).getTitle());
		}

		int frames = 0;
		for (int afterInit = 0; frames < 200 && afterInit < 3; frames++)
		{
			TestApp.frame();
			if (ShadowNatives.last("nativeInit") != null)
			{
				afterInit++;
			}
		}
		System.out.println("start: " + frames + " frames drawn; installCheck.dat written: " + installCheck.exists());
		printTree(new File(activity.getExternalFilePath()), "  ");
		System.out.println("start: the engine received " + ShadowNatives.calls().size() + " calls");
	}

	private static void printTree(File folder, String indent)
	{
		File[] files = folder.listFiles();
		if (files == null) return;
		for (File file : files)
		{
			System.out.println("start:" + indent + file.getName() + (file.isDirectory() ? "/" : " (" + file.length() + " bytes)"));
			if (file.isDirectory()) printTree(file, indent + "  ");
		}
	}
}
