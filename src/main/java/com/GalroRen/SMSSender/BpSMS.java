/*
 * Stores a phone number and message body in one lazily created shared instance and uses them to
 * open the SMS compose screen. Callers set the number and message through the setters and then
 * call MessageViewOpen. That method queues work on the GL surface's event queue. The queued work
 * switches rendering to on-demand and starts BpSMSActivity with the stored values as extras.
 */
package com.GalroRen.SMSSender;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.NDKRender.ViewGLSurface;

public class BpSMS
{

	public static BpSMS m_BpSMS = null;
		
	/**
	 * BpSMSActivity passes Success, Cancel and Fail to Natives.nativeBpSMSCallback when a send
	 * finishes or the screen is closed.
	 */
	public static final int e_BpSMS_Event_Success = 0;
	public static final int e_BpSMS_Event_Cancel = 1;
	public static final int e_BpSMS_Event_Fail = 2;
	public static final int e_BpSMS_Event_CannotSendMSG = 3;

	public static final int e_BpSMS_MessageViewOpen = 1;
	public static final int e_BpSMS_Message_Set = 2;
	public static final int e_BpSMS_PhoneNumber_Set = 3;
	public static final int e_BpSMS_PhoneNumber_Reset = 4;

	// 활동중인 클래스와 연결을 위한 변수
	public String m_sMessage = "";
	public String m_sNumber = "";

	public static BpSMS GetInstance()
	{
		if(m_BpSMS == null)
			m_BpSMS = new BpSMS();
		return m_BpSMS;
	}

	public void Message_Set(String sMessage)
	{
		m_sMessage = sMessage;
	}

	public void PhoneNumber_Set(String sPhoneNumber)
	{
		m_sNumber = sPhoneNumber;
	}

	public void PhoneNumber_Reset()
	{
		m_sNumber = "";	
	}



	public void MessageViewOpen()
	{	// GL thread's Access Start
		ViewGLSurface.GetInstance().queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				// Rendering stops running continuously and only redraws on request while the
				// compose screen is shown.
				ViewGLSurface.GetInstance().setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
				Intent intent = new Intent(MainActivity.GetInstance(), BpSMSActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

				// SMSActivity를 실행시킴
				Bundle extras = new Bundle();
				// The fields are read when the queued runnable runs on the GL thread, not when
				// MessageViewOpen is called, so a later setter call can still change what is sent.
				extras.putString("sms_number", m_sNumber);
				extras.putString("sms_body", m_sMessage);
				intent.putExtras(extras);
				MainActivity.GetInstance().startActivity(intent);
			}
		});			// GL thread's Access End
	}
}
