/*
 * Starts a tamper-detection SDK once per instance and forwards its detections to native code. The
 * constructor builds the detection callback before Initialize can use it. Initialize posts the SDK
 * init to the UI thread, passing the app name and the user id.
 */
package com.GalroRen.Zalvovan;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.Natives;

import nmsg.app.NmsgMid;

public class BpZalvovanSecurity
{
	public static final int BpNMSecurity_Event_HackDetected		=	0;
	
	private static BpZalvovanSecurity pInstance = null;
	
	private NmsgMid.DetectCallBack m_DetecteCallback = null;
	
	/**
	 * Set only inside the posted runnable, so it stays false until the UI thread has run the init.
	 */
	boolean m_Init = false;
	
	public static BpZalvovanSecurity GetInstance()
	{
		if(pInstance == null)
		{	
			pInstance = new BpZalvovanSecurity();
		}
		
		return pInstance;		
	}
	
	public BpZalvovanSecurity()
	{
		m_DetecteCallback = new NmsgMid.DetectCallBack()
		{
			@Override
			public void onDetectNotify(int code)
			{
				// Only code 3 is forwarded, as event 0; every other code is ignored.
				if(3 == code)
				{
					MainActivity.JAVALOG("BpZalvovanSecurity Hack Detected");
					
					Natives.nativeBpZalvovanSecurityCallback(BpNMSecurity_Event_HackDetected);
				}
			}		
		};
	}
	
	public void Initialize(final String strUserID)
	{
		if(m_Init == false)
		{
			MainActivity.GetInstance().runOnUiThread(new Runnable() 
			{
				public void run()
				{
					NmsgMid.getInstObj().init(MainActivity.GetInstance(),	// application context
											  m_DetecteCallback,			// 위변조 탐지 결과를 수신 할 callback 정보
							                  MainActivity.GetResString("app_name", "string"),			// 앱 이름 
											  strUserID);					// 사용자 ID
					m_Init = true;
				}
			});
		}
	}
}
