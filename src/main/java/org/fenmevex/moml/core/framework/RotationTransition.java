/*
 * Adds a rotate animation to the base transition: each step runs TransitionBase's handling and
 * then, when host.active, marks the host finishing and animates the target view with pivot and
 * angles that depend on host.orientation and the new step. RotationAnimationListener and
 * RotationEndTask route the animation's end into the base onTransitionEnd through
 * invokeSuperTransitionEnd.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;

final class RotationTransition extends TransitionBase
{

	private TransitionHost host;

	private RotationTransition(TransitionHost host)
	{
		super(host, (byte) 0);
		this.host = host;
	}

	RotationTransition(TransitionHost host, byte marker)
	{
		this(host);
	}

	/**
	 * Static bridge that lets RotationEndTask reach the private superTransitionEnd.
	 */
	static void invokeSuperTransitionEnd(RotationTransition transition)
	{
		transition.superTransitionEnd();
	}

	private void animateRotation(int step)
	{
		int fromDegree;
		int toDegree;
		float pivotPointX;
		float pivotPointY;

		if (host.active)
		{
			// Setting finishing while active leaves the host in the state where
			// RotationSnapshotHelper's step handler neither starts nor cleans up.
			host.finishing = true;
			fromDegree = 90;
			toDegree = 0;

			// pivot and angles depend on the current and the new orientation
			if (host.orientation == 0 && step == 1)
			{
				// From orientation 0 to 1, the view turns from -90 to 0 about a point raised by
				// offset, e.g. width 1080 and offset 60 give a pivot of (540, 480).
				pivotPointX = (host.getTargetView().getWidth() / 2);
				pivotPointY = (host.getTargetView().getWidth() / 2) - host.offset;
				fromDegree = -90;
			}
			else if (host.orientation == 0 && step == 3)
			{
				// Integer halves of the height, e.g. 1920 gives a pivot of (960, 960), with the
				// default 90-to-0 turn.
				pivotPointX = (host.getTargetView().getHeight() / 2);
				pivotPointY = (host.getTargetView().getHeight() / 2);
			}
			else if (host.orientation == 1 && step == 0)
			{
				// Integer arithmetic throughout: height 1920 and offset 60 give X = 990 and Y =
				// (1920 - 30) / 2 = 945.
				pivotPointX = (host.getTargetView().getHeight() + host.offset) / 2;
				pivotPointY = (host.getTargetView().getHeight() - (host.offset / 2)) / 2;
			}
			else if (host.orientation == 3 && step == 0)
			{
				pivotPointX = (host.getTargetView().getWidth() / 2);
				pivotPointY = (host.getTargetView().getWidth() / 2);
				fromDegree = -90;
			}
			else
			{
				// Any other pair of orientations turns from 0 to 90 about the centre of a
				// width-sided square.
				pivotPointX = (host.getTargetView().getWidth() / 2);
				pivotPointY = (host.getTargetView().getWidth() / 2);
				fromDegree = 0;
				toDegree = 90;
			}

			// With true, the set's interpolator applies to its child rotation.
			AnimationSet animSet = new AnimationSet(true);
			RotateAnimation rotation = new RotateAnimation(fromDegree, toDegree, pivotPointX, pivotPointY);
			animSet.setInterpolator(new DecelerateInterpolator());
			animSet.addAnimation(rotation);
			animSet.setDuration(host.duration);
			// The listener sits on the rotation itself, and its end starts the route back into the
			// base end.
			rotation.setAnimationListener(new RotationAnimationListener(this));
			host.getTargetView().setAnimation(animSet);
		}
	}

	/**
	 * Left empty so that the base end runs only after the rotation finishes, through
	 * superTransitionEnd.
	 */
	@Override
	public final void onTransitionEnd()
	{
	}

	@Override
	public final void onTransitionStep(int step)
	{
		// The base handling runs before the animation decision, which reads host.active.
		super.onTransitionStep(step);
		animateRotation(step);
	}

	private void superTransitionEnd()
	{
		super.onTransitionEnd();
	}
}
