/*
 * Covers a screen rotation with a still image: on the first transition step it captures the host
 * container, rotates the capture to undo the orientation change and shows it over a black
 * backdrop. Progress is tracked in host.active and host.finishing, flags that RotationTransition
 * also reads and writes. A step with both flags false starts the snapshot, and onTransitionEnd
 * moves from active to finishing and schedules SnapshotHideTask and SnapshotFinishTask. A later
 * step with exactly one flag set calls cleanUp.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

final class RotationSnapshotHelper implements TransitionCallback
{

	FrameLayout backdrop;
	FrameLayout screenshotHolder;
	ImageView snapshotView;
	TransitionHost host;
	/**
	 * Milliseconds until SnapshotHideTask runs; SnapshotFinishTask runs delay + host.extraDelay
	 * after the end.
	 */
	private int delay;
	/**
	 * Snapshot rotation in degrees, held as one of the strings "0", "90", "180" or "270" and
	 * compared by equals below.
	 */
	String rotation;

	private RotationSnapshotHelper(TransitionHost host)
	{
		this.host = host;
		this.delay = 100;
		this.rotation = "0";
	}

	RotationSnapshotHelper(TransitionHost host, byte marker)
	{
		this(host);
	}

	/**
	 * Resets both flags, hides the backdrop and removes the screenshot holder; the backdrop stays
	 * attached so a later step can reuse it.
	 */
	private void cleanUp()
	{
		host.active = false;
		host.finishing = false;
		if (backdrop != null)
		{
			backdrop.setVisibility(View.INVISIBLE);
			host.getContainer().removeView(screenshotHolder);
		}
	}

	@Override
	public final void onTransitionEnd()
	{
		// The host is finished first; hide and finish are scheduled only when a snapshot was shown
		// and is still marked active.
		host.finishTransition();
		if (backdrop != null && host.active)
		{
			host.active = false;
			host.finishing = true;
			// new Handler() binds to the calling thread's looper, so onTransitionEnd must run on a
			// looper thread such as the UI thread.
			new Handler().postDelayed(new SnapshotHideTask(this), delay);
			new Handler().postDelayed(new SnapshotFinishTask(this), delay + host.extraDelay);
		}
	}

	@Override
	public final void onTransitionStep(int orientation)
	{
		// Neither flag set means no snapshot is in progress, so this step starts one.
		if (!host.finishing && !host.active)
		{
			host.active = true;
			// set layout parameters
			int containerWidth = host.getContainer().getWidth();
			int containerHeight = host.getContainer().getHeight();
			ViewGroup.LayoutParams containerParams = host.getContainer().getLayoutParams();
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(containerParams);
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			// set rotation for the snapshot
			rotation = "0";
			// Orientations are indices 0 to 3, and the difference selects the turn: host 0 to new
			// 1 is "90", host 3 to new 0 (difference -3) is also "90", 0 to 3 is "270", 1 to 3 is
			// "180". A negative index on either side leaves "0".
			if (host.orientation >= 0 && orientation >= 0)
			{
				if (Math.abs(host.orientation - orientation) == 2)
				{
					rotation = "180";
				}
				else if ((orientation - host.orientation == 1) || (orientation - host.orientation == -3))
				{
					rotation = "90";
				}
				else if ((orientation - host.orientation == -1) || (orientation - host.orientation == 3))
				{
					rotation = "270";
				}
				else
				{
					rotation = "0";
				}
			}
			// A quarter turn swaps the sides, so a 1080x1920 container gets a 1920-wide, 1080-tall
			// snapshot view.
			if (rotation.equals("90") || rotation.equals("270"))
			{
				layoutParams.height = containerWidth;
				layoutParams.width = containerHeight;
			}
			else
			{
				layoutParams.height = containerHeight;
				layoutParams.width = containerWidth;
			}
			// Quarter turns anchor the swapped view at the bottom corner, right for "90" and left
			// for "270", instead of the default top-left.
			if (rotation.equals("90"))
			{
				layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			}
			else if (rotation.equals("270"))
			{
				layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
			}
			// screenshot of the container
			final Bitmap image = ViewBitmapUtil.captureBitmap(host.getContainer(), host.getContainer().getWidth(), host.getContainer().getHeight());
			if (screenshotHolder == null)
			{
				screenshotHolder = new FrameLayout(host.getContainer().getContext());
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(host.getContainer().getLayoutParams());
				params.gravity = Gravity.TOP | Gravity.LEFT;
				params.height = FrameLayout.LayoutParams.MATCH_PARENT;
				params.width = FrameLayout.LayoutParams.MATCH_PARENT;
				host.getContainer().addView(screenshotHolder, params);
			}
			// Built once with a black background holding snapshotView, then added full-size to the
			// container.
			if (backdrop == null)
			{
				backdrop = new FrameLayout(host.getContainer().getContext());
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(host.getContainer().getLayoutParams());
				params.gravity = Gravity.TOP | Gravity.LEFT;
				params.height = FrameLayout.LayoutParams.MATCH_PARENT;
				params.width = FrameLayout.LayoutParams.MATCH_PARENT;
				backdrop.setBackgroundColor(Color.BLACK);
				snapshotView = new ImageView(host.getContainer().getContext());
				backdrop.addView(snapshotView, layoutParams);
				host.getContainer().addView(backdrop, params);
			}
			else
			{
				// Removing and re-adding the backdrop moves it to the end of the child list so it
				// draws on top, then applies the new size and gravity.
				host.getContainer().removeView(backdrop);
				snapshotView.setLayoutParams(layoutParams);
				host.getContainer().addView(backdrop);
				backdrop.setVisibility(View.VISIBLE);
			}

			// rotate the screenshot
			final Matrix matrix = new Matrix();
			// The bitmap turns opposite to the recorded change: "90" rotates by -90, "270" by +90.
			if (rotation.equals("90"))
			{
				matrix.postRotate(-90);
			}
			else if (rotation.equals("270"))
			{
				matrix.postRotate(90);

			}
			else if (rotation.equals("180"))
			{
				matrix.postRotate(180);
			}
			// The full container area is rotated, so a quarter turn produces a bitmap with width
			// and height swapped, matching the layout above.
			final Bitmap rotatedImage = Bitmap.createBitmap(image, 0, 0, containerWidth, containerHeight, matrix, true);
			final BitmapDrawable drawable = new BitmapDrawable(rotatedImage);
			snapshotView.setImageDrawable(drawable);

		}
		else if (host.active && !host.finishing)
		{
			// A step while active but not yet finishing removes the snapshot; when both flags are
			// set, this step does nothing here.
			cleanUp();
		}
		else if (!host.active && host.finishing)
		{
			cleanUp();
		}
	}
}
