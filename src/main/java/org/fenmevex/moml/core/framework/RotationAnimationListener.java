package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.view.animation.Animation;

/**
 * Ends the transition once its rotation animation is over.
 */
final class RotationAnimationListener implements Animation.AnimationListener
{
	RotationTransition transition;

	RotationAnimationListener(RotationTransition transition)
	{
		this.transition = transition;
	}

	@Override
	public final void onAnimationStart(Animation animation)
	{
	}

	@Override
	public final void onAnimationEnd(Animation animation)
	{
		// The end is posted so that it runs after the drawing pass that ended the animation.
		new Handler().post(new RotationEndTask(this));
	}

	@Override
	public final void onAnimationRepeat(Animation animation)
	{
	}
}
