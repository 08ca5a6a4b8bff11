/*
 * Installs a zip that ships in the app's assets into the internal files folder or the external
 * files path, chosen by MainActivity.Install_Directory, by passing the asset stream to
 * BPUtilZip.unzip and turning its codes into INSTALL_ codes. Because unzip writes at most 40 files
 * per call and resumes from a shared counter, a caller keeps calling installGame with the same
 * name while it returns INSTALL_PROGRESS.
 */
package com.GalroRen.Utility;

import android.content.Context;
import android.os.Environment;

import com.BPApp.MainActivity.MainActivity;

import java.io.File;
import java.io.IOException;

public class BPUtilInstaller {
	public static final int INSTALL_FILETYPE_ZIP 				= 1;
	public static final int INSTALL_FILETYPE_JAR 				= 2;	

	public static final int INSTALL_PROGRESS                    = 1;
	public static final int INSTALL_COMPLITE                    = 2;
	public static final int INSTALL_FAIL                        = 3;
	public static final int INSTALL_FAIL_CANNOT_MAKE_FOLDER		= 4;
	public static final int INSTALL_FAIL_NOT_ENOUGH_MEMORY      = 5;
	
	private BPUtilZip	mBPUtilZip;
    private Context mContext;
	
	public BPUtilInstaller(Context ctx) {
        mContext = ctx; 
        mBPUtilZip = new BPUtilZip();
		}
	
	/**
	 * Returns -1 in several cases: a "jar" name, any other suffix, an IOException, or an unzip
	 * code with no case here, such as the -1 unzip gives when /data has less than 7,000,000 bytes
	 * free.
	 */
	public int installGame(String zipfileName) {

		File         installDir     = null;
		if(MainActivity.Install_Directory ==0){
			installDir = new File(Environment.getDataDirectory().getAbsolutePath()+"/data/" + MainActivity.GetInstance().getPackageName() + File.separator + "files" +File.separator);
		}
		else if(MainActivity.Install_Directory ==1){
			installDir = new File(MainActivity.GetInstance().getExternalFilePath()+File.separator);
		}
		String       fileType       = new String();
		int          zipfileNameLen = zipfileName.length();
		
		// The last three characters pick the type, so "game.zip" gives "zip". The match is case
		// sensitive, so "GAME.ZIP" fits neither branch.
		fileType = zipfileName.substring(zipfileNameLen-3, zipfileNameLen);
		if (!installDir.exists()) installDir.mkdirs();
				
		if(fileType.equals("zip"))
		{
			if (!installDir.exists()) {
				if( !installDir.mkdir() ) return INSTALL_FAIL_CANNOT_MAKE_FOLDER;
				else
				{
					try {
						switch (mBPUtilZip.unzip(mContext.getAssets().open(zipfileName), installDir)) {
						case BPUtilZip.UNZIP_PROGRESS: return INSTALL_PROGRESS;
						case BPUtilZip.UNZIP_FAIL_NOT_ENOUGH_MEMORY: return INSTALL_FAIL_NOT_ENOUGH_MEMORY;
						case BPUtilZip.UNZIP_COMPLITE: return  INSTALL_COMPLITE;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}else if(installDir.exists())
			{
				try {
					// Each call reopens the asset from its start, and unzip skips the files it has
					// already written.
					switch (mBPUtilZip.unzip(mContext.getAssets().open(zipfileName), installDir)) 
					{
					
					case BPUtilZip.UNZIP_PROGRESS: return INSTALL_PROGRESS;
					case BPUtilZip.UNZIP_FAIL_NOT_ENOUGH_MEMORY: return INSTALL_FAIL_NOT_ENOUGH_MEMORY;
					case BPUtilZip.UNZIP_COMPLITE: return  INSTALL_COMPLITE;
				
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			
		}
		else if(fileType.equals("jar"))
		{
		}
		return -1;
	}
}
