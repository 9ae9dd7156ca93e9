package org.fenmevex.moml.core.framework;

import android.view.View;

/**
 * Runnable that hides the snapshot backdrop once the turned content is shown.
 */
final class SnapshotHideTask implements Runnable
{
	private RotationSnapshotHelper owner;

	SnapshotHideTask(RotationSnapshotHelper owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		owner.backdrop.setVisibility(View.INVISIBLE);
	}
}
