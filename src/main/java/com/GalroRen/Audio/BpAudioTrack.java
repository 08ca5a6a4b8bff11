package com.GalroRen.Audio;

import java.util.HashMap;

/**
 * Music player for the engine: keeps one BpAudioTrackClip per sound name. A name is loaded on its
 * first PlaySound and kept until UnloadSound releases it. PlaySound comes from the engine thread
 * (JNIThread.OnStartSound) and from the main thread (the renderer's Sound Handler), so the map is
 * used under this instance's lock.
 */
public class BpAudioTrack
{
	private static BpAudioTrack m_BpAudioTrack = null;

	/**
	 * Loaded clips by sound name; a name whose load failed is not kept, so the next PlaySound
	 * tries again.
	 */
	final HashMap<String, BpAudioTrackClip> m_ClipMap = new HashMap<String, BpAudioTrackClip>();

	BpAudioTrack()
	{
	}

	public static synchronized BpAudioTrack GetInstance()
	{
		if(m_BpAudioTrack == null)
		{
			m_BpAudioTrack = new BpAudioTrack();
		}
		return m_BpAudioTrack;
	}

	/**
	 * The name is the file path the clip resolves: a file under the external files folder first,
	 * the APK assets otherwise. An already loaded name is played again from the start.
	 */
	public synchronized void PlaySound(String FileName)
	{
		BpAudioTrackClip clip = m_ClipMap.get(FileName);

		if(clip == null)
		{
			clip = new BpAudioTrackClip(FileName);

			if(!clip.LoadSound(FileName))
			{
				return;
			}
			m_ClipMap.put(FileName, clip);
		}
		clip.Play();
	}

	/**
	 * Releases the clip's player; an unknown name is ignored.
	 */
	public synchronized void UnloadSound(String FileName)
	{
		BpAudioTrackClip clip = m_ClipMap.remove(FileName);

		if(clip != null)
		{
			clip.UnloadSound();
		}
	}

	/**
	 * Called from the activity's onPause: pauses the clips that are playing.
	 */
	public synchronized void SuspendToBackground()
	{
		for(BpAudioTrackClip clip : m_ClipMap.values())
		{
			clip.SuspendToBackground();
		}
	}

	/**
	 * Called from the activity's onResume: restarts the clips SuspendToBackground paused.
	 */
	public synchronized void ResumeFromBackground()
	{
		for(BpAudioTrackClip clip : m_ClipMap.values())
		{
			clip.ResumeFromBackground();
		}
	}
}
