/*
 * Keeps the latest gyroscope and orientation readings for the app. A lazily created shared
 * instance looks up both default sensors from the system sensor service. Between
 * onResume_registerListener and onPause_unregisterListener, onSensorChanged copies each event's
 * three values into the matching array. The getters hand out those same arrays, so callers see
 * every later update. The class also reports whether each sensor type exists and whether the
 * screen counts as large.
 */
package com.GalroRen.Sensor;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.BPApp.MainActivity.MainActivity;

import java.util.List;

public class BpGyroManager implements SensorEventListener
{
	private static BpGyroManager			m_BpGyroManager;

	/**
	 * Gyroscope rates around the x, y and z axes in radians per second, as the platform reports
	 * them for TYPE_GYROSCOPE.
	 */
	float[] m_currentGyXYZ = new float[3];
	/**
	 * Orientation azimuth, pitch and roll in degrees, from the TYPE_ORIENTATION sensor.
	 */
	float[] m_currentOriXYZ = new float[3];

	boolean m_IsTablet = false;

	/**
	 * These initializers run before the constructor body, so MainActivity.GetInstance() must
	 * already return a context when the instance is first created.
	 */
	private SensorManager	m_SensorManager	= (SensorManager) MainActivity.GetInstance().getSystemService(Context.SENSOR_SERVICE);
	/**
	 * getDefaultSensor returns null on devices without this sensor type.
	 */
	private Sensor			m_gyroSensor	= m_SensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
	private Sensor			m_orientationSensor	= m_SensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	
	public BpGyroManager()
	{
		m_IsTablet = isTablet(MainActivity.GetInstance());
		m_currentGyXYZ[0] = 0.0f;
		m_currentGyXYZ[1] = 0.0f;
		m_currentGyXYZ[2] = 0.0f;
		m_currentOriXYZ[0] = 0.0f;
		m_currentOriXYZ[1] = 0.0f;
		m_currentOriXYZ[2] = 0.0f;
	}

	public static BpGyroManager GetInstance()
	{
		if(m_BpGyroManager == null)
			m_BpGyroManager = new BpGyroManager();
		return m_BpGyroManager;
	}

	/**
	 * Zeroes the arrays in place, so array references already returned by the getters stay valid.
	 */
	public void initalize()
	{	
		m_currentGyXYZ[0] = 0.0f;
		m_currentGyXYZ[1] = 0.0f;
		m_currentGyXYZ[2] = 0.0f;
		m_currentOriXYZ[0] = 0.0f;
		m_currentOriXYZ[1] = 0.0f;
		m_currentOriXYZ[2] = 0.0f;
	}

	public boolean isTablet(Context context)
	{
		// Masking screenLayout with SCREENLAYOUT_SIZE_MASK keeps only the size class. Either the
		// large or the extra-large class counts as a tablet.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}

	public void onResume_registerListener()
	{
		// Both sensors deliver events at the SENSOR_DELAY_GAME rate to this one listener.
		m_SensorManager.registerListener(this, m_gyroSensor, SensorManager.SENSOR_DELAY_GAME);
		m_SensorManager.registerListener(this, m_orientationSensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void onPause_unregisterListener()
	{
		m_SensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// Each array update happens while holding the instance lock.
		synchronized(this)
		{
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];


			// Any event from a sensor type other than these two leaves both arrays unchanged.
			switch(event.sensor.getType())
			{
			case Sensor.TYPE_GYROSCOPE:
				m_currentGyXYZ[0] = x;
				m_currentGyXYZ[1] = y;
				m_currentGyXYZ[2] = z;
				break;
			case Sensor.TYPE_ORIENTATION:
				m_currentOriXYZ[0] = x;
				m_currentOriXYZ[1] = y;
				m_currentOriXYZ[2] = z;
				break;
			}
		}

	}

	// 현재 움직임 값 반환 하는 함수
	public float[] currentGyroGet()
	{
		// Returns the live array, not a copy, so its contents change as new events arrive.
		return m_currentGyXYZ;
	}
	
	// 현재 장치의 기울어짐 값 반환 하는 함수
	public float[] currentDegreeGet()
	{
		return m_currentOriXYZ;
	}

	// 자이로 센서가 있는지 없는지 체크하는 함수
	public boolean isDeviceSupportGyro()
	{	// 장치가 gyroscope를 사용할 수 있는지 아닌지 확인 함수
		List<Sensor> sensorList = m_SensorManager.getSensorList(Sensor.TYPE_GYROSCOPE);
		if(sensorList.size() == 0)
		{
			return false;
		}
		return true;
	}
	
	// 방향 측정기가 있는지 없는지 체크하는 함수
	public boolean isDeviceSupportOrientation()
	{	// 장치가 Orientation를 사용할 수 있는지 아닌지 확인 함수
		List<Sensor> sensorList = m_SensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
		if(sensorList.size() == 0)
		{
			return false;
		}
		return true;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
	
}
