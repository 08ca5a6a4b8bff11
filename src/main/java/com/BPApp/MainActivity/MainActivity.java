/*
 * Starts the engine from the extras of the launching Intent. onCreate copies a few of them into
 * static fields, keeps the rest in m_Setting, then builds the effect-sound player, the JNIThread,
 * the Event and the GL surface, and finally the Play Games and ZalvovanS modules if their flags
 * are set. The static helpers read through m_MainActivity, so they work only after onCreate has
 * run. Life-cycle callbacks pass on to the sound players, Facebook and the enabled modules.
 * Image-picker and mail results go back to the native engine, and every other result is offered to
 * Facebook, Play Games and ZalvovanS in turn.
 */
package com.BPApp.MainActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.GalroRen.Audio.BpAudioTrack;
import com.GalroRen.EffectSound.BpEffectSound;
import com.GalroRen.Facebook.BpFacebook;
import com.GalroRen.GooglePlayService.BpGooglePlayService;
import com.GalroRen.ImagePicker.BpImagePicker;
import com.GalroRen.InputEvent.Event;
import com.GalroRen.JNI.JNIThread;
import com.GalroRen.JNI.Natives;
import com.GalroRen.Mail.BpMail;
import com.GalroRen.NDKRender.ViewGLSurface;
import com.GalroRen.NDKRender.ViewRenderer;
import com.GalroRen.Zalvovan.BpZalvovanS;
import com.facebook.Session;

import java.io.File;

/**
 * Engine activity: reads the settings Magumagu packs into its Bundle, hosts the engine surface
 * (ViewGLSurface with its ViewRenderer) and hands life-cycle events, touches, keys and activity
 * results to the engine's parts.
 */
public class MainActivity extends Activity
{
	/**
	 * onActivityResult matches these codes before its default branch. A module that starts an
	 * activity with either code would never see that result.
	 */
	public static final int e_RequestCode_ImagePicker = 701;
	public static final int e_RequestCode_Mail = 705;

	/**
	 * Assigned in onCreate and null before then. Every static helper below dereferences it, so
	 * calling one earlier throws NullPointerException.
	 */
	private static MainActivity m_MainActivity = null;
	/**
	 * Stays false, so JAVALOG prints nothing, until onCreate reads the JavaLog setting.
	 */
	private static boolean m_JavaLog = false;

	/**
	 * Copied out of the settings in onCreate so other classes can read them without the activity.
	 * A value of 1 selects the external files folder in getInstallPath and Get_MediaMouted; any
	 * other value selects internal storage.
	 */
	public static int Install_Directory = 0;
	public static boolean Resource_Zip_Install = false;
	public static boolean Resource_Zip_Install_Dialog = false;
	public static int e_InstallFileMaxNum = 0;
	public static int e_InstallFileMaxSize = 0;

	/**
	 * Stays an empty Bundle when the Intent has no extras, so every getter then returns its
	 * default.
	 */
	private Bundle m_Setting = new Bundle();
	private JNIThread m_JNIThread;
	private ViewGLSurface m_GLView;
	private Event m_Event;

	public static MainActivity GetInstance()
	{
		return m_MainActivity;
	}

	public static void JAVALOG(String log)
	{
		if (m_JavaLog)
		{
			Log.i("BpEngine", log);
		}
	}

	/**
	 * getIdentifier returns 0 when no resource of that name and type exists. GetResString and
	 * GetResDrawable pass that 0 on, and Resources then throws NotFoundException.
	 */
	public static int GetResID(String name, String type)
	{
		return m_MainActivity.getResources().getIdentifier(name, type, m_MainActivity.getPackageName());
	}

	public static String GetResString(String name, String type)
	{
		return m_MainActivity.getString(GetResID(name, type));
	}

	public static Drawable GetResDrawable(String name, String type)
	{
		return m_MainActivity.getResources().getDrawable(GetResID(name, type), null);
	}

	public static boolean IsWifiAvailable()
	{
		return IsConnected(ConnectivityManager.TYPE_WIFI);
	}

	public static boolean Is3GAvailable()
	{
		return IsConnected(ConnectivityManager.TYPE_MOBILE);
	}

	/**
	 * getNetworkInfo returns null on a device without that network type, and that case counts as
	 * not connected.
	 */
	private static boolean IsConnected(int networkType)
	{
		ConnectivityManager manager = (ConnectivityManager) m_MainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getNetworkInfo(networkType);
		return info != null && info.isConnected();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_MainActivity = this;

		if (getIntent().getExtras() != null)
		{
			// The extras Bundle replaces the default one outright; there is no merge with
			// defaults.
			m_Setting = getIntent().getExtras();
		}
		m_JavaLog = m_Setting.getBoolean("JavaLog", false);
		Install_Directory = m_Setting.getInt("Install_Directory", 0);
		Resource_Zip_Install = m_Setting.getBoolean("Resource_Zip_Install", false);
		Resource_Zip_Install_Dialog = m_Setting.getBoolean("Resource_Zip_Install_Dialog", false);
		e_InstallFileMaxNum = m_Setting.getInt("Install_FileNum", 0);
		e_InstallFileMaxSize = m_Setting.getInt("Install_FileSize", 0);

		// The sound player gets the external files path whatever Install_Directory says. Only the
		// surface's asset path depends on it.
		BpEffectSound.GetInstance().Initialize(this, getExternalFilePath());

		m_JNIThread = new JNIThread(this, this);
		m_Event = new Event();
		// Install_Directory is set above this line, and getInstallPath needs it to choose the
		// folder the engine reads.
		m_GLView = new ViewGLSurface(this, this, m_JNIThread, getInstallPath());
		setContentView(m_GLView);

		// Each module is set up only when its flag is true, and the same flag guards each of its
		// later calls in this class.
		if (IsGooglePlayServiceActive())
		{
			BpGooglePlayService.GetInstance().Initialize();
		}
		if (IsZalvovanSActive())
		{
			BpZalvovanS.GetInstance().Init();
		}
	}

	/**
	 * The folder the resources are installed into, which the engine reads as its asset path:
	 * the same folders BPUtilInstaller unpacks into.
	 */
	private String getInstallPath()
	{
		// With Install_Directory 1 the result is getExternalFilePath plus a separator. Otherwise,
		// with a data directory of /data and package p, it is /data/data/p/files/.
		if (Install_Directory == 1)
		{
			return getExternalFilePath() + File.separator;
		}
		return Environment.getDataDirectory().getAbsolutePath() + "/data/" + getPackageName() + File.separator + "files" + File.separator;
	}

	/**
	 * The folder BPUtilZip.unzip writes each installed file into (and records in
	 * installCheck.dat).
	 */
	public String getExternalFilePath()
	{
		// The path is built under the external cache directory with no trailing separator. For a
		// cache dir C and package p it is C/Android/data/p/files.
		return getExternalCacheDir().getAbsolutePath() + "/Android/data/" + getPackageName() + File.separator + "files";
	}

	private boolean IsZalvovanSActive()
	{
		return m_Setting.getBoolean("ZalvovanS_Active", false);
	}

	private boolean IsGooglePlayServiceActive()
	{
		return m_Setting.getBoolean("GooglePlayService_Module", false);
	}

	public boolean getIsOldExternalStorage()
	{
		return m_Setting.getBoolean("IsOldExternalStorage", false);
	}

	public String Resource_Zip_Install_Dialog_Message_Get()
	{
		// Bundle.getString without a default returns null when the key is absent.
		return m_Setting.getString("Resource_Zip_Install_Dialog_Message");
	}

	public boolean IsUseExitDialog()
	{
		// Unlike the other flags, this one defaults to true when the setting is absent.
		return m_Setting.getBoolean("Use_Exit_Dialog", true);
	}

	public int get_Touch_Sensitivity()
	{
		return m_Setting.getInt("Touch_Sensitivity", 0);
	}

	public boolean AccelOn_Get()
	{
		return m_Setting.getBoolean("AccelOn", false);
	}

	public boolean GyroOn_Get()
	{
		return m_Setting.getBoolean("GyroOn", false);
	}

	public boolean OrientationOn_get()
	{
		return m_Setting.getBoolean("OrientationOn", false);
	}

	public boolean Get_MediaMouted()
	{
		// Returns true whenever resources are in internal storage. With Install_Directory 1 it
		// requires external storage to be mounted.
		return Install_Directory != 1 || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public String ApplicationID_Get()
	{
		// Falls back to the package name when no ApplicationID is supplied.
		return m_Setting.getString("ApplicationID", getPackageName());
	}

	public int Get_Market()
	{
		return m_Setting.getInt("MarketType", 0);
	}

	public boolean IsBundleImageLoadToJava()
	{
		return m_Setting.getBoolean("Java_ImageDecoder_Bundle", false);
	}

	public boolean IsExternalImageLoadToJava()
	{
		return m_Setting.getBoolean("Java_ImageDecoder_External", false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Every touch is consumed and forwarded with zero offsets.
		m_Event.touchUpdate(event, 0, 0);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true keeps the back key from the default handling, which would finish the
		// activity. showExitDialog handles it instead.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			ViewRenderer.GetInstance().showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if (IsGooglePlayServiceActive())
		{
			BpGooglePlayService.GetInstance().onStart();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		m_GLView.onResume();
		BpEffectSound.GetInstance().ResumeFromBackground(0);
		BpAudioTrack.GetInstance().ResumeFromBackground();
		// Facebook is resumed unconditionally, while onPause pauses it only when a session is
		// active.
		BpFacebook.getInstance().onResume();
		if (IsZalvovanSActive())
		{
			BpZalvovanS.GetInstance().onResume();
		}
	}

	@Override
	protected void onPause()
	{
		m_GLView.onPause();
		BpEffectSound.GetInstance().SuspendToBackground(0);
		BpAudioTrack.GetInstance().SuspendToBackground();
		// BpFacebook.onPause needs the session that its Initialize opens.
		if (Session.getActiveSession() != null)
		{
			BpFacebook.getInstance().onPause();
		}
		if (IsZalvovanSActive())
		{
			BpZalvovanS.GetInstance().onPause();
		}
		// super.onPause runs after the surface, the sound players and the modules have been
		// paused.
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		if (IsGooglePlayServiceActive())
		{
			BpGooglePlayService.GetInstance().onStop();
		}
		if (IsZalvovanSActive())
		{
			BpZalvovanS.GetInstance().onStop();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// Ends the GameThread loop that requests the frames of this surface.
		ViewGLSurface.isRun = false;
		BpFacebook.getInstance().onDestory();
		if (IsZalvovanSActive())
		{
			BpZalvovanS.GetInstance().onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case e_RequestCode_ImagePicker:
			// The picker and the mail chooser paused the surface before they opened.
			m_GLView.onResume();
			if (resultCode == RESULT_OK && data != null && data.getData() != null)
			{
				Natives.nativeBpImagePickerCallback(BpImagePicker.Img_CallBack_Success, data.getData().toString());
			}
			else
			{
				Natives.nativeBpImagePickerCallback(BpImagePicker.Img_CallBack_Failed, "");
			}
			break;
		case e_RequestCode_Mail:
			m_GLView.onResume();
			// Any result code other than RESULT_OK, including RESULT_CANCELED, is reported to the
			// engine as a cancel.
			Natives.nativeBpMailCallback(resultCode == RESULT_OK ? BpMail.e_BpMail_Event_Success : BpMail.e_BpMail_Event_Cancel);
			break;
		default:
			// Every enabled module receives every unrouted result, so each must ignore codes it
			// does not own, as GameHelper does with RC_RESOLVE.
			BpFacebook.getInstance().onActivityResult(requestCode, resultCode, data);
			if (IsGooglePlayServiceActive())
			{
				BpGooglePlayService.GetInstance().onActivityResult(requestCode, resultCode, data);
			}
			if (IsZalvovanSActive())
			{
				BpZalvovanS.GetInstance().ActivityResult(this, requestCode, resultCode, data);
			}
			break;
		}
	}
}
