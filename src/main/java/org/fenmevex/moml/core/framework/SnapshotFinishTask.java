package org.fenmevex.moml.core.framework;

/**
 * Runnable that finishes the snapshot: a step while the host is only finishing cleans up.
 */
final class SnapshotFinishTask implements Runnable
{
	private RotationSnapshotHelper owner;

	SnapshotFinishTask(RotationSnapshotHelper owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		owner.onTransitionStep(owner.host.orientation);
	}
}
