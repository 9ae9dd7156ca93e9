package org.fenmevex.moml.core.framework;

/**
 * Base of the host's transitions: each step and the end go to the snapshot helper, which covers
 * the container with a rotated snapshot of itself and hides it again.
 */
abstract class TransitionBase implements TransitionCallback
{

	private RotationSnapshotHelper snapshot;

	TransitionBase(TransitionHost host, byte marker)
	{
		this.snapshot = new RotationSnapshotHelper(host, marker);
	}

	@Override
	public void onTransitionEnd()
	{
		snapshot.onTransitionEnd();
	}

	@Override
	public void onTransitionStep(int orientation)
	{
		snapshot.onTransitionStep(orientation);
	}
}
