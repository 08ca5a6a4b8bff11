package com.GalroRen.EffectSound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseArray;

import com.GalroRen.JNI.Natives;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

// 이펙트 사운드 재생 담당 클래스. 
public class BpEffectSoundCore {

	private static final int MAX_SIMULTANEOUS_STREAMS_DEFAULT = 10;

	private static final int SOUND_PRIORITY = 1;
	private static final int SOUND_QUALITY = 0;

	private static final float SOUND_RATE = 1f;

	private static final int INVALID_SOUND_ID = -1;
	private static final int INVALID_STREAM_ID = -1;

	private int mStreamIdSyn; // 로드 완료 후 재생된 이펙트의 스트림 ID.

	private final Context mContext;

	// Android SoundPool class.
	private SoundPool mSoundPool = null;
	// sound id / unit ids waiting for its load; removed once the load reports.
	private final SparseArray<ArrayList<Integer>> mSoundIDUnitIDArray = new SparseArray<ArrayList<Integer>>();
	// Path and Stream ID Map. 재생중인 효과음의 스트림 아이디들을 Path 키에 매핑.
	private final HashMap<String, ArrayList<Integer>>  mPathStreamIDsMap = new HashMap<String, ArrayList<Integer>>(); 
	// Path and Sound ID Map. 각 이펙트 사운드의 경로마다 Sound ID를 매핑한다.
	private final HashMap<String, Integer>  mPathSoundIDMap = new HashMap<String, Integer>();
	// 로드 완료 후 재생해야할 이펙트 사운드 배열. [soundID][path][isLoop]
	private final ArrayList<SoundInfoForLoadedCompleted> mEffectToPlayWhenLoadedArray = new ArrayList<SoundInfoForLoadedCompleted>();

	// left volume
	private float mLeftVolume;
	// right volume
	private float mRightVolume;

	public BpEffectSoundCore(Context pContext) {
		mContext = pContext;

		initData();
	}

	private void initData() {
		mSoundPool = new SoundPool(MAX_SIMULTANEOUS_STREAMS_DEFAULT, AudioManager.STREAM_MUSIC, SOUND_QUALITY);
		// Set before any load so no completion event is missed.
		mSoundPool.setOnLoadCompleteListener(new OnLoadCompletedListener());  // 사운드 로드가 완료된 시점에서 재생하기 위해 사용..

		mLeftVolume = 0.5f;
		mRightVolume = 0.5f;
	}

	public int preloadEffect(String pPath, int nUnitID) {
		BpEffectSound.GetInstance().PrintLog("DEV BpEffectSoundCore", "BpEffectSoundCore::preloadEffect Call Start Path : " + pPath + " UnitID : " + nUnitID);

		Integer soundID = mPathSoundIDMap.get(pPath);

		if(soundID == null)
		{
			soundID = createSoundIDFromAsset(pPath); 
			// A new load finishes later; its LoadComplete is sent from onLoadComplete through
			// mSoundIDUnitIDArray.
			if(soundID != INVALID_SOUND_ID)
			{
				mPathSoundIDMap.put(pPath, soundID);
				ArrayList<Integer> UnitIDs = new ArrayList<Integer>();
				UnitIDs.add(nUnitID);
				BpEffectSound.GetInstance().PrintLog("DEV BpEffectSoundCore", "BpEffectSoundCore::preloadEffect put soundID : " + soundID + " UnitID : " + nUnitID);
				mSoundIDUnitIDArray.put(soundID, UnitIDs);
			}
			else
			{
				// load failed
				// The native side learns of the failure here and the caller gets -1.
				Natives.nativeBpEffectSoundLoadCompleteCallback(BpEffectSound.BpOpenAL_Event_LoadFail, nUnitID);
			}
		}
		else
		{
			// A path still loading adds the unit to those its load event reports to; an already
			// loaded path gets no new load event, so LoadComplete is sent right away.
			ArrayList<Integer> UnitIDs = mSoundIDUnitIDArray.get(soundID);
			if(UnitIDs != null)
				UnitIDs.add(nUnitID);
			else
				Natives.nativeBpEffectSoundLoadCompleteCallback(BpEffectSound.BpOpenAL_Event_LoadComplete, nUnitID);
		}
		
		BpEffectSound.GetInstance().PrintLog("DEV BpEffectSoundCore", "BpEffectSoundCore::preloadEffect Call End");

		return soundID; 
	}

	// 파라미터로 넘어 오는 pPath는 replace 되어 에셋 폴더 없이 들어오는걸 꼭 확인 할것!!!
	public void unloadEffect(String pPath) { 
		// Streams are stopped before their sound is unloaded so none keep playing a freed sample.
		ArrayList<Integer> streamIDs = mPathStreamIDsMap.get(pPath);
		if (streamIDs != null) {
			for (Integer pStreamID : streamIDs) {
				mSoundPool.stop(pStreamID);
			}
		}
		mPathStreamIDsMap.remove(pPath);
		Integer soundID = mPathSoundIDMap.get(pPath);
		if (soundID != null) {
			mSoundPool.unload(soundID);
			mPathSoundIDMap.remove(pPath);
			mSoundIDUnitIDArray.delete(soundID);
		}
	}	


	/**
	 * @desc 해당하는 이펙트 사운드 출력
	 * @param pPath : 이펙트 사운드 패쓰 정보
	 * @param pLoop : 루핑 플래그 (false : 반복 안함.)
	 * @param volume : 사운드 볼륨 값
	 */
	public int playEffect(String pPath, boolean pLoop, float volume, int nUnitID) {
		BpEffectSound.GetInstance().PrintLog("DEV BpEffectSoundCore", "BpEffectSoundCore::playEffect Call Start");

		int streamID = INVALID_STREAM_ID;
		Integer soundID = mPathSoundIDMap.get(pPath); 

		if(soundID != null) { 
			// 로드한 이펙트 재생시 바로 플레이.
			streamID = doPlayEffect(pPath, soundID, pLoop, volume);
		}
		else { 
			// 미로드 이펙트 재생시 로드 후에 사운드 플레이를 위해 로드 큐에 등록 후 로드.	
			soundID = preloadEffect(pPath, nUnitID); 	

			if(soundID == INVALID_SOUND_ID) {
				BpEffectSound.GetInstance().PrintLog("DEV BpEffectSoundCore", "BpEffectSoundCore::playEffect Error! 이펙트 프리로드 불가능");
				return streamID;
			}

			BpEffectSound.GetInstance().PrintLog("DEV BpEffectSoundCore", "BpEffectSoundCore::playEffect 로드되지 않은 사운드 플레이. 세마포어!" + pPath); 
			// The listener plays the queued entry once SoundPool reports this sound ID as loaded.
			mEffectToPlayWhenLoadedArray.add(new SoundInfoForLoadedCompleted(pPath, soundID, pLoop, volume)); // 큐에 등록

			// No stream is started yet: the listener starts it when this load finishes, so
			// INVALID_STREAM_ID is returned and no delayed replay is asked for.
		}

		// SoundPool.play returns 0 when it could not start a stream, so this call is handed to
		// BpEffectSound to retry later.
		if(streamID == 0) {
			BpEffectSound.GetInstance().PrintLog("DEV BpEffectSoundCore", "BpEffectSoundCore::playEffect Delayed!!!!!!");
			BpEffectSound.GetInstance().PutEffectSoundDelayed(soundID, pPath, pLoop, volume);
		}

		BpEffectSound.GetInstance().PrintLog("DEV BpEffectSoundCore", "BpEffectSoundCore::playEffect Call End");
		return streamID;
	}	

	/**
	 * 지정한 Stream Id 출력 중단
	 * @param pStreamID : streamID
	 */
	public void stopEffect(int pStreamID) {
		mSoundPool.stop(pStreamID);	

		for(String pPath : mPathStreamIDsMap.keySet()){
			if(mPathStreamIDsMap.get(pPath).contains(pStreamID)){
				// indexOf gives a position so remove(int) drops that element; passing pStreamID
				// itself would also be taken as an index.
				mPathStreamIDsMap.get(pPath).remove(mPathStreamIDsMap.get(pPath).indexOf(pStreamID));
				break;
			}
		}

		return;
	}


	/**
	 * 지정한 Stream Id 출력 일시중지
	 * @param pStreamID : streamID
	 */
	public void pauseEffect(int pStreamID) {
		mSoundPool.pause(pStreamID);

		return;
	}


	/**
	 * 지정한 Stream Id 출력 재개
	 * @param pStreamID : streamID
	 */
	public void resumeEffect(int pStreamID) {
		mSoundPool.resume(pStreamID);

		return;
	}


	/**
	 * 이펙트 사운드 일시중지
	 */
	public void pauseAllEffects() {
		// autoPause pauses every active stream in the pool, while resumeAllEffects only resumes
		// streams recorded in mPathStreamIDsMap.
		mSoundPool.autoPause();

		return;
	}


	/**
	 * 이펙트 사운드 재개
	 */
	public void resumeAllEffects() {
		if(!mPathStreamIDsMap.isEmpty()) { 
			Iterator<Map.Entry<String, ArrayList<Integer>>> iter = mPathStreamIDsMap.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry<String, ArrayList<Integer>> entry = iter.next();
				for(int pStreamID : entry.getValue()){
					mSoundPool.resume(pStreamID);
				}
			}
		}

		return;
	}


	/**
	 * 이펙트 사운드를 전부 정지합니다. 
	 */
	public void stopAllEffects() {
		if (!mPathStreamIDsMap.isEmpty()) { // stop Path으로 등록된 Stream 수행.

			Iterator<Map.Entry<String, ArrayList<Integer>>> iter = mPathStreamIDsMap.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry<String, ArrayList<Integer>> entry = iter.next();
				for(int pStreamID : entry.getValue()){
					mSoundPool.stop(pStreamID);
				}
			}
		}

		// Cleared after stopping so stopped IDs are not resumed or stopped again.
		mPathStreamIDsMap.clear();

		return;
	}

	/**
	 * 사운드 재생 볼륨 값을 리턴 합니다.
	 * @return float: 사운드 볼륨
	 */
	public float getEffectsVolume() {
		// Average of both channels, e.g. 0.5 and 0.5 give 0.5.
		return (mLeftVolume + mRightVolume) / 2;
	}


	/**
	 * 이펙트 사운드 재생 볼륨을 설정 합니다.
	 * @param pVolume : 사운드 볼륨 값
	 */
	public void setEffectsVolume(String path, float pVolume) 
	{
		// Clamped to 0..1, e.g. 1.3 becomes 1.0 and -0.2 becomes 0.0.
		if (pVolume < 0.0f)
		{
			pVolume = 0.0f;
		}

		if (pVolume > 1.0f)
		{
			pVolume = 1.0f;
		}

		// Only streams already playing for this path change; each later play starts at the
		// volume it is given.
		if (mPathStreamIDsMap.isEmpty() || path == null) return;
		ArrayList<Integer> streamIDs = mPathStreamIDsMap.get(path);
		if (streamIDs != null)
		{	
			for (int pStreamID : streamIDs) {
				mSoundPool.setVolume(pStreamID, pVolume, pVolume);
			}
		}
		return;
	}

	public void end() {
		// After release, sound and stream IDs of the old pool mean nothing, so the maps are
		// cleared and a new pool is built to keep this object usable.
		mSoundPool.release();

		mPathStreamIDsMap.clear();
		mPathSoundIDMap.clear();
		mEffectToPlayWhenLoadedArray.clear();

		mLeftVolume = 0.5f;
		mRightVolume = 0.5f;

		initData();

		return;
	}

	/// Local Func

	public class OnLoadCompletedListener implements SoundPool.OnLoadCompleteListener {
		@Override
		public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			// Status 0 means the sample loaded.
			if (status == 0) {
				for (SoundInfoForLoadedCompleted info : mEffectToPlayWhenLoadedArray) {
					if (sampleId == info.soundID) {
						BpEffectSound.GetInstance().PrintLog("DEV BpEffectSoundCore", "BpEffectSoundCore::onLoadComplete 1");
						// Remove then break at once, so the for-each never advances over the
						// changed list.
						mStreamIdSyn = doPlayEffect(info.path, info.soundID, info.isLoop, info.volume); // 해당 아이디에 할당된 스트림도 저장.
						mEffectToPlayWhenLoadedArray.remove(info); // 큐에서 제거
						break;
					}
				}
				// 외부에 로드 완료 알리기: every unit that preloaded this sound while it loaded.
				ArrayList<Integer> UnitIDs = mSoundIDUnitIDArray.get(sampleId);
				mSoundIDUnitIDArray.delete(sampleId);
				Integer UnitID = null;
				for(int i = 0; UnitIDs != null && i < UnitIDs.size(); i++)
				{
					UnitID = UnitIDs.get(i);
					BpEffectSound.GetInstance().PrintLog("DEV BpEffectSoundCore", "BpEffectSoundCore::onLoadComplete UnitID : " + UnitID);
					Natives.nativeBpEffectSoundLoadCompleteCallback(BpEffectSound.BpOpenAL_Event_LoadComplete, UnitID);
				}
				// A sound unloaded before its load ended has no unit left and no delayed play is run.
				if(UnitID != null)
					BpEffectSound.GetInstance().SoundPlayDelayed(sampleId, UnitID);
			}
			else {
				BpEffectSound.GetInstance().PrintLog("BpEffectSoundCore", "BpEffectSoundCore::onLoadComplete 잘못된 SoundID 리턴됨.");
				// A failed load resets the stored stream ID to -1 and forgets the sound, so a later
				// play loads the path again.
				mStreamIdSyn = INVALID_STREAM_ID;	
				mPathSoundIDMap.values().remove(sampleId);
				ArrayList<Integer> UnitIDs = mSoundIDUnitIDArray.get(sampleId);
				mSoundIDUnitIDArray.delete(sampleId);
				for(int i = 0; UnitIDs != null && i < UnitIDs.size(); i++)
				{
					Natives.nativeBpEffectSoundLoadCompleteCallback(BpEffectSound.BpOpenAL_Event_LoadFail, UnitIDs.get(i));
				}
			}
			return;
		}
	}

	public class SoundInfoForLoadedCompleted { // 로드 큐에 등록하여 로드 완료 이벤트 후 플레이를 위한 클래스.
		public String path;
		public int soundID;
		public boolean isLoop;
		public float volume;

		public SoundInfoForLoadedCompleted (String path, int soundID, boolean isLoop, float volume) {
			this.path = path;
			this.soundID = soundID;
			this.isLoop = isLoop;
			this.volume = volume;
		}
	}

	public int createSoundIDFromAsset(String pPath) 
	{
		int nReturn = INVALID_SOUND_ID;	
		try {
			// A leading slash means a file-system path; anything else is opened from the app's
			// assets.
			if (pPath.startsWith("/")) {
				nReturn = mSoundPool.load(pPath, 0);
			} else {
				AssetFileDescriptor afd = mContext.getAssets().openFd(pPath);
				nReturn = mSoundPool.load(afd, 0);
				afd.close();
			}
		} catch (Exception e) {
			BpEffectSound.GetInstance().PrintLog("BpEffectSoundCore", "BpEffectSoundCore::createSoundIDFromAsset 잘못된 SoundID 리턴됨.");
			nReturn = INVALID_SOUND_ID;	
			Log.e("BpEffectSoundCore", "error: " + e.getMessage(), e);
		}
		
		// SoundPool.load returns 0 on failure, so 0 is folded into -1 like an exception.
		if(nReturn == 0){
			BpEffectSound.GetInstance().PrintLog("BpEffectSoundCore", "BpEffectSoundCore::createSoundIDFromAsset 잘못된 SoundID 리턴됨.");
			nReturn = INVALID_SOUND_ID;	
		}

		return nReturn;
	}

    private int doPlayEffect(String pPath, int soundID, boolean pLoop, float volume) {
        // A loop count of -1 repeats until stopped; 0 plays once. Every stream ID is recorded
        // under its path, even 0.
        int streamID = mSoundPool.play(soundID, volume, volume, SOUND_PRIORITY, (pLoop) ? -1 : 0,
                SOUND_RATE);

        ArrayList<Integer> streamIDs = mPathStreamIDsMap.get(pPath);
        if (streamIDs == null) {
            streamIDs = new ArrayList<Integer>();
            mPathStreamIDsMap.put(pPath, streamIDs);
        }
        streamIDs.add(streamID); // Path key에 해당하는 StreamIDs 설정.
        return streamID;
    }
}
