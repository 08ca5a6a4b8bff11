package com.GalroRen.Audio;

import android.app.Activity;
import android.media.MediaRecorder;
import android.util.Log;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.Natives;

import java.io.IOException;

/**
 * Shared instance reached through GetInstance; the constructor is package-private, so code outside
 * this package goes through GetInstance.
 */
public class BpAudioRecorder extends Activity{
	public static final int e_BpAudioRecorder_Initialize = 1;
	
	public static final int 
	BpAudioRecorder_Event_Record_Start 			= 0,
	BpAudioRecorder_Event_Record_EndFromUser 	= 1,
	BpAudioRecorder_Event_Record_EndFromMaxTime = 2;

	public static String SaveFileName = "";
	public static String SavePath = "";
	
	private static BpAudioRecorder m_BpAudioRecorder = null;
	
    MediaRecorder mediaRecorder = null;
    boolean IsRecording = Natives.Starting_Flag;
	
	
	BpAudioRecorder(){
	}
	
	public static BpAudioRecorder GetInstance(){
		if (m_BpAudioRecorder == null){
			m_BpAudioRecorder = new BpAudioRecorder();
		}
		
		return m_BpAudioRecorder;
	}
	
	/**
	 * Frees the native recorder when the activity is destroyed. Nulling it lets a later
	 * Record_Start create a new one.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
	}
	
    /**
     * Stores the name and directory, then starts recording at once. Record_Start builds the full
     * path as directory + "/" + name.
     */
    public void BpAudioRecorder_Initialize(final String pRecordingName, final String pAbsolutePath){
    	MainActivity.JAVALOG("[BpAudioRecorder.java] BpAudioRecorder_Initialize start");
    	
    	SaveFileName = pRecordingName;
    	MainActivity.JAVALOG(SaveFileName);
    	SavePath = pAbsolutePath;
    	MainActivity.JAVALOG(SavePath);
    	Record_Start();
    	
    	MainActivity.JAVALOG("[BpAudioRecorder.java] BpAudioRecorder_Initialize end");
    }
        
    public void Record_Start() {
    	MainActivity.JAVALOG("[BpAudioRecorder.java] Recorder_start start");
    	
        // When IsRecording is set, this call stops and releases the recorder instead of starting
        // one. Nothing in this class changes IsRecording.
        if (!IsRecording) {
            // An existing recorder is reset so it can be configured again. The source must be set
            // before the format, and the format before the encoder and output file.
            if (mediaRecorder == null) {
                mediaRecorder = new MediaRecorder();
            } else {
                mediaRecorder.reset();
            }
          
            // 마이크로 부터 audio source를 받는다.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC); //AudioSource.MIC : 마이크에서 녹음.
            // 3GPP 형식, amr narrow band 형태로 인코딩.
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            
            // 녹음된 오디오 파일 저장할 파일명(full path).
            mediaRecorder.setOutputFile(SavePath + "/" + SaveFileName);
            
            // A recorder that cannot prepare or start (path not writable, microphone busy) is
            // released, so the next Record_Start creates a fresh one.
            try {
                mediaRecorder.prepare();
                mediaRecorder.start();
            } catch (IllegalStateException | IOException e) {
                Log.e("BpAudioRecorder", "Record_Start failed: " + e.getMessage(), e);
                mediaRecorder.release();
                mediaRecorder = null;
            }
        } else {
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
        }

        MainActivity.JAVALOG("[BpAudioRecorder.java] Recorder_start end");
    }
    
    /**
     * Does nothing when no recorder exists, e.g. after a failed Record_Start. Nulling it makes
     * the next Record_Start create a fresh one.
     */
    public void Record_End(){
        if (mediaRecorder == null) {
            return;
        }
        mediaRecorder.stop();
        mediaRecorder.release();
        mediaRecorder = null;
    }
    
    public void GetRecordFileURL(){
    		
    }

}
