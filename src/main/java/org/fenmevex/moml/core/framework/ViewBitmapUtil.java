/*
 * Renders a view into a new ARGB bitmap of the given size. The theme's window background is
 * painted first, so transparent parts of the view come out as they look on screen.
 */
package org.fenmevex.moml.core.framework;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Draws a view into a bitmap, over the window's background as the screen shows it.
 */
final class ViewBitmapUtil
{
	private ViewBitmapUtil()
	{
	}

	static Bitmap captureBitmap(View view, int width, int height)
	{
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		TypedArray window = view.getContext().obtainStyledAttributes(new int[] {android.R.attr.windowBackground});
		Drawable background = window.getDrawable(0);
		// The drawable is taken out before recycling, since the array must not be read afterwards.
		window.recycle();
		if (background != null)
		{
			background.setBounds(0, 0, width, height);
			background.draw(canvas);
		}
		view.draw(canvas);
		return bitmap;
	}
}
