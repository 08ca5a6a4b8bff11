// Stand-in for the platform SDK's Banner: a banner view placed in a RelativeLayout at the top or
// bottom of the screen (width for landscape or portrait screens). There is no ad server here, so
// it shows its default image, black or white.
package net.zalvovan.m.platform.api;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class Banner extends View
{
	public enum Type { TOP_LANDSCAPE, TOP_PORTRAIT, BOTTOM_LANDSCAPE, BOTTOM_PORTRAIT }

	public enum DefaultImage { BLACK, WHITE }

	public Banner(Context context)
	{
		super(context);
		setType(Type.TOP_LANDSCAPE);
		setDefaultImage(DefaultImage.BLACK);
	}

	public void setType(Type type)
	{
		float dp = getResources().getDisplayMetrics().density;
		boolean landscape = type == Type.TOP_LANDSCAPE || type == Type.BOTTOM_LANDSCAPE;
		boolean top = type == Type.TOP_LANDSCAPE || type == Type.TOP_PORTRAIT;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((landscape ? 480 : 320) * dp), (int) (50 * dp));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(top ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
		setLayoutParams(params);
	}

	public void setDefaultImage(DefaultImage image)
	{
		setBackgroundColor(image == DefaultImage.WHITE ? Color.WHITE : Color.BLACK);
	}

	/** Takes the banner off the screen. */
	public void close()
	{
		if (getParent() instanceof ViewGroup)
			((ViewGroup) getParent()).removeView(this);
	}
}
