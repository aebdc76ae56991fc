/*
 * Starts the stored intent from the tracker's context at the moment run is called, not when the
 * runnable is built.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.content.Intent;

final class StartActivityRunnable implements Runnable
{

	private TrackerThread tracker;
	private final Intent intent;

	StartActivityRunnable(TrackerThread tracker, Intent intent)
	{
		this.tracker = tracker;
		this.intent  = intent;
	}

	public final void run()
	{
		tracker.context.startActivity(this.intent);
	}

}
