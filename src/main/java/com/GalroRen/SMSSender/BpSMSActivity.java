package com.GalroRen.SMSSender;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.Natives;

/**
 * Screen for editing and sending one SMS. It reports Success, Fail or Cancel to native code
 * through Natives.nativeBpSMSCallback and then finishes.
 */
public class BpSMSActivity extends Activity implements TextWatcher
{

	// SMS보내기 enum
	public static final int e_BpSMS_Activity_RequestCode = 2;
	// 변수화
	EditText txtPhoneNo;
	EditText txtMessage;
	TextView textMessageTitle;
	String SENT = "SMS_SENT";
	PendingIntent sentPI;
	BroadcastReceiver sendReceiver;
	/**
	 * Set once a send starts. While it is true, all three buttons and back ignore clicks.
	 */
	boolean buttonLock = false;

	Button btnSendSMS;
	Button btnSMSCancel;
	Button btnContactView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.i("KimSMSActivity", "onCreate");

		super.onCreate(savedInstanceState);

		setContentView(MainActivity.GetResID("smssender", "layout"));

		btnSendSMS = (Button) this.findViewById(MainActivity.GetResID("btnSendSMS", "id"));
		btnSMSCancel = (Button) this.findViewById(MainActivity.GetResID("btnSMSCancel", "id"));
		btnContactView = (Button) this.findViewById(MainActivity.GetResID("btnContactView", "id"));
		txtPhoneNo = (EditText) this.findViewById(MainActivity.GetResID("txtPhoneNo", "id"));
		txtMessage = (EditText) this.findViewById(MainActivity.GetResID("txtMessage", "id"));
		textMessageTitle = (TextView) this.findViewById(MainActivity.GetResID("textMessageTitle", "id"));

		txtMessage.addTextChangedListener(this);

		Intent intent = getIntent();
		String receiveNumber = intent.getStringExtra("sms_number");
		String receiveMessage = intent.getStringExtra("sms_body");

		txtPhoneNo.setText(receiveNumber);
		txtMessage.setText(receiveMessage);

		// 메세지 전송 체크
		btnSendSMS.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(buttonLock == false)
				{
					String phoneNo = txtPhoneNo.getText().toString();

					String message = txtMessage.getText().toString();

					// Both fields must be non-empty. Otherwise only a toast is shown and native
					// code gets no callback.
					if(phoneNo.length() > 0 && message.length() > 0)
					{
						sendSMS(phoneNo, message);
						buttonLock = true;
					}
					else
					{
						Toast.makeText(getBaseContext(), "Please enter both phone number and message.", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// SMS 취소
		btnSMSCancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if(buttonLock == false)
				{
					Log.i("KimSMS", "Canceled");
					Natives.nativeBpSMSCallback(BpSMS.e_BpSMS_Event_Cancel);
					
					activityEnd();

				}
			}
		});

		// 연락처 불러오기 버튼
		btnContactView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if(buttonLock == false)
				{
					Log.i("KimSMS", "ContactView");
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
					// Request code 0. onActivityResult does not check it.
					startActivityForResult(intent, 0);
				}
			}
		});

		// ---sent when the SMS has been sent---
		sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), 0);

		// ---when the SMS has been sent---
		sendReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Success ends the activity with Success; any other result code is a failure.
				switch(getResultCode())
				{
				case Activity.RESULT_OK:
					Toast.makeText(getBaseContext(), "傳送成功", Toast.LENGTH_SHORT).show();
					Natives.nativeBpSMSCallback(BpSMS.e_BpSMS_Event_Success);
					activityEnd();
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				case SmsManager.RESULT_ERROR_NO_SERVICE:
				case SmsManager.RESULT_ERROR_NULL_PDU:
				case SmsManager.RESULT_ERROR_RADIO_OFF:
				default:
					Toast.makeText(getBaseContext(), "傳送失敗", Toast.LENGTH_SHORT).show();
					Natives.nativeBpSMSCallback(BpSMS.e_BpSMS_Event_Fail);
					activityEnd();
					break;
				}
			}
		};

		// ---register the receiver---
		registerReceiver(sendReceiver, new IntentFilter(SENT));
	}

	@Override
	protected void onDestroy()
	{
		// Rotation or the system ends the screen without activityEnd or back.
		if(sendReceiver != null)
		{
			unregisterReceiver(sendReceiver);
		}
		super.onDestroy();
	}

	// 뒤로가기 버튼 누를시 취소 처리
	@Override
	public void onBackPressed()
	{
		// While a send is in progress its result ends the screen and is reported instead.
		if(buttonLock)
			return;
		Natives.nativeBpSMSCallback(BpSMS.e_BpSMS_Event_Cancel);
		// ---unregister the receiver---
		unregisterReceiver(sendReceiver);
		sendReceiver = null;
		buttonLock = false;
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		String number;
		if(resultCode == RESULT_OK)
		{
			if(data != null)
			{
				// Column 1 is NUMBER because of the projection order. The picked URI is expected
				// to point at one phone row.
				Cursor cursor = getContentResolver().query(data.getData(), new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);

				cursor.moveToFirst();
				number = cursor.getString(1);
				txtPhoneNo.setText(number);
				cursor.close();
			}
			else
				Log.i("KimSMSActivity", "onActivityResult : data is null!!!");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 문자보내기 함수
	private void sendSMS(String phoneNumber, String message)
	{
		SmsManager sms = SmsManager.getDefault();
		// sentPI broadcasts SENT to sendReceiver. No delivery report is requested.
		sms.sendTextMessage(phoneNumber, null, message, sentPI, null);

		// 버튼 잠시 비활성화
		btnSendSMS.setEnabled(false);
		// The inputs are never re-enabled. The activity finishes once the send result arrives.
		btnSMSCancel.setEnabled(false);
		btnContactView.setEnabled(false);
		txtPhoneNo.setEnabled(false);
		txtMessage.setEnabled(false);

		// 전송중 이라고 표시
		Toast.makeText(getBaseContext(), "傳送中..", Toast.LENGTH_SHORT).show();
	}

	// 액티비티 끝내는 함수
	private void activityEnd()
	{
		// Unregisters the receiver registered in onCreate and finishes the activity.
		unregisterReceiver(sendReceiver);
		sendReceiver = null;
		buttonLock = false;
		finish();
	}

	// 텍스트 변경시 텍스트 갯수 표시
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		if(txtMessage.isFocusable())
		{
			// If the encoding is unavailable, the exception is swallowed and the counter is not
			// updated.
			try
			{
				// Counts KSC5601 bytes against a 60-byte limit. ASCII takes 1 byte and Hangul 2,
				// so 30 Hangul characters reach 60.
				byte[] bytetext = txtMessage.getText().toString().getBytes("KSC5601");
				textMessageTitle.setText("訊息 (" + Integer.toString(bytetext.length) + "/60)" + " 位元");
			}
			catch(Exception exp)
			{

			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	// 텍스트 길이 제어 루틴
	@Override
	public void afterTextChanged(Editable s)
	{
		String smsText = s.toString();

		try
		{
			byte[] smsBytes = smsText.getBytes("KSC5601");

			// Removes the last character. The edit fires this watcher again, so it repeats until
			// the text fits in 60 bytes.
			if(smsBytes.length > 60)
				s.delete(s.length() - 1, s.length());

		}
		catch(Exception exp)
		{

		}
	}

}
