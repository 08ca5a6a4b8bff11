package com.GalroRen.Video;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.BPApp.MainActivity.MainActivity;
import com.ralnomex.ma92013tw.R;

import java.io.File;

/**
 * One video played over the activity, in layout videoplayer. The video Handler's String[5] is read
 * as Initialize(folder, fileName, viewMode, resume, startMsec):
 * [0] the folder the video file lies in, [1] its file name;
 * [2] the view mode, naming the VideoView kept: 0 videoview_None (the video's own size, centred),
 * 1 videoview_Fit (as large as fits the screen, shape kept), 2 videoview_Fill (stretched over the
 * screen); any other value is Fit;
 * [3] resume: when 1, Start after Stop goes on from where Stop left the video, otherwise it plays
 * again from the start position;
 * [4] the start position in milliseconds.
 * A missing file leaves no video prepared, and the other calls do nothing until one is.
 */
public class BpVideoPlayer
{
	public static final int e_ViewMode_None = 0;
	public static final int e_ViewMode_Fit = 1;
	public static final int e_ViewMode_Fill = 2;

	private static BpVideoPlayer m_BpVideoPlayer = null;

	private FrameLayout m_Layout = null;
	private VideoView m_VideoView = null;
	private String m_Path;
	private boolean m_Resume;
	private int m_StartMsec;
	private int m_StopMsec;
	private boolean m_Stopped;

	public static BpVideoPlayer getInstance()
	{
		if(m_BpVideoPlayer == null)
			m_BpVideoPlayer = new BpVideoPlayer();
		return m_BpVideoPlayer;
	}

	/**
	 * Replaces any video prepared before.
	 */
	public void Initialize(String folder, String fileName, int viewMode, boolean resume, int startMsec)
	{
		Release();

		File file = new File(folder, fileName);
		if(!file.isFile())
		{
			MainActivity.JAVALOG("BpVideoPlayer no video file " + file);
			return;
		}

		MainActivity activity = MainActivity.GetInstance();
		int keep = R.id.videoview_Fit;
		if(viewMode == e_ViewMode_None)
			keep = R.id.videoview_None;
		else if(viewMode == e_ViewMode_Fill)
			keep = R.id.videoview_Fill;

		m_Layout = (FrameLayout)LayoutInflater.from(activity).inflate(R.layout.videoplayer, null);
		for(int id : new int[] { R.id.videoview_None, R.id.videoview_Fit, R.id.videoview_Fill })
		{
			if(id != keep)
				m_Layout.removeView(m_Layout.findViewById(id));
		}
		m_VideoView = (VideoView)m_Layout.findViewById(keep);

		if(keep == R.id.videoview_Fill)
		{
			// VideoView keeps the video's shape inside its bounds; scaling it out from the centre
			// stretches the picture over the whole layout.
			m_VideoView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
			{
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
				{
					View parent = (View)v.getParent();
					if(parent != null && v.getWidth() > 0 && v.getHeight() > 0)
					{
						v.setScaleX(parent.getWidth() / (float)v.getWidth());
						v.setScaleY(parent.getHeight() / (float)v.getHeight());
					}
				}
			});
		}

		m_Path = file.getAbsolutePath();
		m_Resume = resume;
		m_StartMsec = startMsec;
		m_Stopped = false;
		m_VideoView.setVideoPath(m_Path);
		if(startMsec > 0)
			m_VideoView.seekTo(startMsec);

		activity.addContentView(m_Layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void Start()
	{
		if(m_VideoView == null)
			return;

		// Stop released the player, so the video is opened again.
		if(m_Stopped)
		{
			m_VideoView.setVideoPath(m_Path);
			if(m_StopMsec > 0)
				m_VideoView.seekTo(m_StopMsec);
			m_Stopped = false;
		}
		m_VideoView.start();
	}

	public void Stop()
	{
		if(m_VideoView == null || m_Stopped)
			return;

		m_StopMsec = m_Resume ? m_VideoView.getCurrentPosition() : m_StartMsec;
		m_VideoView.stopPlayback();
		m_Stopped = true;
	}

	public void Pause()
	{
		if(m_VideoView != null && !m_Stopped)
			m_VideoView.pause();
	}

	public void Resume()
	{
		if(m_VideoView != null && !m_Stopped)
			m_VideoView.start();
	}

	/**
	 * Stops the video and takes it off the activity.
	 */
	public void Release()
	{
		if(m_VideoView == null)
			return;

		m_VideoView.stopPlayback();
		if(m_Layout.getParent() != null)
			((ViewGroup)m_Layout.getParent()).removeView(m_Layout);
		m_Layout = null;
		m_VideoView = null;
	}
}
