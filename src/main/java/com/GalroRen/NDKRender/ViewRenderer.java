/*
 * Drives a native game engine from a GLSurfaceView through a status machine stored in static
 * m_ProgramStatus: an optional free-space check and resource install from res.zip, then a
 * per-frame step that feeds sensor values to Natives and calls its update and render. The
 * constructor builds one Android Handler per feature area and hands each to Natives; each handler
 * turns a message code and its payload into a call on a helper such as TouchKeyboard, BPWebView,
 * BpEffectSound or BpVideoPlayer, on the Looper of the thread that ran the constructor. Install
 * results are kept in installCheck.dat as a version line followed by path and size line pairs,
 * built up in m_installfileinfo and checked on the next start to decide whether to install again.
 * onPause and onResume save and restore the status so an interrupted install resumes installing
 * and a started engine resumes running. Screen size, the last GL10 and the single instance are
 * static so other classes can read them and take screen captures.
 */
package com.GalroRen.NDKRender;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.Audio.BpAudioRecorder;
import com.GalroRen.Audio.BpAudioTrack;
import com.GalroRen.Dialog.BpIndicator;
import com.GalroRen.Dialog.CustomInstantDialog;
import com.GalroRen.Dialog.DialogDraw;
import com.GalroRen.EffectSound.BpEffectSound;
import com.GalroRen.Facebook.BpFacebook;
import com.GalroRen.ImagePicker.BpImagePicker;
import com.GalroRen.InputEvent.TouchKeyboard;
import com.GalroRen.JNI.JNIThread;
import com.GalroRen.JNI.Natives;
import com.GalroRen.Zalvovan.BpZalvovanS;
import com.GalroRen.Zalvovan.BpZalvovanS_Billing;
import com.GalroRen.Network.BpNetwork;
import com.GalroRen.SMSSender.BpSMS;
import com.GalroRen.Sensor.BpAccelerometer;
import com.GalroRen.Sensor.BpGyroManager;
import com.GalroRen.Utility.BPUtilInstaller;
import com.GalroRen.Video.BpVideoPlayer;
import com.GalroRen.WebView.BPWebView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGL;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView calls onSurfaceCreated, onSurfaceChanged and onDrawFrame on its render thread,
 * while the handlers built here run on the Looper of the thread that constructed this object, so
 * status changes come from both sides.
 */
public class ViewRenderer implements GLSurfaceView.Renderer {
	 
		 /**
		  * Becomes true on the first RUN frame after nativeInit; from then on onResume sends the
		  * status straight back to RUN.
		  */
		 private boolean m_Init;		
		 /**
		  * Set by the constructor once all handlers exist; GetInstance returns null before that,
		  * and a second construction replaces it.
		  */
		 private static ViewRenderer m_ViewRendererInstance =  null;
		 private String m_AssetPath;
		 /**
		  * Raised by onPause and cleared by onResume; while it is true doNativeDraw skips the
		  * sensor feed and the native update and render.
		  */
		 private boolean m_IsPause;
		 /**
		  * msg.what codes understood by m_DialogProgress_Handler.
		  */
		 public static final int e_DialogProgress_Enable = 0;		
	     public static final int e_DialogProgress_Disable = 1;
	     /**
	      * Receives the not-enough-storage request that onDrawFrame posts from the MEMORYCHECK
	      * step.
	      */
	     private static Handler m_SystemDialog;
	     private static Handler m_CustomInstant_Handler;
	     private static Handler m_BpImagePicker_Handler;
	     
	     private static Handler m_DialogProgress_Handler;
	     private static Handler m_Sound_Handler; 
	     private static Handler m_EffectSound_Handler;
	     private static Handler m_BpWebBanner_Handler;
	     private static Handler m_BpTouchKeyboard_Handler;
	     private static Handler m_BpFacebook_Handler;
	     private static Handler m_BpVideoPlayer_Handler;
	     private static Handler m_BpNetwork_Handler;
	     private static Handler m_BpZalvovanS_Handler;
	     private static Handler m_BpSMS_Handler;
	     
	     private static Handler m_BpAudioRecorder_Handler;
	     
	     /**
	      * onDrawFrame posts a what 0 message here at the end of every frame, so
	      * TextField_UpdateALL runs once per drawn frame on the handler thread.
	      */
	     private static Handler m_TextFieldUpdate_Handler;
	     
	 /**
	  * Filled from Natives.nativeAppVersion_Get by NewVersionCheck and compared there with
	  * e_AppVersion.
	  */
	 private int m_AppBeforeVersion = 0;
	 /**
	  * Tracks whether the progress indicator is showing; the Enable and Disable messages and
	  * DialogProgressON and DialogProgressOFF keep it in step so the indicator is not shown twice.
	  */
	 private boolean m_Dialog_On = false;
	 
     /**
      * Last GL10 handed to onSurfaceCreated or onSurfaceChanged; the no-argument ScreenCapture
      * reads pixels through it.
      */
     public static GL10 m_gl10 ;
	 private DialogDraw   m_Dialog;
 	 /**
 	  * Copied from MainActivity in the constructor; InstallDialog_Update divides the running count
 	  * by the max count for the progress percentage, and the MEMORYCHECK step multiplies the max
 	  * size, in megabytes, up to bytes.
 	  */
 	 private static int e_InstallFileMaxNum = 0;
 	 private static int e_InstallFileNum = 0;
 	 private static int e_InstallFileMaxSize = 0;
	 long startTime,endTime,dt;
	 ViewRenderer m_GLSurfaceRenderer;
     /**
      * Values of m_ProgramStatus; onDrawFrame draws nothing for INIT or for any value without its
      * own case, such as INSTALL_PAUSE.
      */
     public static final int STATUS_INIT    = 0;
     public static final int STATUS_MEMORYCHECK = 1;
     public static final int STATUS_INSTALL = 2;
     	
     public static final int STATUS_RUN     = 3;
     public static final int STATUS_PAUSE   = 4;
     
     public static final int STATUS_COPY_INSTALL = 5;
     
     public static final int STATUS_INSTALL_PAUSE = 6;
     public static final int STATUS_INSTALL_RESUME = 7;
     
     /**
      * Written by onSurfaceChanged; until then both are zero, so a capture taken earlier reads an
      * empty image.
      */
     private static int screenWidth;
     private static int screenHeight;

	 /**
	  * Starts at INIT; the constructor moves it to MEMORYCHECK or RUN only when media is mounted,
	  * so otherwise frames stay blank until something else changes it.
	  */
	 private static int m_ProgramStatus = STATUS_INIT;
	 /**
	  * Compared against the native-reported version in NewVersionCheck.
	  */
	 private static final int e_AppVersion = 120;
	 /**
	  * Set on the first RUN frame and read back through BpApp_AlreadyStart_Get.
	  */
	 public static boolean m_AlreadyStart =false;
	 /**
	  * STATUS_INSTALL runs on every frame until the install completes, so this flag keeps the
	  * version line from being appended to m_installfileinfo more than once.
	  */
	 private boolean m_versionInsert = false;
	 /**
	  * Status saved by onPause and restored by onResume before the engine has started; PAUSE here
	  * means nothing is saved.
	  */
	 private int m_ResumeStatus = STATUS_PAUSE;
	   //File Install //
     private BPUtilInstaller m_Installer;
     
     
     /**
      * The gyro and orientation flags are cleared in the constructor when the device lacks the
      * sensor, so doNativeDraw never asks BpGyroManager for readings it cannot give.
      */
     private boolean m_BAccelerometerOn;
     private boolean m_BGyroOn;
     private boolean m_BOriOn;
     
     /**
      * Field initialisers run before the constructor body, so MainActivity.GetInstance must
      * already return the activity when this object is built.
      */
     AssetManager mgr = MainActivity.GetInstance().getResources().getAssets() ;
     JNIThread m_JNIThread;
	 Context m_Context;
	 private BpIndicator m_BpIndicator;
	 //Instance to activty
	 MainActivity m_SuperStarK_Instance;
	 private TouchKeyboard mTouchKeyboard;
	 boolean inAPPstart = false;
	 
	 String tempProductID = null;
	 /**
	  * Raised by GetRecorderString and consumed by the next RUN frame, which prepares the save
	  * folder and queues the native recorder callback.
	  */
	 public static boolean AudioRecordCreate = false;
	 public static String  stringAudioName;	 
	 
	 /**
	  * Sets up every message handler, then decides the starting status: RUN when installCheck.dat
	  * matches the installed package and files, otherwise MEMORYCHECK with stale files removed, a
	  * fresh installer and the progress dialog shown.
	  */
	 ViewRenderer (MainActivity i_SuperStarK/* Instance*/,Context i_Context, JNIThread i_JNIThread,ViewGLSurface g_View,String AssetPath){
 		m_JNIThread = i_JNIThread;
 		m_Context   = i_Context;
 		m_SuperStarK_Instance = i_SuperStarK;
 		m_IsPause   = false;
 		m_Init      = false;
 		mTouchKeyboard = TouchKeyboard.GetInstance();
 		
 		// The keyboard helper needs the activity, context and GL view before any text field
 		// message can reach it.
 		mTouchKeyboard.TouchKeyboardInit(i_SuperStarK, i_Context, g_View);
 		CustomInstantDialog_Set();
 		DialogProgressHander_Set();
 		Sound_Handler_Set();     
 		EffectSound_Handler_Set();
 		SystemDialog_Hanlder_Set();
 		BPWebBanner_Handler_Set();
 		
 		
 		BPTouchKeyboard_Handler_Set();
 		BpFacebook_Handler_Set();
 		BpVideoPlayer_Handler_Set();
 		BpNetwork_Handler_Set();
 		BpImagePicker_Handler_Set();
 		BpAudioRecorder_Handler_Set();
 		BpZalvovanS_Handler_Set();
 		
 		BPSMS_Handler_Set();
 		
 		// Published only after all handlers exist, so callers that reach this object through
 		// GetInstance find them set.
 		m_ViewRendererInstance = this;
 		m_BpIndicator = new BpIndicator(m_Context);
 		startTime = System.currentTimeMillis();
 		m_AssetPath = AssetPath;
 		
 		 // Drains the per-frame update requests that onDrawFrame posts, moving TextField_UpdateALL
 		 // off the render thread.
 		 m_TextFieldUpdate_Handler = new Handler() {
 	    	   @Override
 	   	        public void handleMessage(Message msg)
 	           {
 	       	      	switch (msg.what) {
 	       	      		
 	             	   case 0:
 	                     TouchKeyboard.GetInstance().TextField_UpdateALL();
 	                   break;
 	       	      	}
 	   	        }
 		};
 		
		TouchKeyboard.GetInstance();
		//////////////////////////////////////////////////////////// File Install
		e_InstallFileMaxNum = MainActivity.e_InstallFileMaxNum;
		e_InstallFileMaxSize = MainActivity.e_InstallFileMaxSize;
		//////////////////////////////////////////////////////////// Accelerometer	
		m_BAccelerometerOn = MainActivity.GetInstance().AccelOn_Get();
		
		///////////////////////////////////////////////////////////// Gyroscope
		m_BGyroOn = MainActivity.GetInstance().GyroOn_Get();
		// The orientation flag, like the gyro flag, is kept only if the device reports support for
		// it.
		m_BOriOn  = MainActivity.GetInstance().OrientationOn_get();
		
		if(m_BGyroOn)
		{
			m_BGyroOn = BpGyroManager.GetInstance().isDeviceSupportGyro();
		}
		
		if(m_BOriOn)
		{
			m_BOriOn = BpGyroManager.GetInstance().isDeviceSupportOrientation();
		}
		
		// Built before the install decision because the MEMORYCHECK branch shows its progress
		// dialog immediately.
		m_Dialog  = new DialogDraw(m_Context,this);
		
		// With storage not mounted no install check happens and the status stays INIT, so
		// onDrawFrame draws nothing.
		if(MainActivity.GetInstance().Get_MediaMouted())
		{
			// The check also fails when installCheck.dat is missing; in that case the cleanup
			// block is skipped and only the install is set up.
			if(!install_filelist_load_and_check())
			{
				String sFilePath;
				
				// A record exists but no longer matches, from a new package version, a missing
				// file or a changed size, so every file it lists is deleted before installing
				// again.
				File fFile = MainActivity.GetInstance().getFileStreamPath("installCheck.dat");
				if(fFile.exists())
				{
					FileReader fileReader = null;
					try 
					{
						fileReader = new FileReader(fFile);
					} 
					catch (IOException e1)
					{
						e1.printStackTrace();
					}
					
					BufferedReader in = new BufferedReader(fileReader);	
					
					try
					{
						// Skips the version line; the rest of the file alternates path and size
						// lines.
						in.readLine();
						
						// Reads one path, deletes that file if present, then skips its size line;
						// for a record of 120, /a/x.png, 2048 this deletes /a/x.png and stops at
						// end of file.
						while(true)
						{
							sFilePath = in.readLine();
							
							if(sFilePath == null) break;
							
							File listedFile = new File(sFilePath);
							
							if(listedFile.exists())
							{
								listedFile.delete();
							}
							
							in.readLine();
						}
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
					
					try
					{
						in.close();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
					
					// Removing the record means a start that is interrupted before the new install
					// finishes fails the check again and reinstalls.
					fFile.delete();
				}
				
				// The first frame then checks free space before any file is written.
				m_ProgramStatus = STATUS_MEMORYCHECK;
				m_Installer = new BPUtilInstaller (m_Context);
				m_Dialog.DialogProgress();
			}
			else
			{
				m_ProgramStatus = STATUS_RUN;
			}
		}
		
	 }
	 public static ViewRenderer GetInstance(){
		 return m_ViewRendererInstance;
	 }
	 
	    
	 /**
	  * Advances the status machine by one step per frame and, whatever the status, ends by posting
	  * the text field update message.
	  */
	 public void onDrawFrame(GL10 gl) 
	 {
			switch(m_ProgramStatus)
			{
			case STATUS_INIT:
				
				break;
			case STATUS_MEMORYCHECK :
			{
				// StatFS 인스턴스 생성.
				StatFs stat;

				long freeSpaceInBytes = 0;
				long availableBlocks;
				long blockSizeInBytes;
				
				// Without zip install there is nothing to write, so the space check is skipped and
				// INSTALL moves straight on to RUN.
				if(MainActivity.Resource_Zip_Install)
				{
					// Install_Directory 0 measures internal data storage; 1 measures external
					// storage when mounted, either the app cache directory or the storage root
					// depending on getIsOldExternalStorage, and falls back to internal data
					// storage otherwise.
					if(MainActivity.Install_Directory == 0)
					{
						// 데이터를 저장하기 위한 디렉토리의 상태객체 얻어오기.
						stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
						 // Blocks 단위로 되어있는 여유공간과 Block 하나당 크기 얻어오기.
						availableBlocks = stat.getAvailableBlocks();
						// Block counts and sizes are multiplied as longs; 100,000 free blocks of
						// 4,096 bytes give 409,600,000 bytes.
						blockSizeInBytes = stat.getBlockSize();
						// 여유공간 구함.
						freeSpaceInBytes = availableBlocks * blockSizeInBytes; // 바이트 단위
					}
					else if(MainActivity.Install_Directory == 1)
					{
						// Any other Install_Directory value leaves free space at 0, which passes
						// only when the required size is 0.
						if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
						{
							if(!MainActivity.GetInstance().getIsOldExternalStorage())
							{
								stat = new StatFs(MainActivity.GetInstance().getExternalCacheDir().getAbsolutePath());
								availableBlocks = stat.getAvailableBlocks();
								blockSizeInBytes = stat.getBlockSize();
								
								freeSpaceInBytes = availableBlocks * blockSizeInBytes; // 바이트 단위
							}
							else
							{
								stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
								
								availableBlocks = stat.getAvailableBlocks();
								blockSizeInBytes = stat.getBlockSize();
								
								freeSpaceInBytes = availableBlocks * blockSizeInBytes; // 바이트 단위
							}
						}
						else
						{
							stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
							availableBlocks = stat.getAvailableBlocks();
							blockSizeInBytes = stat.getBlockSize();
							// 여유공간 구함.
							freeSpaceInBytes = availableBlocks * blockSizeInBytes; // 바이트 단위
						}
					}
					
					// e_InstallFileMaxSize is in megabytes, for example 50 needs 52,428,800 free
					// bytes. Status switches to STATUS_PAUSE here, so this message is posted once.
					if(freeSpaceInBytes < e_InstallFileMaxSize * 1024 * 1024)
					{
						// The handler runs the dialog on its own thread; the render thread only
						// posts the request and stops advancing.
						Message msg = m_SystemDialog.obtainMessage(0);
						m_SystemDialog.sendMessage(msg);
						m_ProgramStatus = STATUS_PAUSE;
						break;
					}
					m_ProgramStatus = STATUS_INSTALL;
				}
				else
				{
					m_ProgramStatus = STATUS_INSTALL;	
				}
			}
				break;
		        
			case STATUS_INSTALL:
				if(MainActivity.Resource_Zip_Install)
				{
					// The package version code becomes the first line of installCheck.dat; if the
					// lookup fails, 0 is recorded and the next start's version check will not
					// match.
					PackageManager pm = MainActivity.GetInstance().getPackageManager();    
			        PackageInfo pInfo;
			        
					int versionCode = 0;
					
					try 
					{
						pInfo = pm.getPackageInfo(MainActivity.GetInstance().getPackageName(), 0);
						versionCode = pInfo.versionCode; // 버전
					}
					catch(PackageManager.NameNotFoundException e1)
					{
						e1.printStackTrace();
					}
					
					if(m_versionInsert == false)
					{
						// install_filelist_add appends path and size pairs after this version
						// line, giving the layout install_filelist_load_and_check reads back.
						m_installfileinfo+=versionCode;
						m_installfileinfo+="\n";
						m_versionInsert = true;
					}
						
					// installGame is called once per frame. Any result other than INSTALL_COMPLITE leaves status
					// at STATUS_INSTALL, so the next frame calls it again.
					switch(m_Installer.installGame("res.zip"))
					{
					case BPUtilInstaller.INSTALL_COMPLITE:
					{		
						// The dialog is dismissed before the status moves on, so RUN frames start
						// with it gone.
						m_Dialog.DialogProgressDismiss();
						m_ProgramStatus = STATUS_RUN;
								
						// installCheck.dat is written only after installGame reports INSTALL_COMPLITE; that is
						// what lets the next start skip installation.
						File fFile = MainActivity.GetInstance().getFileStreamPath("installCheck.dat");
						
						try 
						{
							// createNewFile makes sure the record exists, and
							// install_filelist_save then replaces its contents with the collected
							// version, path and size lines.
							fFile.createNewFile();
							
							install_filelist_save();
						}
						catch (IOException e) 
						{
							e.printStackTrace();
						}
					}

						break;
					}
				}
				else
				{
					// With no zip to install the dialog opened in the constructor still has to be
					// closed before running.
					m_Dialog.DialogProgressDismiss();
					m_ProgramStatus = STATUS_RUN;	
				}
				// Each install frame only clears the screen, leaving the progress dialog as the
				// visible output.
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT |  GL10.GL_DEPTH_BUFFER_BIT);
				break;
				
			case STATUS_RUN:
				
				// The native engine is initialised once, on the render thread during the first RUN
				// frame, after any install has finished writing its files.
				if(!m_Init)
				{		   
				   Natives.nativeInit(m_AssetPath, MainActivity.GetInstance().ApplicationID_Get(), MainActivity.GetInstance().Get_Market() );
				   Natives.nativeSystemImageLoadType(MainActivity.GetInstance().IsBundleImageLoadToJava(), MainActivity.GetInstance().IsExternalImageLoadToJava());
				   m_Init = true;
				}
				// Creates BpAudioRecorder.SavePath if missing, then queues the recorder callback
				// with 0 through queueEvent so it runs on the render thread after this frame, and
				// lowers the flag so it fires once per request.
				if(AudioRecordCreate)
				{
					final File f = new File(BpAudioRecorder.SavePath);
					if (!f.exists()) {
						f.mkdirs();
					} else {
						Log.i("Folder State : "," Exist");
					}        
					Log.i("",f.toString());
					ViewGLSurface.GetInstance().queueEvent(new Runnable() {  
						public void run() {
                            Natives.nativeBpAudioRecoderCallBack(0);
                            }

                   });        
					AudioRecordCreate = false;
				}
				// Does nothing while paused; otherwise feeds sensors and runs one native update
				// and render.
				doNativeDraw(gl);
				if(m_AlreadyStart == false)
				{
					m_AlreadyStart = true;
				}
				break;
			// Paused frames are cleared to black instead of drawing the engine.
			case STATUS_PAUSE:
				gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
				gl.glClearColor(0, 0, 0, 0);
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT |  GL10.GL_DEPTH_BUFFER_BIT);
				break;
			// Deletes each entry listed directly in the app's data files directory, then returns
			// to RUN on the same frame; listFiles gives null when the directory cannot be listed,
			// and then nothing is deleted.
			case STATUS_COPY_INSTALL:
			{
				String DirString = new String(Environment.getDataDirectory().getAbsolutePath() + "/data/" +
				        MainActivity.GetInstance().getPackageName() + File.separator + "files" + File.separator);
		        File filesFolder = new File (DirString);
		        
				filesFolder.canRead();
				filesFolder.canWrite();
		        File[] fileList = filesFolder.listFiles();
		       
		        if (fileList != null)
		        {
			        for (int i = 0; i < fileList.length; i++)
			        {
			        	fileList[i].delete();
			        }
		        }
		        
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT |  GL10.GL_DEPTH_BUFFER_BIT);
				m_ProgramStatus = STATUS_RUN;
				break;
			}
			default:
				break;
			}	

		  	// Posted on every frame, including paused and install frames.
		  	Message msg = m_TextFieldUpdate_Handler.obtainMessage(0);
  	    	m_TextFieldUpdate_Handler.sendMessage(msg);	
	 }
	 
	 /**
	  * Sensor values go to the engine before nativeUpdate so the frame's update sees the latest
	  * readings; each sensor is sent only when its flag survived the support checks.
	  */
	 private void doNativeDraw(GL10 gl) 
	 {
		 if(!m_IsPause)
		 {
			 if(m_BAccelerometerOn == true)
			 {
				 float[] tempAccelerometer = BpAccelerometer.GetInstance().currentAccelerometerGet();
				 
				 Natives.nativeAccelerometerUpdate(tempAccelerometer[0], tempAccelerometer[1], tempAccelerometer[2]);
			 }
			 
			 if(m_BGyroOn == true)
			 {
				 float[] tempGyro = BpGyroManager.GetInstance().currentGyroGet();
				 
				 Natives.nativeGyroUpdate(tempGyro[0], tempGyro[1], tempGyro[2]);
			 }
			 
			 if(m_BOriOn == true)
			 {
				 float[] tempOri = BpGyroManager.GetInstance().currentDegreeGet();
				 Natives.nativeOrientationUpdate(tempOri[0], tempOri[1], tempOri[2]);
			 }
		 
			 // The second argument is wall-clock time in milliseconds taken at the moment of the
			 // call.
			 Natives.nativeUpdate(0, System.currentTimeMillis());
			 Natives.nativeRender();
		 }
	 }

	 /**
	  * While the loading indicator is showing the exit dialog is not opened.
	  */
	 public void showExitDialog(){
	 		if(!m_BpIndicator.BpIndicatorIsShowing())
			 m_Dialog.DialogExit();
	 }
	 public void showTestDialog(){
		 m_Dialog.DialogExit();
 	 }
	 /**
	  * An install in progress goes to INSTALL_PAUSE so that resume goes back to installing instead
	  * of to RUN; any other status is kept for resume before the native engine has started.
	  */
	 public void onPause()
	 {			
		 // Listeners are dropped on every pause; onResume registers them again.
		 BpAccelerometer.GetInstance().onPause_unregisterListener();
		 BpGyroManager.GetInstance().onPause_unregisterListener();
		 
		 // Trace: pausing during MEMORYCHECK saves MEMORYCHECK and sets PAUSE; a second pause sees
		 // PAUSE and keeps the saved value, so one resume restores MEMORYCHECK.
		 if (m_ProgramStatus == STATUS_INSTALL)
		 {
			 m_ProgramStatus = STATUS_INSTALL_PAUSE;
		 }
		 else if (m_ProgramStatus != STATUS_PAUSE && m_ProgramStatus != STATUS_INSTALL_PAUSE)
		 {
			 m_ResumeStatus = m_ProgramStatus;
			 m_ProgramStatus = STATUS_PAUSE;
		 }
		 m_IsPause = true;
	 }
	 /**
	  * The gyro manager's listener is registered if the gyro is both enabled and supported, or if orientation is on.
	  */
	 public void onResume()
	 {
		 if(m_BAccelerometerOn == true)
		 {
			 BpAccelerometer.GetInstance().onResume_registerListener();
		 }
		 
		 // The support check is repeated here, so a gyro flag that is on is matched with a device
		 // that reports a gyro before registering.
		 if((m_BGyroOn == true  && BpGyroManager.GetInstance().isDeviceSupportGyro()) || m_BOriOn == true)
		 {
			 BpGyroManager.GetInstance().onResume_registerListener();
		 }
		 
		 // Once the native engine is initialised, resume always returns to RUN; before that, to
		 // the status that the pause left.
		 if(m_Init)
			 m_ProgramStatus = STATUS_RUN;
		 else if(m_ProgramStatus == STATUS_PAUSE)
		 {
			 m_ProgramStatus = m_ResumeStatus;
			 m_ResumeStatus = STATUS_PAUSE;
		 }
		 
		 // Turns the install pause from onPause back into INSTALL so the next frame calls
		 // installGame again.
		 if(m_ProgramStatus == STATUS_INSTALL_PAUSE)
		 {
			 m_ProgramStatus = STATUS_INSTALL;
		 }
		 
		 m_IsPause = false;
	 }
	 
	 /**
	  * Surface state is set again here because this runs after every size change, and the new size
	  * is handed to the engine.
	  */
	 public void onSurfaceChanged(GL10 gl, int width, int height) 
	 {
		 gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
	     gl.glClearColor(0, 0, 0, 0);
	     gl.glShadeModel(GL10.GL_FLAT);
	     gl.glDisable(GL10.GL_DEPTH_TEST);
	     gl.glEnable(GL10.GL_TEXTURE_2D);
	     gl.glDisable(GL10.GL_DITHER);
	     gl.glEnable(GL10.GL_LIGHTING);
	     gl.glClear(GL10.GL_COLOR_BUFFER_BIT |  GL10.GL_DEPTH_BUFFER_BIT);
	     
	     // Stored statically for the screen size getters and for both ScreenCapture methods, which
	     // size their buffers from it.
	     screenWidth = width;
	     screenHeight = height;
	     Natives.nativeResize(screenWidth, screenHeight, 480, 320, true);
	                    
	     // Kept so the no-argument ScreenCapture can read pixels later through this GL10.
	     m_gl10 = gl;
	 }
	 public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	 {	     
	     gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
	     gl.glClearColor(0, 0, 0, 0);
	     gl.glShadeModel(GL10.GL_FLAT);
	     gl.glDisable(GL10.GL_DEPTH_TEST);
	     gl.glEnable(GL10.GL_TEXTURE_2D);
	     gl.glDisable(GL10.GL_DITHER);
	     gl.glEnable(GL10.GL_LIGHTING);
	     gl.glClear(GL10.GL_COLOR_BUFFER_BIT |  GL10.GL_DEPTH_BUFFER_BIT);

	     // Asks the default EGL display for one config with eight bits per colour channel and a
	     // 16-bit depth buffer; the chosen config stays in the local array.
	     EGL mEgl = EGLContext.getEGL();
	     EGLDisplay mEglDisplay;
	     mEglDisplay = ((EGL10) mEgl).eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
	     EGLConfig[] configs = new EGLConfig[1];
	     int[] num_config = new int[1];
	     
	     int[] mConfigSpec = new int[] { 
	    		 EGL10.EGL_RED_SIZE, 8,
	    		 EGL10.EGL_GREEN_SIZE, 8,
	    		 EGL10.EGL_BLUE_SIZE, 8,
	    		 EGL10.EGL_ALPHA_SIZE, 8,
	    		 EGL10.EGL_DEPTH_SIZE, 16,
	    		 EGL10.EGL_NONE };

	     ((EGL10) mEgl).eglChooseConfig(mEglDisplay, mConfigSpec, configs, 1, num_config);  
	    	    		
	    m_gl10 = gl;
	 }
	  
	 /**
	  * onPause runs first so listeners are dropped and the status saved before the pause dialog
	  * appears.
	  */
	 public void showPauseDialog()
	 {
		 onPause();
		 m_Dialog.DialogPause();
	 }
	 
	 public void DialogProgressON()
	 {
		m_Dialog.Dialog_NowLoading();
		m_Dialog_On = true;
	 }
	 
	 public void DialogProgressOFF(){	
		 m_Dialog.DialogProgressDismiss();
		 m_Dialog_On = false;
	 }		 
	 /**
	  * Codes 0, 1 and 2 activate, disable and reset the dialog; 3, 5 and 7 set the title, body and
	  * an extra button from msg.obj, which must then be non-null because toString is called on it;
	  * other codes are ignored.
	  */
	 public void CustomInstantDialog_Set()
	 {
		 m_CustomInstant_Handler = new Handler() 
		    {
		      	 @Override
		 	        public void handleMessage(Message msg) 
		            {
		      		 switch (msg.what) 
		         	 {	  
		      		   case 0 :
		      			   CustomInstantDialog.CustomInstantDialog_Get().CustomInstantDialog_Active();
		      			   break;
		      		   case 1 :
		      			   CustomInstantDialog.CustomInstantDialog_Get().CustomInstantDialog_Disable();
		      			   break;
		      		   case 2 :
		      			   CustomInstantDialog.CustomInstantDialog_Get().CustomInstantDialog_Reset();
		      			   break; 
		      		 case 3 :
		      			 CustomInstantDialog.CustomInstantDialog_Get().CustomInstantDialog_TitleSet(msg.obj.toString());
		      			 break;
		      		 case 5 :
		      			 CustomInstantDialog.CustomInstantDialog_Get().CustomInstantDialog_BodyMessage_Set(msg.obj.toString());
		      			 break;
		      		 case 7 :
		      			 CustomInstantDialog.CustomInstantDialog_Get().CustomInstatnDialog_ExtraButtomMessage_ADD(msg.obj.toString());
		      			 break;
		      		 }
		            	    	      	
		            }
		    };
		    Natives.CustomInstantDialog_Hander_Set(m_CustomInstant_Handler);
	 }
	 
	 /**
	  * Each message carries an Object array whose slot order depends on the code; a slot of the
	  * wrong type fails its cast with ClassCastException inside handleMessage.
	  */
	 public void EffectSound_Handler_Set(){
		 
       m_EffectSound_Handler  = new Handler() 
       {
      	 @Override
   	        public void handleMessage(Message msg) 
              {
          	 switch (msg.what) 
             	 {	  
          	 	   case BpEffectSound.e_LoadSound :
          	 	   {
	        			// Load layout: file name, maximum simultaneous plays as Integer, volume as
	        			// Float, unit id as Integer.
	        			Object[]k = (Object[])msg.obj;
	        			String sFileName    = (String)k[0];
	        			Integer nMaxPlaySound = (Integer)k[1];
	        			Float   fVolume = (Float)k[2];	
	        			Integer nUnitID = (Integer)k[3];
	        			
	        			BpEffectSound.GetInstance().LoadSound(sFileName, nMaxPlaySound ,fVolume,nUnitID);
          	 	   }       
          	 		break;
          	 	   case BpEffectSound.e_LoadExtraPathSound :
          	 	   {
	        			// Slot order differs from LoadSound: name, extra path, loop flag, volume,
	        			// maximum plays, unit id.
	        			Object[]k = (Object[])msg.obj;
	        			
	        			String sFileName    = (String)k[0];
	        			String sExtraPath   = (String)k[1];
	        			Boolean bLoop		= (Boolean)k[2];
	        			Float   fVolume		= (Float)k[3];	
	        			Integer nMaxPlaySound = (Integer)k[4];
	        			Integer nUnitID		= (Integer) k[5];

	        			BpEffectSound.GetInstance().LoadSoundExtra(sFileName, sExtraPath, bLoop,fVolume,nMaxPlaySound,nUnitID);
          	 		}
          	 		break;
      	 	   case BpEffectSound.e_UnLoadSound :
  	 		   {
        			Object[]k = (Object[])msg.obj;
        			String sFileName    = (String)k[0];        			
        			BpEffectSound.GetInstance().UnloadSound(sFileName);
      	 		}
      	 		break;
  	 	   case BpEffectSound.e_PlaySound :
	 		   {
       			// Play and resume share one layout: name, loop flag, volume, unit id.
       			Object[]k = (Object[])msg.obj;
       			String sFileName    = (String)k[0];
       			Boolean bLoop		= (Boolean)k[1];
       			Float   fVolume		= (Float)k[2];	
       			Integer nUnitID		= (Integer) k[3];
       			
       			BpEffectSound.GetInstance().PlaySound(sFileName,bLoop,fVolume,nUnitID);
     	 		}
     	 		break;
	 	   case BpEffectSound.e_StopSound :
 	 		 {
      			// Stop, pause and unload need only the file name in slot 0.
      			Object[]k = (Object[])msg.obj;
      			String sFileName    = (String)k[0];
      			BpEffectSound.GetInstance().StopSound(sFileName);
    	 		}
    	 		break;     	 		
	 	   case BpEffectSound.e_PauseSound :
	 		 {
     			Object[]k = (Object[])msg.obj;
     			String sFileName    = (String)k[0];
     			BpEffectSound.GetInstance().PauseSound(sFileName);
   	 		}
   	 		break;
	 	   case BpEffectSound.e_ResumeSound :
	 		 {
     			Object[]k = (Object[])msg.obj;     			
     			String sFileName    = (String)k[0];
    			Boolean bLoop		= (Boolean)k[1];
    			Float   fVolume		= (Float)k[2];
    			Integer nUnitID		= (Integer) k[3];
     			BpEffectSound.GetInstance().ResumeSound(sFileName,bLoop,fVolume,nUnitID);
   	 		}
   	 		break;
	 	   case BpEffectSound.e_VolumeSet :
	 		 {
     			// Volume change takes the name and a Float volume.
     			Object[]k = (Object[])msg.obj;     			
     			String sFileName    = (String)k[0];
     			Float fVolume		= (Float)k[1];
     			
     			BpEffectSound.GetInstance().VolumeSet(sFileName, fVolume);
   	 		}
   	 		break;
  	 	  }
              }
      };
      Natives.EffectSound_Hander_Set(m_EffectSound_Handler);
	 }
	 
	 /**
	  * Routes message view, message text, phone number set and phone number reset requests to
	  * BpSMS; the two setters take their text from msg.obj as a String.
	  */
	 public void BPSMS_Handler_Set(){
		 
       m_BpSMS_Handler  = new Handler() 
       {
      	 @Override
   	        public void handleMessage(Message msg) 
              {
          	 switch (msg.what) 
             	 {	  
	        	 	case BpSMS.e_BpSMS_MessageViewOpen :
	        	 	BpSMS.GetInstance().MessageViewOpen();
	        	 	break;
	        	 	
	        	 	case BpSMS.e_BpSMS_Message_Set :
	        	 	{
	        	 		String sMessage = (String)msg.obj;
	        	 		BpSMS.GetInstance().Message_Set(sMessage);
	        	 	}
	        	 	break;
	        	 	
	        	 	case BpSMS.e_BpSMS_PhoneNumber_Set :
	        	 	{
	        	 		String sPhoneNumber = (String) msg.obj;
	        	 		BpSMS.GetInstance().PhoneNumber_Set(sPhoneNumber);
	        	 	}
	        	 	break;
	        	 	
	        	 	case BpSMS.e_BpSMS_PhoneNumber_Reset :
	        	 		BpSMS.GetInstance().PhoneNumber_Reset();
	        	 	break;
          	 	  }
              }
      };
      Natives.BPSMS_Handler_Set(m_BpSMS_Handler);
	 }
	 
	 /**
	  * Enable shows BpIndicator with the style index in arg1 only while nothing is showing;
	  * Disable dismisses it only while something is, so repeated messages of either kind do
	  * nothing.
	  */
	 public void DialogProgressHander_Set(){

		 m_DialogProgress_Handler = new Handler() {
				@Override
			        public void handleMessage(Message msg) {
				 	  switch(msg.what)
				 	  {
				 	  case e_DialogProgress_Enable : 
				 	  {
				 		 if(!m_Dialog_On)
				 		  {
		 				  int index = msg.arg1;
		 				  m_Dialog_On = true;
		 				 // Replaces the indicator reference that showExitDialog checks before
		 				 // opening the exit dialog.
		 				 m_BpIndicator = BpIndicator.show(m_Context, "test", "test",index);
				 		  }
				 	  if(!DialogProgress_Status_Get())
				 	     DialogProgressON();
				 	  }
				 	  break;
				 	  case e_DialogProgress_Disable :  
				 	  {
				 		  if(m_Dialog_On)
				 		  {
					 		  m_Dialog_On = false;
					 		  m_BpIndicator.Dismiss();
				 		  }
				 	  }
				 	  break;
				 	  }  
				 	        
				 	  
			      }
	     };
	     Natives.DialogProgress_Hander_Set(m_DialogProgress_Handler);
		 
	 }

	 
	 /**
	  * Code 1 unloads and code 2 plays the BpAudioTrack sound named by msg.obj; other codes are
	  * ignored.
	  */
	 public void Sound_Handler_Set(){
		 
         m_Sound_Handler  = new Handler() 
         {
        	 @Override
     	        public void handleMessage(Message msg) 
           {
           	 switch (msg.what) 
               	 {	  
	 	 			case 1 :
	 	 				BpAudioTrack.GetInstance().UnloadSound(msg.obj.toString());  
	 	 					break;
	 	 			case 2 :
	 	 				BpAudioTrack.GetInstance().PlaySound(msg.obj.toString());
	 	 					break;
           	 	  }
           }
         };
         Natives.Sound_Hander_Set(m_Sound_Handler);
		 
	 }
	 
	 /**
	  * Only the not-enough-storage code is handled; it holds PAUSE and opens the storage dialog.
	  */
	 public void SystemDialog_Hanlder_Set(){
		 
         m_SystemDialog  = new Handler() 
         {
        	 @Override
     	        public void handleMessage(Message msg) 
           {
           	 switch (msg.what) 
               	 {	  
	 	 			case DialogDraw.e_SystemDialog_NotEnoughStorage :
	 	 				// Reached from the MEMORYCHECK frame when space is short, which has
	 	 				// already switched to PAUSE.
	 	 				m_ProgramStatus = STATUS_PAUSE;
	 	 				m_Dialog.DialogExptionNotEnoughMemory();
	 	 					break;
           	 	  }
           }
      };
      Natives.SystemDialog_Hander_Set(m_SystemDialog);
		 
	 }
	 
	 public boolean DialogProgress_Status_Get(){
		return m_Dialog_On;
	 }

	 /**
	  * Text field requests carry the field index in arg1, or in slot 0 of an int array; the
	  * handler unpacks them into TouchKeyboard calls.
	  */
	 public void BPTouchKeyboard_Handler_Set(){
	        m_BpTouchKeyboard_Handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	     	  switch(msg.what)
	     	  {
	     	  case TouchKeyboard.e_TextFieldADD :
	     	  {
	     		 // Add expects ten ints, passed in order to TextFieldADD.
	     		 int[] arAddArguments = (int[])msg.obj;
	     		
	     		 TouchKeyboard.GetInstance().TextFieldADD(arAddArguments[0], arAddArguments[1],arAddArguments[2],arAddArguments[3],arAddArguments[4],
	     				arAddArguments[5], arAddArguments[6],arAddArguments[7],arAddArguments[8],arAddArguments[9]);
	     	  }
	     	  break;
	     	  case TouchKeyboard.e_TextFieldDelete :
	     	  {
	     		 int index = msg.arg1;	     		
	     		 TouchKeyboard.GetInstance().TextFieldDelete(index);
	     	  }
	     	  break;     	  
	     	  case TouchKeyboard.e_TextFieldString_Set :
	     	  {
	     		 TouchKeyboard.GetInstance().TextFieldString_Set(msg.arg1,(String)msg.obj);
	     	  }
	     	  break;
	     	  case TouchKeyboard.e_TextFieldString_Get :
	     	  {
	     		 int index = msg.arg1;
	     		 
	     		 TouchKeyboard.GetInstance().TextFieldString_Get(index);
	     	  }
	     	  break;
	     	 case TouchKeyboard.e_TextFieldStringSecure :
		     	  {
		     		 boolean bSecure;
		     		 
		     	     // Any nonzero arg2 turns secure text on; only 0 turns it off.
		     	     if(msg.arg2 == 0)
		     	    	 bSecure = false;
		     	     else
		     	    	 bSecure = true;
		     	     
		     		 TouchKeyboard.GetInstance().TextFieldSecureText_Set(msg.arg1,bSecure);
		     	  }
		     	  break;
	   	 case TouchKeyboard.e_TextFieldStringKorean :
	     	  {
	     		 boolean bKorean;
	     		 
	     	     if(msg.arg2 == 0)
	     	    	 bKorean = false;
	     	     else
	     	    	 bKorean = true;
	     	     
	     		 TouchKeyboard.GetInstance().TextFieldKoreanText_Set(msg.arg1,bKorean);
	     	  }
	     	  break;
	     	 case TouchKeyboard.e_TextFieldIsActive :
	     	  {	     
	     		 TouchKeyboard.GetInstance().TextField_IsActive();
	     	  }
	     	  break; 
	     	 case TouchKeyboard.e_TextFieldString_FontSize_Set :
	     	  {	     
	     		int[] arFontSizeSetArguments = (int[])msg.obj;
	     		
	     		TouchKeyboard.GetInstance().TextFieldString_FontSize_Set(arFontSizeSetArguments[0],arFontSizeSetArguments[1]);
	     	  }
	     	  break;
	     	  case TouchKeyboard.e_TextFieldString_Color_Set :
	     	  {	     
	     		int[] colorValue = (int[])msg.obj;
	     		
	     		TouchKeyboard.GetInstance().TextFieldString_Color_Set(colorValue[0],colorValue[1],colorValue[2],colorValue[3],colorValue[4]);
	     	  }
	     	  break;
	     	  case TouchKeyboard.e_TextFieldBackGround_Color_Set :
	     	  {	     
	     		int[] bgColorValue = (int[])msg.obj;
	     		
	     		TouchKeyboard.GetInstance().TextFieldBackGround_Color_Set(bgColorValue[0],bgColorValue[1],bgColorValue[2],bgColorValue[3],bgColorValue[4]);
	     	  }
	     	  break;
	     	  case TouchKeyboard.e_TextFieldKeyboardType_Set :
	     	  {
	     		  int []arKeyboardSetArguments = (int[])msg.obj;
	     		  TouchKeyboard.GetInstance().TextFieldKeyboardType_Set(arKeyboardSetArguments[0],arKeyboardSetArguments[1]);
	     	  }
	     	  break;
	    	 case TouchKeyboard.e_TextFieldRect_Set :
	     	  {
	     		  int [] arRectSetArguments = (int[])msg.obj;
	     		  TouchKeyboard.GetInstance().TextFieldRect_Set(arRectSetArguments[0],arRectSetArguments[1],arRectSetArguments[2],arRectSetArguments[3],arRectSetArguments[4]);
	     	  }
	     	  break;
	    	 case TouchKeyboard.e_TextFieldKeyboard_Active_Set :
	     	  {
	     		  int [] arActiveSetArguments = (int[])msg.obj;
	     		  
	     		  // Slot 1 of 0 disables the keyboard for the field in slot 0; any other value
	     		  // enables it.
	     		  if (arActiveSetArguments[1] == 0)
	    	    	  TouchKeyboard.GetInstance().TextField_KeyboardDisable(arActiveSetArguments[0]);
	     		  else
	     			  TouchKeyboard.GetInstance().TextField_KeyboardEnable(arActiveSetArguments[0]);
	     	  }
	    	  break;
	    	 case TouchKeyboard.e_TextFieldMaximumInputSize_Set :
	     	  {
	     		  int [] arLengthSetArguments = (int[])msg.obj;
	     		  TouchKeyboard.GetInstance().TextField_MaximumInputSize_Set(arLengthSetArguments[0],arLengthSetArguments[1]);
	     	  }
	    	  break;
	    	 case TouchKeyboard.e_TextFieldHintString_Set :
		     	  {
		     		  TouchKeyboard.GetInstance().TextFieldHintString_Set(msg.arg1,(String)msg.obj);
		     	  }
		     	  break;
		    	 case TouchKeyboard.e_TextFieldUserInteraction_Set :
		     	  {
		     		  int [] arInteractionSetArguments = (int[])msg.obj;
		     		  
		     		  if (arInteractionSetArguments[1] == 0)
		    	    	  TouchKeyboard.GetInstance().TextField_Disable(arInteractionSetArguments[0]);
		     		  else
		     			  TouchKeyboard.GetInstance().TextField_Enable(arInteractionSetArguments[0]);
		     	  }
		    	  break;
		    	 case TouchKeyboard.e_TextFIeldKeyboardWillShow_Set :
		     	  {
		     		 boolean bWillShow;
		     		 
		     	     // Unlike the secure and Korean flags, only exactly 1 means true here; an arg2
		     	     // of 2 gives false.
		     	     if(msg.arg2 == 1)
		     	    	 bWillShow = true;
		     	     else
		     	    	 bWillShow = false;
		     	   
		     		 TouchKeyboard.GetInstance().TextFieldKeyboardWillShow_Set(msg.arg1,bWillShow);
		     	  }
		     	  break;
	     	   
	     	  }
	             
	          
	      }
	     };
	     Natives.BPTouchKeyboard_Hander_Set(m_BpTouchKeyboard_Handler);
		 
	 }

	 /**
	  * Web view requests use the view index in arg1; codes 0 to 9 create, delete, activate,
	  * disable, set rect, set URL, set local URL, open a URL, set background colour and add a
	  * button.
	  */
	 public void BPWebBanner_Handler_Set(){
		 
		 m_BpWebBanner_Handler = new Handler() 
         {
        	 @Override
     	        public void handleMessage(Message msg) 
           {
        	 int index;
	        	 switch (msg.what) 
	        	 {  
		 	 		case 0 :
		 	 		{
	        	 		index = msg.arg1;
	        	 		BPWebView.GetInstance().BpWebView_Create_WebView(index);

		 	 		}
		 	 		break;
		 	 		case 1 :
		 	 		{
	        	 		index = msg.arg1;
	        	 		BPWebView.GetInstance().BpWebView_Delete_WebView(index);
		 	 		}
		 	 		break;
		 	 		case 2 :
		 	 		{
	        	 		index = msg.arg1;
	        	 		BPWebView.GetInstance().BPWebView_Active(index,true);
		 	 		}
		 	 		break;
		 	 		case 3 :
		 	 		{
	        	 		index = msg.arg1;
	        	 		BPWebView.GetInstance().BPWebView_Disable(index);
		 	 		}
		 	 		break;
		 	 		case 4 :
		 	 		{
	        	 		index = msg.arg1;
	        	 		// The rect arrives as an int array of four values passed in order.
	        	 		int[] tempRect = (int[])msg.obj;
	        	 		BPWebView.GetInstance().BPWebView_Rect_Set(index,tempRect[0],tempRect[1],tempRect[2],tempRect[3]);
	        	 		
		 	 		}
		 	 		break;
		 	 		case 5 :
		 	 		{
	        	 		index = msg.arg1;
	        	 		
	        	 		BPWebView.GetInstance().BpWebView_URL_Set(index,msg.obj.toString());
		 	 		}
		 	 		break;
		 	 		case 6 :
		 	 		{
	        	 		index = msg.arg1;
	        	 		
	        	 		BPWebView.GetInstance().BpWebView_LocalURL_Set(index,msg.obj.toString());
		 	 		}
		 	 		break;
		 	 		case 7 :
		 	 		{
	        	 		BPWebView.GetInstance().BpWebView_OpenURL(msg.obj.toString());
		 	 		}
		 	 		break;
		 	 		case 8 :
		 	 		{
		 	 			index = msg.arg1;
		 	 			// The colour arrives as four doubles passed in order.
		 	 			double[] tempColor = (double[])msg.obj;
		 	 			BPWebView.GetInstance().BPWebView_BackgroundColor_Set(index, tempColor[0], tempColor[1], tempColor[2], tempColor[3]);
		 	 		}
		 	 		break;
		 	 		case 9 :
		 	 		{
		 	 			// The button payload is index, normal image name, pressed image name, a
		 	 			// Rect whose left, top, right and bottom are passed separately, and a file
		 	 			// position.
		 	 			Object[]k = (Object[])msg.obj;
		        			
		        			Integer nIndex    	 = (Integer)k[0];
		        			String sNormalImageFileName = (String) k[1];
		        			String sDownImageFileName = (String) k[2];
		        			Rect rect	 = (Rect)k[3];
		        			Integer nFilePosition = (Integer)k[4];
		        			
		        			BPWebView.GetInstance().BpWebView_AddButton(nIndex,sNormalImageFileName,sDownImageFileName,rect.left,rect.top,rect.right,rect.bottom,nFilePosition );
		 	 		}
		 	 		break;
	        	 }
           }
         };
         Natives.BPWebBanner_Hander_Set(m_BpWebBanner_Handler);	 
	 }
	 
	     
	 /**
	  * Code 0 sends the byte array in msg.obj through BpNetwork with arg1 as the second argument.
	  */
	 public void BpNetwork_Handler_Set(){
		 m_BpNetwork_Handler = new Handler() 
         {
        	 @Override
     	        public void handleMessage(Message msg) 
           {
	        	 switch (msg.what) 
	        	 {  
		 	 		case 0 :		 	        
		 	 	        BpNetwork.GetInstance().Send((byte[])msg.obj, msg.arg1);
		 	 			break;		 	 		
            	 }
           }    
	     };
         Natives.BpNetwork_Handler_Set(m_BpNetwork_Handler);
		 
		
	 }
	 
	 /**
	  * Both the plain and the no-parameter wall post codes call the same PostWall; the message
	  * variants take a String array of five or six entries.
	  */
	 public void BpFacebook_Handler_Set() {
		 m_BpFacebook_Handler = new Handler() 
         {
        	 @Override
     	        public void handleMessage(Message msg) 
           {
	        	 switch (msg.what) 
	        	 {  
		 	 		case BpFacebook.e_BpFacebook_LogIn :	
		 	 			BpFacebook.getInstance().LogIn();	
		 	 			break;
		 	 		case BpFacebook.e_BpFacebook_PostWall :
		 	 			BpFacebook.getInstance().PostWall();
		 	 			break;
		 	 		case BpFacebook.e_BpFacebook_LogOut :
		 	 			BpFacebook.getInstance().LogOut();
		 	 			break;
		 	 		case BpFacebook.e_BpFacebook_isLogin :
		 	 			BpFacebook.getInstance().isLogin();	
		 	 			break;
		 	 		case BpFacebook.e_BpFacebook_startInit :
		 	 			BpFacebook.getInstance().Initialize();
		 	 			break;
		 	 		case BpFacebook.e_BpFacebook_PostWallNoParam :
		 	 			BpFacebook.getInstance().PostWall();
		 	 			break;
		 	 		case BpFacebook.e_BpFacebook_Request_Message_Set :
		 	 		{
	        			String arRequestMsg[] = (String[])msg.obj;
	        			
	        			BpFacebook.getInstance().Request_Msg_Set(arRequestMsg[0], arRequestMsg[1]);
		 	 		}
		 	        break;
		 	        
		 	 		case BpFacebook.e_BpFacebook_Request_Friend :
		 	        {
	        			BpFacebook.getInstance().Request_ToFriend((String)msg.obj);
		 	        }
		 	        break;
		 	        
		 	 		case BpFacebook.e_BpFacebook_Request_Friends :
		 	        {
	        			BpFacebook.getInstance().Request_ToFriends((String)msg.obj);
		 	        }
		 	        break;

		 	 		case BpFacebook.e_BpFaceBook_UserInfo_Update :
		 	 		{
		 	 			BpFacebook.getInstance().requestUserData();
		 	 		}
		 	 		break;
		 	 		
		 	 		case BpFacebook.e_BpFacebook_PostWallToFriend :
		 	 		{
	        			String jFriendID = (String)msg.obj;
	        			
	        			BpFacebook.getInstance().PostWallToFriend(jFriendID);
		 	 		}
		 	 		break;
		 	 		
		 	 		case BpFacebook.e_BpFacebook_PostWallWithMessage :
		 	 		{
		 	 			String []arPostArguments = (String []) msg.obj;
		 	 			
		 	 			BpFacebook.getInstance().PostWallWithMessage(arPostArguments[0], arPostArguments[1], arPostArguments[2], arPostArguments[3], arPostArguments[4]);
		 	 		}
		 	 		break;
		 	 		
		 	 		case BpFacebook.e_BpFacebook_PostWallToFriendWithMessage :
		 	 		{
		 	 			String []arPostArguments = (String []) msg.obj;
		 	 			
		 	 			BpFacebook.getInstance().PostWallToFriendWithMessage(arPostArguments[0], arPostArguments[1], arPostArguments[2], arPostArguments[3], arPostArguments[4], arPostArguments[5]);
		 	 		}
		 	 		break;
		 	 		
            	 }
           }    
	     };
         Natives.BpFacebook_Handler_Set(m_BpFacebook_Handler);
		 
		 
	 }
	 
	 /**
	  * Init expects five strings: two passed through, slot 2 parsed as an int, slot 3 parsed as a
	  * long where 1 means resume, and slot 4 parsed as an int; for 0 and 3 in slots 2 and 4 with 1
	  * in slot 3, resume is true, while non-numeric text throws NumberFormatException.
	  */
	 public void BpVideoPlayer_Handler_Set() {
		 m_BpVideoPlayer_Handler = new Handler() 
         {
        	 @Override
     	        public void handleMessage(Message msg) 
           {
	        	 switch (msg.what) 
	        	 {  
		 	 		case 0 :		 	 		
		 	 		{
		 	 			boolean resume = false;
		 	 			String[] arInitArguments = (String[])msg.obj;
		 	 			
		 	 			long resumeNum = Long.parseLong(arInitArguments[3]);
		 	 			
		 	 			if(resumeNum == 1)
		 	 			{
		 	 				resume = true;
		 	 			}
		 	 			
		 	 			BpVideoPlayer.getInstance().Initialize(arInitArguments[0], arInitArguments[1], Integer.valueOf(arInitArguments[2]), resume, Integer.valueOf(arInitArguments[4]));
		 	 			
		 	 			break;
		 	 		}
		 	 		
		 	 		case 1 :
		 	 		{
		 	 			BpVideoPlayer.getInstance().Start();
		 	 			
		 	 			break;
		 	 		}
		 	 		
		 	 		case 2 :
		 	 		{
		 	 			BpVideoPlayer.getInstance().Stop();
		 	 			
		 	 			break;
		 	 		}
		 	 		
		 	 		case 3 :
		 	 		{
		 	 			BpVideoPlayer.getInstance().Pause();
		 	 			
		 	 			break;
		 	 		}
		 	 		
		 	 		case 4 :
		 	 		{
		 	 			BpVideoPlayer.getInstance().Resume();
		 	 			
		 	 			break;
		 	 		}
		 	 		
		 	 		case 5 :
		 	 		{
		 	 			BpVideoPlayer.getInstance().Release();
		 	 			
		 	 			break;
		 	 		}
            	 }
           }    
	     };
         Natives.BpVideoPlayer_Handler_Set(m_BpVideoPlayer_Handler);
		 
		 
	 }
	 
	 /**
	  * Codes 2, 4 and 9 to 13 go to BpZalvovanS, with arg1 and arg2 for the banner load and two
	  * strings for the talk send; codes 5 and 6 go to BpZalvovanS_Billing, the purchase taking
	  * four strings.
	  */
	 public void BpZalvovanS_Handler_Set(){
		 m_BpZalvovanS_Handler = new Handler() 
         { 
        	 @Override
     	     public void handleMessage(Message msg) 
        	 {
                 switch (msg.what) 
                 {
                 case 2 :
                	 BpZalvovanS.GetInstance().LogIn();
                	 break;
                case 4 :
                	 BpZalvovanS.GetInstance().LogOut();
                	 break;
                case 9 :
                	BpZalvovanS.GetInstance().Get_User_Info();
                	break;
                case 10 :
	               	BpZalvovanS.GetInstance().Get_Friend_Info();
	               	break;
                case 11 :
	               	 BpZalvovanS.GetInstance().LoadBanner(msg.arg1,msg.arg2);
	               	 break;
                case 12 :
	               	 BpZalvovanS.GetInstance().RemoveBanner();
	               	 break;
                case 13 :
                {
	               	 String[] arSendTalkArguments = (String[])msg.obj;

	               	 BpZalvovanS.GetInstance().SendTalk(arSendTalkArguments[0], arSendTalkArguments[1]);
                }
               	 break;
                
                case 5 :
	               	 BpZalvovanS_Billing.GetInstance().Billing_Init(msg.arg1);
	            	 break;
	            	 	            	 
	            case 6 :
					{
						String[] tempStrs = (String[])msg.obj;
						
						BpZalvovanS_Billing.GetInstance().Billing_Purchase(tempStrs[0],tempStrs[1],tempStrs[2],tempStrs[3]);
					}
	            	break;
                 }
         	
        	 }
         };
         Natives.BpZalvovanS_Handler_Set(m_BpZalvovanS_Handler);
		 
		 
	 }
	 
	 /**
	  * Only the initialise code is routed; other codes are ignored.
	  */
	 public void BpImagePicker_Handler_Set(){
		 m_BpImagePicker_Handler = new Handler() 
         { 
        	 @Override
     	     public void handleMessage(Message msg) 
        	 {
                 switch (msg.what) 
                 {
                 case BpImagePicker.e_BpImagePicker_Initialize :
                	 BpImagePicker.getInstance().BpImagePicker_Initialize();
                	 break;
                 }
         	
        	 }
         };
         Natives.BpImagePicker_Handler_Set(m_BpImagePicker_Handler);

	 }
	 
	 /**
	  * Static so it can be called without the instance; it only records the name and raises the
	  * flag that the next RUN frame consumes.
	  */
	 public static void GetRecorderString(final String stringNames)
	{
		 stringAudioName = stringNames;
		 AudioRecordCreate = true;
	}
	 
	 /**
	  * Initialise takes two strings from msg.obj and passes them to BpAudioRecorder in order.
	  */
	 public void BpAudioRecorder_Handler_Set(){
		 m_BpAudioRecorder_Handler = new Handler() 
		         { 
		        	 @Override
		     	     public void handleMessage(Message msg) 
		        	 {
		                 switch (msg.what) 
		                 {
		                 case BpAudioRecorder.e_BpAudioRecorder_Initialize :
		                 {
		                	 String[] arInitArguments = (String[])msg.obj;
		                	 
		                	 BpAudioRecorder.GetInstance().BpAudioRecorder_Initialize(arInitArguments[0], arInitArguments[1]);
		                 }
		                	 break;
		                 }
		         	
		        	 }
		         };
		         Natives.BpAudioRecorder_Handler_Set(m_BpAudioRecorder_Handler);

			 }
	 
	 /**
	  * Both getters return the last size given to onSurfaceChanged, or zero before it.
	  */
	 public int BpSystem_ScreenSize_Height_Get(){
		 return screenHeight;
	 }	 
	 public int BpSystem_ScreenSize_Width_Get(){
		 return screenWidth;
	 }
	 
	 public boolean BpApp_AlreadyStart_Get(){
		 return m_AlreadyStart;
	 }
	 
	 /**
	  * Returns true when the version reported by the native side differs from e_AppVersion; it
	  * also stores that version in m_AppBeforeVersion.
	  */
	 boolean NewVersionCheck()
	 {
		  BeforeVersionGet(Natives.nativeAppVersion_Get());
		  
		  if(m_AppBeforeVersion != e_AppVersion)
		  {
			  return true;
		  }else{
			  return false;
		  }
	 }
	 void BeforeVersionGet(int _Version)
	 {
		  m_AppBeforeVersion = _Version;
	 }
	 
	 static Bitmap m_ScreenCapture;
	 
	 /**
	  * Must run on the render thread with the context current, since it reads through m_gl10; the
	  * result replaces m_ScreenCapture.
	  */
	 public static void ScreenCapture(){
		 
		 int screenSize_Width = screenWidth;
		 int screenSize_Height = screenHeight;
		 // Two int arrays of width times height each; at 480 by 320 that is 153,600 ints per
		 // array.
		 int  pix[] = new int[screenSize_Width * screenSize_Height];
		 int  pixels[] = new int[screenSize_Width * screenSize_Height];
		 
		 IntBuffer buffer = IntBuffer.wrap(pix);
		 buffer.position(0);
		 m_gl10.glReadPixels(0,0,screenSize_Width,screenSize_Height,GL10.GL_RGBA,GL10.GL_UNSIGNED_BYTE,buffer);
		 
		 // swap red and blue channels and flip vertically
		 for(int i = 0; i < screenSize_Height; ++i)
		   {
		       for(int j = 0; j < screenSize_Width; ++j)
		       {
		           // glReadPixels writes bytes R, G, B, A, which a little-endian int read gives as
		           // 0xAABBGGRR; the red and blue bytes are swapped, so 0xFF0000FF becomes
		           // 0xFFFF0000, opaque red in ARGB.
		           int pixelABGR = pix[i * screenSize_Width + j];
		           int pb = (pixelABGR>>16)&0xff;
		           int pr = (pixelABGR<<16)&0x00ff0000;
		           
		           int pixelARGB = (pixelABGR&0xff00ff00) | pr | pb;

		           // GL rows start at the bottom, so row i is written to row height minus i minus
		           // 1; with height 320, row 0 lands in row 319.
		           pixels[(screenSize_Height - i - 1) * screenSize_Width + j] = pixelARGB;
		       }
		   }
		 m_ScreenCapture = Bitmap.createBitmap(pixels, screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		 
	 }
	 
	 public static Bitmap ScreenCapture_Get(){
		 return m_ScreenCapture;
	 }
	 /**
	  * Uses the GL10 it is given and produces an RGB_565 bitmap, losing precision compared with
	  * the ARGB_8888 version.
	  */
	 public static void ScreenCapture(GL10 gl)
	 {
		int screenSize_Width = screenWidth;
		int screenSize_Height = screenHeight;
		
		int size = screenSize_Width * screenSize_Height;
		// Four bytes per pixel for the RGBA readback, in native byte order so the int view reads
		// each pixel as one value.
		ByteBuffer buf = ByteBuffer.allocateDirect(size * 4);
		buf.order(ByteOrder.nativeOrder());
		
		gl.glReadPixels(0, 0, screenWidth, screenHeight, GL10.GL_RGBA,GL10.GL_UNSIGNED_BYTE, buf);
		int data[] = new int[size];
		buf.asIntBuffer().get(data);
		
		Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenHeight,Bitmap.Config.RGB_565);
		// An offset of the last row and a negative stride make setPixels read the GL rows bottom
		// up, flipping the image vertically.
		bitmap.setPixels(data, (size - screenSize_Width), -screenWidth, 0, 0,
		screenWidth, screenHeight);
		
		short sData[] = new short[size];
		ShortBuffer sBuffer = ShortBuffer.wrap(sData);
		bitmap.copyPixelsToBuffer(sBuffer);
		
		// swap red and blue components of each RGB_565 pixel
		for (int i = 0; i < size; ++i)
		{
		
		short v = sData[i];
		
		// Red's five bits at the top and blue's five at the bottom trade places while green's six
		// stay; 0xF800 becomes 0x001F.
		sData[i] = (short) (((v & 0x1f) << 11) | (v & 0x7e0) | ((v & 0xf800) >> 11));
		
		}
		
		// copyPixelsToBuffer advanced the buffer position, so it is reset to read the swapped data
		// from the start.
		sBuffer.rewind();
		bitmap.copyPixelsFromBuffer(sBuffer);
		
		m_ScreenCapture = bitmap;
	 }

	 /**
	  * Called once per installed file; the static count keeps rising and the percentage truncates,
	  * so 3 of 8 files gives 37, while a max count of 0 makes the float division infinite and the
	  * cast yields Integer.MAX_VALUE.
	  */
	 public void InstallDialog_Update(){

		 int percent;
		 e_InstallFileNum++;
		 percent = (int) ((float)e_InstallFileNum/e_InstallFileMaxNum * 100);
		 m_Dialog.DialogProgressUpdate(percent);
	 }
	 
	 /**
	  * Text written to installCheck.dat: the version line added in STATUS_INSTALL, then a path
	  * line and a size line per installed file.
	  */
	 String m_installfileinfo = new String();
	 
	 /**
	  * Returns true only when installCheck.dat exists, its first line equals the package version
	  * code, and every listed path exists with a length equal to the size line after it; a missing
	  * record, an unreadable record or any mismatch returns false.
	  */
	 public boolean install_filelist_load_and_check()
	 {
		 boolean returnvalue = true;
		 
		 // A missing record returns false, so a first start always installs.
		 File fFile = MainActivity.GetInstance().getFileStreamPath("installCheck.dat");
		 
		 if(fFile.exists())
		 {
			 FileReader fileReader;
			 
			 try 
			 {
				fileReader = new FileReader(fFile);
			 } 
			 catch (IOException e) 
			 {
				e.printStackTrace();
				return false;
			 }
			 
			 BufferedReader in = new BufferedReader(fileReader);	
			 String sFilePath = new String();
			 
			 PackageManager pm = MainActivity.GetInstance().getPackageManager();    
		     PackageInfo pInfo = null;
			 
			 try 
			 {
			     pInfo = pm.getPackageInfo(MainActivity.GetInstance().getPackageName(), 0);
			 } 
			 catch (PackageManager.NameNotFoundException e1) 
			 {
				 try
				 {
					 in.close();
				 }
				 catch(IOException e2)
				 {
					 e2.printStackTrace();
				 }
				 return false;
			 }
			 
			 try 
			 {	
				 
				 // If the version line does not parse, the check fails.
				 int filever = Integer.parseInt(in.readLine());
				 
			     // 버전이 다르면. 다시 설치등록을 한다.
				 if(pInfo != null)
				 {
					 // A different version returns right away without checking the listed files,
					 // which the constructor then deletes.
					 if(filever != pInfo.versionCode)
					 {
						 returnvalue = false;
					     in.close();
				         return returnvalue;
				     }	
				 }
			 }
			 catch (NumberFormatException e1)
			 {
				e1.printStackTrace();
				returnvalue = false;
			 }
			 catch (IOException e1) 
			 {
					e1.printStackTrace();
			 }
				
			 try
			 {
				while(true)
				{
					sFilePath = in.readLine();
				
					if(sFilePath == null)
					{ 
						break;
					}
					else
					{
						File listedFile = new File(sFilePath);
						
						if(!listedFile.exists())
						{
							returnvalue = false;
							break;
						}
	
						// A path with no size line after it makes parseInt see null and the check
						// fails; a file of 2,048 bytes matches only a size line of exactly 2048.
						if(listedFile.length() != Integer.parseInt(in.readLine()))
						{
							returnvalue = false;
							break;
						}
					}
				}
			 }
			 catch(NumberFormatException e)
			 {
				 returnvalue = false;
			 }
			 catch(IOException e)
			 {
				 e.printStackTrace();
				 return false;
			 }
			 	
			 try
			 {
				in.close(); 
			 }
			 catch(IOException e)
			 {
				 e.printStackTrace();
				 return false;
			 }		
			 
			 return returnvalue;
		 }
		 
		 // 파일이 없다면. 무조건 설치등록을 한다.
		 return false;
	 }
	 
	 /**
	  * Overwrites installCheck.dat with the whole of m_installfileinfo, replacing any earlier
	  * record.
	  */
	 public void install_filelist_save()
	 {
		File fFile = MainActivity.GetInstance().getFileStreamPath("installCheck.dat");
					 		
		FileWriter fileWriter = null;
	
		try 
		{
			 fileWriter = new FileWriter(fFile);
		} 
		catch (IOException e)
		{
			 e.printStackTrace();
		}
		
		BufferedWriter out = new BufferedWriter(fileWriter);
		
		try 
		{
			out.write(m_installfileinfo);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		try 
		{
			 out.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	 }
	 
	 /**
	  * Appends one path line and one size line; adding /x/a.png with 2048 appends those two lines
	  * in that order.
	  */
	 public void install_filelist_add(String _filename, int _filesize)
	 {
		 m_installfileinfo += _filename;
		 m_installfileinfo += "\n";
		 m_installfileinfo += _filesize;
		 m_installfileinfo += "\n";
	 }
}
