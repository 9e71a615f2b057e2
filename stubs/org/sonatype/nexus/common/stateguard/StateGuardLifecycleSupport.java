// Stand-in for the host's StateGuardLifecycleSupport: start() runs doStart().
package org.sonatype.nexus.common.stateguard;

import org.sonatype.goodies.common.ComponentSupport;

public abstract class StateGuardLifecycleSupport
    extends ComponentSupport
{
  public void start() {
    doStart();
  }

  protected abstract void doStart();
}
