/*
 * EditText tagged with an index that native callbacks identify it by; a back key press, caught
 * before the IME handles it, hides every field's keyboard and reports the hide event for this
 * index to native code.
 */
package com.GalroRen.InputEvent;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.Natives;

public class TextField extends EditText {

	private boolean m_bIsKorean = false;
	private int m_nIndex;

	
	public TextField(Context context, int nIndex) {
		super(context);
		m_nIndex = nIndex;
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		MainActivity.JAVALOG("onKeyPreIme");
		// Returning true consumes the back press so the IME does not also get it; key-ups and all
		// other keys fall through to the default handling.
		if(event.getAction()==event.ACTION_DOWN)
		{
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				MainActivity.JAVALOG("Action_Down");
				TouchKeyboard.GetInstance().TextField_KeyboardDisableALL();
				Natives.nativeBpTextFieldCallback(m_nIndex, TouchKeyboard.BpTouchKeyboard_Event_Touch_HideKeyBoard);
				return true;
			}
		}
		return super.onKeyPreIme(keyCode, event);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event.getAction()==event.ACTION_DOWN)
		{
			MainActivity.JAVALOG("onKeyDown");
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public boolean IsKorean()
	{
		return m_bIsKorean;
	}
	
	/**
	 * The flag is only stored here and read back through IsKorean.
	 */
	public void SetKorean(boolean bIsKorean)
	{
		m_bIsKorean = bIsKorean;
	}
	
}
