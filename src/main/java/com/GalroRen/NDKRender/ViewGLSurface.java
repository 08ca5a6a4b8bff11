/*
 * Hosts the engine's GL surface: a GLSurfaceView that hands drawing to a ViewRenderer built from
 * the activity, context, JNI thread and asset path, and publishes itself through a static
 * instance. Frames are drawn only on request, and the inner GameThread started by the constructor
 * asks for one about sixty times a second, so that thread sets the frame pace. Resume and pause
 * are forwarded to the renderer, and the thread can be parked and woken with pauseThread and
 * resumeThread.
 */
package com.GalroRen.NDKRender;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.widget.EditText;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.JNIThread;

public class ViewGLSurface extends GLSurfaceView
{
	public static ViewGLSurface GetInstance()
	{
		return m_ViewGLSurface;
	}

	public ViewGLSurface(
			MainActivity a_MainInstance, 
			Context i_Context, 
			JNIThread i_JNIThread, 
			String a_strAssetPath)
	{
		super( i_Context );
		
		m_MainInstance = a_MainInstance;
		
		m_Context = i_Context;
		
        m_JNIThread = i_JNIThread;
		
		m_GLSurfaceRenderer = new ViewRenderer( 
				m_MainInstance, 
				m_Context, 
				m_JNIThread,
				this, 
				a_strAssetPath );
		
		// Asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no
		// stencil, matching the RGBA_8888 surface format set next.
		setEGLConfigChooser( 8, 8, 8, 8, 16, 0 );
		
		getHolder().setFormat( PixelFormat.RGBA_8888 );
		// The engine creates its GL objects once, so the context is kept while the view is paused.
		setPreserveEGLContextOnPause( true );
		setRenderer( m_GLSurfaceRenderer );
		
		// In this mode GL draws only when requestRender is called, which GameThread does each
		// tick.
		setRenderMode( GLSurfaceView.RENDERMODE_WHEN_DIRTY );
		
		// Must be set before the thread starts, because its loop reaches the view through this
		// static field.
		m_ViewGLSurface = this;
		
		mGameThread = new GameThread( m_Context );
		mGameThread.start();
		
		setFocusable(true);
		setFocusableInTouchMode(true);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The view resumes first and the renderer after; onPause below runs in the opposite order.
		m_GLSurfaceRenderer.onResume();
	}
	
	@Override
	public void onPause()
	{
		m_GLSurfaceRenderer.onPause();
		super.onPause();
	}
	
	// Requests a render roughly every 16 ms until stopped; can be paused and resumed.
	public class GameThread extends Thread
	{
		public GameThread( Context context )
		{
			isRun = true;
			isWait = false;
		}
		
		@Override
		public void run()
		{
			while( isRun )
			{
				try
				{
					long nStartTime = System.currentTimeMillis();
					
                    ViewGLSurface.m_ViewGLSurface.requestRender();

					// The frame budget is 1000/60, which is 16 ms in integer division; if
					// requestRender took 3 ms the thread sleeps 13 ms, and at 16 ms or more it
					// does not sleep.
					long nDeltaTime = ( 1000/60 - (System.currentTimeMillis() - nStartTime ));
					if ( 0 < nDeltaTime )
					{
						sleep( nDeltaTime );
					}
				}
				catch( InterruptedException e)
				{
					e.printStackTrace();
				}
				
				// The pause flag is checked once per tick, after the frame request, so a pause
				// takes effect at the end of the current tick.
				synchronized( this )
				{
					if ( isWait )
					{
						try
						{
							wait();
						}
						catch (Exception e )
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		/**
		 * Sets the flag before notify, so the loop sees it at its next check and waits until
		 * resumeThread clears it and notifies.
		 */
		public void pauseThread()
		{
			isWait = true;
			
			synchronized( this )
			{
				notify();
			}
		}

		public void resumeThread()
		{
			isWait = false;
			
			synchronized( this )
			{
				notify();
			}
		}
	}
	
	/**
	 * Static, so these flags are shared by every GameThread and view instance; the loop runs while
	 * isRun is true.
	 */
	public static boolean isRun = false;
	public static boolean isWait = false;
	public static GameThread mGameThread = null;
	
	static ViewGLSurface m_ViewGLSurface = null;
	
	MainActivity m_MainInstance;
	Context m_Context;
    JNIThread m_JNIThread;
	
	private ViewRenderer m_GLSurfaceRenderer;
	
	EditText editBox;
	
	boolean testb = false;
}
