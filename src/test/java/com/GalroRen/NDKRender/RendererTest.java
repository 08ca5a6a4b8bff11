/*
 * Checks two renderer paths. Sensor readings that the sensor singletons collect from the
 * Robolectric SensorManager reach the native update calls when TestApp.frame draws a frame, and
 * ViewRenderer turns glReadPixels output into a Bitmap. GL10 is a dynamic proxy whose only effect
 * is to fill the pixel buffer that glReadPixels receives.
 */
package com.GalroRen.NDKRender;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.ShadowNatives;
import com.GalroRen.Sensor.BpAccelerometer;
import com.GalroRen.Sensor.BpGyroManager;
import com.ralnomex.ma92013tw.TestApp;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RendererTest
{
	@Test
	public void sensorValuesThatMagumaguTurnsOnReachTheEngineOnAFrame()
	{
		// The sensor singletons keep the first activity's sensors; start them with this device's.
		ReflectionHelpers.setStaticField(BpGyroManager.class, "m_BpGyroManager", null);
		ReflectionHelpers.setStaticField(BpAccelerometer.class, "m_BpAccelerometer", null);
		SensorManager sensors = (SensorManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		int[] types = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ORIENTATION};
		for (int type : types)
		{
			// The sensors must exist before launch, so the freshly created singletons can find
			// them.
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
		}
		// Magumagu turns the accelerometer and orientation on and leaves the gyroscope off.
		TestApp.launch();
		for (int i = 0; i < 3; i++)
		{
			// i=0 gives {1, 0.5, 0} to the accelerometer, i=1 gives {2, 1.5, -1} to the gyroscope,
			// and i=2 gives {3, 2.5, -2} to orientation.
			float[] values = {i + 1, i + 0.5f, -i};
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(types[i])).setValues(values).build());
		}
		// Readings are only forwarded when a frame runs, which is why nothing is checked before
		// this call.
		TestApp.frame();
		assertArrayEquals(new Object[] {1f, 0.5f, 0f}, ShadowNatives.last("nativeAccelerometerUpdate"));
		// The gyroscope reading is never forwarded because that sensor stays off.
		assertNull(ShadowNatives.last("nativeGyroUpdate"));
		assertArrayEquals(new Object[] {3f, 2.5f, -2f}, ShadowNatives.last("nativeOrientationUpdate"));
	}

	@Test
	public void screenCaptureHoldsTheFrameFlippedWithRedAndBlueSwapped()
	{
		TestApp.launch();
		// glReadPixels gives RGBA bytes, bottom row first: red, green, then blue, 0x112233 (as RGB).
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) -> {
			if (method.getName().equals("glReadPixels"))
			{
				((IntBuffer) args[6]).put(new int[] {0xFF0000FF, 0xFF00FF00, 0xFFFF0000, 0xFF332211});
			}
			return null;
		});
		// A 2x2 surface sets the size of the capture.
		ViewRenderer.GetInstance().onSurfaceChanged(gl, 2, 2);
		ViewRenderer.ScreenCapture();
		Bitmap shot = ViewRenderer.ScreenCapture_Get();
		assertEquals(2, shot.getWidth());
		// The buffer's last two ints are the top row: 0xFFFF0000 becomes 0xFF0000FF at (0,0), and
		// 0xFF332211 becomes 0xFF112233 at (1,0).
		assertEquals(0xFF0000FF, shot.getPixel(0, 0));
		assertEquals(0xFF112233, shot.getPixel(1, 0));
		// The first two ints form the bottom row: 0xFF0000FF becomes 0xFFFF0000, and 0xFF00FF00 is
		// unchanged by the swap.
		assertEquals(0xFFFF0000, shot.getPixel(0, 1));
		assertEquals(0xFF00FF00, shot.getPixel(1, 1));
	}
}
