/*
 * Extracts zip archives into app storage. Most methods stream entries through ZipInputStream,
 * create folders and copy file data in fixed buffers, with entryPath throwing for any entry whose
 * canonical target leaves the destination folder. BpUnZip instead gives the whole archive to zip4j
 * so that a password can be set. unzip(InputStream, File) works in batches of 40 files and keeps
 * its place in the static m_countEntry, so each call must get the same archive from its start
 * until it reports UNZIP_COMPLITE. UNZIP_FAIL_NOT_ENOUGH_MEMORY is also returned for missing files
 * and I/O or zip errors.
 */
package com.GalroRen.Utility;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.NDKRender.ViewRenderer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

/**
 * This class unzips a given zip file into the destination directory.
 */
public class BPUtilZip {
	
	public static final int UNZIP_PROGRESS 					= 0;
	public static final int UNZIP_COMPLITE 					= 1;
	public static final int UNZIP_FAIL_NOT_ENOUGH_MEMORY	= 2;
	/**
	 * Counts the file entries, from the archive start, that earlier unzip(InputStream, File) calls
	 * have passed. It is static, so every instance shares it, and it goes back to 0 only when an
	 * archive completes.
	 */
	private static int m_countEntry 						= 0;
	
	public static BPUtilZip m_BpUtilZip 					= null;
			
	/**
	 * Every construction overwrites m_BpUtilZip, so GetInstance returns the most recently built
	 * instance and creates one only if none exists yet.
	 */
	public BPUtilZip() {
    	m_BpUtilZip = this;
    }
    
	public static BPUtilZip GetInstance() {
		if( m_BpUtilZip == null){
			m_BpUtilZip = new BPUtilZip();
		}
		return m_BpUtilZip; 
	}
	
	
	/**
	 * Reads FileName from the app's internal files folder and extracts it into files/tempMusicData
	 * there. Returns 0 when the file cannot be opened; otherwise returns UnzipToDataForder's
	 * result, 1 for a finished archive or 0 after an I/O error.
	 */
	public int unzip(Context pContext,String FileName,String Path )
	{
		File file = new File("/data/data/" + pContext.getPackageName() + File.separator + "files" +File.separator+FileName);
		MainActivity.JAVALOG("File"+file);
		InputStream is = null;
		try {
			is = new FileInputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return 0;
		}
		 File path = new File("/data/data/" + pContext.getPackageName() + File.separator + "files" + File.separator + "tempMusicData" + File.separator);
		  MainActivity.JAVALOG("path"+path);
		                   
		 int result= UnzipToDataForder(is,path);
		
		MainActivity.JAVALOG("result"+result);
		return result;
	}
	
	
	/**
	 * Extracts the whole archive with zip4j, setting a password only when one is given. It returns
	 * 0, or UNZIP_FAIL_NOT_ENOUGH_MEMORY after a ZipException.
	 */
	public static int BpUnZip(String pAbsolutePath,String FileName,String pDestAbsolutePath,String Password)
	{
	     ZipFile zipFile=null;
		try {
			// The folder and file name are joined with the platform separator, so "/base" and
			// "pack.zip" give "/base/pack.zip".
			zipFile = new ZipFile( pAbsolutePath + File.separator + FileName );
			
			  if ( null != Password )
			   { 
				  zipFile.setPassword(Password);
			   }
				zipFile.extractAll( pDestAbsolutePath );
			
			
		} catch (ZipException e) {
			e.printStackTrace();
			// Every ZipException maps to this code, whatever its cause.
			return UNZIP_FAIL_NOT_ENOUGH_MEMORY;
		}
		
	return 0;	
	}
	
	 /**
	  * Extracts pAbsolutePath/FileName into pDestAbsolutePath in one pass. Returns UNZIP_COMPLITE
	  * after the last entry, or UNZIP_FAIL_NOT_ENOUGH_MEMORY when the source is missing or any
	  * entry fails.
	  */
	 public int BpFileUnzipWithDirectory( String pAbsolutePath, String FileName, String pDestAbsolutePath, String PassWord)
	    {
		 	
		 	File AbsolutePath;
		 	File AbsoluteDestPath;
		 	AbsolutePath = new File( pAbsolutePath + File.separator + FileName );
		 	
			 MainActivity.JAVALOG("File"+AbsolutePath);
			 InputStream is = null;

			 try {
				is = new FileInputStream(AbsolutePath);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return UNZIP_FAIL_NOT_ENOUGH_MEMORY;
			}
			 AbsoluteDestPath = new File ( pDestAbsolutePath );
			 // mkdir creates only the last path level. If the parent is missing, the folder stays
			 // absent, and the first entry write throws an IOException that returns the failure
			 // code.
			 if (!AbsoluteDestPath.isDirectory())
			 {
				 AbsoluteDestPath.mkdir();
				 AbsoluteDestPath.canRead();
				 AbsoluteDestPath.canWrite();
				 MainActivity.JAVALOG("UnzipToSdCardDataForder 2");
			 }
			 
		
				 int c;
				 ZipInputStream zip = new ZipInputStream(is);

				 ZipEntry ze = null;
				 try 
				 {
					 // getNextEntry positions the stream at that entry's data, so the read loop
					 // below sees only its bytes and gets -1 at its end.
					 while ((ze = zip.getNextEntry()) != null) {
					String path = entryPath(AbsoluteDestPath, ze.getName());
					 MainActivity.JAVALOG("UnzipToSdCardDataForder path"+path);
					 if( ze.isDirectory() ) {
						 new File(path).mkdirs();
						 continue;
					 }
					 // A file entry may come without a folder entry for its parent, so the parent
					 // folder is created here before the write.
					 if( ze.getName().indexOf("/") != -1)
					 {						 
						 File parent = new File(path).getParentFile();
						 if (!parent.exists()) {
							 if (!parent.mkdirs()) {
								 throw new IOException("Unable to create folder "+parent);
									 }	
								 }
						 }
					 FileOutputStream fout = new FileOutputStream( path );
					 byte[] bytes = new byte[8192];
					             
					 c = zip.read(bytes);
					            
					 while (c != -1) {
					   fout.write(bytes, 0, c);                             
					   c = zip.read(bytes);
					 }
					 MainActivity.JAVALOG("unzip ing end");
					 zip.closeEntry();
					 MainActivity.JAVALOG("unzip ing end2");						            
					 fout.close();
					 MainActivity.JAVALOG("unzip ing end3");
					 }
			 }
			 catch (FileNotFoundException e) {
				 e.printStackTrace();
				 return UNZIP_FAIL_NOT_ENOUGH_MEMORY;
			 } catch (IOException e) {
				 e.printStackTrace();
				 return UNZIP_FAIL_NOT_ENOUGH_MEMORY;
			 }
			 
			// The loop ends only through an exception or through getNextEntry returning null, so
			// reaching this point means every entry was written.
			if (ze==null) {
				MainActivity.JAVALOG("UnzipToSdCardDataForder c");
				return BPUtilZip.UNZIP_COMPLITE;
			}
			else {
				MainActivity.JAVALOG("UnzipToSdCardDataForder p");
			}
		return BPUtilZip.UNZIP_PROGRESS;
		}	 
	
	 /**
	  * Opens FileName under the external cache folder first. Failing that, it opens an internal
	  * path chosen by Install_Directory: files for 0, files/sdcard otherwise. It extracts into a
	  * tempMusicData folder in the external cache when storage is mounted, or under internal files
	  * otherwise. Returns UNZIP_FAIL_NOT_ENOUGH_MEMORY when no source opens.
	  */
	 public int unzipToSdCard(Context pContext,String FileName,String Path)
		{
			// Without mounted storage there is no cache folder; the empty path then fails to open
			// and takes the fallback below.
			File cache = MainActivity.GetInstance().getExternalCacheDir();
			File file = new File(cache == null ? "" : cache.getAbsolutePath()+"/data/"+pContext.getPackageName() + File.separator + "files"+File.separator +FileName);
		
			MainActivity.JAVALOG("File"+file);
			InputStream is = null;
			try {
				is = new FileInputStream(file);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
	
				
				if(MainActivity.Install_Directory ==0){
					file = new File("/data/data/" + pContext.getPackageName() + File.separator + "files" +File.separator+FileName);
				}
				else{
					file = new File(Environment.getDataDirectory().getAbsolutePath()+"/data/" + pContext.getPackageName() + File.separator + "files" +File.separator+ "sdcard" + File.separator +FileName);
				}
				MainActivity.JAVALOG("File"+file);
				 
				try {
					is = new FileInputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return UNZIP_FAIL_NOT_ENOUGH_MEMORY;
				}
			}
			
		     File path;     
	
			 if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			 {
				  path= new File(MainActivity.GetInstance().getExternalCacheDir().getAbsolutePath()+"/data/"+pContext.getPackageName() + File.separator + "files"+File.separator + "tempMusicData"+File.separator);
				 
			 }else
			 {
				 path =  new File(Environment.getDataDirectory().getAbsolutePath() + "/data/" + pContext.getPackageName() + File.separator + "files"+File.separator+ "sdcard " +File.separator+ "tempMusicData" + File.separator);
			 }
			
		                           
			 MainActivity.JAVALOG("path"+path);
			 
			 // mkdirs also creates missing parents, so the single-level mkdir in
			 // UnzipToSdCardDataForder finds the folder already in place.
			 if (!path.isDirectory())
			 {
				 
				 path.mkdirs();
				 path.canWrite();
				 path.canRead();
				 }
			 
			 int result= UnzipToSdCardDataForder(is,path);
			
			MainActivity.JAVALOG("result"+result);
			return result;
		}
	
	
	
	 /**
	  * Streams every entry of is into dest. Returns UNZIP_COMPLITE when all entries are written,
	  * or UNZIP_FAIL_NOT_ENOUGH_MEMORY at the first I/O error, and the files written so far stay
	  * on disk.
	  */
	 public int UnzipToSdCardDataForder(InputStream is, File dest) {
		 MainActivity.JAVALOG("UnzipToSdCardDataForder 1" + dest);
		 if (!dest.isDirectory())
		 {
			 dest.mkdir();
			 dest.canRead();
			 dest.canWrite();
			 MainActivity.JAVALOG("UnzipToSdCardDataForder 2");
		 }
		 MainActivity.JAVALOG("UnzipToSdCardDataForder 3");
	
		 int c;
		 ZipInputStream zip = new ZipInputStream(is);
		MainActivity.JAVALOG("UnzipToSdCardDataForder 4");
		 ZipEntry ze = null;
	
		 try 
		 {
	        while ((ze = zip.getNextEntry()) != null) 
	        {
				String path = entryPath(dest, ze.getName());
				 MainActivity.JAVALOG("UnzipToSdCardDataForder path" + path);
	            if( ze.isDirectory() ) {
	                 new File(path).mkdirs();
	                 continue;
	            }
	            if( ze.getName().indexOf("/") != -1)
	            {
		            File parent = new File(path).getParentFile();
		            MainActivity.JAVALOG("UnzipToSdCardDataForder parent" + parent);
		            if (!parent.exists()) {
		                 if (!parent.mkdirs()) {
		                      throw new IOException("Unable to create folder "+parent);
		                 }
		                     
		            }
	            }
	           
	            FileOutputStream fout = new FileOutputStream( path );
	            byte[] bytes = new byte[8192];
	            
	            c = zip.read(bytes);
	           
	            while (c != -1) {
	              fout.write(bytes, 0, c);                             
	              c = zip.read(bytes);
	            }
	            MainActivity.JAVALOG("unzip ing end");
	            zip.closeEntry();
	            MainActivity.JAVALOG("unzip ing end2");						            
	            fout.close();
	            MainActivity.JAVALOG("unzip ing end3");
	        }
		 }
		 catch (FileNotFoundException e) {
	        e.printStackTrace();
	        return UNZIP_FAIL_NOT_ENOUGH_MEMORY;
		 } catch (IOException e) {
	        e.printStackTrace();
	        return UNZIP_FAIL_NOT_ENOUGH_MEMORY;
		 }
		 
		if (ze==null) {
			MainActivity.JAVALOG("UnzipToSdCardDataForder c");
			return BPUtilZip.UNZIP_COMPLITE;
		}
		else {
			MainActivity.JAVALOG("UnzipToSdCardDataForder p");
		}
		return BPUtilZip.UNZIP_PROGRESS;
	}		
	
	 /**
	  * IOExceptions are logged and return 0. Otherwise the result comes from ze: 1 when the last
	  * getNextEntry call returned null, otherwise 0.
	  */
	 public int UnzipToDataForder(InputStream is, File dest) {
		 // Starting at 0 makes both catch blocks return 0, the same value as an unfinished
		 // archive.
		 int result=0;
		 MainActivity.JAVALOG("unzip 1" + dest);
		 if (!dest.isDirectory())
		 {
			 dest.mkdir();
			 dest.canRead();
			 dest.canWrite();
			 MainActivity.JAVALOG("unzip 2");
		 }
		 MainActivity.JAVALOG("unzip 3");
	
		 int c;
		 ZipInputStream zip = new ZipInputStream(is);
		MainActivity.JAVALOG("unzip 4");
		 ZipEntry ze = null;
	
		 try 
		 {
	        while ((ze = zip.getNextEntry()) != null) 
	        {
				String path = entryPath(dest, ze.getName());
				 MainActivity.JAVALOG("unzip path" + path);
	            if( ze.isDirectory() ) {
	                 new File(path).mkdirs();
	                 continue;
	            }
	            if( ze.getName().indexOf("/") != -1)
	            {
		            File parent = new File(path).getParentFile();
		            MainActivity.JAVALOG("unzip parent" + parent);
		            if (!parent.exists()) {
		                 if (!parent.mkdirs()) {
		                      throw new IOException("Unable to create folder "+parent);
		                 }
		                     
		            }
	            }
	           
	            FileOutputStream fout = new FileOutputStream( path );
	            byte[] bytes = new byte[8192];
	            
	            c = zip.read(bytes);
	           
	            while (c != -1) {
	              fout.write(bytes, 0, c);                             
	              c = zip.read(bytes);
	            }
	            MainActivity.JAVALOG("unzip ing end");
	            zip.closeEntry();
	            MainActivity.JAVALOG("unzip ing end2");						            
	            fout.close();
	            MainActivity.JAVALOG("unzip ing end3");
	        }
		 }
		 catch (FileNotFoundException e) {
	        e.printStackTrace();
	        return result;
		 } catch (IOException e) {
	        e.printStackTrace();
	        return result;
		 }
		 
		if (ze==null) {
			MainActivity.JAVALOG("unzip c");
			result=1;
		}
		else {
			MainActivity.JAVALOG("unzip p");
		}
		return result;
	}	

	/**
	 * Throws unless the entry's canonical target lies strictly inside dest. With dest /a/b,
	 * "x/y.txt" resolves to /a/b/x/y.txt and passes, while "../c.txt" resolves to /a/c.txt and
	 * throws. An empty name or "." resolves to /a/b itself and also throws. The returned path
	 * joins dest's absolute path and the raw name, not the canonical form.
	 */
	private static String entryPath(File dest, String name) throws IOException {
		String base = dest.getCanonicalPath();
		String target = new File(dest, name).getCanonicalPath();
		if (!target.startsWith(base + File.separator)) {
			throw new IOException("Zip entry is outside the target folder: " + name);
		}
		return dest.getAbsolutePath() + File.separator + name;
	}

	// Extracts at most 40 files per call, resuming after the entries already counted in m_countEntry.
	public int unzip(InputStream is, File dest) throws IOException
	{
		if( !dest.isDirectory() )
			dest.mkdir();
		
		int c;
		ZipInputStream zip = new ZipInputStream(is);
		ZipEntry ze = null;
		int loadingCount = 0;
		int currentCountEntry = 0;
		
		while ((ze = zip.getNextEntry()) != null) {
			// Folder entries are recreated on every call, even in the skipped range, and do not
			// count toward m_countEntry or the 40-file limit.
			if( ze.isDirectory() ) {
				File f = new File(entryPath(dest, ze.getName()));
 				if(!f.isDirectory())
 					f.mkdirs();
			}
			else {
				// currentCountEntry is this file's index among file entries, and indexes below
				// m_countEntry were written by an earlier call. After a first call stops at 40,
				// the next call skips indexes 0 to 39 and writes from 40.
				if( m_countEntry > currentCountEntry++ )
					continue;
					
				String path = dest.getAbsolutePath() + File.separator + ze.getName();
				
				
				// installedFile is used only for the progress list and its size. The data is written to
				// path.
				File installedFile = null;
				if(MainActivity.Install_Directory ==0){
					installedFile = new File(Environment.getDataDirectory().getAbsolutePath()+"/data/" + MainActivity.GetInstance().getPackageName() + File.separator + "files" +File.separator+ze.getName());
				}
				else if(MainActivity.Install_Directory ==1){
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
						installedFile	= new File(MainActivity.GetInstance().getExternalCacheDir().getAbsolutePath()+"/Android/data/"+MainActivity.GetInstance().getPackageName() + File.separator + "files" +File.separator+ze.getName());
					else 
						installedFile = new File(Environment.getDataDirectory() + "/data/"+MainActivity.GetInstance().getPackageName() + File.separator + "files" +File.separator+"sdcard"+File.separator +ze.getName());
				}
                
				
                path = entryPath(dest, ze.getName());
                if( ze.getName().indexOf("/") != -1)
                {
		            File parent = new File(path).getParentFile();
		            if (!parent.exists()) {
		                 if (!parent.mkdirs()) {
		                      throw new IOException("Unable to create folder "+parent);
		                 }
		            }  
                }
               
                FileOutputStream fout = new FileOutputStream( path );
                byte[] bytes = new byte[1024];
                // Free space is available blocks times block size. For example, 1,500 blocks of
                // 4,096 bytes gives 6,144,000, below 7,000,000, so the call returns -1, which
                // matches no UNZIP_ code. The output file is already open, so an empty file stays
                // at path. m_countEntry still points at this file, so a later call retries it.
                StatFs stats = new StatFs("/data");
          
	             long Availcnt =  stats.getAvailableBlocks();
	             long BlockSize = stats.getBlockSize();
	             long MemorySize = Availcnt * BlockSize;
	             
	             if(MemorySize <7000000){
	            	 fout.close();
	            	 return -1;
	             }
                
                c = zip.read(bytes);
                while (c != -1) {
                  fout.write(bytes, 0, c);                             
                  c = zip.read(bytes);
                }
                
                zip.closeEntry();
                fout.close();
                loadingCount++;
                
	            // After each file, the renderer's install dialog is updated and gets
	            // installedFile's path and its length cast to int.
	            ViewRenderer.GetInstance().InstallDialog_Update();
	            ViewRenderer.GetInstance().install_filelist_add(installedFile.toString(),(int)installedFile.length());
	          
                // The break skips the next line, so the else branch below stores the count
                // instead. An archive of exactly 40 files returns UNZIP_PROGRESS here, and the
                // next call skips all 40 and returns UNZIP_COMPLITE.
                if( loadingCount >= 40 ){
                	break;
                }
                m_countEntry = currentCountEntry;
			}
		}
		
		if (ze==null) {
			MainActivity.JAVALOG("unzip c");
			// The archive is done, so the next extraction starts from its first entry.
			m_countEntry = 0;
			return UNZIP_COMPLITE;
		}
		else {
			// Stores how many file entries this call passed, skipped ones included, so the next
			// call resumes after the last file written.
			m_countEntry = currentCountEntry;
			MainActivity.JAVALOG("unzip p");
		}
		return UNZIP_PROGRESS;
	}
}
