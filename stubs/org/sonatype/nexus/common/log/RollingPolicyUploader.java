// Stand-in for the host's RollingPolicyUploader: the service its log rollover hands rolled-over files to.
package org.sonatype.nexus.common.log;

public interface RollingPolicyUploader
{
  void rollover(String context, String datePath, String path);
}
