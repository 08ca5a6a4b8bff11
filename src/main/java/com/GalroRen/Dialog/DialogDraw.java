/*
 * Builds and shows the app's system dialogs: a horizontal loading progress dialog, a plain loading
 * spinner, an exit confirmation, a pause notice and an out-of-storage notice. One shared instance
 * sits in the static mDialog; the constructor sets it, or GetInstance creates it lazily from
 * MainActivity and ViewRenderer. The exit and pause dialogs each have a flag that stays set while
 * the dialog is up, so repeat calls show nothing until the user answers. Answering through the
 * button that resumes the ViewRenderer also clears that flag. The exit and storage dialogs end the
 * process with System.exit(0) on their confirming button.
 */
package com.GalroRen.Dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.Natives;
import com.GalroRen.NDKRender.ViewRenderer;

public class DialogDraw
{
	public static final int e_SystemDialog_NotEnoughStorage			= 0;
	
	/**
	 * Holds the last instance constructed, because the constructor overwrites it each time, so
	 * GetInstance returns whichever DialogDraw was built most recently.
	 */
	public static DialogDraw mDialog = null;
	
	private ViewRenderer		m_ViewRenderer				= null;
	/**
	 * DialogProgress and Dialog_NowLoading share this field; whichever ran last is the dialog that
	 * DialogProgressUpdate and DialogProgressDismiss act on.
	 */
	private ProgressDialog 		m_Dialog					= null;
	
	private Context 			m_Context					= null;
	
	/**
	 * Each flag is true while its dialog is up, and only that dialog's resume button clears it.
	 */
	private boolean				m_IsExit;
	private boolean 			m_IsPause;
	

	/**
	 * The exit and storage builders are reused across calls, so each call resets the message and
	 * buttons before create(); DialogPause replaces its builder every time.
	 */
	AlertDialog.Builder m_ExitDialogBuilder;
	AlertDialog.Builder m_PauseDialogBuilder;
	AlertDialog.Builder m_StorageDialogBuilder;
	AlertDialog m_PauseDialog;
	
	public DialogDraw(Context pContext, ViewRenderer pViewRenderer)
	{
				
		m_Context  		   = pContext;
		m_ViewRenderer     = pViewRenderer;

		m_ExitDialogBuilder = new AlertDialog.Builder(m_Context);

		m_PauseDialogBuilder = new AlertDialog.Builder(m_Context);
		
		m_StorageDialogBuilder = new AlertDialog.Builder(m_Context);

		m_IsPause = false;
		m_IsExit = false;
		mDialog=this;
	}
	public static DialogDraw GetInstance()
	{
		if( mDialog == null )
		{
			// The lazy path uses the current MainActivity as the dialogs' Context and the
			// ViewRenderer singleton as the renderer to resume.
			mDialog = new DialogDraw(MainActivity.GetInstance(), ViewRenderer.GetInstance());
		}
		return mDialog;
	}
	public void DialogProgressUpdate(int progress)
	{
		// Needs m_Dialog to exist, so DialogProgress or Dialog_NowLoading must run first.
		m_Dialog.setProgress(progress);
	}

	/*****************************************************************************************************************/
	/** DialogProgress                                                                                               */
	/*****************************************************************************************************************/
	public void DialogProgress()
	{
		m_Dialog = new ProgressDialog(MainActivity.GetInstance());
		m_Dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_Dialog.setProgress(0);
		// With a range of 0 to 100, DialogProgressUpdate takes a percentage; for example 42 fills
		// 42% of the bar.
		m_Dialog.setMax(100);
		m_Dialog.setTitle("\u8b80\u53d6\u4e2d");
		m_Dialog.setIcon(MainActivity.GetResDrawable("icon", "drawable"));
		// A message supplied by MainActivity wins; null falls back to the built-in text.
		String sDialogMsg = MainActivity.GetInstance().Resource_Zip_Install_Dialog_Message_Get();
		if(sDialogMsg == null)
		{
			m_Dialog.setMessage("\u6b63\u6e96\u5099\u9996\u6b21\u57f7\u884c\u4f5c\u696d\u3002");
		}
		else
			m_Dialog.setMessage(sDialogMsg);
		// The dialog is not cancelable, so only DialogProgressDismiss closes it.
		m_Dialog.setCancelable(false);
		// The dialog is always built but only shown when this MainActivity flag is true; updates
		// and dismiss still act on it when it stays hidden.
		if(MainActivity.Resource_Zip_Install_Dialog)
			m_Dialog.show();
	}
	public void Dialog_NowLoading()
	{
		 // Overwrites m_Dialog, so DialogProgressDismiss closes this spinner rather than any
		 // earlier progress dialog.
		 m_Dialog = ProgressDialog.show(m_Context, "Please Wait", "Now Loading....", true);
	}
	public void DialogProgressDismiss()
	{
		// The null check covers a dismiss before any progress dialog exists; the reference is kept
		// after dismissing.
		if(m_Dialog != null)
		{
			m_Dialog.dismiss();
		}
	}


	public void testFuction(){
	}
	/*****************************************************************************************************************/
	/** DialogExit                                                                                                   */
	/*****************************************************************************************************************/


	public void DialogExit()
	{
        System.out.println("[ SDE ] Diallog Exit");
        // The confirmation is optional, but the native exit callback below runs every time, right
        // after the dialog is queued and before the user answers.
        if(MainActivity.GetInstance().IsUseExitDialog() == true)
        {
            ShowSystemDialogExit();
        }
		ExitRequest_CallBack_Call();
	}
	public void ShowSystemDialogExit()
	{
		//1곳에서만 띄울 수 있도록 예외처리 해야 함.
		if(!m_IsExit)
		{
			// The flag is set before posting to the UI thread, so a second call made in the
			// meantime is ignored.
			m_IsExit = true;
			
			// Building and showing are posted to the UI thread, so this method does not need to be
			// called from it.
			MainActivity.GetInstance().runOnUiThread(new Runnable() 
	        {
			@Override
			public void run() 
			{
				m_ExitDialogBuilder.setMessage("\u78ba\u5b9a\u8981\u7d50\u675f\u904a\u6232\u55ce?").setCancelable(
						false).setPositiveButton("\u662f",
						new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						testFuction();
						
						// Ends the whole process at once without finishing the activity.
						System.exit(0);
					}
				}).setNegativeButton("\u4e0d\u662f",
						new DialogInterface.OnClickListener() 
				{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();

								// Resumes the renderer and clears the guard so a later exit
								// request can show the dialog again.
								m_ViewRenderer.onResume();
								m_IsExit = false;
							}
				});
				AlertDialog alert = m_ExitDialogBuilder.create();

				alert.setTitle("\u7d50\u675f");
				alert.show();
			}
	        });
		}
	}
	
	/*****************************************************************************************************************/
	/** DialogPause                                                                                                  */
	/*****************************************************************************************************************/

	public void DialogPause() 
	{	
		if(!m_IsPause)
		{
			m_IsPause = true;
			m_PauseDialogBuilder = new AlertDialog.Builder(m_Context);
			
			m_PauseDialogBuilder.setMessage("\u9ede\u9078OK\u6642\u6301\u7e8c\u9032\u884c\u3002").setCancelable(false).setPositiveButton("OK",
											new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{
					dialog.cancel();
				
					// OK is the only way out, since the dialog is not cancelable; it resumes the
					// renderer and clears the guard.
					m_ViewRenderer.onResume();
					m_IsPause = false;
				}
			});
	
			m_PauseDialog = m_PauseDialogBuilder.create();

			m_PauseDialog.setTitle("\u66ab\u505c");
			// m_PauseDialog is kept so that isDialogPause can query it.
			m_PauseDialog.show();
		}
	}
	
	public boolean isDialogPause()
	{
		// False before the first pause and again after OK dismisses the dialog.
		return m_PauseDialog != null && m_PauseDialog.isShowing();
	}
	
	/*****************************************************************************************************************/
	/** DialogExptionNotEnoughMemory                                                                                                  */
	/*****************************************************************************************************************/
	public void DialogExptionNotEnoughMemory()
	{

		// There is no guard flag here, so each call shows its own dialog, built on the caller's
		// thread.
		m_StorageDialogBuilder.setMessage("\u56e0\u5132\u5b58\u7a7a\u9593\u4e0d\u8db3\u800c\u7121\u6cd5\u9032\u884c\u904a\u6232\u3002\n\u8acb\u5148\u78ba\u4fdd\u5132\u5b58\u7a7a\u9593\u5f8c\u518d\u57f7\u884c\u3002").setCancelable(
				false).setPositiveButton("\u7d50\u675f",
				new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				// The only button exits the process, so this dialog never returns control to the
				// app.
				System.exit(0);
			}
		});
		
		AlertDialog alert = m_StorageDialogBuilder.create();

		alert.setTitle("\u5132\u5b58\u7a7a\u9593\u4e0d\u8db3");
		alert.show();
	}
    public void ExitRequest_CallBack_Call()
    {
        // Hands the exit request to native code through Natives.
        Natives.nativeBpSystem_ExitRequestCallback();
    }

}
