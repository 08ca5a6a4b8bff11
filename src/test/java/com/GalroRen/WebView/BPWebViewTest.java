/*
 * Drives web banners through their Handler, with arg1 as the banner index. Code 0 adds a hidden
 * FrameLayout holding a WebView under the content view. Later codes place, load, show, hide, tint,
 * give a close button to and remove that banner. Code 7 opens a URL in an outside viewer. The
 * second test checks that for every code, an index whose banner was removed (1) or never made (9)
 * is ignored.
 */
package com.GalroRen.WebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.Natives;
import com.ralnomex.ma92013tw.TestApp;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BPWebViewTest
{
	private static void post(int what, int index, Object obj)
	{
		// The index goes in arg1; arg2 is always 0.
		Natives.m_WebBanner_Handler.obtainMessage(what, index, 0, obj).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ViewGroup content(MainActivity main)
	{
		return (ViewGroup) main.findViewById(android.R.id.content);
	}

	@Test
	public void webViewIsCreatedPlacedLoadedShownAndRemoved() throws Exception
	{
		MainActivity main = TestApp.launch();
		int before = content(main).getChildCount();
		post(0, 3, null);
		// The new layout is appended after the children already there, so its index is the old
		// child count.
		FrameLayout layout = (FrameLayout) content(main).getChildAt(before);
		WebView web = (WebView) layout.getChildAt(0);
		assertEquals(View.GONE, layout.getVisibility());

		post(4, 3, new int[] {10, 20, 300, 200});
		FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) web.getLayoutParams();
		// The int[] is read as left, top, width, height, applied as margins and size of the
		// WebView.
		assertEquals("10,20,300,200", at.leftMargin + "," + at.topMargin + "," + at.width + "," + at.height);

		post(5, 3, "http://127.0.0.1/notice");
		assertEquals("http://127.0.0.1/notice", shadowOf(web).getLastLoadedUrl());
		post(6, 3, "notice.html"); // Magumagu installs to the external folder
		assertEquals("file://" + main.getExternalFilePath() + "/notice.html", shadowOf(web).getLastLoadedUrl());

		post(2, 3, null);
		assertEquals(View.VISIBLE, layout.getVisibility());
		post(3, 3, null);
		assertEquals(View.GONE, layout.getVisibility());

		post(8, 3, new double[] {1.0, 0.0, 0.0, 0.5});
		// The doubles are red, green, blue and alpha in 0..1, scaled by 255 and truncated: 0.5 ×
		// 255 = 127.5 becomes 127.
		assertEquals(Color.argb(127, 255, 0, 0), shadowOf(web).getBackgroundColor());

		// The close button's images are looked for in the external folder, so it must exist.
		new File(main.getExternalFilePath()).mkdirs();
		// The array holds the index, normal and pressed image names, a Rect and an int. The Rect's
		// right and bottom end up as width and height.
		post(9, 3, new Object[] {3, "close.png", "close_down.png", new Rect(280, 20, 20, 20), 1});
		ImageButton button = (ImageButton) layout.getChildAt(1);
		FrameLayout.LayoutParams bat = (FrameLayout.LayoutParams) button.getLayoutParams();
		assertEquals("280,20,20,20", bat.leftMargin + "," + bat.topMargin + "," + bat.width + "," + bat.height);
		post(2, 3, null);
		// Clicking the close button hides the banner as code 3 does.
		button.performClick();
		assertEquals(View.GONE, layout.getVisibility());

		post(1, 3, null);
		assertEquals(before, content(main).getChildCount());
		// Removal restores the child count and destroys the WebView.
		assertTrue(shadowOf(web).wasDestroyCalled());

		// Code 7 ignores the index and starts an ACTION_VIEW intent for the URL.
		post(7, 0, "http://127.0.0.1/event");
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/event", view.getDataString());
	}

	@Test
	public void unknownIndexIsIgnored() throws Exception
	{
		MainActivity main = TestApp.launch();
		// Index 1 is created and removed first, so it has existed but is gone.
		post(0, 1, null);
		post(1, 1, null);
		int before = content(main).getChildCount();
		for (int index : new int[] {1, 9})
		{
			post(2, index, null);
			post(3, index, null);
			post(4, index, new int[] {0, 0, 10, 10});
			post(5, index, "http://127.0.0.1/");
			post(6, index, "a.html");
			post(8, index, new double[] {0, 0, 0, 1});
			post(9, index, new Object[] {index, "a.png", "b.png", new Rect(), 0});
			post(1, index, null);
		}
		assertEquals(before, content(main).getChildCount());
	}
}
