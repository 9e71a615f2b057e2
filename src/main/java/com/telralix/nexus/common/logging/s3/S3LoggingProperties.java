/*
 * Gathers the S3 log-upload settings from startup properties and keeps them as raw strings.
 * Accessors return them, and the boolean and integer settings are parsed on every call. A single
 * camel-case name produces both the environment-variable name and the dotted property name used to
 * look up each setting.
 */
package com.telralix.nexus.common.logging.s3;

import com.amazonaws.ClientConfiguration;
import com.google.common.base.CaseFormat;
import com.telralix.nexus.common.logging.NexusStartupProperty;

/**
 * Holds properties for S3 logging configuration.
 */
public class S3LoggingProperties {

  /**
   * These fields are filled only by fromStartupProperties, so a directly constructed instance
   * keeps nulls.
   */
  String pathStyleAccessEnabled;
  String loggingThreadCount;
  String bucketName;
  String bucketPrefix;
  String bucketRegion;
  String accessKey;
  String secretKey;
  String sessionToken;
  String s3Endpoint;

  /**
   * Whether S3 logging is on: NEXUS_S3_LOGGING_ENABLED or nexus.s3.logging.enabled, off by default.
   */
  public static boolean enabled() {
    return setting("enabled").getAsBoolean("false");
  }

  /**
   * Reads each field from its startup setting, named after the field: for example bucketName from
   * NEXUS_S3_LOGGING_BUCKET_NAME, else nexus.s3.logging.bucketName.
   */
  public static S3LoggingProperties fromStartupProperties() {
    S3LoggingProperties properties = new S3LoggingProperties();
    properties.pathStyleAccessEnabled = setting("pathStyleAccessEnabled").get();
    // The default thread count is the AWS SDK's default maximum number of connections, and
    // S3SimpleClient later uses this value as its connection pool size.
    properties.loggingThreadCount = setting("loggingThreadCount")
        .get(String.valueOf(ClientConfiguration.DEFAULT_MAX_CONNECTIONS));
    properties.bucketName = setting("bucketName").get();
    properties.bucketPrefix = setting("bucketPrefix").get();
    properties.bucketRegion = setting("bucketRegion").get();
    properties.accessKey = setting("accessKey").get();
    properties.secretKey = setting("secretKey").get();
    properties.sessionToken = setting("sessionToken").get();
    properties.s3Endpoint = setting("s3Endpoint").get();
    return properties;
  }

  private static NexusStartupProperty setting(final String name) {
    // CaseFormat turns "pathStyleAccessEnabled" into "PATH_STYLE_ACCESS_ENABLED", which gives
    // NEXUS_S3_LOGGING_PATH_STYLE_ACCESS_ENABLED.
    return new NexusStartupProperty("NEXUS_S3_LOGGING_" + CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_UNDERSCORE, name),
        "nexus.s3.logging." + name);
  }

  public boolean pathStyleAccessEnabled() {
    // parseBoolean returns false for null or for any value other than "true" in any letter case.
    return Boolean.parseBoolean(pathStyleAccessEnabled);
  }

  public int loggingThreadCount() {
    // Throws NumberFormatException when the configured value is not a decimal integer.
    return Integer.parseInt(loggingThreadCount);
  }

  public String bucketName() {
    return bucketName;
  }

  public String bucketPrefix() {
    return bucketPrefix;
  }

  public String bucketRegion() {
    return bucketRegion;
  }

  public String accessKey() {
    return accessKey;
  }

  public String secretKey() {
    return secretKey;
  }

  public String sessionToken() {
    return sessionToken;
  }

  public String s3Endpoint() {
    return s3Endpoint;
  }
}
