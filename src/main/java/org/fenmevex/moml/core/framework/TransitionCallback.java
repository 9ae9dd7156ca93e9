package org.fenmevex.moml.core.framework;

/**
 * Steps of a transition: one step per new orientation, then the end once the animation is over.
 */
interface TransitionCallback
{
	void onTransitionEnd();

	void onTransitionStep(int orientation);
}
