/*
 * Runs HTTP requests on a background daemon thread and passes their progress and results to native
 * code through Natives callbacks, each carrying the caller's m_addressOfHttpObject. Download_Start
 * stores the URL, post string and server file name in fields, stops and joins any earlier worker,
 * then starts a PostTypeRecvThread. Its run chooses GET, form-urlencoded POST or multipart upload,
 * reads the whole response into a byte array, and reports start, progress, end, cancel or failure.
 * The worker and this object share the connection, buffer and length fields, so on exit only the
 * thread still held in m_PostTypeThread clears them. Failures are also appended to a log file by
 * inputExceptionData.
 */
package com.GalroRen.Network;

import android.os.Handler;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.Natives;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class BpHttpDownload
{
	static boolean m_SocketConnected = false;

	/**
	 * The worker this object currently owns, or null when none is running; run compares itself
	 * against it to decide whether it may clean up the shared fields.
	 */
	PostTypeRecvThread m_PostTypeThread;
	HttpURLConnection m_HttpURLConnect;
	/**
	 * Response stream opened by run; it is closed and set to null after the body is read, and
	 * readFully reads from it.
	 */
	DataInputStream m_SocketDataReader;

	String m_UrlAdressString = null;

	String m_szPostDataString = null;

	String m_PostDataFileNameInServer = null;

	/**
	 * Body characters for the multipart upload, set only when lengthOfPostData is non-zero and a
	 * post string was given.
	 */
	char m_PostData[] = null;
	/**
	 * Caller-given body length; when non-zero, the form POST sends it as Content-Length instead of
	 * computing one.
	 */
	int m_PostDataLength = 0;
	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	public int m_TimeoutInterval = 20000;

	boolean m_PostType = false;

	/**
	 * Passed unchanged to every Natives callback made for the current request.
	 */
	int		m_addressOfHttpObject = 0;

	/**
	 * Failure codes for nativeBpHttpDownloadRecvFailed: 2 only when the outer catch sees a
	 * SocketTimeoutException, 1 otherwise.
	 */
	private int e_Fail_msg = 1;
	private int e_Fail_msg_TimeOut = 2;
	/**
	 * Connection shared with RecvStop, which may disconnect it from another thread.
	 */
	HttpURLConnection http;
	URL url=null;

	byte[] recvBuffer= null;
	
	BufferedOutputStream bos = null;
    	InputStream is=null; 
    	BufferedInputStream bis = null;
	/**
	 * len starts as the server's Content-Length; with an unknown length it becomes the space left
	 * in the buffer. totalLength is the byte count reported to the native end callback.
	 */
	int totalLength;
	int len=0;
	int read;
	/**
	 * recvCancel is set by Download_Cancel; IsCancelCall makes the native cancel callback fire at
	 * most once per request. Download_Start resets both.
	 */
	boolean recvCancel=false;
	boolean IsCancelCall = false;

	BpHttpDownload()
	{
	}

	public void Download_Start( String urlAdress, String szPostString, String szPostDataFileNameInServer, int lengthOfPostData, int addressOfHttpObject)
	{
		m_UrlAdressString = null;

		m_szPostDataString = null;
		m_PostDataFileNameInServer = null;
		m_PostData = null;
		m_PostType = false;

		m_PostDataLength = lengthOfPostData;

		// urlAdress must not be null, because new String(null) throws on the caller's thread
		// before any worker starts.
		m_UrlAdressString = new String(urlAdress);

		if(lengthOfPostData!=0)
		{
			m_PostType = true;
			if(szPostString!=null)
			{
				m_PostData = szPostString.toCharArray();
				m_szPostDataString = new String(szPostString);
			}
		}
		else
		{
			m_PostType = false;
			if(szPostString!=null)
				m_szPostDataString = new String(szPostString);
		}

		if(szPostDataFileNameInServer!=null)
			m_PostDataFileNameInServer = new String(szPostDataFileNameInServer);

		// A previous worker's connection is released and the worker is waited for, so it has
		// ended, reporting to its own object, before the new one starts on the same fields. Called
		// from that worker's own callback, it is not waited for; it then leaves the new one alone.
		Thread oldThread = m_PostTypeThread;
		if(oldThread != null)
		{
			RecvStop();
			try
			{
				if(oldThread != Thread.currentThread())
					oldThread.join();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		// Reset only after the old worker has ended, so a cancel from the earlier request does not
		// suppress this one's callbacks, and the old worker's last callbacks still use its own
		// address.
		recvCancel = false;
		IsCancelCall = false;
		m_addressOfHttpObject = addressOfHttpObject;
		// Both branches start the same thread. run() picks GET, POST or multipart from
		// m_szPostDataString and m_PostDataFileNameInServer.
		if(!m_PostType)
		{
			try
			{
				m_PostTypeThread = new PostTypeRecvThread();
				m_PostTypeThread.setDaemon(true);
				m_PostTypeThread.start();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			try
			{
				m_PostTypeThread = new PostTypeRecvThread();
				m_PostTypeThread.setDaemon(true);
				m_PostTypeThread.start();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * This only sets a flag, until the next Download_Start. The read loops never test it, so the
	 * transfer continues and only the native callbacks guarded by IsRecvCancel are suppressed.
	 */
	public void Download_Cancel()
	{
		recvCancel=true;
	}

	class  GetTypeRecvThread extends Thread
	{
		public void run()
		{
			try
			{
				int downloadedSize = 0;
				read = 0;
				byte[] recvBuffer = new byte[len];
				// Reads bis to its end, reporting each chunk's size, then flushes bos and gives
				// the buffer and total to native code.
				while((read=bis.read(recvBuffer, read, 1024)) != -1)
				{
					downloadedSize += read;
					Natives.nativeBpHttpDownloadRecving(read, m_addressOfHttpObject);
				}   
				bos.flush();

				Natives.nativeBpHttpDownloadRecvEnd(recvBuffer, downloadedSize, m_addressOfHttpObject);
				System.gc();
			}
			catch (Exception e)
			{   
				e.printStackTrace();
			}
		}
	}

	class PostTypeRecvThread extends Thread
	{
		public PostTypeRecvThread()
		{
		}

		public void SetHander(Handler hander)
		{
		}

		public void run()
		{
			try
			{
				System.gc();
				try
				{
					url = new URL(m_UrlAdressString);
				} catch (MalformedURLException e)
				{
					// Each per-step catch logs, reports e_Fail_msg to native code and ends the
					// run, so the failure is reported once.
					inputExceptionData("WEB NET_FAIL [MalformedURLException] : 11");
					ExceptionToast("WEB NET_FAIL [MalformedURLException] : 11");
					Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject, e_Fail_msg);
					e.printStackTrace();
					return;
				}

				// A connection left in the shared field is released before a new one replaces it.
				if (http != null)
				{
					http.disconnect();
					http = null;
				}

				try
				{
					http = (HttpURLConnection) url.openConnection();
				} catch (IOException e)
				{
					inputExceptionData("WEB NET_FAIL [IOException] : 12");
					ExceptionToast("WEB NET_FAIL [IOException] : 12");
					Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject, e_Fail_msg);
					e.printStackTrace();
					return;
				}

				http.setConnectTimeout(m_TimeoutInterval);
				http.setReadTimeout(m_TimeoutInterval);
				http.setUseCaches(false);
				// Asking for an uncompressed body keeps the Content-Length the read loop relies on
				// equal to the number of bytes the stream delivers.
				http.setRequestProperty("Accept-Encoding",  "identity");

				// POST is used whenever a post string was given, even when lengthOfPostData was 0;
				// with a server file name it goes as multipart below.
				if (m_szPostDataString != null && m_PostDataFileNameInServer == null)
				{
					http.setDoOutput(true);
					try
					{
						http.setRequestMethod("POST");
					}
					catch (ProtocolException e)
					{
						inputExceptionData("WEB NET_FAIL [ProtocolException] : 13");
						ExceptionToast("WEB NET_FAIL [ProtocolException] : 13");
						Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject,e_Fail_msg);
						e.printStackTrace();
						return;
					}

					StringBuffer buffer = new StringBuffer();
					DataOutputStream wr = null;
					// Content-Length comes from the caller here, while the body is written with
					// getBytes() in the platform default charset, UTF-8 on Android.
					if (m_PostDataLength != 0)
					{
						http.setRequestProperty("Content-Length",String.valueOf(m_PostDataLength));
						http.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
						buffer.append(m_szPostDataString);

						try
						{
							wr = new DataOutputStream(http.getOutputStream ());
						}
						catch (IOException e)
						{
							inputExceptionData("WEB NET_FAIL [IOException] : 14");
							ExceptionToast("WEB NET_FAIL [IOException] : 14");
							Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject,e_Fail_msg);
							e.printStackTrace();
							return;
						}
						try
						{
							wr.write(m_szPostDataString.getBytes());
						}
						catch (IOException e1)
						{
							inputExceptionData("WEB NET_FAIL [IOException] : 15");
							ExceptionToast("WEB NET_FAIL [IOException] : 15");
							Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject,e_Fail_msg);
							e1.printStackTrace();
							return;
						}
					}
					else
					{
						try
						{
							// Here the length is the UTF-8 byte count: "a=한" gives 2 bytes for
							// "a=" plus 3 for the Korean character, so 5.
							http.setRequestProperty("Content-Length", String.valueOf(m_szPostDataString.getBytes("UTF-8").length));
							http.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
						}
						catch (UnsupportedEncodingException e1)
						{
							inputExceptionData("WEB NET_FAIL [UnsupportedEncodingException] : 16");
							ExceptionToast("WEB NET_FAIL [UnsupportedEncodingException] : 16");
							Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject, e_Fail_msg);
							e1.printStackTrace();
							return;
						}

						buffer.append(m_szPostDataString);
						// This connectivity check only logs; the request continues regardless.
						if(!MainActivity.IsWifiAvailable() && !MainActivity.Is3GAvailable()){
							inputExceptionData("통신상태가 이상");
							ExceptionToast("통신상태가 이상");
						}
						try
						{
							wr = new DataOutputStream(http.getOutputStream ());
						}
						catch (IOException e)
						{
							inputExceptionData("WEB NET_FAIL [IOException] : 17");
							ExceptionToast("WEB NET_FAIL [IOException] : 17");
							Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject,e_Fail_msg);
							e.printStackTrace();
							return;
						}
						try
						{
							wr.write(m_szPostDataString.getBytes());
						}
						catch (IOException e)
						{
							inputExceptionData("WEB NET_FAIL [IOException] : 18");
							ExceptionToast("WEB NET_FAIL [IOException] : 18");
							Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject,e_Fail_msg);
							e.printStackTrace();
							return;
						}
					}
					try
					{
						// Flushing and then closing completes the request body; the response is
						// read afterwards through getInputStream.
						wr.flush ();
					}
					catch (IOException e)
					{
						inputExceptionData("WEB NET_FAIL [IOException] : 19");
						ExceptionToast("WEB NET_FAIL [IOException] : 19");
						Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject,e_Fail_msg);
						e.printStackTrace();
						return;
					}
					try
					{
						wr.close ();
					}
					catch (IOException e)
					{
						inputExceptionData("WEB NET_FAIL [IOException] : 20");
						ExceptionToast("WEB NET_FAIL [IOException] : 20");
						Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject,e_Fail_msg);
						e.printStackTrace();
						return;
					}
					System.gc();
				}
				else
				{
					// The multipart branch runs when a server file name is set, and sends the post
					// data as that file.
					if (m_PostDataFileNameInServer != null)
					{
						http.setDoOutput(true);
						try
						{
							http.setRequestMethod("POST");
						}
						catch (ProtocolException e)
						{
							inputExceptionData("WEB NET_FAIL [ProtocolException] : 21");
							ExceptionToast("WEB NET_FAIL [ProtocolException] : 21");
							Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject,e_Fail_msg);
							e.printStackTrace();
							return;
						}
						// The body is a leading CRLF and boundary, a "param1" part holding the
						// post data as an octet-stream file, a "title" part holding the file name,
						// then the closing "--" boundary.
						String boundary ="0xbOuNdArY";
						http.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

						DataOutputStream wr = null;

						try
						{
							wr = new DataOutputStream( http.getOutputStream() );
						}
						catch (IOException e)
						{
							inputExceptionData("WEB NET_FAIL [IOException] : 22");
							ExceptionToast("WEB NET_FAIL [IOException] : 22");
							Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject,e_Fail_msg);
							e.printStackTrace();
							return;
						}
						try
						{
							wr.writeBytes("\r\n--" + boundary + "\r\n");
						}
						catch (IOException e)
						{
							inputExceptionData("WEB NET_FAIL [IOException] : 23");
							ExceptionToast("WEB NET_FAIL [IOException] : 23");
							Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject,e_Fail_msg);
							e.printStackTrace();
							return;
						}
						try
						{
							wr.writeBytes("Content-Disposition: form-data; name=\"param1\"; filename=\"" + m_PostDataFileNameInServer + "\"\r\n");
						}
						catch (IOException e)
						{
							inputExceptionData("WEB NET_FAIL [IOException] : 24");
							ExceptionToast("WEB NET_FAIL [IOException] : 24");
							Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject,e_Fail_msg);
							e.printStackTrace();
							return;
						}
						try
						{
							wr.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
						}
						catch (IOException e)
						{
							inputExceptionData("WEB NET_FAIL [IOException] : 25");
							ExceptionToast("WEB NET_FAIL [IOException] : 25");
							Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject,e_Fail_msg);
							e.printStackTrace();
							return;
						}

						try
						{
							// The multipart body needs m_PostData; if it is null, new String
							// throws, and the outer catch reports the failure. writeBytes keeps
							// only the low eight bits of each char.
							wr.writeBytes(new String(m_PostData));
						}
						catch (IOException e)
						{
							inputExceptionData("WEB NET_FAIL [IOException] : 26");
							ExceptionToast("WEB NET_FAIL [IOException] : 26");
							Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject,e_Fail_msg);
							e.printStackTrace();
							return;
						}

						try
						{
							wr.writeBytes("\r\n--" + boundary + "\r\n");
						}
						catch (IOException e)
						{
							inputExceptionData("WEB NET_FAIL [IOException] : 27");
							ExceptionToast("WEB NET_FAIL [IOException] : 27");
							Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject,e_Fail_msg);
							e.printStackTrace();
							return;
						}
						try
						{
							wr.writeBytes("Content-Disposition: form-data; name=\"title\"\r\n\r\n" + m_PostDataFileNameInServer);
						}
						catch (IOException e)
						{
							inputExceptionData("WEB NET_FAIL [IOException] : 28");
							ExceptionToast("WEB NET_FAIL [IOException] : 28");
							Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject,e_Fail_msg);
							e.printStackTrace();
							return;
						}
						try
						{
							wr.writeBytes("\r\n--" + boundary + "--\r\n");
						}
						catch (IOException e)
						{
							inputExceptionData("WEB NET_FAIL [IOException] : 29");
							ExceptionToast("WEB NET_FAIL [IOException] : 29");
							Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject,e_Fail_msg);
							e.printStackTrace();
							return;
						}

						try
						{
							wr.flush ();
						}
						catch (IOException e)
						{
							inputExceptionData("WEB NET_FAIL [IOException] : 30");
							ExceptionToast("WEB NET_FAIL [IOException] : 30");
							Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject,e_Fail_msg);
							e.printStackTrace();
							return;
						}
						try
						{
							wr.close ();
						}
						catch (IOException e)
						{
							inputExceptionData("WEB NET_FAIL [IOException] : 31");
							ExceptionToast("WEB NET_FAIL [IOException] : 31");
							Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject,e_Fail_msg);
							e.printStackTrace();
							return;
						}
						System.gc();
					}
				}

				// With neither a post string nor a file name set, no method was chosen, so the
				// request goes as GET. getContentLength returns -1 when the server gives no
				// length, which selects the else branch below.
				len = http.getContentLength();
				totalLength=len;

				if(!MainActivity.IsWifiAvailable() && !MainActivity.Is3GAvailable()){
					inputExceptionData("통신상태이상");
					ExceptionToast("통신상태이상");
				}

				try
				{
					//소켓을 통해 들어오는 데이터들을 읽을수 있는 객체생성
					m_SocketDataReader = new DataInputStream(http.getInputStream());
				}
				catch (IOException e)
				{
					inputExceptionData("WEB NET_FAIL [IOException] : 43");
					ExceptionToast("WEB NET_FAIL [IOException] : 43");
					Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject, e_Fail_msg);
					e.printStackTrace();
					return;
				}

				recvBuffer = null;
				if (len > 0)
				{
					// The buffer starts at no more than 1,024,000 bytes and doubles when full,
					// capped at len. For len 3,000,000 it grows 1,024,000, then 2,048,000, then
					// 3,000,000 (the cap, instead of 4,096,000).
					recvBuffer = new byte[Math.min(len, 1024000)];
					if (!IsRecvCancel())
						Natives.nativeBpHttpDownlaodRecvStart(len, m_addressOfHttpObject);
					read = 0;
					int resultLen = len;
					int totRecvCnt = 0;
					int recvLen = 0;
					while (resultLen > 0)
					{
						if (totRecvCnt == recvBuffer.length)
							recvBuffer = Arrays.copyOf(recvBuffer, (int) Math.min(len, (long) recvBuffer.length * 2));
						// Each read asks for no more than the bytes still expected and the free
						// space left, so totRecvCnt never passes len or the buffer end.
						recvLen = m_SocketDataReader.read(recvBuffer, totRecvCnt, Math.min(resultLen, recvBuffer.length - totRecvCnt));
						// End of stream before len bytes ends the loop early. Read errors here
						// have no per-step catch and reach the outer catch.
						if (recvLen <= 0)
							break;
						totRecvCnt += recvLen;
						resultLen -= recvLen;
						Natives.nativeBpHttpDownloadRecving(recvLen, m_addressOfHttpObject);
					}
					// A short body reports only the bytes received, so native code never reads
					// unfilled space; the buffer itself may be longer than totalLength.
					if (totRecvCnt < len)
						totalLength = totRecvCnt;
				}
				else
				{
					// Unknown content length: read into a fixed-size buffer until end of stream or buffer is full
					int totRecvCnt = 0;

					len = 1024000;

					recvBuffer = new byte[len];

					read = 0;
					try
					{
						// Each read asks for the space left, so the loop stops at end of stream or
						// once 1,024,000 bytes are held, leaving any further bytes unread. A
						// 300,000-byte body takes len from 1,024,000 to 724,000, then ends at -1.
						while ((read = m_SocketDataReader.read(recvBuffer,totRecvCnt, len)) != -1)
						{
							totRecvCnt += read;
							len -= read;
							if (len <= 0)
								break;
						}
					}
					catch (IOException e)
					{
						inputExceptionData("WEB NET_FAIL [IOException] : 44");
						ExceptionToast("WEB NET_FAIL [IOException] : 44");
						Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject, e_Fail_msg);
						e.printStackTrace();
						return;
					}

					// Start and progress are reported once, after the whole read, both with the
					// total received.
					if (!IsRecvCancel())
						Natives.nativeBpHttpDownlaodRecvStart(totRecvCnt, m_addressOfHttpObject);

					if (!IsRecvCancel())
						Natives.nativeBpHttpDownloadRecving(totRecvCnt, m_addressOfHttpObject);
					totalLength = totRecvCnt;
				}


				try
				{
					//소켓해제
					m_SocketDataReader.close();
				}
				catch (IOException e)
				{
					inputExceptionData("WEB NET_FAIL [IOException] : 46");
					ExceptionToast("WEB NET_FAIL [IOException] : 46");
					Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject, e_Fail_msg);
					e.printStackTrace();
					return;
				}
				m_SocketDataReader = null;
				// A cancelled request gets no end callback; its cancel callback has already fired
				// through IsRecvCancel.
				if (!IsRecvCancel())
					Natives.nativeBpHttpDownloadRecvEnd(recvBuffer, totalLength, m_addressOfHttpObject);

				// recvBuffer is a shared field, so a worker that has been replaced leaves it alone
				// rather than clearing the newer worker's buffer.
				if(recvBuffer!=null && m_PostTypeThread == this){
					System.gc();
					recvBuffer=null;
				}
			}
			catch (Exception e)
			{
				// Catches every exception the per-step catches do not. If logging throws inside a
				// per-step catch, that catch's failure call is skipped and this one reports
				// instead. Every failure is logged with the timeout text, but only a real
				// SocketTimeoutException gets code 2.
				try {
					try {
						inputExceptionData("WEB NET_FAIL [SocketTimeoutException]");
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				ExceptionToast("WEB NET_FAIL [SocketTimeoutException]");
				Natives.nativeBpHttpDownloadRecvFailed(m_addressOfHttpObject, e instanceof SocketTimeoutException ? e_Fail_msg_TimeOut : e_Fail_msg);
				e.printStackTrace();
			}
			finally
			{
				// Runs after success or failure, so the connection is always released before the
				// thread ends; by RecvStop, or here while this is still the object's worker.
				if (http != null && m_PostTypeThread == this)
				{
					http.disconnect();
					http = null;
				}

				// Clearing the field marks that no worker is running, so a later Download_Start
				// neither stops nor joins anything.
				if (m_PostTypeThread == this)
				{
					m_PostTypeThread.interrupt();
					m_PostTypeThread = null;
				}
			}
		}
	}

	/**
	 * Disconnecting the shared connection can make a read blocked in the worker fail, ending it
	 * through its catch. Clearing m_PostTypeThread makes that worker's finally block skip its
	 * cleanup of the shared fields.
	 */
	public void RecvStop()
	{
		if(http!=null){
			http.disconnect();
			http=null;
		}

		if(m_PostTypeThread!=null){
			m_PostTypeThread.interrupt();
			m_PostTypeThread=null;
		}
	}

	/**
	 * Returns the cancel flag. The first call that finds it set also fires
	 * nativeBpHttpDownloadRecvCancel; the flag stays set until the next Download_Start.
	 */
	public boolean IsRecvCancel(){
		if(recvCancel){
			if(!IsCancelCall)
			{
				IsCancelCall = true;
				Natives.nativeBpHttpDownloadRecvCancel(m_addressOfHttpObject);
			}
		}
		return recvCancel;
	}

	public final void inputExceptionData(String Errcode) throws IOException {
		// The log goes under the external cache directory, in
		// Android/data/<package>/files/exception.txt, and the directories are created if missing.
		File fpath = new File(MainActivity.GetInstance().getExternalCacheDir().getAbsolutePath() + "/Android/data/"
						+ MainActivity.GetInstance().getPackageName()+ File.separator + "files");
		if ( !fpath.isDirectory() ) {
			fpath.mkdirs();
			fpath.canRead();
			fpath.canWrite();
		}
		File file = new File(fpath,"exception.txt");
		BufferedWriter bfw = null;
		try {
			// The file is opened in append mode so entries accumulate; if opening fails, the entry
			// is dropped without an exception, while append or close failures propagate to the
			// caller.
			bfw = new BufferedWriter(new FileWriter(file.toString(),true));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		//현재 날짜 구하기
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy / hh-mm-ss");
		String stringDate = "\r\n" + sdf.format(new Date());

		// 현재 날짜와 오류 내용 쓰기
		bfw.newLine();
		bfw.append(stringDate+" "+Errcode);
		bfw.close();
	}

	public final void ExceptionToast(String Errcode){
	}

	/**
	 * Reads until len bytes have arrived, taking whatever available() reports and passing each
	 * chunk's size to the progress callback. When nothing is available, it asks again at once
	 * without waiting. A len of 0 returns immediately, a negative len throws
	 * IndexOutOfBoundsException, and end of stream throws EOFException.
	 */
	public final void readFully(byte[] b, int off, int len) throws IOException
	{
	    if (len < 0)
	        throw new IndexOutOfBoundsException();

	    int n = 0;
	    while (n < len)
	    {
	    	int readlength = m_SocketDataReader.available();
	    	
	    	if(readlength>0)
	    	{
	    		int count = m_SocketDataReader.read(b, off + n, readlength);
	    		
			    if (count < 0)
			        throw new EOFException();
			    n += count;
			    Natives.nativeBpHttpDownloadRecving(count, m_addressOfHttpObject);
	    	}
	    }
	}
}
