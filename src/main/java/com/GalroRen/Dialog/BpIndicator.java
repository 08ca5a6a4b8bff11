/*
 * Shows a full-screen, translucent, untitled dialog holding a spinning ProgressBar that swallows
 * touches until it is dismissed. Each show overload fills in defaults and forwards to the
 * seven-argument show. That overload builds the dialog, wraps a 100x100 bar in a centering
 * LinearLayout, displays it and returns it, so the caller can later use Dismiss or
 * BpIndicatorIsShowing.
 */
package com.GalroRen.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.BPApp.MainActivity.MainActivity;

public class BpIndicator extends Dialog
{
	/**
	 * Indicator types accepted by the show overloads; any value other than Custom keeps the
	 * platform's default bar look.
	 */
	public static final int e_BpActivityIndicator_Type_Default			= 0;//안드로이드 기본 인디케이터 사용
	public static final int e_BpActivityIndicator_Type_Custom			= 1;//커스텀 인디케이터 사용
	
	public BpIndicator(Context context) 
	{
		// The translucent, title-less fullscreen theme lets the screen underneath stay visible
		// around the spinner.
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}
	
	public static BpIndicator show(Context context, CharSequence title, CharSequence message, int Indicator_Type)
	{
		// Forwards with cancelable false and no cancel listener.
		return show(context, title, message, false, Indicator_Type);
	}
	public static BpIndicator show(Context context, CharSequence title, CharSequence message)
	{
		return show(context, title, message, false, e_BpActivityIndicator_Type_Default);
	}
	public static BpIndicator show (Context context, CharSequence title, CharSequence message, boolean indeterminate, int Indicator_Type) {
		return show(context, title, message, indeterminate, false, null, Indicator_Type);
	}
	public static BpIndicator show (Context context, CharSequence title, CharSequence message, boolean indeterminate,
									boolean cancelable, int Indicator_Type) {
		return show(context, title, message, indeterminate, cancelable, null, Indicator_Type);
	}
	public static BpIndicator show (Context context, CharSequence title, CharSequence message, boolean indeterminate,
									boolean cancelable, DialogInterface.OnCancelListener cancelListener, int Indicator_Type) {
		BpIndicator dialog = new BpIndicator(context);
		dialog.setTitle(title);
		// With cancelable false the back key cannot close it, so the listener set next only fires
		// when cancelable is true or cancel() is called in code.
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.getWindow().setGravity(Gravity.CENTER);

		ProgressBar pb = new ProgressBar(context);
		// The size is 100 by 100 raw pixels, because ViewGroup.LayoutParams does not scale by
		// screen density.
		pb.setLayoutParams(new ViewGroup.LayoutParams(100,100));
		if(Indicator_Type == e_BpActivityIndicator_Type_Custom )
		{
			pb.setIndeterminate(true);
			// The custom type swaps in an animation drawable that MainActivity looks up by name,
			// and forces the bar indeterminate so the drawable animates instead of showing a fill
			// level.
			pb.setIndeterminateDrawable(MainActivity.GetResDrawable("custom_progressbar", "anim"));
		}
		LinearLayout lay = new LinearLayout(context);
		lay.setGravity(Gravity.CENTER);
		lay.addView(pb);

		// The layout fills the window, so its gravity keeps the bar centered.
		dialog.addContentView(lay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		dialog.show();
		return dialog;
	}
	/**
	 * Consuming every touch that reaches the dialog keeps taps from doing anything while the
	 * indicator is up.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent cEvent)
	{
		return true;
	}
	public void Dismiss()
	{
		dismiss();
	}
	public boolean BpIndicatorIsShowing()
	{
		return isShowing();
	}
}
