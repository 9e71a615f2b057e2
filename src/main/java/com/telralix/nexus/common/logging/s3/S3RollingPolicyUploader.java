/*
 * Acts as the RollingPolicyUploader. On start it registers itself through ProCommonActivator, and
 * each rollover hands a rolled log file to S3SimpleClient for upload.
 */
package com.telralix.nexus.common.logging.s3;

import com.google.common.base.Preconditions;
import com.telralix.nexus.common.ProCommonActivator;

import java.io.File;
import java.util.Optional;

import org.sonatype.nexus.common.log.RollingPolicyUploader;
import org.sonatype.nexus.common.stateguard.StateGuardLifecycleSupport;

/**
 * Uploads rolled over log files to AWS S3.
 */
public class S3RollingPolicyUploader
    extends StateGuardLifecycleSupport
    implements RollingPolicyUploader
{

  private final S3SimpleClient s3client;

  public S3RollingPolicyUploader(final S3SimpleClient s3client) {
    this.s3client = Preconditions.checkNotNull(s3client);
  }

  @Override
  protected void doStart() {
    log.debug("Registering service...");
    // Registration happens in doStart rather than in the constructor, which ties it to the
    // lifecycle start.
    ProCommonActivator.INSTANCE.registerService(RollingPolicyUploader.class, this);
  }

  @Override
  public void rollover(final String context, final String datePath, final String path) {
    log.debug("rolling over to s3 - context path: {} - date path : {} - file path : {}", context, datePath, path);
    // A null path or a file that no longer exists is skipped without an upload or a log entry.
    Optional.ofNullable(path).map(File::new).filter(File::exists)
        .ifPresent(file -> s3client.upload(context, datePath, file));
  }
}
