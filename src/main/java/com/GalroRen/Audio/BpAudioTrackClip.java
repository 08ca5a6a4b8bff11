/*
 * Plays one sound clip through a MediaPlayer. A constructor fixes a storage root: the app's files
 * folder on mounted external storage, otherwise an internal files/sdcard folder. LoadSound then
 * looks for the clip under that root, falls back to the APK assets, and builds and synchronously
 * prepares the player. Volume, loop, reserved-play and resume requests are kept in fields so that
 * calls made before loading finishes, or while in the background, take effect later. Most controls
 * act only once m_isLoadComplete is true, and only the prepared listener sets it.
 */
package com.GalroRen.Audio;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;

import com.BPApp.MainActivity.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BpAudioTrackClip {
	private static final String TAG_C = "KDM BpAudioTrackClip";

	/**
	 * Only echoed in logs and returned by SoundName_Get; LoadSound takes its own path argument.
	 */
	private String m_SoundName = null;
	private String m_ExtraPath = null;
	/**
	 * m_Volume and m_Loop hold the last requested settings. They go to the player when a reserved
	 * play starts, in Play and Resume for looping, and at once if the clip is already loaded.
	 */
	private double m_Volume = 1.0;
	private boolean m_Loop = false;

	private MediaPlayer m_MediaPlayer = null;
	
	/**
	 * Set by Play before loading completes; the prepared listener starts playback and clears it.
	 */
	private boolean m_bReservePlayInLoading = false;
	/**
	 * Set by SuspendToBackground only when the clip was playing; ResumeFromBackground uses it and
	 * clears it.
	 */
	private boolean m_bMustPlayAtResume = false;
	/**
	 * Guards Pause, Stop, Resume, IsPlaying, LoopSet, Volume_Set and the offset methods;
	 * UnloadSound clears it.
	 */
	private boolean m_isLoadComplete = false;
	private String m_PackageName = null;
	private String m_SDCardPath = null;
	private boolean m_bLogActive = false;

	
	/**
	 * m_SDCardPath ends in a separator so LoadSound can append a relative
	 * path directly. For package "a.b" on old storage it is <external
	 * root>/Android/data/a.b/files/.
	 */
	BpAudioTrackClip(final String FileName) {
		PrintLog(TAG_C, "BpAudioTrackClip() 1 Start -----");
		PrintLog(TAG_C, "BpAudioTrackClip() FileName : " + FileName);
		
		m_SoundName = FileName;
		m_Volume = 1.0;
		m_Loop = false;
		m_isLoadComplete = false;
		m_bReservePlayInLoading = false;
		m_bMustPlayAtResume = false;

		m_PackageName = MainActivity.GetInstance().getPackageName();
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		//외부저장소 사용 여부 체크
			if(!MainActivity.GetInstance().getIsOldExternalStorage()) {    
			//NEW 외부저장소 루트
			m_SDCardPath = MainActivity.GetInstance().getExternalCacheDir().getAbsolutePath() + "/Android/data/" + m_PackageName + File.separator + "files" + File.separator;
			}
			else {
			//OLD 외부저장소 루트
			m_SDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + m_PackageName + File.separator + "files" + File.separator;
			} 
		}
		else{ 
		//외부저장소가 없다면 내부경로 사용
			m_SDCardPath = Environment.getDataDirectory().getAbsolutePath() + "/data/" + m_PackageName + File.separator + "files" + File.separator + "sdcard" + File.separator; 
		} 

		PrintLog(TAG_C, "BpAudioTrackClip() 1 End -----");
	}

	/**
	 * m_ExtraPath is appended to the root with no separator, and LoadSound appends FilePath
	 * directly, so ExtraPath "sfx/" with FilePath "hit.ogg" yields ".../files/sfx/hit.ogg". Volume
	 * starts at 0.0 here, unlike 1.0 in the one-argument constructor, so a play reserved before
	 * prepare is silent until Volume_Set.
	 */
	BpAudioTrackClip(final String FileName, final String ExtraPath) {
		PrintLog(TAG_C, "BpAudioTrackClip() Start -----");
		PrintLog(TAG_C, "BpAudioTrackClip() FileName : " + FileName);
		
		m_SoundName = FileName;
		m_ExtraPath = ExtraPath;
		m_Volume = 0.0;
		m_Loop = false;
		m_bReservePlayInLoading = false;
		m_bMustPlayAtResume = false;
		m_PackageName = MainActivity.GetInstance().getPackageName();
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		// 외부저장소 사용 여부 체크
			if(!MainActivity.GetInstance().getIsOldExternalStorage()) {   
			// NEW 외부저장소 루트
				m_SDCardPath = MainActivity.GetInstance().getExternalCacheDir().getAbsolutePath() + "/Android/data/" + m_PackageName + File.separator + "files" + File.separator + m_ExtraPath;
			}
			else{ 
			// OLD 외부저장소 루트
				m_SDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + m_PackageName + File.separator + "files" + File.separator + m_ExtraPath; 
			} 
		} 
		else{ 
		// 외부저장소가 없다면 내부경로 사용
			m_SDCardPath = Environment.getDataDirectory().getAbsolutePath() + "/data/" + m_PackageName + File.separator + "files" + File.separator + "sdcard" + File.separator + m_ExtraPath; 
		}
		
		PrintLog(TAG_C, "BpAudioTrackClip() End -----");
	}
	
	/**
	 * Holds the opened file only until its descriptor is passed to setDataSource.
	 */
	FileInputStream fis;
	
	public boolean LoadSound(final String FilePath) {
		PrintLog(TAG_C, "LoadSound() Start -----");
		PrintLog(TAG_C, "LoadSound() FilePath : " + FilePath);
					
	    // The asset fallback uses FilePath alone, without the storage root or ExtraPath.
	    String fileSDCard = m_SDCardPath + FilePath;
	   /* 저장소에 파일이 없으면 APK 내부의 assets에서 읽는다. */
		AssetFileDescriptor afd = null;	
		File f = new File(fileSDCard);
		boolean isExist = false;
				
		// isFile is false both for a missing path and for a directory, and either case falls back
		// to the assets.
		isExist = f.isFile();
	    if(isExist) {
	    	try {
	        	fis = new FileInputStream(f);
	        } 
	    	catch(FileNotFoundException e) {
	        	e.printStackTrace();
	        	return false;
	    	}
		}
		else {
			try {
				afd = MainActivity.GetInstance().getAssets().openFd(FilePath);
			}
			catch(IOException e) {
				e.printStackTrace();
				return false;
			}
	    }

		m_MediaPlayer = new MediaPlayer();

		m_MediaPlayer.setLooping(false);

		// prepare 완료 시 예약된 재생을 시작한다.
		m_MediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override                
			public void onPrepared(MediaPlayer mp) {
				// A reserved Play is carried out here with the stored volume and loop. The clip is
				// then marked loaded whether or not a play was reserved.
				if(m_bReservePlayInLoading) {
					m_MediaPlayer.setVolume((float) m_Volume, (float) m_Volume);
					m_MediaPlayer.setLooping(m_Loop);
					m_MediaPlayer.start();

					m_bReservePlayInLoading = false;                    
				}
				
				m_isLoadComplete = true; 
			} 
		});
		
		m_MediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
			}
		});
		
		// 재생 에러 시 로그만 남긴다.
		m_MediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e("BpAudioTrackClip", "BpAudioTrackClip onError! what : " + what + " extra : " + extra);
				return false;
			}
		});

		// Puts the new player into the Idle state that setDataSource requires.
		m_MediaPlayer.reset();
		if(isExist) {
	        try {
	        	m_MediaPlayer.setDataSource(fis.getFD());
	        	// The player keeps its own reference to the file, so the stream can be closed once
	        	// setDataSource returns.
	        	fis.close();
	        }
	        catch(IllegalArgumentException e) {
	            e.printStackTrace();
	            m_MediaPlayer.reset();
	            return false;
	        }
	        catch(IllegalStateException e) {  
	        	e.printStackTrace();
	            m_MediaPlayer.reset();
	            return false;
	        }
	        catch(IOException e) {
	            e.printStackTrace();
	            m_MediaPlayer.reset();
	            return false;
	        }
		}
		else {
			try {
				// The start offset and length pick the asset's bytes out of the file behind the
				// descriptor.
				m_MediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			}
			catch(IllegalArgumentException e) {
				e.printStackTrace();
				m_MediaPlayer.reset();
				return false;
			} 
			catch(IllegalStateException e) {
				e.printStackTrace();
				m_MediaPlayer.reset();
				return false;
			} 
			catch(IOException e) {
				e.printStackTrace();
				m_MediaPlayer.reset();
				return false;
			} 
	    }
	    
	    m_MediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	    // Math.log10(100) is 2.0, so both channels get 2.0 until Volume_Set or a reserved play
	    // applies m_Volume.
	    m_MediaPlayer.setVolume((float)Math.log10(100), (float)Math.log10(100));
	        
		try {
			// 동기 방식으로 재생 준비를 한다.
        	m_MediaPlayer.prepare();
		} 
		catch(IllegalStateException e) {
			// On each failure the player is reset and kept in m_MediaPlayer, and false is
			// returned. m_isLoadComplete stays false, so Play only reserves.
			e.printStackTrace();
			m_MediaPlayer.reset();
			return false;
        }
		catch(IOException e) {
			m_MediaPlayer.reset();
			e.printStackTrace();
			return false;
		}

		//재생 중에 화면이 켜진 상태로 유지되지 않도록 설정
		m_MediaPlayer.setScreenOnWhilePlaying(false);
		m_MediaPlayer.setLooping(false);
			        
		PrintLog(TAG_C, "LoadSound() End -----");
		
		return true;
	}
	
	/**
	* 오디오 사운드를 릴리즈한다.
	* @return void
	*/
	public void UnloadSound() {
		PrintLog(TAG_C, "UnloadSound() Start -----");
		PrintLog(TAG_C, "UnloadSound() FilePath : " + m_SoundName);	
			
		// Clearing the flag first makes the guarded controls skip the player. PlayTime_Get,
		// IsPaused and SuspendToBackground use m_MediaPlayer without that check, so LoadSound must
		// run again before they are called.
		m_isLoadComplete = false;
	    m_MediaPlayer.reset();
	    m_MediaPlayer.release();
		m_MediaPlayer = null;
			    
	    PrintLog(TAG_C, "UnloadSound() End -----");  
	}
	
	public int PlayTime_Get() {
		PrintLog(TAG_C, "PlayTime_Get() Call -----");
				
		// Duration in milliseconds, with no load check.
		return m_MediaPlayer.getDuration();
	}

	/**
	* 오디오 사운드를 재생한다.
	* @return void
	*/
	public void Play() {
		PrintLog(TAG_C, "Play() Start -----");
		PrintLog(TAG_C, "Play() FileName : " + m_SoundName);
	
	    // Before loading completes Play only reserves, and the prepared listener does the actual
	    // start.
	    if(!m_isLoadComplete) {
	        m_bReservePlayInLoading = true;
	    }
	    else {
	    	// A stopped or paused clip restarts from 0. A clip already playing is only rewound,
	    	// with no second start.
	    	if(!m_MediaPlayer.isPlaying()) {
	    		m_MediaPlayer.setLooping(m_Loop);
	    		
	    		m_MediaPlayer.seekTo(0);//0부터 실행 
	    		
	    		m_MediaPlayer.start();
	    	}
	    	else {
	    		// 재생 중이면 처음 위치로 되돌린다.
	    		m_MediaPlayer.seekTo(0);
	    	}
	    
	        PrintLog(TAG_C, "Play() End -----");
	    }
	} 
    
	public void Resume() {
		PrintLog(TAG_C, "Resume() Start -----");
		PrintLog(TAG_C, "Resume() FileName : " + m_SoundName);
			
		// Continues from the current position, unlike Play; after Stop that position is 0.
		if(m_isLoadComplete) {
	        if(IsPaused()) {
				m_MediaPlayer.setLooping(m_Loop);
				//다시 재생
				m_MediaPlayer.start();
			}
					
	        PrintLog(TAG_C, "Resume() End -----");
	    }
	} 
	 
	public void Pause() {
	    PrintLog(TAG_C, "Pause() Start -----");
	        	
	    if(m_isLoadComplete) {  
			if(m_MediaPlayer.isPlaying()) {
				m_MediaPlayer.pause();
	       	}
				        
				PrintLog(TAG_C, "Pause() End -----");
	    }
	}
	
	public void Stop() {
		PrintLog(TAG_C, "Stop() Start -----");
	        	
	    // Stop leaves the player paused at position 0, so a later Play or Resume can start it
	    // without preparing again.
	    if(m_isLoadComplete) {
			if(m_MediaPlayer.isPlaying()) {
		       	// pause, not stop: a stopped player must be prepared again before seekTo or start.
		       	m_MediaPlayer.pause();
		        m_MediaPlayer.seekTo(0);
		    }
				else {
				m_MediaPlayer.seekTo(0);
	    	}
	        
	    	PrintLog(TAG_C, "Stop() End -----");
		}
	}
	
	public boolean IsPlaying() {
		PrintLog(TAG_C, "IsPlaying() Call -----");
		PrintLog(TAG_C, "IsPlaying() FileName : " + m_SoundName);
		        	
	    if(!m_isLoadComplete) {
			return false;
		}
			        
	    if(m_MediaPlayer.isPlaying()) {
			return true;
		}
		
	    return false;
	}

	public boolean IsPaused() { 
		PrintLog(TAG_C, "IsPaused() Call -----");
			
	    // True for any state that is not playing, including stopped or completed, and it has no
	    // load check.
	    return !(m_MediaPlayer.isPlaying());
	}
	
	public void LoopSet(final boolean loop) {

		PrintLog(TAG_C, "LoopSet() Start -----");
		PrintLog(TAG_C, "LoopSet() FileName : " + m_SoundName);
			
		m_Loop = loop;
			
		if(m_isLoadComplete) {
			m_MediaPlayer.setLooping(loop);
			PrintLog(TAG_C, "LoopSet() End -----");
	
		}
	}

	
	
	public String SoundName_Get() {
		PrintLog(TAG_C, "SoundName_Get() Call -----");
		
		return m_SoundName;
	}
	
	public void Volume_Set(double volume) {
		PrintLog(TAG_C, "Volume_Set() Start -----");
			
		// A negative volume is clamped to 0.0, e.g. -0.5 becomes 0.0; there is no upper clamp. The
		// value is stored even before loading, so a reserved play uses it.
		if(volume < 0.0) 
			volume = 0.0;
			m_Volume = volume;
			
		if(m_isLoadComplete) {
	        m_MediaPlayer.setVolume((float) volume, (float) volume);
	        PrintLog(TAG_C, "Volume_Set() End -----");
	    }
	}
	
	public void PlayOffset_Move(final double moveTime) {
		PrintLog(TAG_C, "PlayOffset_Move() Start -----");
	        	
	    // Moves relative to the current position, converting seconds to milliseconds: at 4000 ms,
	    // moveTime 1.5 seeks to 5500 and -1.5 seeks to 2500. The cast drops fractions below a
	    // millisecond.
	    if(m_isLoadComplete) {
			//java.lang.IllegalStateException가 발생할 수 있다.
			m_MediaPlayer.seekTo(m_MediaPlayer.getCurrentPosition() + (int) (moveTime * 1000.0));
			PrintLog(TAG_C, "PlayOffset_Move() End -----");
	    }
	}
	
	public void PlayOffset_Set(final double moveTime) {
		PrintLog(TAG_C, "PlayOffset_Set() Start -----");
		        	
	        if(m_isLoadComplete) {  
	    		// Absolute position in seconds, so 2.25 seeks to 2250 ms.
	    		m_MediaPlayer.seekTo((int) (moveTime * 1000.0));
					        
	        	PrintLog(TAG_C, "PlayOffset_Set() End -----");
		}
	}
	
	public void SuspendToBackground() {
		PrintLog(TAG_C, "SuspendToBackground() Start -----");
		        	
	    // Only a clip that is playing is flagged and paused, so a clip the user had paused stays
	    // paused when the app returns.
	    if(m_MediaPlayer.isPlaying()) {
	         m_bMustPlayAtResume = true;
	         Pause();
	    }
			        
	    PrintLog(TAG_C, "SuspendToBackground() End -----");
	}
	    
	public void ResumeFromBackground() {
		PrintLog(TAG_C, "ResumeFromBackground() Start -----");
	
		// Resume restarts the clip only if it is loaded and not playing; the flag is cleared
		// either way.
		if(m_bMustPlayAtResume) {
			Resume();
			m_bMustPlayAtResume = false;
	    }
			        
	    PrintLog(TAG_C, "ResumeFromBackground() End -----");
	}
	    
	private void PrintLog(final String TAG, final String msg) {
		// Nothing is logged unless m_bLogActive is true; it starts false.
		if(m_bLogActive)
			Log.i(TAG, "KDM " + msg);
	}
}
