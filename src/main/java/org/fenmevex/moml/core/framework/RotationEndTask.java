/*
 * Runnable that ends a rotation by calling invokeSuperTransitionEnd on its listener's transition.
 */
package org.fenmevex.moml.core.framework;

final class RotationEndTask implements Runnable
{
	private RotationAnimationListener owner;

	RotationEndTask(RotationAnimationListener owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		RotationTransition.invokeSuperTransitionEnd(owner.transition);
	}
}
