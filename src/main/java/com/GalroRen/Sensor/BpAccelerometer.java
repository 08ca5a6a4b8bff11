package com.GalroRen.Sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.BPApp.MainActivity.MainActivity;

/**
 * Lazily created singleton that keeps the latest accelerometer reading.
 */
public class BpAccelerometer implements SensorEventListener
{
	private static BpAccelerometer			m_BpAccelerometer;

	float[] m_currentAccelXYZ = new float[3];

	/**
	 * As in BpGyroManager, MainActivity.GetInstance() must be non-null on the first GetInstance
	 * call.
	 */
	private SensorManager	m_SensorManager	= (SensorManager) MainActivity.GetInstance().getSystemService(Context.SENSOR_SERVICE);
	/**
	 * null if the device has no accelerometer; registering is then skipped and the reading stays
	 * at zero.
	 */
	private Sensor			m_accelSensor	= m_SensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

	public BpAccelerometer()
	{
		m_currentAccelXYZ[0] = 0.0f;
		m_currentAccelXYZ[1] = 0.0f;
		m_currentAccelXYZ[2] = 0.0f;
	}

	public static BpAccelerometer GetInstance()
	{
		if(m_BpAccelerometer == null)
			m_BpAccelerometer = new BpAccelerometer();
		return m_BpAccelerometer;
	}

	public void onResume_registerListener()
	{
		if(m_accelSensor != null)
			m_SensorManager.registerListener(this, m_accelSensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void onPause_unregisterListener()
	{
		m_SensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		synchronized(this)
		{
			if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			{
				m_currentAccelXYZ[0] = event.values[0];
				m_currentAccelXYZ[1] = event.values[1];
				m_currentAccelXYZ[2] = event.values[2];
			}
		}
	}

	// Latest acceleration along x, y and z, in m/s^2.
	public float[] currentAccelerometerGet()
	{
		// Returns the array itself, not a copy.
		return m_currentAccelXYZ;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}
