/*
 * Holds one mail draft (address, subject, body) in a lazily created singleton and opens the
 * device's mail chooser for it. Callers fill the draft through the setters, then call
 * MessageViewOpen. That method queues its work on the GL render thread, rejects a null field with
 * a toast and builds an ACTION_SEND intent. It then asks the UI thread to pause the GL surface and
 * starts the chooser under MainActivity's mail request code. The event constants and the command
 * constants both use the values 1 to 3, so a bare number does not tell which set it belongs to.
 */
package com.GalroRen.Mail;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.NDKRender.ViewGLSurface;

public class BpMail
{
	public final static int e_BpMail_Event_Success = 0;
	public final static int e_BpMail_Event_Cancel = 1;
	public final static int e_BpMail_Event_Fail = 2;
	public final static int e_BpMail_Event_CannotSendMSG = 3;
	public final static int e_BpMail_MailAddress_Set = 4;
	public final static int e_BpMail_MailAddress_Reset = 5;
	public final static int e_BpMail_MessageViewOpen = 1;
	public final static int e_BpMail_Message_Set = 2;
	public final static int e_BpMail_Message_Title_Set = 3;
	
	public final static int e_BpSMS_RequestCode = 1002;
	/**
	 * Created on the first GetInstance call and kept from then on.
	 */
	public static BpMail m_BpMail = null;
	/**
	 * Drafts start empty rather than null, so MessageViewOpen's null checks only catch a null
	 * passed to a setter.
	 */
	private String m_sMessage = "";
	private String m_sAddress = "";
	private String m_sTitle = "";
	
	public static BpMail GetInstance()
	{		
		if (m_BpMail == null) 
		{
			m_BpMail = new BpMail();

		}
		return m_BpMail;	
	}
	
	public void Message_Set(String i_sMessage)
	{
		m_sMessage = i_sMessage;
	}
	
	public void MessageTitle_Set(String i_sTitle)
	{
		m_sTitle = i_sTitle;
	}
	
	public void Address_Set(String i_sAddress)
	{
		m_sAddress = i_sAddress;
	}
	
	public void Address_Reset()
	{
		// Empty, not null, so a reset address still passes MessageViewOpen's check and yields a
		// one-entry recipient list holding an empty string.
		m_sAddress = "";
	}
	
	/**
	 * The GL thread has no Looper, so toasts are shown on the UI thread.
	 */
	private static void Toast_Show(final String i_sText)
	{
		MainActivity.GetInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(MainActivity.GetInstance(), i_sText, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public void MessageViewOpen()
	{
		 ViewGLSurface.GetInstance().queueEvent(new Runnable() 
	        {
			@Override
			public void run() 
			{
				// Checked in the order address, title, message; only the first null field is
				// reported.
				if(m_sAddress == null)
				{
					Toast_Show("錯誤的網址");
				}
				else if(m_sTitle == null)
				{
					Toast_Show("錯誤的內容");
				}
				else if(m_sMessage == null)
				{
					Toast_Show("錯誤的主旨");
				}
				else
				{
					Intent intent=new Intent(android.content.Intent.ACTION_SEND);
					intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					intent.setType("message/rfc822");
					// EXTRA_EMAIL takes an array; here it holds the single stored address.
					intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {m_sAddress });
					intent.putExtra(android.content.Intent.EXTRA_SUBJECT, m_sTitle);
					intent.putExtra(android.content.Intent.EXTRA_TEXT, m_sMessage);
					try
					{
						// Pauses the GL surface before the mail chooser covers it, from the UI thread:
						// the pause waits for this GL thread to acknowledge it.
						MainActivity.GetInstance().runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								ViewGLSurface.GetInstance().onPause();
							}
						});
						// Started on MainActivity, so the chooser's result arrives in that
						// activity's onActivityResult under e_RequestCode_Mail.
						MainActivity.GetInstance().startActivityForResult(Intent.createChooser(intent, "Send mail..."), MainActivity.e_RequestCode_Mail);
					}
					catch (ActivityNotFoundException ex)
					{
						Toast_Show("There are no email clients installed.");
					}
				}
			}
	        });
	
	}
	
}
