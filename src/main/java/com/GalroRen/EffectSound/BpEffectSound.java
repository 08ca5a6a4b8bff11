/*
 * Front end over BpEffectSoundCore that loads, plays, pauses, stops and sets the volume of effect
 * sounds by file path. It keeps two tables: m_EffectStreamMap maps a path to the stream id of its
 * latest successful play, and mEffectSoundInfoForLoadDelayed holds play requests keyed by sound id
 * until SoundPlayDelayed plays them. Initialize must run before any load, play or volume call,
 * because it creates the core and the base folder that LoadSoundExtra prepends. PlayTime_Get,
 * IsPlaying and IsPaused return fixed answers, and the offset methods only log.
 */
package com.GalroRen.EffectSound;

import android.content.Context;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.util.HashMap;

public class BpEffectSound
{
	/**
	 * A play request saved by PutEffectSoundDelayed; VolumeSet can change its volume before
	 * SoundPlayDelayed uses it.
	 */
	public class BpEffectSoundInfoForLoadDelayed
	{
		public String path;
		public boolean isLoop;
		public float volume;
		public BpEffectSoundInfoForLoadDelayed(String pAudioPath,  boolean pIsLoop, float pVolume)
		{
			path = pAudioPath;
			isLoop = pIsLoop;
			volume = pVolume;
		}

	}
	
	private static BpEffectSound m_BpEffectSound = null;
	/**
	 * An entry exists only between a successful play of a path and the next stop, unload or reload
	 * of that path.
	 */
	private volatile HashMap<String, Integer> m_EffectStreamMap = new HashMap<String, Integer>();	
	public static SoundPool m_MediaPlayer;
	/**
	 * Keyed by sound id; an entry is removed only after its delayed play returns a non-zero stream
	 * id.
	 */
	private final SparseArray<BpEffectSoundInfoForLoadDelayed> mEffectSoundInfoForLoadDelayed = new SparseArray<BpEffectSoundInfoForLoadDelayed>();
	
	private String m_SDCardPath = null;
	private BpEffectSoundCore m_BpEffectSoundCore = null;
	private boolean m_LogActive = false;
	
	public static final int e_LoadSound			= 0;	// SoundMap.Load
	public static final int e_LoadExtraPathSound = 1;
	public static final int e_UnLoadSound		= 2;	// SoundMap.Unload
	public static final int e_PlaySound			= 3;	// SoundMap.Play
	public static final int e_StopSound			= 4;	// SoundMap.Stop
	public static final int e_PauseSound        = 5;    // SoundMap.Pause
    public static final int e_ResumeSound		= 6;	// SoundMap.Resume
	public static final int e_VolumeSet			= 7;	// SoundMap.VolumeSet
	public static final int e_ReleaseAllSound	= 8;	// SoundMap.Clear
	public static final int e_DeviceSuspendSound	= 9;	// SoundMap.Suspend (잠시중단했다가 재생)
	public static final int e_DeviceResume			= 10;	// SoundMap.Resume  (잠시 중단했던 사운드 다시 재생됨 )
	
	/// OpenAL 이벤트
	public static int BpOpenAL_Event_LoadComplete		=0;
	public static int BpOpenAL_Event_LoadFail			=1;
	public static int BpOpenAL_Event_AlreadyLoaded	=2;	
	
	/**
	 * The constructor is package-private, so code outside the package gets the instance through
	 * GetInstance; the core stays null until Initialize.
	 */
	BpEffectSound()
	{
		m_BpEffectSoundCore = null;
		m_SDCardPath = null;
	}
	
	public static BpEffectSound GetInstance()
	{
		if (m_BpEffectSound == null) 
        {
			m_BpEffectSound = new BpEffectSound();
		}
		return m_BpEffectSound;
	}
	
	public boolean Initialize(Context pContext, String sExternalFilePath)
	{
		m_BpEffectSoundCore = new BpEffectSoundCore(pContext);
		// The trailing separator lets LoadSoundExtra append ExtraPath directly; for example "base"
		// becomes "base/".
		m_SDCardPath = sExternalFilePath + File.separator;
		return true;
	}	
	
	/**
     * m_LogActive가 true일 때만 로그를 띄운다.
     */
	public void PrintLog(String tag, String printValue)
    {
        // m_LogActive starts false, so PrintLog prints nothing unless that field is set.
        if ( m_LogActive == true )
        {
            Log.i(tag, printValue);
        }
    }
	
	public void ReleaseAllSound()
	{		
		// Does nothing when Initialize has not run.
		if( m_BpEffectSoundCore != null ) {
			m_BpEffectSoundCore.end();
		}	
	}
	
	/**
	 * Pauses every effect in the core, the same as Suspend; nUnitID does not narrow it.
	 */
	public void SuspendToBackground(int nUnitID)
	{
		if(m_BpEffectSoundCore!= null)
			m_BpEffectSoundCore.pauseAllEffects();
	}
	
	public void ResumeFromBackground(int nUnitID)
	{
		if(m_BpEffectSoundCore!= null)
			m_BpEffectSoundCore.resumeAllEffects();
	}

	public void Suspend()
	{
		if(m_BpEffectSoundCore!= null)
			m_BpEffectSoundCore.pauseAllEffects();
	}
	
	public void Resume()
	{
		if( m_BpEffectSoundCore != null)
		{
			m_BpEffectSoundCore.resumeAllEffects();
		}
	}
		
	public void LoadSoundExtra( String FileName, String ExtraPath, boolean loop, float vol, int MaxPlaySound, int nUnitID )
	{
		PrintLog( "XYZ BpEffectSound", "BpEffectSound::LoadSoundExtra 1" );
		
		// Builds base + ExtraPath + "/" + FileName, adding the slash only when one is missing. For
		// example, base "data/", ExtraPath "sfx" and FileName "hit.ogg" give "data/sfx/hit.ogg",
		// and an empty ExtraPath gives "data/hit.ogg".
		String sFullPath = m_SDCardPath;
		sFullPath += ExtraPath;
		if( sFullPath.endsWith("/") == false )
		{
			sFullPath = sFullPath.concat("/");
		}
		
		sFullPath +=FileName;
		
		// A path that already holds a stream is unloaded first, which also drops its map entry,
		// and is then preloaded again; both branches preload under the full path.
		if(m_EffectStreamMap.containsKey(sFullPath))
		{
			UnloadSound(sFullPath);
			PrintLog( "XYZ BpEffectSound", "BpEffectSound::LoadSoundExtra SoundFile is already in map " + sFullPath +":"+ String.valueOf(m_EffectStreamMap.get(sFullPath)));
			
			m_BpEffectSoundCore.preloadEffect(sFullPath, nUnitID);
		}
		else
		{
			PrintLog( "XYZ BpEffectSound", "BpEffectSound::LoadSoundExtra SoundFile preload effect. FileName : " + sFullPath);			
			m_BpEffectSoundCore.preloadEffect(sFullPath,nUnitID);
		}
	}
	
	// File Load
	public void LoadSound( String FileName, int MaxPlaySound, float volume, int nUnitID)
	{
		PrintLog("XYZ BpEffectSound", "BpEffectSound::LoadSound Call Start");
		// FileName goes to the core as given, with no base folder added, unlike LoadSoundExtra; a
		// path with a tracked stream is unloaded and then preloaded again.
		if(m_EffectStreamMap.containsKey(FileName))
		{
			UnloadSound(FileName);
			
			PrintLog("XYZ BpEffectSound", "BpEffectSound::LoadSound SoundFile is already in map " + FileName +":"+ String.valueOf(m_EffectStreamMap.get(FileName)));
			
			m_BpEffectSoundCore.preloadEffect(FileName, nUnitID);
		}
		else
		{
        	PrintLog("XYZ BpEffectSound", "BpEffectSound::LoadSound SoundFile preload effect. FileName : " + FileName);
			m_BpEffectSoundCore.preloadEffect(FileName,nUnitID);
		}	
		PrintLog("XYZ BpEffectSound", "BpEffectSound::LoadSound Call End");	
	}	
	
	// File UnLoad
	public void UnloadSound( String FileName )
	{
		// The core unloads the sound, then the stream id is forgotten so later stop and pause
		// calls treat the path as untracked.
		m_BpEffectSoundCore.unloadEffect(FileName);
		RemoveEffectSound(FileName);		
	}	
	
	public int PlayTime_Get( String FileName )
	{
		PrintLog("BpEffectSound", "BpEffectSound::PlayTime_Get Not Support this Method in android!");

		// Always 0.
		return 0;
	}
	
	/// 재생
	public void PlaySound( String FileName, boolean bLoop, float volume, int nUnitID )
	{
		PrintLog("XYZ BpEffectSound", "BpEffectSound::PlaySound Call Start");			
		// The tracked stream for this path is stopped before replaying, so a path never holds two
		// tracked streams.
		if(m_EffectStreamMap.containsKey(FileName))
		{
			if(m_EffectStreamMap.containsKey(FileName))
				StopSound(FileName);
		}
		else if(bLoop)
		{
			StopSound(FileName);
		}
		
		int nStreamID = m_BpEffectSoundCore.playEffect(FileName, bLoop, volume, nUnitID);
		// A stream id of 0 means the play failed, so nothing is recorded and the volume is not
		// set.
		if(nStreamID != 0)
		{
			m_BpEffectSoundCore.setEffectsVolume(FileName, volume);
			PutEffectSound(FileName, nStreamID);
			
			PrintLog("XYZ BpEffectSound", "BpEffectSound::PlaySound Call End");				
		}

	}

	public void ResumeSound(String FileName, boolean bLoop, float volume, int nUnitID)
	{
		// Resume only applies to a path with a tracked stream; otherwise the sound starts fresh
		// with the given loop and volume.
		if(m_EffectStreamMap.containsKey(FileName))
		{
			m_BpEffectSoundCore.resumeEffect(m_EffectStreamMap.get(FileName));
		}
		else
		{
			PlaySound(FileName, bLoop, volume, nUnitID);
		}
	}

	public void PauseSound(String FileName)
	{	
		// Unknown paths are ignored; the entry stays in the map so ResumeSound can find the paused
		// stream.
		if(m_EffectStreamMap.containsKey(FileName))
		{
			m_BpEffectSoundCore.pauseEffect(m_EffectStreamMap.get(FileName));
		}
	}
	 
	
	/// 정지
	public void StopSound( String FileName )
	{
		// Stops the tracked stream, then drops its entry; a path with no entry changes nothing.
		if(m_EffectStreamMap.containsKey(FileName))
		{
			m_BpEffectSoundCore.stopEffect(m_EffectStreamMap.get(FileName));
		}
		RemoveEffectSound(FileName);		
	}	
	
	
	public void LoopSet( String FileName, boolean loop ) 
	{
		
	}

	/// 볼륨설정
	public void VolumeSet( String FileName, float volume )
	{
		{
			// Queued requests are updated first, so a sound not yet played starts at the new
			// volume. SparseArray keeps its keys in ascending order and the scan stops at the
			// first match, so with requests 3 and 7 for the same path only 3 changes.
			synchronized (mEffectSoundInfoForLoadDelayed)
			{
				int nDelayedCount = mEffectSoundInfoForLoadDelayed.size();
				if(nDelayedCount>0)
				{
					for (int index = 0 ; index < nDelayedCount; index++)
					{
						int key = mEffectSoundInfoForLoadDelayed.keyAt(index);
						BpEffectSoundInfoForLoadDelayed soundInfoDelayed =  mEffectSoundInfoForLoadDelayed.get(key);
						if(soundInfoDelayed != null)
						{
							if(soundInfoDelayed.path.equals(FileName))
							{
								soundInfoDelayed.volume = volume;
								break;
							}	
						}
					}			
				}		
			}
		}
		// The core then applies the volume to whatever it holds for the path.
		m_BpEffectSoundCore.setEffectsVolume(FileName, volume);
	}
		
	public void PlayOffset_Move( String FileName, double MoveTime )
	{
		PrintLog("BpEffectSound", "BpEffectSound::PlayOffset_Move Not Support this Method in android!");
	}

	/// 재생 OffsetTime설정
	public void PlayOffset_Set( String FileName, double MoveTime )
	{
		PrintLog("BpEffectSound", "BpEffectSound::PlayOffset_Set Not Support this Method in android!");
	}

	/// 재생여부 판단
	public boolean IsPlaying( String FileName )
	{
		PrintLog("BpEffectSound", "BpEffectSound::IsPlaying Not Support this Method in android!");
		// Always false, whatever state the path is in.
		return false;
	}
	
	/// 정지여부 판단
	public boolean IsPaused( String FileName )
	{
		PrintLog("BpEffectSound", "BpEffectSound::IsPaused Not Support this Method in android!");
		// Always false, whatever state the path is in.
		return false;
	}
	
	public void PutEffectSoundDelayed(int soundID, String path, boolean bLoop, float volume)
	{		
		BpEffectSoundInfoForLoadDelayed pSoundInfoDelayed = new BpEffectSoundInfoForLoadDelayed(path, bLoop, volume);		
		// A later call with the same soundID replaces the earlier request.
		mEffectSoundInfoForLoadDelayed.put(soundID,pSoundInfoDelayed);		
	}
	
	public void SoundPlayDelayed(int soundID, int nUnitID)
	{	
		BpEffectSoundInfoForLoadDelayed pSoundInfoDelayed = mEffectSoundInfoForLoadDelayed.get(soundID);		
		// Unknown ids do nothing; when the stream id is 0 the request stays queued, so a later
		// call can try again.
		if(pSoundInfoDelayed != null)
		{
			int nStreamID = m_BpEffectSoundCore.playEffect(pSoundInfoDelayed.path, pSoundInfoDelayed.isLoop, pSoundInfoDelayed.volume, nUnitID);
			PrintLog("XYZ BpEffectSound", "BpEffectSound::SoundPlayDelayed \ub51c\ub808\uc774 \ub41c \uc0ac\uc6b4\ub4dc \ud50c\ub808\uc774\ud568.");	
			if(nStreamID == 0)
			{
				PrintLog("XYZ BpEffectSound", "BpEffectSound::SoundPlayDelayed Unknown Error!!!!"); 
			}
			else
			{
				m_BpEffectSoundCore.setEffectsVolume(pSoundInfoDelayed.path, pSoundInfoDelayed.volume);
				// Success records the stream the same way PlaySound does, so StopSound and
				// PauseSound can reach it.
				PutEffectSound(pSoundInfoDelayed.path, nStreamID);
				// play 호출 후에는 딜레이 정보가 불필요하므로 제거함.
				mEffectSoundInfoForLoadDelayed.remove(soundID);
			}
		}		
	}		
	
	private void PutEffectSound(String path, int nStreamID)
	{
		// Either branch ends with the path mapped to nStreamID, replacing any older id.
		if(m_EffectStreamMap.containsKey(path))
		{
			PrintLog("XYZ BpEffectSound", "BpEffectSound::PutEffectSound \uc2a4\ud2b8\ub9bc\ub9f5\uc5d0 \ud30c\uc77c\uba85\uc5d0 \ud574\ub2f9\ud558\ub294 \uac12\uc774 \uc874\uc7ac\ud568." + path);
			m_EffectStreamMap.remove(path);
		}
		else
		{
			PrintLog("XYZ BpEffectSound", "BpEffectSound::PutEffectSound \uc2a4\ud2b8\ub9bc\ub9f5\uc5d0 \ud30c\uc77c\uba85\uc5d0 \ud574\ub2f9\ud558\ub294 \uac12\uc774 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc73c\ubbc0\ub85c \ucd94\uac00\ud568." + path);
		}
		m_EffectStreamMap.put(path, nStreamID);		
	}
	
	private void RemoveEffectSound(String path)
	{
		// Paths that are not in the map are ignored.
		if (m_EffectStreamMap.containsKey(path))
		{
			m_EffectStreamMap.remove(path);
			PrintLog("XYZ BpEffectSound", "BpEffectSound::RemoveEffectSound \uc2a4\ud2b8\ub9bc\ub9f5\uc5d0\uc11c \uc81c\uac70\ud568." + path);
		}	
	}
}
