package com.GalroRen.WebView;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.BPApp.MainActivity.MainActivity;

import java.io.File;
import java.util.HashMap;

/**
 * Web views the engine keeps by index over its surface. Each index owns a full-screen FrameLayout
 * laid over the activity content; the web view and its buttons sit in it at their rects. A rect is
 * read as TouchKeyboard.TextFieldADD reads one: left and top place the view, right and bottom are
 * its width and height. A new web view is hidden and fills the screen until a rect is set.
 * Calls naming an index that has no web view do nothing.
 */
public class BPWebView
{
	/**
	 * Where the files named by the engine lie: the bundle (internal files) folder or the external
	 * files folder, the two install places of Magumagu's Install_Directory.
	 */
	public static final int e_FilePosition_Bundle = 0;
	public static final int e_FilePosition_External = 1;

	private static BPWebView m_BPWebView = null;

	private HashMap<Integer, FrameLayout> m_Layouts = new HashMap<Integer, FrameLayout>();
	private HashMap<Integer, WebView> m_WebViews = new HashMap<Integer, WebView>();

	public static BPWebView GetInstance()
	{
		if(m_BPWebView == null)
			m_BPWebView = new BPWebView();
		return m_BPWebView;
	}

	/**
	 * A second create with the same index replaces the earlier web view.
	 */
	public void BpWebView_Create_WebView(int index)
	{
		BpWebView_Delete_WebView(index);

		MainActivity activity = MainActivity.GetInstance();
		FrameLayout layout = new FrameLayout(activity);
		WebView webView = new WebView(activity);

		webView.getSettings().setJavaScriptEnabled(true);
		// Links followed inside the page load in the same web view, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		layout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setVisibility(View.GONE);

		activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		m_Layouts.put(index, layout);
		m_WebViews.put(index, webView);
	}

	public void BpWebView_Delete_WebView(int index)
	{
		FrameLayout layout = m_Layouts.remove(index);
		WebView webView = m_WebViews.remove(index);

		if(layout == null)
			return;

		if(layout.getParent() != null)
			((ViewGroup)layout.getParent()).removeView(layout);
		layout.removeAllViews();
		webView.destroy();
	}

	public void BPWebView_Active(int index, boolean active)
	{
		FrameLayout layout = m_Layouts.get(index);

		if(layout != null)
			layout.setVisibility(active ? View.VISIBLE : View.GONE);
	}

	public void BPWebView_Disable(int index)
	{
		BPWebView_Active(index, false);
	}

	public void BPWebView_Rect_Set(int index, int left, int top, int right, int bottom)
	{
		WebView webView = m_WebViews.get(index);

		if(webView != null)
			webView.setLayoutParams(Rect_LayoutParams(left, top, right, bottom));
	}

	public void BpWebView_URL_Set(int index, String url)
	{
		WebView webView = m_WebViews.get(index);

		if(webView != null)
			webView.loadUrl(url);
	}

	/**
	 * An absolute path or a URL is loaded as it is; any other name is a file in the folder the
	 * resources were installed to (MainActivity.Install_Directory).
	 */
	public void BpWebView_LocalURL_Set(int index, String path)
	{
		WebView webView = m_WebViews.get(index);

		if(webView == null)
			return;

		if(path.contains("://"))
			webView.loadUrl(path);
		else if(path.startsWith("/"))
			webView.loadUrl("file://" + path);
		else
			webView.loadUrl("file://" + Folder_Get(MainActivity.Install_Directory) + File.separator + path);
	}

	/**
	 * Opens the URL outside the app, in whatever handles a view of it (usually the browser).
	 */
	public void BpWebView_OpenURL(String url)
	{
		try
		{
			MainActivity.GetInstance().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		catch(ActivityNotFoundException e)
		{
			MainActivity.JAVALOG("BPWebView no activity opens " + url);
		}
	}

	/**
	 * The components are red, green, blue and alpha from 0.0 to 1.0.
	 */
	public void BPWebView_BackgroundColor_Set(int index, double red, double green, double blue, double alpha)
	{
		WebView webView = m_WebViews.get(index);

		if(webView != null)
			webView.setBackgroundColor(Color.argb((int)(alpha * 255), (int)(red * 255), (int)(green * 255), (int)(blue * 255)));
	}

	/**
	 * Adds an image button at its rect over the web view; it shows the down image while pressed,
	 * and a click hides the web view with its buttons (the engine may still show or delete it).
	 */
	public void BpWebView_AddButton(final int index, String normalImage, String downImage, int left, int top, int right, int bottom, int filePosition)
	{
		FrameLayout layout = m_Layouts.get(index);

		if(layout == null)
			return;

		String folder = Folder_Get(filePosition);
		Drawable normal = Drawable.createFromPath(folder + File.separator + normalImage);
		Drawable down = Drawable.createFromPath(folder + File.separator + downImage);
		StateListDrawable states = new StateListDrawable();

		if(down != null)
			states.addState(new int[] { android.R.attr.state_pressed }, down);
		if(normal != null)
			states.addState(new int[] {}, normal);

		ImageButton button = new ImageButton(MainActivity.GetInstance());
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setPadding(0, 0, 0, 0);
		button.setScaleType(ImageButton.ScaleType.FIT_XY);
		button.setImageDrawable(states);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				BPWebView_Disable(index);
			}
		});
		layout.addView(button, Rect_LayoutParams(left, top, right, bottom));
	}

	private FrameLayout.LayoutParams Rect_LayoutParams(int left, int top, int right, int bottom)
	{
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(right, bottom);
		params.leftMargin = left;
		params.topMargin = top;
		return params;
	}

	/**
	 * The same folders BPUtilInstaller installs into.
	 */
	private String Folder_Get(int filePosition)
	{
		if(filePosition == e_FilePosition_External)
			return MainActivity.GetInstance().getExternalFilePath();
		return Environment.getDataDirectory().getAbsolutePath() + "/data/" + MainActivity.GetInstance().getPackageName() + File.separator + "files";
	}
}
