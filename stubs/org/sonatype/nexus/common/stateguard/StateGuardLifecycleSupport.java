// Stand-in for the host's StateGuardLifecycleSupport: start() and stop() run doStart() and doStop().
package org.sonatype.nexus.common.stateguard;

import org.sonatype.goodies.common.ComponentSupport;

public abstract class StateGuardLifecycleSupport
    extends ComponentSupport
{
  public void start() {
    doStart();
  }

  public void stop() {
    doStop();
  }

  protected void doStart() {
  }

  protected void doStop() {
  }
}
