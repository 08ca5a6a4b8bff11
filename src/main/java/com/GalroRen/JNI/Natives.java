/*
 * Declares the entry points of the native BpEngine library and holds the static Handlers that the
 * engine's requests are posted to. Initializing the class loads the library, so the first use of
 * Natives (a field, a setter or a native call) triggers the load. A missing library makes that use
 * throw UnsatisfiedLinkError. Each Handler stays null until its setter runs, and the fields are
 * plain statics with no synchronization. The Java side reports back to the engine through ints:
 * event codes, indexes and object handles.
 */
package com.GalroRen.JNI;

import android.os.Handler;

/**
 * Bridge to the native engine. The engine keeps the Handlers registered here and posts its
 * requests to them; the Java side answers through the native callbacks below.
 */
public class Natives
{
	/**
	 * Runs once at class initialization; every native method below depends on it having succeeded.
	 */
	static
	{
		System.loadLibrary("BpEngine");
	}

	/**
	 * Engine requests that are answered by the Java side (JNIThread).
	 */
	public interface EventListener
	{
		void OnStopSound(int i_Index);
		void OnStartSound(String i_FileName, boolean i_Loop);
		void SetLabel(String value);
		String GetLabel();
		void EnabledLabel();
		void DisabledLabel();
		void EnabledText();
		void DisabledText();
		void SetText(String string);
		String GetText();
		void KeyBoardOut();
	}

	/**
	 * Initial recording state that BpAudioRecorder starts from.
	 */
	public static boolean Starting_Flag = false;

	/**
	 * Created on the first GetInstance call without locking. Natives declares no instance fields,
	 * so any two instances behave the same.
	 */
	private static Natives m_Natives = null;

	public static Natives GetInstance()
	{
		if (m_Natives == null)
		{
			m_Natives = new Natives();
		}
		return m_Natives;
	}

	/**
	 * Written by the setters below; a request posted before its setter has run finds null here.
	 */
	public static Handler m_CustomInstantDialog_Handler;
	public static Handler m_DialogProgress_Handler;
	public static Handler m_Sound_Handler;
	public static Handler m_EffectSound_Handler;
	public static Handler m_SystemDialog_Handler;
	public static Handler m_WebBanner_Handler;
	public static Handler m_TouchKeyboard_Handler;
	public static Handler m_Facebook_Handler;
	public static Handler m_VideoPlayer_Handler;
	public static Handler m_Network_Handler;
	public static Handler m_ImagePicker_Handler;
	public static Handler m_AudioRecorder_Handler;
	public static Handler m_ZalvovanS_Handler;
	public static Handler m_SMS_Handler;

	/**
	 * Each setter overwrites the earlier Handler of its kind, so the last registration wins.
	 */
	public static void CustomInstantDialog_Hander_Set(Handler handler) { m_CustomInstantDialog_Handler = handler; }
	public static void DialogProgress_Hander_Set(Handler handler) { m_DialogProgress_Handler = handler; }
	public static void Sound_Hander_Set(Handler handler) { m_Sound_Handler = handler; }
	public static void EffectSound_Hander_Set(Handler handler) { m_EffectSound_Handler = handler; }
	public static void SystemDialog_Hander_Set(Handler handler) { m_SystemDialog_Handler = handler; }
	public static void BPWebBanner_Hander_Set(Handler handler) { m_WebBanner_Handler = handler; }
	public static void BPTouchKeyboard_Hander_Set(Handler handler) { m_TouchKeyboard_Handler = handler; }
	public static void BpFacebook_Handler_Set(Handler handler) { m_Facebook_Handler = handler; }
	public static void BpVideoPlayer_Handler_Set(Handler handler) { m_VideoPlayer_Handler = handler; }
	public static void BpNetwork_Handler_Set(Handler handler) { m_Network_Handler = handler; }
	public static void BpImagePicker_Handler_Set(Handler handler) { m_ImagePicker_Handler = handler; }
	public static void BpAudioRecorder_Handler_Set(Handler handler) { m_AudioRecorder_Handler = handler; }
	public static void BpZalvovanS_Handler_Set(Handler handler) { m_ZalvovanS_Handler = handler; }
	public static void BPSMS_Handler_Set(Handler handler) { m_SMS_Handler = handler; }

	// Engine life cycle and frames
	public static native void nativeInit(String assetPath, String applicationID, int market);
	/**
	 * Takes the two flags that MainActivity exposes as IsBundleImageLoadToJava and
	 * IsExternalImageLoadToJava.
	 */
	public static native void nativeSystemImageLoadType(boolean bundleImageToJava, boolean externalImageToJava);
	public static native void nativeResize(int width, int height, int baseWidth, int baseHeight, boolean keepRate);
	public static native void nativeUpdate(int delta, long currentTime);
	public static native void nativeRender();
	public static native int nativeAppVersion_Get();
	public static native void nativeBpSystem_ExitRequestCallback();

	// Input and sensors
	public static native void nativeUpdateTouch(int touchStatus, int touchCount, int[] touches);
	public static native void nativeAccelerometerUpdate(float x, float y, float z);
	public static native void nativeGyroUpdate(float x, float y, float z);
	public static native void nativeOrientationUpdate(float x, float y, float z);

	// Text fields
	public static native void nativeBpTextFieldCallback(int index, int event);
	public static native void nativeBpTextFieldSyncText(int index, String text);
	public static native void nativeBpTextField_String_Get(String text, int length, int keyboardObject, int index);
	public static native void nativeBpTextField_Active_Get(int keyboardObject, int index, boolean active);

	// Sound, recorder, dialogs, image picker
	public static native void nativeBpEffectSoundLoadCompleteCallback(int event, int unitID);
	public static native void nativeBpAudioRecoderCallBack(int result);
	/**
	 * buttonIndex counts from 0 in the order CustomInstantDialog added the buttons, so the third
	 * button added reports 2.
	 */
	public static native void nativeBpCustomInstantDialogCallback(int buttonIndex);
	/**
	 * MainActivity sends Img_CallBack_Success with the picked Uri as text, or Img_CallBack_Failed
	 * with an empty string.
	 */
	public static native void nativeBpImagePickerCallback(int result, String imageURI);

	// HTTP download
	public static native void nativeBpHttpDownlaodRecvStart(int totalLength, int httpObject);
	public static native void nativeBpHttpDownloadRecving(int length, int httpObject);
	public static native void nativeBpHttpDownloadRecvEnd(byte[] buffer, int length, int httpObject);
	public static native void nativeBpHttpDownloadRecvFailed(int httpObject, int failMessage);
	public static native void nativeBpHttpDownloadRecvCancel(int httpObject);

	// SMS and mail
	public static native void nativeBpSMSCallback(int event);
	/**
	 * MainActivity maps RESULT_OK to BpMail.e_BpMail_Event_Success and every other result code to
	 * e_BpMail_Event_Cancel.
	 */
	public static native void nativeBpMailCallback(int event);

	// Facebook
	public static native void nativeBpFacebookSystemCallback(int event, boolean result);
	public static native void nativeBpFacebookUserInfoGet(String userID, String userName, String userPictureURL);
	public static native void nativeFacebookFriend_Get(int event, String friends);

	// Platform, billing and security
	public static native void nativeBpZalvovanSCallback(int state, String message);
	public static native void nativeZalvovanSPurchaseResultSet(String purchaseResult);
	public static native void nativeBpZalvovanSecurityCallback(int event);
}
