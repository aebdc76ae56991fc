/*
 * Holds an Intent so it can be posted as a Runnable; when run, it starts that activity through the
 * parent TrackerThread's context.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.content.Intent;

final class LaunchIntentRunnable implements Runnable {
  /** Intent for post action. */
  private final Intent intent;
  private TrackerThread parent;

  LaunchIntentRunnable(TrackerThread parent, final Intent intent) {
    this.parent = parent;
    this.intent = intent;
  }

  /**　Start activity */
  public void run() {
    parent.context.startActivity(this.intent);
  }
}
