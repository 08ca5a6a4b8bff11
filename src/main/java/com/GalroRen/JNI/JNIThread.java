/*
 * Keeps the most recently constructed instance in a static field for GetInstance, and receives
 * native events through Natives.EventListener. Of these events, only OnStartSound does any work:
 * it hands the file name to the shared BpAudioTrack player. GetCurrentTime reports wall-clock
 * milliseconds.
 */
package com.GalroRen.JNI;

import android.content.Context;
import android.os.Handler;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.Audio.BpAudioTrack;

public class JNIThread extends Thread implements Natives.EventListener 
{

	/**
	 * Null until the constructor runs; each new instance overwrites it.
	 */
	private static JNIThread m_JNIThreadInstance;

	public JNIThread(MainActivity i_SuperStarK, Context i_Context) 
	{
		// Neither argument is stored.
		m_JNIThreadInstance = this;
	}

	public static JNIThread GetInstance() 
	{
		return m_JNIThreadInstance;
	}

	@Override
	public void OnStopSound(int i_Index)
	{
		
	}
	@Override
	public void OnStartSound(String i_FileName, boolean i_Loop) 
	{
		// Plays through the BpAudioTrack singleton, passing just the file name.
		BpAudioTrack.GetInstance().PlaySound(i_FileName);
	}
	
	public void PlaySound()
	{
		
	}
	public void pauseSound()
	{
		
	}
	
	public void resumeSound()
	{
		
	}
	
	public void SetSoundVolume()
	{
		
	}
	
	public void StopSound()
	{
		
	}
	
	public void PopPurchase()
	{
		
	}
	
    public void TouchKeyboard_Handler_Set(Handler handle)
    {
    	
    }
    public void TouchKeyboard_Init()
    {
    }
    
	@Override
	public void SetLabel(String value) 
	{
		
	}

	@Override
	public String GetLabel() 
	{
		return null;
	}

	@Override
	public void EnabledLabel() 
	{

	}

	@Override
	public void DisabledLabel() 
	{

	}

	@Override
	public void EnabledText() 
	{

	}

	@Override
	public void DisabledText() 
	{

	}

	@Override
	public void SetText(String string) 
	{

	}

	@Override
	public String GetText() 
	{
		return null;
	}

	@Override
	public void KeyBoardOut() 
	{

	}

    public long GetCurrentTime() 
    {
		// Milliseconds since the Unix epoch from the system clock, so the value moves if the
		// device clock is changed.
		return System.currentTimeMillis();
    }

}
