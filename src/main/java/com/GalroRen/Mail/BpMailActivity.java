/*
 * Shows a mail form prefilled from the launching intent's mail_address and mail_body extras, and
 * reports its outcome to native code through Natives.nativeBpMailCallback. Send checks that both
 * fields are non-empty, opens a mail chooser under e_BpSMS_Activity_RequestCode and locks the
 * buttons. Cancel and back report a cancel, and the contact button picks an email row whose
 * address fills the address field. The chooser's result or an SMS_SENT broadcast caught by
 * sendReceiver reports success, fail or cancel; activityEnd then unregisters the receiver and
 * finishes. sendReceiver also serves as the sign that the receiver is still registered.
 */
package com.GalroRen.Mail;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.Natives;

public class BpMailActivity 
extends Activity
{
	/**
	 * Same value as BpMail.e_BpSMS_RequestCode; onActivityResult uses it to tell the chooser's
	 * result from the contact picker's, which uses 0.
	 */
	public static final int e_BpSMS_Activity_RequestCode = 1002;
	EditText txtMailAddress, txtMailMessage;
	Button btnSendMail, btnMailContactView, btnMailCancel;
	PendingIntent  sentPI;
	/**
	 * Action string shared by sentPI and the receiver's IntentFilter; both must use the same
	 * string for the broadcast to be delivered.
	 */
	String SENT = "SMS_SENT";
	/**
	 * Set once a send starts so that further Send, Cancel and contact taps do nothing; activityEnd
	 * and onBackPressed clear it, and back itself does not check it.
	 */
	boolean buttonLock = false; 
	
	BroadcastReceiver sendReceiver = null;
	   
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		Log.i("KimMailActivity", "onCreate");
		super.onCreate(savedInstanceState);
		// The layout and views are looked up by resource name and type through
		// MainActivity.GetResID.
		setContentView(MainActivity.GetResID("mailsender", "layout"));
		
		// ui object 獲得 및 속성 아이디 초기화
		btnSendMail = (Button)findViewById(MainActivity.GetResID("btnSendMail", "id"));  
		btnMailCancel = (Button)findViewById(MainActivity.GetResID("btnMailCancel", "id"));
		btnMailContactView = (Button)findViewById(MainActivity.GetResID("btnMailContactView", "id"));

		txtMailAddress	= (EditText)findViewById(MainActivity.GetResID("txtMailAddress", "id"));  
		txtMailMessage  = (EditText)findViewById(MainActivity.GetResID("txtMailMessage", "id"));
   
		// 본 액티비티를 부른 액티비티로 부터 주소와 메세지를 받아와서 UI에 보이게 한다.
		Intent intent = getIntent();   
		// An absent extra yields null.
		String receiveAddress = intent.getStringExtra("mail_address");   
		String receiveMessage = intent.getStringExtra("mail_body");   
		txtMailAddress.setText(receiveAddress);   
		txtMailMessage.setText(receiveMessage);
   
		// 보내기 버튼 리스너 설정
		btnSendMail.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
       		{ 
				if(!buttonLock)
				{
					String mailAddress = txtMailAddress.getText().toString();   
					String mailMessage = txtMailMessage.getText().toString();
					// Only emptiness is checked, so a field holding only whitespace passes.
					if (mailAddress.length() > 0 && mailMessage.length() > 0)
					{              	
						sendMail(mailAddress, mailMessage);
						// Set after sendMail returns, so a quick second tap cannot open a second
						// chooser.
						buttonLock = true;
					}
					else
					{
						Toast.makeText(getBaseContext(),"Please enter both phone number and message.", Toast.LENGTH_SHORT).show();                
					}
				}
       		}  
        });
   
        // 취소 버튼 리스너 설정
		btnMailCancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
           	public void onClick(View v) 
			{  
				if(!buttonLock)
				{
					Log.i("KimSMS", "Canceled");
					Natives.nativeBpMailCallback(BpMail.e_BpMail_Event_Cancel);
					activityEnd();
				}
			}
		});
        
        // 연락처에서 받아오기
		btnMailContactView.setOnClickListener(new View.OnClickListener() 
		{  
			@Override
           	public void onClick(View v) 
			{  
				if(!buttonLock)
				{
					Log.i("KimSMS", "ContactView");
				        
					// 연락처 선택 인텐트 호출
					Intent intent = new Intent(Intent.ACTION_PICK);
				        
					// Uri설정(이메일 URI)
					intent.setData(ContactsContract.CommonDataKinds.Email.CONTENT_URI);
					// Request code 0; the mail chooser of sendMail comes back with
					// e_BpSMS_Activity_RequestCode.
					startActivityForResult(intent, 0);
				}
			}
        });
   
		// A broadcast PendingIntent carrying the SENT action, with request code 0 and no flags.
		sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), 0);
		
		sendReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent) 
			{
				// Result codes not listed here, such as RESULT_CANCELED, are ignored and leave the
				// screen open.
				switch (getResultCode())
				{
					case Activity.RESULT_OK:
					
						Natives.nativeBpMailCallback(BpMail.e_BpMail_Event_Success);
						activityEnd();
						break;
				
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					case SmsManager.RESULT_ERROR_NO_SERVICE:
					case SmsManager.RESULT_ERROR_NULL_PDU:
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						Natives.nativeBpMailCallback(BpMail.e_BpMail_Event_Fail);
						activityEnd();
						break;
					}
				}
		};
		
		// Unregistered in activityEnd or onBackPressed, else in onDestroy; unregistering the same
		// receiver twice throws IllegalArgumentException.
		registerReceiver(sendReceiver, new IntentFilter(SENT));
	}
	
	@Override
	public void onBackPressed ()
	{
		// Back does not check buttonLock, so it reports a cancel even after Send;
		// super.onBackPressed then finishes the activity.
		Natives.nativeBpMailCallback(BpMail.e_BpMail_Event_Cancel);
		unregisterReceiver(sendReceiver);
		sendReceiver = null;
		buttonLock = false;
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy()
	{
		// Rotation or the system ends the screen without activityEnd or back.
		if (sendReceiver != null)
		{
			unregisterReceiver(sendReceiver);
		}
		super.onDestroy();
	}
   
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.i("KimSMSActivity", "onActivityResult :" + requestCode);   
		Log.i("KimSMSActivity", "onActivityResult :" + resultCode);   
		Log.i("KimSMSActivity", "onActivityResult :" + data);
		
		if (requestCode == e_BpSMS_Activity_RequestCode)
		{
			// The mail chooser came back: OK is success, anything else cancel, as for BpMail's chooser.
			Natives.nativeBpMailCallback(resultCode == Activity.RESULT_OK ? BpMail.e_BpMail_Event_Success : BpMail.e_BpMail_Event_Cancel);
			activityEnd();
		}
		else if (resultCode == Activity.RESULT_OK) 
		{
			if (data != null) 
			{        
				// 선택한 항목의 _ID값 추출하기    
				Uri result = data.getData();
				// The last path segment of the picked URI is the id of the email data row; the row
				// found supplies the address.
				String id = result.getLastPathSegment();   
				// A null projection returns every column; the id is bound as a selection argument
				// rather than joined into the query text.
				Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email._ID + "=?", new String[]{id}, null);
			
				// getColumnIndex returns -1 if the DATA column is absent.
				int emailIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
				
				// 연락처의 이메일 주소 가져오기
				if (cursor.moveToFirst())
				{
					String email = cursor.getString(emailIdx);   
					txtMailAddress.setText(email);
				}
				else
				{				
					Toast.makeText(getBaseContext(),"找不到電子郵件帳號", Toast.LENGTH_SHORT).show();
				}
			
				cursor.moveToFirst();
				// Closed on both branches so the cursor is released whether or not a row was
				// found.
				cursor.close();
			}
			else
			{				
				Log.i("KimSMSActivity", "onActivityResult : data is null!!!");
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
      
   // 메일 앱 선택 화면을 띄워 메일을 보낸다
	private void sendMail(String mailAddress, String mailMessage) 
	{
		// The subject is a fixed string; only the address and the message come from the form.
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL  , new String[]{mailAddress});
        i.putExtra(Intent.EXTRA_SUBJECT, "subject of email");
        i.putExtra(Intent.EXTRA_TEXT   , mailMessage);
        
        try {
            // The result returns to onActivityResult under e_BpSMS_Activity_RequestCode, which
            // reports success or cancel and ends the screen.
            startActivityForResult(Intent.createChooser(i, "Send mail..."), e_BpSMS_Activity_RequestCode);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
	}
   
	private void activityEnd()
	{
		// Must run at most once per registration: it unregisters without checking sendReceiver,
		// and clearing the field keeps onDestroy from unregistering again.
		unregisterReceiver(sendReceiver);
		sendReceiver = null;
		buttonLock = false;
		// finish leads to onDestroy, which then finds sendReceiver null.
		finish();
	}
}
