package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.ViewGroup;

/**
 * Runs the rotation transition over a container when the screen orientation changes: the
 * container is covered with a rotated snapshot of itself, turns a quarter, then the snapshot is
 * hidden. Orientations are the display's rotation (Surface.ROTATION_0 .. ROTATION_270).
 */
public final class TransitionHost
{

	boolean active;
	boolean finishing;
	int orientation;
	int offset;
	long duration;
	int extraDelay;
	private ViewGroup container;
	private int nextOrientation;
	private RotationTransition transition;

	public TransitionHost(ViewGroup container, int orientation)
	{
		this.container = container;
		this.orientation = orientation;
		this.nextOrientation = orientation;
		this.duration = 300;
		this.extraDelay = 200;
		this.transition = new RotationTransition(this, (byte) 0);
	}

	/**
	 * Runs the transition to the new orientation, if it differs from the last one.
	 */
	public void rotate(int orientation)
	{
		if (orientation == nextOrientation)
		{
			return;
		}
		nextOrientation = orientation;
		// the container's distance from the top of the window (e.g. a status bar)
		int[] location = new int[2];
		container.getLocationInWindow(location);
		offset = location[1];
		transition.onTransitionStep(orientation);
	}

	ViewGroup getContainer()
	{
		return container;
	}

	View getTargetView()
	{
		return container;
	}

	void finishTransition()
	{
		orientation = nextOrientation;
	}
}
