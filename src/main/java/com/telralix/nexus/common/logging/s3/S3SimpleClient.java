/*
 * Wraps an AmazonS3 client that doStart builds from S3LoggingProperties, and uploads files under a
 * key made of the prefix, date path, context and file name. doStart must run before upload,
 * because it sets both the prefix and the client. Static credentials are used only when both keys
 * are set; otherwise the SDK's default credential provider chain applies. Failures to build the
 * client or to upload are logged rather than thrown, but a missing bucket name makes doStart
 * throw.
 */
package com.telralix.nexus.common.logging.s3;

import com.amazonaws.PredefinedClientConfigurations;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.File;

import org.sonatype.nexus.common.stateguard.StateGuardLifecycleSupport;

public class S3SimpleClient
    extends StateGuardLifecycleSupport
{
  private final S3LoggingProperties properties;

  /**
   * Both fields are set only in doStart.
   */
  private AmazonS3 s3;
  private String configuredPrefix;

  public S3SimpleClient(final S3LoggingProperties properties) {
    this.properties = Preconditions.checkNotNull(properties);
  }

  private String asBucketPrefix(final String bucketPrefix) {
    // Removes one trailing slash and then adds one back, so "logs" and "logs/" both become
    // "logs/".
    return Strings.isNullOrEmpty(bucketPrefix) ? "" : bucketPrefix.replaceFirst("/$", "") + "/";
  }

  @Override
  protected void doStart() {
    log.debug("Starting S3 simple client");

    if (Strings.isNullOrEmpty(properties.bucketName())) {
      log.error("S3 bucket name is not set, unable to initialize S3SimpleClient");
      throw new IllegalArgumentException("S3 bucket name is not set");
    }

    configurePrefix(properties.bucketPrefix());

    String accessKey = properties.accessKey();
    String secretKey = properties.secretKey();
    String sessionToken = properties.sessionToken();
    String region = properties.bucketRegion();

    String endpoint = properties.s3Endpoint();

    try {
      AmazonS3ClientBuilder builder = AmazonS3ClientBuilder.standard()
          .withClientConfiguration(PredefinedClientConfigurations.defaultConfig()
              .withMaxConnections(properties.loggingThreadCount()))
          .withPathStyleAccessEnabled(properties.pathStyleAccessEnabled());

      if (!Strings.isNullOrEmpty(accessKey) && !Strings.isNullOrEmpty(secretKey)) {
        AWSCredentials credentials = buildCredentials(accessKey, secretKey, sessionToken);
        builder = builder.withCredentials(new AWSStaticCredentialsProvider(credentials));
      }

      if (!Strings.isNullOrEmpty(endpoint)) {
        // A custom endpoint takes precedence and carries the region as its signing region.
        // withRegion is used only when no endpoint is set.
        builder = builder.withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(endpoint, region));
      }
      else if (!Strings.isNullOrEmpty(region)) {
        builder = builder.withRegion(region);
      }

      s3 = builder.build();

      log.debug("Started S3 simple client");
    }
    catch (Exception e) {
      log.error("Failed to create S3 client - error: {}", e.getMessage(), e);
    }
  }

  private String buildPath(final String context, final String datePath, final String fileName) {
    StringBuilder result = new StringBuilder();
    // No separators are inserted, so the date path and context must supply their own slashes. For
    // example, "logs/" + "d/" + "ctx/" + "nexus.log" gives "logs/d/ctx/nexus.log".
    result.append(configuredPrefix);
    result.append(datePath);
    result.append(context);
    result.append(fileName);

    return result.toString();
  }

  private void configurePrefix(final String prefix) {
    // This gives the same empty prefix as asBucketPrefix would, but logs that no prefix is set.
    if (Strings.isNullOrEmpty(prefix)) {
      log.debug("No prefix configured");
      configuredPrefix = "";
      return;
    }

    configuredPrefix = asBucketPrefix(prefix);
  }

  private AWSCredentials buildCredentials(
      final String accessKeyId,
      final String secretAccessKey,
      final String sessionToken)
  {
    // A session token selects temporary session credentials; without one, plain key-pair
    // credentials are used.
    if (Strings.isNullOrEmpty(sessionToken)) {
      return new BasicAWSCredentials(accessKeyId, secretAccessKey);
    }
    return new BasicSessionCredentials(accessKeyId, secretAccessKey, sessionToken);
  }

  public void upload(final String context, final String datePath, final File file) {
    try {
      String bucketPath = buildPath(context, datePath, file.getName());

      log.debug("Uploading file: {} to s3 path: {}", file.getName(), bucketPath);

      s3.putObject(properties.bucketName(), bucketPath, file);
    }
    catch (Exception e) {
      log.error("Failed to upload file: {}", file.getName(), e);
    }
  }
}
